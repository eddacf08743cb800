package com.lemon.coolchat.activity;

import com.lemon.coolchat.R;
import com.niuniu.web.callback.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The answer to "call setting" in a chat's menu: the data {@code {"uid", "chargeValues", "state"}}
 * of the peer; the screen shows what a video call with them costs per minute.
 */
public class CallSettingCallback extends HttpCallback {

    private final MessageChatActivity activity;

    public CallSettingCallback(MessageChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing or non-numeric "result" reads as -1, so only an explicit 0 succeeds.
            if (json.optInt("result", -1) == 0) {
                JSONObject data = json.optJSONObject("data");
                // Without a "data" object, or without "chargeValues" in it, the shown price is 0.
                int price = data == null ? 0 : data.optInt("chargeValues");
                activity.showMessage(activity.getString(R.string.ui_call_setting_price, price));
            } else {
                String message = json.optString("message");
                // A missing or empty server message falls back to the generic failure text.
                activity.showMessage(message.isEmpty() ? activity.getString(R.string.ui_request_failed) : message);
            }
        } catch (JSONException e) {
            activity.showMessage(activity.getString(R.string.ui_request_failed));
        }
    }

    @Override
    public void onFailure(Map<String, ?> error) {
        activity.showMessage(activity.getString(R.string.ui_request_failed));
    }
}
