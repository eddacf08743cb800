package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

/**
 * Binds IncomeActivity's views, including the two month labels as one array, and clears them in
 * unbind().
 */
public class IncomeActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), so a second unbind() throws.
   */
  private IncomeActivity target;

  public IncomeActivity_ViewBinding(IncomeActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.ly_top, "field 'topbarLayout'", RelativeLayout.class);
    target.takeOutTotalTv = Utils.findRequiredViewAsType(source, R.id.tv_take_out_total, "field 'takeOutTotalTv'", TextView.class);
    target.giftIncomeTv = Utils.findRequiredViewAsType(source, R.id.tv_gift_income, "field 'giftIncomeTv'", TextView.class);
    target.totalTv = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'totalTv'", TextView.class);
    target.callIncomeTv = Utils.findRequiredViewAsType(source, R.id.tv_call_income, "field 'callIncomeTv'", TextView.class);
    target.shareTv = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'shareTv'", TextView.class);
    target.chargeIncomeLayout = Utils.findRequiredViewAsType(source, R.id.ll_charge_income, "field 'chargeIncomeLayout'", LinearLayout.class);
    target.chargeIncomeTv = Utils.findRequiredViewAsType(source, R.id.tv_charge_income, "field 'chargeIncomeTv'", TextView.class);
    target.ly_month = Utils.findRequiredViewAsType(source, R.id.ly_month, "field 'ly_month'", CardView.class);
    // The view with id txt_month2 backs txt_total, while txt_month0 and txt_month1 go into the
    // txt_month array below.
    target.txt_total = Utils.findRequiredViewAsType(source, R.id.txt_month2, "field 'txt_total'", TextView.class);
    // Both views are required, so the array filtered of nulls always has two entries: txt_month0
    // first, then txt_month1.
    target.txt_month = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.txt_month0, "field 'txt_month'", TextView.class), Utils.findRequiredViewAsType(source, R.id.txt_month1, "field 'txt_month'", TextView.class));
  }

  @Override
  public void unbind() {
    IncomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.topbarLayout = null;
    target.takeOutTotalTv = null;
    target.giftIncomeTv = null;
    target.totalTv = null;
    target.callIncomeTv = null;
    target.shareTv = null;
    target.chargeIncomeLayout = null;
    target.chargeIncomeTv = null;
    target.ly_month = null;
    target.txt_total = null;
    target.txt_month = null;
  }
}
