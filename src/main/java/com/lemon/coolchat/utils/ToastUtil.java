package com.lemon.coolchat.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a missing context (a fragment already detached) shows nothing.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
