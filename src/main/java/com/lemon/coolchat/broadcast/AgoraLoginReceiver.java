/*
 * Handles a re-login broadcast for the Agora signalling service. It first shows any message
 * carried in the intent. It then logs in again with the user id and token saved in PrefsStore.
 * Last, it installs a connection listener that only writes state and count changes to the error
 * log.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lemon.coolchat.events.ChatEventListener;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;

/**
 * 接受声网重新登录通知
 */

public class AgoraLoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.miumiu.yizhiliao.agora.login".equals(action)){
            String intend_data = intent.getStringExtra("intend_data");
            // An empty or missing "intend_data" extra skips the toast; the re-login still goes
            // ahead.
            if (!TextUtils.isEmpty(intend_data)){
                Toast.makeText(context, intend_data, Toast.LENGTH_SHORT).show();
            }
            // Both values are read fresh on each broadcast, so the login uses whatever the
            // preferences hold at that moment.
            String mid = PrefsStore.getInstance().getString("my_userid");
            String token = PrefsStore.getInstance().getString("TRMtoken");
            //登陆声网
            AgoraSignalManager.getInstance().login(mid,token);
            //监听连接
            AgoraSignalManager.getInstance().setConnectionListener(new ChatEventListener() {
                @Override
                public void onStateChanged(int state) {
                    LogUtils.logError("AgoraLoginReceiver", "声网重新登录Agora login error：" + state);
                }

                @Override
                public void onCountChanged(int value) {
                    LogUtils.logError("AgoraLoginReceiver", "声网重新登录Agora login error：" + value);
                }

                @Override
                public void onValuesChanged(String key, String value) {

                }
            });
        }
    }
}
