/*
 * Finds AccountVipActivity's views by id inside the source view and stores them in the activity's
 * fields. Clicks on the back image, btn_week and btn_month go to the activity's single onClick
 * through debouncing listeners. The constructor fills every field before any use. unbind reverses
 * that once: it nulls the fields, detaches the three listeners and throws if called again.
 */
package com.lemon.coolchat.activity.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class AccountVipActivity_ViewBinding implements Unbinder {
  private AccountVipActivity target;

  private View viewTopBarBackImg;

  /**
   * btn_week's view fills no activity field; it is held only so unbind can detach its listener.
   */
  private View viewBtnFree;

  private View viewBtnBuy;

  public AccountVipActivity_ViewBinding(final AccountVipActivity target, View source) {
    this.target = target;

    View view;
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbar_layout, "field 'topbarLayout'", RelativeLayout.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
    // Looked up as a plain View first because this one view both fills topBarBackImg and takes a
    // listener. The quoted description goes into the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.top_bar_back_img, "field 'topBarBackImg' and method 'onClick'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
    viewTopBarBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txt_week = Utils.findRequiredViewAsType(source, R.id.txt_week, "field 'txt_week'", TextView.class);
    target.txt_month = Utils.findRequiredViewAsType(source, R.id.txt_month, "field 'txt_month'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_week, "method 'onClick'");
    viewBtnFree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_month, "method 'onClick'");
    viewBtnBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountVipActivity target = this.target;
    // A null target marks bindings already cleared, so a second unbind fails at once instead of
    // touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbarLayout = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.txt_week = null;
    target.txt_month = null;

    viewTopBarBackImg.setOnClickListener(null);
    viewTopBarBackImg = null;
    viewBtnFree.setOnClickListener(null);
    viewBtnFree = null;
    viewBtnBuy.setOnClickListener(null);
    viewBtnBuy = null;
  }
}
