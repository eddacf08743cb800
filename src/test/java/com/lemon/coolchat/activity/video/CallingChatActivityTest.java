package com.lemon.coolchat.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The caller's side of a video call, with a seed broadcaster answering over HTTP. */
public class CallingChatActivityTest extends CallTestBase {

    @Test
    public void callConnectsWhenTheBroadcasterJoinsAndHangingUpShowsTheTotals() {
        signInToMain();
        buy("coolchat.diamonds.60", "GPA.call-1");
        Peer ayu = new Peer("ayu");
        String me = PrefsStore.getInstance().getUserId();

        ActivityController<CallingChatActivity> call = Robolectric.buildActivity(CallingChatActivity.class, callIntent(ayu.uid)).setup();
        CallingChatActivity screen = call.get();
        JsonObject invitation = ayu.awaitRtm("inv");
        String channel = invitation.get("ch").getAsString();
        assertEquals(me, com.google.gson.JsonParser.parseString(invitation.get("content").getAsString())
                .getAsJsonObject().get("uid").getAsString());

        // The broadcaster accepts: her join key, the RTM answer, then she is in the channel.
        assertEquals(0, ayu.api("requestJoinKey", "channel", channel).get("result").getAsInt());
        ayu.answer(me, "inv_accept", channel);
        ayu.presence(channel, true);
        // Connected: the call record is made, the first minute (40) is charged, the balance shows.
        waitFor(() -> screen.banlanceTv.getText().length() > 0);
        print(screen);
        assertEquals("20", screen.banlanceTv.getText().toString());
        assertEquals(View.GONE, screen.refuseLayout.getVisibility());

        // Hang up: the button asks first.
        screen.findViewById(R.id.iv_call_minimum).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent end = waitForStart(screen);
        assertEquals(CallingEnd.class.getName(), end.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        CallingEnd endScreen = Robolectric.buildActivity(CallingEnd.class, end).setup().get();
        print(endScreen);
        assertEquals("Ayu", ((TextView) endScreen.findViewById(R.id.calling_end_nickname)).getText().toString());
        assertEquals(endScreen.getString(R.string.screen_call_spent, 40),
                ((TextView) endScreen.findViewById(R.id.calling_end_diamonds)).getText().toString());
        ayu.presence(channel, false);
    }
}
