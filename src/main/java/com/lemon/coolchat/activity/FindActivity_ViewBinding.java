/*
 * Binds FindActivity's title text and top layout, and forwards clicks on the back image to its
 * no-argument setOnClickListener method. unbind nulls those fields and removes the listener, and
 * it throws if the bindings were already cleared.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class FindActivity_ViewBinding implements Unbinder {
  private FindActivity target;

  private View backImgView;

  public FindActivity_ViewBinding(final FindActivity target, View source) {
    this.target = target;

    View view;
    target.topTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topTitleTv'", TextView.class);
    target.toptopLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout2, "field 'toptopLayout'", LinearLayout.class);
    // The back image is looked up only to attach the click handler; no field of the activity holds
    // it.
    view = Utils.findRequiredView(source, R.id.top_bar_back_img, "method 'setOnClickListener'");
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClickListener();
      }
    });
  }

  @Override
  public void unbind() {
    FindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topTitleTv = null;
    target.toptopLayout = null;

    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
