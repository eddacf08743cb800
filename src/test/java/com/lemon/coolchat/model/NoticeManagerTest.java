package com.lemon.coolchat.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The notification NoticeManager posts opens the main screen; cancelling its id removes it. */
public class NoticeManagerTest extends AppTestBase {

    @Test
    public void aNotificationOpensTheMainScreenAndIsCancelledById() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NoticeManager notices = new NoticeManager(app);
        notices.sendNotification();
        assertEquals(1, shadowOf(manager).size());
        // The notification is posted under id 1, the id that cancel(1) removes below.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(R.mipmap.app_logo, shown.getSmallIcon().getResId());
        // contentIntent is a PendingIntent; the Robolectric shadow hands back the Intent it wraps.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // The count stays at one, so the static call posts under the same id and replaces the
        // first notification instead of adding a second.
        NoticeManager.sendNotification(app, "ticker");
        assertEquals(1, shadowOf(manager).size());

        notices.cancel(1);
        assertEquals(0, shadowOf(manager).size());
    }
}
