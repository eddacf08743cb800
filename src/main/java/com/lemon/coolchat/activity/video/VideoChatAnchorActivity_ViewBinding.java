/*
 * Binds the anchor call screen on top of the shared call-screen binding. The constructor adds two
 * fields and twelve click targets, each with its own debouncing listener that forwards to
 * btnClickListener. unbind clears this level before calling super.unbind.
 */
package com.lemon.coolchat.activity.video;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

/**
 * Extends the base binding: super binds the shared call views first, then this adds the
 * anchor-only views and the click targets (the seven first wired here and the rest of the @OnClick ids),
 * all sent to btnClickListener.
 */
public class VideoChatAnchorActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  /**
   * This keeps a separate, subclass-typed reference to the same activity so the anchor-only fields
   * can be reached. It is nulled here independently of the base binding's reference.
   */
  private VideoChatAnchorActivity target;

  private View smallContainerView;

  private View muteMicView;

  private View speakerView;

  private View giftImgView;

  private View chargeView;

  private View switchImgView;

  private View turntableView;

  private View[] annotatedViews;

  public VideoChatAnchorActivity_ViewBinding(final VideoChatAnchorActivity target, View source) {
    // The base constructor runs first and fills the shared fields. small_container, switch_img and
    // img_turntable are bound there as fields and are looked up again here only to attach click
    // listeners.
    super(target, source);

    this.target = target;

    View view;
    target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", LinearLayout.class);
    target.txt_callingtime = Utils.findRequiredViewAsType(source, R.id.txt_callingtime, "field 'txt_callingtime'", TextView.class);
    // The small video container is itself a click target.
    view = Utils.findRequiredView(source, R.id.small_container, "method 'btnClickListener'");
    smallContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mutemic, "method 'btnClickListener'");
    muteMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.spickerphone, "method 'btnClickListener'");
    speakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_charge, "method 'btnClickListener'");
    chargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_img, "method 'btnClickListener'");
    switchImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_turntable, "method 'btnClickListener'");
    turntableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // The rest of btnClickListener's @OnClick ids: hang-up, resume, camera, gift dialog, swap.
    annotatedViews = new View[]{
        Utils.findRequiredView(source, R.id.img_call_close, "method 'btnClickListener'"),
        Utils.findRequiredView(source, R.id.img_resume, "method 'btnClickListener'"),
        Utils.findRequiredView(source, R.id.img_turn, "method 'btnClickListener'"),
        Utils.findRequiredView(source, R.id.bt_gift, "method 'btnClickListener'"),
        Utils.findRequiredView(source, R.id.img_portrait, "method 'btnClickListener'")};
    // Each of the five views gets its own listener instance, and the array is kept so unbind can
    // detach the same views.
    for (View v : annotatedViews) {
      v.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.btnClickListener(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    VideoChatAnchorActivity target = this.target;
    // A second unbind throws here before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ly_loding = null;
    target.txt_callingtime = null;

    smallContainerView.setOnClickListener(null);
    smallContainerView = null;
    muteMicView.setOnClickListener(null);
    muteMicView = null;
    speakerView.setOnClickListener(null);
    speakerView = null;
    giftImgView.setOnClickListener(null);
    giftImgView = null;
    chargeView.setOnClickListener(null);
    chargeView = null;
    switchImgView.setOnClickListener(null);
    switchImgView = null;
    turntableView.setOnClickListener(null);
    turntableView = null;
    // Listeners are detached from the same five views found in the constructor, then the array is
    // released.
    for (View v : annotatedViews) v.setOnClickListener(null);
    annotatedViews = null;

    // The base fields are cleared last, after this level's fields and listeners. The base class
    // has its own guard against a repeated unbind.
    super.unbind();
  }
}
