package com.lemon.coolchat.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lemon.coolchat.activity.HooliganActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.ApplicationHelper;

/**
 * Sends a heartbeat once a minute while the service is alive, but only when the app is in the
 * foreground.
 */
public class HeartbeatService extends Service {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Removing any pending run first keeps a second start from doubling the heartbeat rate.
        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(heartbeatTask);
        unregisterReceiver(screenReceiver);
    }

    /** Screen off starts the one-pixel HooliganActivity, which keeps the app in front; screen on closes it. */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                HooliganActivity.startHooligan();
            } else {
                HooliganActivity.killHooligan();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the service, heartbeats stop until it is started again.
        return START_NOT_STICKY;
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before the foreground check, so the loop continues while
            // backgrounded and resumes sending on return.
            handler.postDelayed(this, 60 * 1000);
            if (ApplicationHelper.getInstance().isAppForeground(getApplicationContext())) {
                MyApplication.getInstance().sendHeartbeat();
            }
        }
    };
}
