/*
 * Dialog button listener that ends the CallingChatActivity call with the NO_ENOUTH_MONEY reason,
 * whichever button was pressed.
 */
package com.lemon.coolchat.activity.video;

import android.content.DialogInterface;

class NoMoneyClickListener implements DialogInterface.OnClickListener {

    final CallingChatActivity activity;

    NoMoneyClickListener(CallingChatActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.endCall(VideoChatBaseActivity.CallEndReason.NO_ENOUTH_MONEY);
    }
}
