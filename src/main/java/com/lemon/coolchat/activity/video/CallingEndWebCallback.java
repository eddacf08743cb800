/*
 * HTTP callback tied to one CallingEnd screen. On success it shows the localized
 * cancel-request-success text through that screen, and on failure it does nothing.
 */
package com.lemon.coolchat.activity.video;

import com.lemon.coolchat.R;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

class CallingEndWebCallback extends HttpCallback {

    final CallingEnd activity;

    CallingEndWebCallback(CallingEnd activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String body) {
        activity.showMessage(activity.getResources().getString(R.string.cancel_request_success));
    }

    @Override
    public void onFailure(Map<String, ?> data) {

    }
}
