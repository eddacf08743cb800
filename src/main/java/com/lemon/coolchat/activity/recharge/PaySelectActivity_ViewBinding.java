/*
 * Finds PaySelectActivity's twelve views by id inside the source view and stores each in the
 * matching activity field. Clicks on the back image and the right top-bar image go to the
 * activity's onClick through debouncing listeners. Other click handling, such as the top-up button
 * and the country row, is set up by the activity itself. unbind works once: it nulls every field,
 * detaches both listeners and throws on a second call.
 */
package com.lemon.coolchat.activity.recharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class PaySelectActivity_ViewBinding implements Unbinder {
  private PaySelectActivity target;

  /**
   * Kept only so unbind can remove the listener from the back image.
   */
  private View viewTopBarBackImg;

  /**
   * Kept only so unbind can remove the listener from the right top-bar image.
   */
  private View viewTopRightImg;

  public PaySelectActivity_ViewBinding(final PaySelectActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
    // Two views take both a field and a listener. Each is found as a plain View, cast to ImageView
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.top_bar_back_img, "field 'topBarBackImg' and method 'onClick'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
    viewTopBarBackImg = view;
    // Forwards to onClick through ButterKnife's debouncing listener, which ignores rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topBarRightTv = Utils.findRequiredViewAsType(source, R.id.top_bar_right_tv, "field 'topBarRightTv'", TextView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbar_layout, "field 'topbarLayout'", RelativeLayout.class);
    // Same pattern as the back image. The description names both the field and the method, so a
    // missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.top_bar_right_img, "field 'topRightImg' and method 'onClick'");
    target.topRightImg = Utils.castView(view, R.id.top_bar_right_img, "field 'topRightImg'", ImageView.class);
    viewTopRightImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views take no listener, so each is found and cast in a single call.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_Icon, "field 'ivIcon'", ImageView.class);
    target.tvDiamond = Utils.findRequiredViewAsType(source, R.id.tv_Diamond, "field 'tvDiamond'", TextView.class);
    target.tvFree = Utils.findRequiredViewAsType(source, R.id.tv_Free, "field 'tvFree'", TextView.class);
    target.tvTopUp = Utils.findRequiredViewAsType(source, R.id.tv_topUp, "field 'tvTopUp'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.choseCountry = Utils.findRequiredViewAsType(source, R.id.chose_country, "field 'choseCountry'", ConstraintLayout.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_Country, "field 'tvCountry'", TextView.class);
  }

  @Override
  public void unbind() {
    PaySelectActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.topBarRightTv = null;
    target.topbarLayout = null;
    target.topRightImg = null;
    target.ivIcon = null;
    target.tvDiamond = null;
    target.tvFree = null;
    target.tvTopUp = null;
    target.recyclerView = null;
    target.choseCountry = null;
    target.tvCountry = null;

    // Clearing the listeners drops the closures that hold the activity.
    viewTopBarBackImg.setOnClickListener(null);
    viewTopBarBackImg = null;
    viewTopRightImg.setOnClickListener(null);
    viewTopRightImg = null;
  }
}
