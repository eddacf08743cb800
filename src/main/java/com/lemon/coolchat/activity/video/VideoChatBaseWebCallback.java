/*
 * HTTP callback tied to one VideoChatBaseActivity. On success it shows the localized
 * cancel-request-success text through that activity, and any failure is ignored.
 */
package com.lemon.coolchat.activity.video;

import com.lemon.coolchat.R;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

class VideoChatBaseWebCallback extends HttpCallback {

    final VideoChatBaseActivity activity;

    VideoChatBaseWebCallback(VideoChatBaseActivity activity) {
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
