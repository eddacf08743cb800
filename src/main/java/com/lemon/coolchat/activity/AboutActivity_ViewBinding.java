/*
 * Butter Knife view binding for AboutActivity. The constructor looks up three views by id inside
 * the given root view and stores them in the activity's fields. A lookup fails if the view is
 * missing or has another type. unbind clears those fields again.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
        target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
        target.vername = Utils.findRequiredViewAsType(source, R.id.vername, "field 'vername'", TextView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // Unbinding is allowed only once: the line below drops the target, so a second call lands
        // here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.vername = null;
    }
}
