package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.server.HeartbeatService;
import com.lemon.coolchat.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** The main screen after a real sign-in: its tabs, its unread badge and the heartbeat it keeps. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchPagesAndIcons() {
        MainActivity main = signInToMainScreen().get();
        assertEquals(0, main.main_framelayout.getCurrentItem());
        assertEquals(R.drawable.main_tab_home_selected, iconOf(main, 0));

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
        serverPost("/relay/send", new JSONObject().put("token", ayu.getString("rtmToken"))
                .put("to", PrefsStore.getInstance().getUserId()).put("kind", "rtm")
                .put("body", new JSONObject().put("t", "msg").put("text", text).toString()).toString());
        waitFor(() -> main.unReadLayout.getVisibility() == View.VISIBLE);
        assertEquals("1", main.unreadView.getText().toString());

        // The messages page: "mark all read" from its menu clears the badge.
        tap(main.main_tabs[1]);
        tap(main.findViewById(R.id.iv_toolbarMore));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.all_read, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.unReadLayout.getVisibility());
        assertEquals("0", main.unreadView.getText().toString());
    }

    @Test
    public void theMainScreenRunsTheHeartbeatWhileOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = signInToMainScreen();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());

        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HeartbeatService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static int iconOf(MainActivity main, int tab) {
        return shadowOf(main.main_images[tab].getDrawable()).getCreatedFromResId();
    }
}
