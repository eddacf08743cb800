package com.lemon.coolchat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dianping.logan.Logan;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.activity.HooliganActivity;
import com.lemon.coolchat.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

/** The heartbeat the main screen starts: it reaches the server only while a session is stored. */
public class HeartbeatServiceTest extends AppTestBase {

    @Test
    public void heartbeatReachesTheServerWhileSignedIn() {
        signInToMainScreen();
        // Flags 0 and start id 1.
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        // The app logs the server's answer to the heartbeat.
        waitFor(() -> logged().contains("心跳包{\"result\":0"));
    }

    @Test
    public void noHeartbeatWithoutASession() throws Exception {
        signInToMainScreen();
        PrefsStore.getInstance().putString("apikey", "");
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        // A negative check has no condition to wait for. The sleep gives a heartbeat time to be
        // sent, and idling then runs what it posted to the main looper, so a late log line would
        // still be seen.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged().contains("心跳包"));
    }

    @Test
    public void whileTheScreenIsOffTheOnePixelScreenKeepsTheAppInFront() {
        signInToMainScreen();
        Application app = RuntimeEnvironment.getApplication();
        // Signing in to the main screen starts the service, and the test reuses that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, started).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered through the main looper; until it idles, no activity has been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent hooligan = shadowOf(app).getNextStartedActivity();
        assertEquals(HooliganActivity.class.getName(), hooligan.getComponent().getClassName());
        HooliganActivity onePixel = Robolectric.buildActivity(HooliganActivity.class, hooligan).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onePixel.isFinishing());
        // Destroyed so the service does not outlive this test.
        service.destroy();
    }

    /** The texts of the app's log (Logan) so far. */
    static String logged() {
        // Flushes Logan's buffer so that the lines written so far are in the files.
        Logan.f();
        StringBuilder texts = new StringBuilder();
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logan_v1").listFiles();
        // listFiles gives null while the folder does not exist yet; the result is then "".
        for (File f : files == null ? new File[0] : files) {
            try {
                for (String line : Files.readAllLines(f.toPath())) {
                    // Each line is a JSON record whose "c" field holds the logged text.
                    texts.append(new JSONObject(line).getString("c")).append('\n');
                }
            } catch (Exception e) {
                // An unreadable file or a malformed record fails the test instead of being
                // skipped.
                throw new AssertionError(e);
            }
        }
        return texts.toString();
    }
}
