/*
 * Connects AccountActivity's views and click handlers. The constructor looks up each required view
 * in source, stores it in the matching activity field, and attaches debounced listeners that call
 * backKeyPress or onClick. unbind reverses this: it clears the activity's fields and detaches the
 * listeners from the three clickable views, which are kept in fields for that purpose.
 */
package com.lemon.coolchat.activity.recharge;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

/**
 * 充值
 */
public class AccountActivity_ViewBinding implements Unbinder {
    private AccountActivity target;
    private View backImgView;
    private View rightImgView;
    private View rechargeView;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is missing or has the wrong
     * view type, so the layout must contain every id looked up here.
     */
    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        View view;
        target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balanceTv, "field 'balanceTv'", TextView.class);
        target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", GridView.class);
        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.topbar_title_tv, "field 'topBarTitleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.topbar_back_img, "field 'topBarBackImg' and method 'backKeyPress'");
        target.topBarBackImg = Utils.castView(view, R.id.topbar_back_img, "field 'topBarBackImg'", ImageView.class);
        backImgView = view;
        // Butter Knife's debouncing listener drops a repeat click that arrives before the previous
        // one has been handled, so a double tap calls backKeyPress only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.backKeyPress();
            }
        });
        target.vipDescTv = Utils.findRequiredViewAsType(source, R.id.vip_desc_tv, "field 'vipDescTv'", TextView.class);
        target.vipImg = Utils.findRequiredViewAsType(source, R.id.img_vip, "field 'vipImg'", ImageView.class);
        target.topBarRightTv = Utils.findRequiredViewAsType(source, R.id.topbar_right_tv, "field 'topBarRightTv'", TextView.class);
        target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.rl_topbar, "field 'topbarLayout'", RelativeLayout.class);
        target.img_package = Utils.findRequiredViewAsType(source, R.id.img_package, "field 'img_package'", ImageView.class);
        target.img_order_err = Utils.findRequiredViewAsType(source, R.id.img_order_err, "field 'img_order_err'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.topbar_right_img, "field 'topRightImg' and method 'onClick'");
        target.topRightImg = Utils.castView(view, R.id.topbar_right_img, "field 'topRightImg'", ImageView.class);
        rightImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The recharge view has no field in the activity. Only its listener is wired, and the view
        // is kept so that unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.recharge, "method 'onClick'");
        rechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AccountActivity target = this.target;
        // A second call to unbind throws, because target is set to null on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.balanceTv = null;
        target.gridview = null;
        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.vipDescTv = null;
        target.vipImg = null;
        target.topBarRightTv = null;
        target.topbarLayout = null;
        target.img_package = null;
        target.img_order_err = null;
        target.topRightImg = null;

        // Removing the listeners stops these views from holding a reference to the activity
        // through the anonymous listener classes.
        backImgView.setOnClickListener(null);
        backImgView = null;
        rightImgView.setOnClickListener(null);
        rightImgView = null;
        rechargeView.setOnClickListener(null);
        rechargeView = null;
    }
}
