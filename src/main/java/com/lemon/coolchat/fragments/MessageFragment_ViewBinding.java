/*
 * Binds MessageFragment's toolbar icon to rightClick with a debouncing listener that drops rapid
 * repeat taps. unbind detaches that listener and may run only once; a second call throws
 * IllegalStateException.
 */
package com.lemon.coolchat.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  private View moreIconView;

  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if iv_toolbarMore is missing from source.
    view = Utils.findRequiredView(source, R.id.iv_toolbarMore, "method 'rightClick'");
    moreIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rightClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    moreIconView.setOnClickListener(null);
    moreIconView = null;
  }
}
