/*
 * Handles a network-error broadcast by asking the server, through ApiClient, to quit the video
 * chat named by the intent's "channel" extra. Neither the success callback nor the failure
 * callback acts on the result.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.coolchat.network.ApiClient;
import com.niuniu.web.callback.HttpCallback;

import java.util.Map;

public class AgoraChatVideoQuit extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.miumiu.yizhiliao.agora.net.error".equals(action)) {
            String channel = intent.getStringExtra("channel");
            // The type is read as an int and sent as a string. When the intent has no "type"
            // extra, the default 2 becomes "2".
            String type = String.valueOf(intent.getIntExtra("type", 2));
            ApiClient.getInstance().quitVideoChat(channel, type, new HttpCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(Map<String, ?> failData) {

                }
            });
        }
    }
}
