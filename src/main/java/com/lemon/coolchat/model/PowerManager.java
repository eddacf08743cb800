/*
 * Singleton that reports whether the device is on the lock screen and can wake the screen.
 * init(context) must run first because isLocked and wakeScreen read the stored context.
 * releaseWake and releasePower forward to a PowerUtil only when one is present. The class name
 * shadows android.os.PowerManager, so the system class is written fully qualified.
 */
package com.lemon.coolchat.model;

import android.app.KeyguardManager;
import android.content.Context;

import com.lemon.coolchat.utils.PowerUtil;

/**
 * 电源管理 保持屏幕等亮度
 */
public class PowerManager {


    private Context context;
    /**
     * Created eagerly when the class loads, so getInstance returns this same object to every
     * caller.
     */
    private static PowerManager instance = new PowerManager();
    // 屏幕状态控制
    private PowerUtil powerUtil;

    public static PowerManager getInstance() {
        if (instance == null) {
            instance = new PowerManager();
        }
        return instance;
    }

    /**
     * Must be called before isLocked() or wakeScreen(), since both read context.
     */
    public void init(Context context) {
        this.context = context;
    }


    /**
     * 判断屏幕是否锁屏
     */
    public boolean isLocked() {
        // 是否为锁屏状态
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing, that is, while the device is locked.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 释放wakeLock
     */
    public void releaseWake() {
        if (powerUtil != null) {
            powerUtil.releaseWakeLock();
        }
    }

    /**
     * 释放电源
     */
    public void releasePower() {
        if (powerUtil != null) {
            powerUtil.releasePower();
        }
    }

    /**
     * Disables the keyguard, acquires and immediately releases a wake lock that turns the screen
     * on (ACQUIRE_CAUSES_WAKEUP with a dim-screen lock), then re-enables the keyguard. The device
     * returns to its locked state, but the screen has been switched on.
     */
    public void wakeScreen() {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is created fresh on every call. Its reenableKeyguard call at the end restores
        // only what this lock disabled.
        KeyguardManager.KeyguardLock keyguardLock = mKeyguardManager.newKeyguardLock("memechat");
        //关闭屏保
        keyguardLock.disableKeyguard();
        //获取电源管理器对象
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
        android.os.PowerManager.WakeLock wl = pm.newWakeLock(android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP | android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, "memechat");
        //点亮屏幕
        wl.acquire();
        //任务执行完毕 释放屏幕
        wl.release();
        //程序结束 还原成原来的状态
        keyguardLock.reenableKeyguard();
    }

}
