package com.lemon.coolchat.utils;

import android.content.Context;

/**
 * Conversions between dp and screen pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 10dp at density 2.75 gives 28.
        return (int) (dp * density + 0.5f);
    }
}
