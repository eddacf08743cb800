package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;
import com.lemon.coolchat.view.ShapeTextView;
import com.lemon.coolchat.view.SwipyRefreshLayout;

/**
 * Binds ChatActivity's views, sends its eleven click targets to btnClickListener and the back
 * image to backPressEvent, and detaches them again in unbind().
 */
public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Set here and cleared in unbind(). Null afterwards means the binding is used up, so a second
   * unbind() throws.
   */
  private ChatActivity target;

  /**
   * Every view given a listener is kept, so unbind() can detach it. Four of them (iv_pic,
   * iv_video_capture, iv_web_logo, btn_charge) have no field on the target and live only here.
   */
  private View ivPicView;

  private View ivSendView;

  private View etSendmessageView;

  private View videoChatBtnView;

  private View ivVideoCaptureView;

  private View ivWebLogoView;

  private View giftBtnView;

  private View btnChargeView;

  private View giftbottomLayoutView;

  private View imgUserView;

  private View txtNicknameView;

  private View imgBackpressTopView;

  /**
   * Every lookup is required: a layout lacking any of these ids fails right here, and the quoted
   * text names the field or method involved.
   */
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.giftChargeTv, "field 'giftChargeTv'", TextView.class);
    target.giftWrapLayout = Utils.findRequiredViewAsType(source, R.id.giftWrapLayout, "field 'giftWrapLayout'", LinearLayout.class);
    // Found and cast in two steps, not with findRequiredViewAsType, because the same view also
    // gets a click listener and is kept for unbind().
    view = Utils.findRequiredView(source, R.id.giftbottomLayout, "field 'giftbottomLayout' and method 'btnClickListener'");
    target.giftbottomLayout = Utils.castView(view, R.id.giftbottomLayout, "field 'giftbottomLayout'", RelativeLayout.class);
    giftbottomLayoutView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All click targets share btnClickListener and pass the clicked view, so the handler tells
        // them apart by that view.
        target.btnClickListener(p0);
      }
    });
    target.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
    // Found by img_backpress_top and stored as topBarBackImg. Its click calls backPressEvent(),
    // which takes no view.
    view = Utils.findRequiredView(source, R.id.img_backpress_top, "field 'topBarBackImg' and method 'backPressEvent'");
    target.topBarBackImg = Utils.castView(view, R.id.img_backpress_top, "field 'topBarBackImg'", ImageView.class);
    imgBackpressTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressEvent();
      }
    });
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
    target.img_package = Utils.findRequiredViewAsType(source, R.id.img_package, "field 'img_package'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'btnClickListener'");
    target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", ImageView.class);
    imgUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'btnClickListener'");
    target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    txtNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    target.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.et_sendmessage, "field 'etSendmessage' and method 'btnClickListener'");
    target.etSendmessage = Utils.castView(view, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
    etSendmessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftBtn, "field 'giftBtn' and method 'btnClickListener'");
    target.giftBtn = Utils.castView(view, R.id.giftBtn, "field 'giftBtn'", ImageView.class);
    giftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    target.rv_chat_quick_reply = Utils.findRequiredViewAsType(source, R.id.rv_chat_quick_reply, "field 'rv_chat_quick_reply'", RecyclerView.class);
    target.tvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'tvQuick'", ShapeTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_send, "field 'sendBtn' and method 'btnClickListener'");
    target.sendBtn = Utils.castView(view, R.id.iv_send, "field 'sendBtn'", ImageView.class);
    ivSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_chat_btn, "field 'videoChatBtn' and method 'btnClickListener'");
    target.videoChatBtn = Utils.castView(view, R.id.video_chat_btn, "field 'videoChatBtn'", ImageView.class);
    videoChatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    // These four views only get a click handler; the target has no field for them.
    view = Utils.findRequiredView(source, R.id.iv_pic, "method 'btnClickListener'");
    ivPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_capture, "method 'btnClickListener'");
    ivVideoCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_web_logo, "method 'btnClickListener'");
    ivWebLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_charge, "method 'btnClickListener'");
    btnChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the target's fields can still be reset after the field is cleared.
    ChatActivity target = this.target;
    // A second unbind() throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds none of these views; using one of them afterwards gives a
    // NullPointerException.
    target.banlanceTv = null;
    target.bottomLayout = null;
    target.giftChargeTv = null;
    target.giftWrapLayout = null;
    target.giftbottomLayout = null;
    target.toolbox_pagers_face = null;
    target.topBarBackImg = null;
    target.swipyRefreshLayout = null;
    target.swipeTarget = null;
    target.img_package = null;
    target.img_user = null;
    target.txt_nickname = null;
    target.face_dots_container = null;
    target.etSendmessage = null;
    target.giftBtn = null;
    target.rv_chat_quick_reply = null;
    target.tvQuick = null;
    target.sendBtn = null;
    target.videoChatBtn = null;

    // Each listener captures the target, so a view that outlived the activity would keep it
    // reachable unless the listener is removed.
    ivPicView.setOnClickListener(null);
    ivPicView = null;
    ivSendView.setOnClickListener(null);
    ivSendView = null;
    etSendmessageView.setOnClickListener(null);
    etSendmessageView = null;
    videoChatBtnView.setOnClickListener(null);
    videoChatBtnView = null;
    ivVideoCaptureView.setOnClickListener(null);
    ivVideoCaptureView = null;
    ivWebLogoView.setOnClickListener(null);
    ivWebLogoView = null;
    giftBtnView.setOnClickListener(null);
    giftBtnView = null;
    btnChargeView.setOnClickListener(null);
    btnChargeView = null;
    giftbottomLayoutView.setOnClickListener(null);
    giftbottomLayoutView = null;
    imgUserView.setOnClickListener(null);
    imgUserView = null;
    txtNicknameView.setOnClickListener(null);
    txtNicknameView = null;
    imgBackpressTopView.setOnClickListener(null);
    imgBackpressTopView = null;
  }
}
