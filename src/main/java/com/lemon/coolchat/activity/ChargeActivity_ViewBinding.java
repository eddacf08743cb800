/*
 * Butter Knife view binding for ChargeActivity. It assigns the title, back arrow, spinner and
 * confirm row to the activity's fields. The back arrow calls backKeyPress and the confirm row
 * calls confirmClick, both through debouncing click listeners. The two clickable views are kept so
 * unbind can remove their listeners.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class ChargeActivity_ViewBinding implements Unbinder {
    private ChargeActivity target;

    private View topBarBackView;
    private View confirmView;

    public ChargeActivity_ViewBinding(ChargeActivity target, View source) {
        this.target = target;

        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.top_bar_back_img, "field 'topBarBackImg' and method 'backKeyPress'");
        target.topBarBackImg = Utils.castView(view, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
        topBarBackView = view;
        // The debouncing listener drops a second tap in the same main-thread pass, so one tap
        // sends at most one charge update.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backKeyPress();
            }
        });
        target.Spinner = Utils.findRequiredViewAsType(source, R.id.Spinner, "field 'Spinner'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.confirm_layout, "field 'confirmLayout' and method 'confirmClick'");
        target.confirmLayout = Utils.castView(view, R.id.confirm_layout, "field 'confirmLayout'", LinearLayout.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChargeActivity target = this.target;
        // A second unbind throws, because the target is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.Spinner = null;
        target.confirmLayout = null;

        // The click listeners hold the activity, so they are removed along with the view
        // references.
        topBarBackView.setOnClickListener(null);
        topBarBackView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
