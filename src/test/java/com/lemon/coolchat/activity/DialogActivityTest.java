package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The ban notice: the forbid action reaches MyBroadcaster, which opens this screen. */
public class DialogActivityTest extends AppTestBase {

    @Test
    public void theForbidActionShowsTheBanAndOkEndsTheCall() {
        Application app = RuntimeEnvironment.getApplication();
        String ban = "{\"message\":\"Account suspended\",\"data\":{\"durationInHours\":24,\"reason\":\"Spam\"}}";
        app.sendBroadcast(new Intent("com.miumiu.yizhiliao.account.forbid").setPackage(app.getPackageName())
                .putExtra("intend_data", ban));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account suspended", shadowOf(dialog).getTitle().toString());
        assertEquals("Spam\n" + app.getString(R.string.reason_forbid) + 24 + app.getString(R.string.hour),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "forbid_cutdown_video".equals(i.getAction())));
        assertTrue(screen.isFinishing());
    }
}
