package com.lemon.coolchat.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

/**
 * Extends the base binding: super binds the shared call views first, then this adds the caller's
 * avatar, the refuse layout and eight click targets, all sent to btnClickListener.
 */
public class CallingChatActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  private CallingChatActivity target;

  private View ivCallMinimumView;

  private View ivVideoRefuseView;

  private View btnVideochatOptionView;

  private View ivCallToumingView;

  private View btnGiftsendView;

  private View ivCallSwitchView;

  private View ivCallFrontView;

  private View ivVideoingGiftView;

  public CallingChatActivity_ViewBinding(final CallingChatActivity target, View source) {
    // The base binding fills the shared call views first. A required view missing from the layout
    // throws, with the field or method name in the message.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of this type.
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.iv_video_avatar, "field 'avatarImg'", ImageView.class);
    target.refuseLayout = Utils.findRequiredViewAsType(source, R.id.layout_videochat_refuse, "field 'refuseLayout'", LinearLayout.class);
    // Each click view is kept in a field only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_call_minimum, "method 'btnClickListener'");
    ivCallMinimumView = view;
    // A debouncing listener drops a click that comes before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_refuse, "method 'btnClickListener'");
    ivVideoRefuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_videochat_option, "method 'btnClickListener'");
    btnVideochatOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_call_touming, "method 'btnClickListener'");
    ivCallToumingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_giftsend, "method 'btnClickListener'");
    btnGiftsendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_call_switch, "method 'btnClickListener'");
    ivCallSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_call_front, "method 'btnClickListener'");
    ivCallFrontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_videoing_gift, "method 'btnClickListener'");
    ivVideoingGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CallingChatActivity target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarImg = null;
    target.refuseLayout = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    ivCallMinimumView.setOnClickListener(null);
    ivCallMinimumView = null;
    ivVideoRefuseView.setOnClickListener(null);
    ivVideoRefuseView = null;
    btnVideochatOptionView.setOnClickListener(null);
    btnVideochatOptionView = null;
    ivCallToumingView.setOnClickListener(null);
    ivCallToumingView = null;
    btnGiftsendView.setOnClickListener(null);
    btnGiftsendView = null;
    ivCallSwitchView.setOnClickListener(null);
    ivCallSwitchView = null;
    ivCallFrontView.setOnClickListener(null);
    ivCallFrontView = null;
    ivVideoingGiftView.setOnClickListener(null);
    ivVideoingGiftView = null;

    // The base binding is released last, the reverse of the constructor's order.
    super.unbind();
  }
}
