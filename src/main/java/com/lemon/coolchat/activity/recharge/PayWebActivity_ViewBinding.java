/*
 * Finds PayWebActivity's title text, back image and WebView by id in the source view and stores
 * them in the activity's fields. No listeners are bound here, because the activity sets the back
 * click itself. unbind nulls the three fields and throws if called a second time.
 */
package com.lemon.coolchat.activity.recharge;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class PayWebActivity_ViewBinding implements Unbinder {
  private PayWebActivity target;

  public PayWebActivity_ViewBinding(PayWebActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    PayWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.webview = null;
  }
}
