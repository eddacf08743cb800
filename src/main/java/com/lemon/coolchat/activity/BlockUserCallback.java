package com.lemon.coolchat.activity;

import com.lemon.coolchat.R;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

/**
 * The answer to blocking the user a profile shows (its "intend_data"): once the server agrees,
 * the user goes on the local blacklist, so their messages are dropped, and a message says so.
 */
public class BlockUserCallback extends HttpCallback {

    /**
     * The activity whose intent holds the profile's user id and whose screen shows the outcome.
     */
    private final MemberInfoActivity activity;

    public BlockUserCallback(MemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String body) {
        BaseResult result = JsonUtils.fromJson(body, BaseResult.class);
        // Only a parsed result of 0 counts as done. An unreadable body parses to null and gets the
        // generic failure text.
        if (result != null && result.getResult() == 0) {
            // The id comes from the activity's intent, not the response. Without the extra, the
            // block is still reported as done but nothing goes on the blacklist.
            String uid = activity.getIntent().getStringExtra("intend_data");
            if (uid != null) {
                BlacklistUtils.getInstance().add(uid);
            }
            activity.showMessage(activity.getString(R.string.ui_block_done));
        } else if (result != null && result.getMessage() != null) {
            activity.showMessage(result.getMessage());
        } else {
            activity.showMessage(activity.getString(R.string.ui_request_failed));
        }
    }

    @Override
    public void onFailure(Map<String, ?> error) {
        activity.showMessage(activity.getString(R.string.ui_request_failed));
    }
}
