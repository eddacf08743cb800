package com.lemon.coolchat.server;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Wakes the screen and dismisses the keyguard when started; onDestroy undoes both.
 */
public class ScreenAndLockService extends Service {
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    KeyguardManager mKeyguardManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // The keyguard is re-enabled on destroy, so it stays dismissed only while this service
        // lives.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onStart(Intent intent, int startId) {
        // Each start releases the earlier wake lock, then creates and acquires a new one.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
            PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
        mWakeLock.acquire();
        if (mKeyguardLock == null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        }
        //解锁,调用该方法之后，锁屏界面会自动消失
        mKeyguardLock.disableKeyguard();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
