/*
 * Registered as a broadcast receiver, but onReceive has an empty body and does not read the
 * intent.
 */
package com.lemon.coolchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GiftReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
