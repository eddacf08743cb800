/*
 * Looks up the back image and WebView for GameWebActivity and fails if either is missing from the
 * layout. unbind nulls both and throws if the bindings were already cleared; no click listener is
 * bound here, since the activity sets its own.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class GameWebActivity_ViewBinding implements Unbinder {
  private GameWebActivity target;

  public GameWebActivity_ViewBinding(GameWebActivity target, View source) {
    this.target = target;

    target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    GameWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;
    target.webview = null;
  }
}
