/*
 * Receives a broadcast whose action is "close" and passes it on as onClose to the held
 * CloseListener. When no listener is held, the broadcast is ignored.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * 广播监听实名认证界面被销毁
 */

public class CloseVideoAuthenCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("close") && listener != null) {
            listener.onClose();
        }
    }
    private CloseListener listener;
    public interface CloseListener {
        void onClose();
    }
}
