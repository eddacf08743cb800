/*
 * Butter Knife view binding for AgreementWebActy. The constructor finds the title, back arrow and
 * WebView by id in the root view and assigns them to the activity, failing on a missing or
 * mistyped view. unbind nulls those fields.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lemon.coolchat.R;

public class AgreementWebActy_ViewBinding implements Unbinder {
    private AgreementWebActy target;

    public AgreementWebActy_ViewBinding(AgreementWebActy target, View source) {
        this.target = target;

        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_title_tv, "field 'topBarTitleTv'", TextView.class);
        target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_back_img, "field 'topBarBackImg'", ImageView.class);
        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    }

    @Override
    public void unbind() {
        AgreementWebActy target = this.target;
        // A second unbind throws, because the target was already dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.webview = null;
    }
}
