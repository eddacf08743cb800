package com.lemon.coolchat.activity;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

/**
 * The answer to a report about a user (from a profile or a video): a short message either way.
 */
public class ReportCallback extends HttpCallback {

    private final BaseActivity activity;

    public ReportCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String body) {
        BaseResult result = JsonUtils.fromJson(body, BaseResult.class);
        // Result 0 is success. A failed answer shows the server's message when it has one. A body
        // that does not parse (null result) shows the generic failure text.
        if (result != null && result.getResult() == 0) {
            activity.showMessage(activity.getString(R.string.ui_report_done));
        } else if (result != null && result.getMessage() != null) {
            activity.showMessage(result.getMessage());
        } else {
            activity.showMessage(activity.getString(R.string.ui_request_failed));
        }
    }

    @Override
    public void onFailure(Map<String, ?> error) {
        // A transport failure always gets the generic text; the error map is not read.
        activity.showMessage(activity.getString(R.string.ui_request_failed));
    }
}
