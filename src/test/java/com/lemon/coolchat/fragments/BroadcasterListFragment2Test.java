package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConverWebActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.RefreshDirection;

import org.junit.Test;

/** The home list, the main screen's first page. */
public class BroadcasterListFragment2Test extends AppTestBase {

    private static View cellOf(RecyclerView list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.broadcasterName);
            if (name != null && nickname.contentEquals(name.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no cell " + nickname);
    }

    @Test
    public void homeShowsTheFirstPageAndOpensVideosAndBanners() {
        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        // The banner row and the four seeded broadcasters.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() >= 3);
        print(main);

        View ayu = cellOf(list, "Ayu");
        assertEquals(main.getString(R.string.online), ((TextView) ayu.findViewById(R.id.onlineInfoView)).getText().toString());
        // Place names from the codes: the country in English (language 2), else province-city.
        assertEquals(2, PrefsStore.getInstance().getIntOrZero("language"));
        assertEquals("Indonesia", ((TextView) ayu.findViewById(R.id.broadcasterLocation)).getText().toString());
        PrefsStore.getInstance().putInt("language", 0);
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DKI Jakarta-Jakarta Pusat",
                ((TextView) cellOf(list, "Ayu").findViewById(R.id.broadcasterLocation)).getText().toString());
        ayu = cellOf(list, "Ayu");
        // The list is kept for later screens (chat titles, incoming calls).
        waitFor(() -> SimpleBroadcasterDao.getInstance().findByUid("200001") != null);

        ayu.findViewById(R.id.item_layout).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("200001", ((Broadcaster) video.getSerializableExtra("broadcaster")).getUid());

        ViewPager banner = list.getChildAt(0).findViewById(R.id.banner_pager);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ConverWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("intend_data").endsWith("/api/gamePortal"));
    }

    @Test
    public void pullsReloadTheFirstPageAndAnExpiredSessionLogsOut() {
        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        BroadcasterListFragment2 home = (BroadcasterListFragment2) main.getSupportFragmentManager().getFragments().get(0);

        // All four fit the first page, so the server says none remain: a bottom pull keeps the list.
        home.onRefresh(RefreshDirection.BOTTOM);
        PrefsStore.getInstance().putLong("index_time_online", 0L);
        home.onRefresh(RefreshDirection.TOP);
        waitFor(() -> PrefsStore.getInstance().getLong("index_time_online") > 0);
        assertEquals(5, list.getAdapter().getItemCount());

        PrefsStore.getInstance().putString("apikey", "expired");
        home.onRefresh(RefreshDirection.TOP);
        Intent next = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
    }
}
