/*
 * Used by PaySelectActivity's channel dialog. A successful payByChannel request shows the
 * setting-success tip through showMessage; a failed one shows nothing, and the response body is
 * unused.
 */
package com.lemon.coolchat.activity.recharge;

import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import java.util.Map;

class PaySelectRequestCallback extends HttpCallback {

    final PaySelectActivity activity;

    PaySelectRequestCallback(PaySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.showMessage(activity.getResources().getString(R.string.tip_setting_sucess));
    }

    @Override
    public void onFailure(Map<String, ?> args) {
    }
}
