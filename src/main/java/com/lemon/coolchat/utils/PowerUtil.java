package com.lemon.coolchat.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and the keyguard off from construction until released.
 */
public class PowerUtil {

    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public PowerUtil(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the dim lock then keeps it on,
        // at least dimmed.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "coolchat:power");
        // Acquired with no timeout, so it is held until releaseWakeLock.
        wakeLock.acquire();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("coolchat");
        // Stays disabled until releasePower. The two releases are independent, so callers need
        // both.
        keyguardLock.disableKeyguard();
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Nulled after release, so a second call does nothing.
        wakeLock = null;
    }

    /**
     * Gives the keyguard back.
     */
    public void releasePower() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        keyguardLock = null;
    }
}
