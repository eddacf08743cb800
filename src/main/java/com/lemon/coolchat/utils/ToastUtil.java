package com.lemon.coolchat.utils;

import android.content.Context;

/**
 * Short toasts, the same as CommonUtils.showToast.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        // Keeps the same behaviour as CommonUtils.showToast.
        CommonUtils.showToast(context, message);
    }
}
