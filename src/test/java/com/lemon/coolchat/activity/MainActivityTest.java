package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.RemoteVideoCallActy;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.server.HeartbeatService;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The main screen after a real sign-in: its tabs, its unread badge, the heartbeat it keeps and the automatic call it ticks. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchPagesAndIcons() {
        MainActivity main = signInToMainScreen().get();
        assertEquals(0, main.main_framelayout.getCurrentItem());
        assertEquals(R.drawable.main_tab_home_selected, iconOf(main, 0));

        // A tap moves the pager and gives only that tab the selected icon; the tab left behind
        // returns to its plain icon.
        tap(main.main_tabs[2]);
        assertEquals(2, main.main_framelayout.getCurrentItem());
        assertEquals(R.drawable.main_tab_me_selected, iconOf(main, 2));
        assertEquals(R.drawable.main_tab_home, iconOf(main, 0));

        tap(main.main_tabs[1]);
        assertEquals(1, main.main_framelayout.getCurrentItem());
        assertEquals(R.drawable.main_tab_message_selected, iconOf(main, 1));
        assertEquals(R.drawable.main_tab_me, iconOf(main, 2));
    }

    @Test
    public void peerMessageShowsTheUnreadCountAndMarkAllReadClearsIt() throws Exception {
        MainActivity main = signInToMainScreen().get();
        assertEquals(View.GONE, main.unReadLayout.getVisibility());

        // Another user writes over RTM; the app stores it and its "main_activity_receive" refreshes the badge.
        JSONObject ayu = serverPost("/api/login", "{\"type\":\"seed\",\"id\":\"ayu\"}");
        String text = "{\"message\":{\"messageID\":\"m-1\",\"type\":0,\"content\":\"hello\",\"time\":"
                + System.currentTimeMillis() + "}}";
        // The relay delivers the message to this user over RTM as if Ayu had sent it.
        serverPost("/relay/send", new JSONObject().put("token", ayu.getString("rtmToken"))
                .put("to", PrefsStore.getInstance().getUserId()).put("kind", "rtm")
                .put("body", new JSONObject().put("t", "msg").put("text", text).toString()).toString());
        waitFor(() -> main.unReadLayout.getVisibility() == View.VISIBLE);
        assertEquals("1", main.unreadView.getText().toString());

        // The messages page: "mark all read" from its menu clears the badge.
        tap(main.main_tabs[1]);
        tap(main.findViewById(R.id.iv_toolbarMore));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.all_read, 0);
        // Advances the main looper one second so work posted by the menu action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.unReadLayout.getVisibility());
        assertEquals("0", main.unreadView.getText().toString());
    }

    @Test
    public void theMainScreenRunsTheHeartbeatWhileOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = signInToMainScreen();
        // Opening the main screen starts HeartbeatService; destroying it must stop that same
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());

        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HeartbeatService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void closingTheMainScreenEndsTheLooperThreadsOfItAndItsTabs() throws Exception {
        // Threads that existed before sign-in are left out, so only new looper threads are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> main = signInToMainScreen();
        List<Thread> loopers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The looper threads are named after MainActivity or a class in the fragments package.
            if (!before.contains(t) && (t.getName().equals(MainActivity.class.getName())
                    || t.getName().startsWith("com.lemon.coolchat.fragments."))) loopers.add(t);
        }
        // More than one: the activity's own and at least one tab's.
        assertTrue(loopers.size() > 1);

        main.pause().stop().destroy();
        for (Thread t : loopers) {
            t.join(5000);
            assertFalse(t.getName(), t.isAlive());
        }
    }

    @Test
    public void theAutomaticCallRingsOnTheSecondMinuteAndNotAgainThatDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signInToMainScreen();
        // A user with a deposit: diamonds bought in the coin shop.
        Robolectric.buildActivity(AccountActivity.class).setup();
        // Buys 60 diamonds so the deposit is above 0.
        storeHandsOver("GPA.aib", "coolchat.diamonds.60", 0, false);
        // The signal connection must also be online before the clock is advanced.
        waitFor(() -> MyApplication.getBroadcaster().getDeposit() > 0 && AgoraSignalManager.getInstance().isOnline());
        // Empties the queue of started screens so the next one found is the ring.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the first tick only counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent[] ring = new Intent[1];
        waitFor(() -> (ring[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RemoteVideoCallActy.class.getName(), ring[0].getComponent().getClassName());
        assertEquals("aib", ring[0].getStringExtra("aib"));
        assertEquals(2, ((Broadcaster) ring[0].getSerializableExtra("Object_data")).getAuth());
        // The cooldown is stored as today's date in yyyyMMdd form, read as a number.
        assertEquals(Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())),
                PrefsStore.getInstance().getLong("sp_is_run_ai_b"));

        // The cooldown is stored for today: the next tick dispatches nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A real second plus one more wait give background work from the tick time to start a
        // screen before none is asserted.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static int iconOf(MainActivity main, int tab) {
        // A tab's icon is identified by the resource id its drawable was created from.
        return shadowOf(main.main_images[tab].getDrawable()).getCreatedFromResId();
    }
}
