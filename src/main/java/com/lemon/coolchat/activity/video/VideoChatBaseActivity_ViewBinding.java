/*
 * ButterKnife binding for the fields shared by the video-call screens. The constructor looks up
 * twenty-two required views by id and casts each to its field's type. unbind nulls the same
 * twenty-two fields and can run only once. It attaches no click listeners; subclass bindings add
 * those after calling this constructor.
 */
package com.lemon.coolchat.activity.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lemon.coolchat.R;

public class VideoChatBaseActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fields, and nulled there to mark the binding as cleared.
   */
  private VideoChatBaseActivity target;

  /**
   * The layout must contain every id below. A missing id or a view of another class makes the
   * lookup fail and stops the constructor.
   */
  public VideoChatBaseActivity_ViewBinding(VideoChatBaseActivity target, View source) {
    this.target = target;

    target.view_voice = Utils.findRequiredViewAsType(source, R.id.view_voice, "field 'view_voice'", LinearLayout.class);
    target.bigContainer = Utils.findRequiredViewAsType(source, R.id.big_container, "field 'bigContainer'", FrameLayout.class);
    target.smallContainer = Utils.findRequiredViewAsType(source, R.id.small_container, "field 'smallContainer'", FrameLayout.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    // Several field names differ from their ids: llgiftcontent comes from ll_content, claatimeTv
    // from call_time, mohuImg from mohuimg and giftbottomLayout from bottom_layout.
    target.llgiftcontent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llgiftcontent'", LinearLayout.class);
    target.giftWholeLayout = Utils.findRequiredViewAsType(source, R.id.gift_whole_layout, "field 'giftWholeLayout'", LinearLayout.class);
    // balanceTv and banlanceTv are bound from two different ids (balanceTv and banlanceTv) and so
    // refer to separate views.
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balanceTv, "field 'balanceTv'", TextView.class);
    target.claatimeTv = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'claatimeTv'", TextView.class);
    target.warnTv = Utils.findRequiredViewAsType(source, R.id.warnTv, "field 'warnTv'", TextView.class);
    target.img_turntable = Utils.findRequiredViewAsType(source, R.id.img_turntable, "field 'img_turntable'", ImageView.class);
    target.big_gift_view = Utils.findRequiredViewAsType(source, R.id.big_gift_view, "field 'big_gift_view'", LottieAnimationView.class);
    target.mohuImg = Utils.findRequiredViewAsType(source, R.id.mohuimg, "field 'mohuImg'", ImageView.class);
    target.chargeLayout = Utils.findRequiredViewAsType(source, R.id.charge_layout, "field 'chargeLayout'", RelativeLayout.class);
    target.switchImg = Utils.findRequiredViewAsType(source, R.id.switch_img, "field 'switchImg'", ImageView.class);
    target.jingbiLayout = Utils.findRequiredViewAsType(source, R.id.jingbi_layout, "field 'jingbiLayout'", LinearLayout.class);
    target.jingbiTv = Utils.findRequiredViewAsType(source, R.id.jingbiTv, "field 'jingbiTv'", TextView.class);
    target.giftbottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'giftbottomLayout'", RelativeLayout.class);
    target.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
    target.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
    target.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
    target.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.giftChargeTv, "field 'giftChargeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoChatBaseActivity target = this.target;
    // Nulling target first makes any later unbind throw here rather than clear the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same twenty-two fields the constructor set, so the activity keeps no view
    // references after unbinding.
    target.view_voice = null;
    target.bigContainer = null;
    target.smallContainer = null;
    target.nameTv = null;
    target.timeTv = null;
    target.llgiftcontent = null;
    target.giftWholeLayout = null;
    target.balanceTv = null;
    target.claatimeTv = null;
    target.warnTv = null;
    target.img_turntable = null;
    target.big_gift_view = null;
    target.mohuImg = null;
    target.chargeLayout = null;
    target.switchImg = null;
    target.jingbiLayout = null;
    target.jingbiTv = null;
    target.giftbottomLayout = null;
    target.toolbox_pagers_face = null;
    target.face_dots_container = null;
    target.banlanceTv = null;
    target.giftChargeTv = null;
  }
}
