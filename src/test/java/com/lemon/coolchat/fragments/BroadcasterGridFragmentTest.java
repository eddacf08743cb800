package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ChatActivity;
import com.lemon.coolchat.activity.ConverWebActivity;
import com.lemon.coolchat.activity.FindActivity;
import com.lemon.coolchat.activity.GameWebActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.activity.VideoViewPlayActivity;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.database.dao.SimpleBroadcasterDao;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.RefreshDirection;
import com.lemon.coolchat.view.SwipyRefreshLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Pattern;

/** The home list, the main screen's first page. */
public class BroadcasterGridFragmentTest extends AppTestBase {

    /**
     * Only cells currently laid out are searched. A name that is off-screen fails the test.
     */
    private static View cellOf(RecyclerView list, String nickname) {
        return cellOf(list, R.id.broadcasterName, nickname);
    }

    private static View cellOf(RecyclerView list, int nameId, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            // contentEquals compares the text whatever CharSequence type the view holds.
            if (name != null && nickname.contentEquals(name.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no cell " + nickname);
    }

    /** Scrolls the list to its end and pulls it further up, as a finger does. */
    private static void pullUp(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        SwipyRefreshLayout pull = main.findViewById(R.id.refresh_layout_broadcaster);
        // Scrolls to the last item and waits until the list can scroll no further down, so the
        // drag below reaches the refresh layout.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.canScrollVertically(1));
        long now = SystemClock.uptimeMillis();
        // Down at y 300, then moves to 200 and to -600: a 900 px upward drag past the end, with
        // events 10 ms apart.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, -600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, -600, 0));
        // Runs the posted refresh callbacks so the next-page request starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickBanner(ViewPager banner, int index) {
        // Jumps without animation. The ViewPager's child order is not page order, so the current
        // page is found by its position.
        banner.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's scroll offset.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
        }
    }

    @Test
    public void homeShowsTheFirstPageAndOpensVideosAndBanners() {
        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        // The banner row and the first page: 18 of the 20 seeded broadcasters.
        waitFor(() -> list.getAdapter().getItemCount() == 19 && list.getChildCount() >= 3);
        print(main);

        View ayu = cellOf(list, "Ayu");
        assertEquals(main.getString(R.string.online), ((TextView) ayu.findViewById(R.id.onlineInfoView)).getText().toString());
        // Place names from the codes: the country in English (language 2), else province-city.
        assertEquals(2, PrefsStore.getInstance().getIntOrZero("language"));
        assertEquals("Indonesia", ((TextView) ayu.findViewById(R.id.broadcasterLocation)).getText().toString());
        PrefsStore.getInstance().putInt("language", 0);
        // Rebinding redraws the cells in the new language. The cell is looked up again afterwards,
        // because rebinding may reuse other views.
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
        // Uid 200001 is Ayu's, carried in the intent as a Broadcaster.
        assertEquals("200001", ((Broadcaster) video.getSerializableExtra("broadcaster")).getUid());

        ViewPager banner = list.getChildAt(0).findViewById(R.id.banner_pager);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ConverWebActivity.class.getName(), web.getComponent().getClassName());
        // The first banner opens the web screen on the game portal address.
        assertTrue(web.getStringExtra("intend_data").endsWith("/api/gamePortal"));

        // The third banner names an app screen: AppJump opens the coin shop.
        clickBanner(banner, 2);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), shop.getComponent().getClassName());
        // The coin shop is opened with the extra "0".
        assertEquals("0", shop.getStringExtra("intend_data"));

        // The fifth opens the game portal with the session's token; its back button returns 101.
        clickBanner(banner, 4);
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameWebActivity.class.getName(), game.getComponent().getClassName());
        GameWebActivity portal = Robolectric.buildActivity(GameWebActivity.class, game).setup().get();
        String url = shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl();
        // The portal URL is the quoted base address, a numeric time and the current apikey as the
        // token.
        assertTrue(url, url.matches(Pattern.quote(ApiUrls.gamePortalUrl) + "\\?time=\\d+&token="
                + PrefsStore.getInstance().getString("apikey")));
        portal.findViewById(R.id.btn_back).performClick();
        // The back button finishes the portal with result code 101.
        assertEquals(101, shadowOf(portal).getResultCode());
        assertTrue(portal.isFinishing());
    }

    @Test
    public void theDiscoverBannerListsBroadcastersForAUserAndOnlineUsersForABroadcaster() throws Exception {
        MainActivity main = signInToMainScreen().get();
        String me = PrefsStore.getInstance().getUserId();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        waitFor(() -> list.getAdapter().getItemCount() == 19 && list.getChildCount() >= 3);
        // The fourth banner, index 3, opens the discover screen.
        clickBanner(list.getChildAt(0).findViewById(R.id.banner_pager), 3);
        Intent find = shadowOf(main).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), find.getComponent().getClassName());

        FindActivity discover = Robolectric.buildActivity(FindActivity.class, find).setup().get();
        assertEquals(discover.getString(R.string.discover), ((TextView) discover.findViewById(R.id.top_bar_title_tv)).getText().toString());
        ListView broadcasters = discover.findViewById(R.id.list_view);
        // A user sees all 20 seeded broadcasters, with Ayu first.
        waitFor(() -> broadcasters.getCount() == 20);
        assertEquals("Ayu", ((Broadcaster) broadcasters.getItemAtPosition(0)).getNickname());

        // Ayu, a broadcaster, finds the user who is online now; chat opens with that user.
        useSeedSession("ayu");
        FindActivity online = Robolectric.buildActivity(FindActivity.class, find).setup().get();
        assertEquals(online.getString(R.string.online_users), ((TextView) online.findViewById(R.id.top_bar_title_tv)).getText().toString());
        RecyclerView users = online.findViewById(R.id.swipe_target);
        waitFor(() -> users.getAdapter().getItemCount() >= 2 && users.getChildCount() >= 2);
        // The signed-in user appears under the app's sign-in account name.
        View user = cellOf(users, R.id.online_nickname, main.getString(R.string.signin_account_name));
        user.findViewById(R.id.online_chat).performClick();
        Intent chat = shadowOf(online).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(me, chat.getStringExtra("intend_data"));
    }

    @Test
    public void cellsShowTheStateTheServerReports() {
        // Someone else's call to Mia rings: she is busy, and the server lists the busy last (on the second page).
        JsonObject caller = api("/api/login", "{\"type\":\"google\",\"id\":\"home-caller\",\"name\":\"Budi\"}", null)
                .getAsJsonObject("data");
        String key = caller.get("apikey").getAsString();
        serverApi(key, "gpPayNotify", "{\"productId\":\"coolchat.diamonds.60\",\"orderId\":\"GPA.home-caller\"}");
        String channel = serverApi(key, "requestChannel", "{\"uid\":\"200003\"}").getAsJsonObject().get("channel").getAsString();

        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        waitFor(() -> list.getAdapter().getItemCount() == 19 && list.getChildCount() >= 3);
        View ayu = cellOf(list, "Ayu");
        assertEquals(main.getString(R.string.online), ((TextView) ayu.findViewById(R.id.onlineInfoView)).getText().toString());
        assertEquals(View.VISIBLE, ayu.findViewById(R.id.onlineFlag).getVisibility());
        // Putri was last around two hours ago.
        list.scrollToPosition(4);
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.broadcasterName);
                if (name != null && "Putri".contentEquals(name.getText())) return true;
            }
            return false;
        });
        View putri = cellOf(list, "Putri");
        assertEquals(main.getString(R.string.b_offline), ((TextView) putri.findViewById(R.id.onlineInfoView)).getText().toString());
        assertEquals(View.GONE, putri.findViewById(R.id.onlineFlag).getVisibility());

        // Busy (do not disturb) shows no online mark either.
        pullUp(main);
        // The second page adds two rows, so position 20 is the last one.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        View mia = listItem(list, 20);
        assertEquals("Mia", ((TextView) mia.findViewById(R.id.broadcasterName)).getText().toString());
        assertEquals(main.getString(R.string.b_offline), ((TextView) mia.findViewById(R.id.onlineInfoView)).getText().toString());
        assertEquals(View.GONE, mia.findViewById(R.id.onlineFlag).getVisibility());
        // The call is cancelled, so Mia is not left busy for other tests.
        serverApi(key, "cancelCall", "{\"channel\":\"" + channel + "\"}");
    }

    @Test
    public void aLaterOpeningWithinFiveMinutesShowsTheSavedFirstPageAndPagesOnFromIt() {
        signInToMainScreen();
        // A saved time means the first page has been stored for later openings.
        waitFor(() -> PrefsStore.getInstance().getLong("index_time_online") > 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_view_broadcaster);
        // The saved page is shown at once, with no wait for the server.
        assertEquals(19, list.getAdapter().getItemCount());
        pullUp(again);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // The saved page stays, the next one follows it.
        assertEquals("Intan", ((TextView) listItem(list, 20).findViewById(R.id.broadcasterName)).getText().toString());
    }

    @Test
    public void pullsLoadTheNextPageWhileMoreRemainReloadTheFirstAndAnExpiredSessionLogsOut() {
        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        waitFor(() -> list.getAdapter().getItemCount() == 19);
        // The home list is the first fragment of the main screen.
        BroadcasterGridFragment home = (BroadcasterGridFragment) main.getSupportFragmentManager().getFragments().get(0);

        // The server says more remain: pulling up at the end appends the last two.
        pullUp(main);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("Intan", ((TextView) listItem(list, 20).findViewById(R.id.broadcasterName)).getText().toString());
        // None remain now: a further pull asks nothing (no loading shown) and keeps the list.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Dialog last = ShadowDialog.getLatestDialog();
        pullUp(main);
        assertTrue(last == ShadowDialog.getLatestDialog());
        assertEquals(21, list.getAdapter().getItemCount());

        // Zeroing the saved time lets the wait below detect when the reload has saved the page
        // again.
        PrefsStore.getInstance().putLong("index_time_online", 0L);
        home.onRefresh(RefreshDirection.TOP);
        waitFor(() -> PrefsStore.getInstance().getLong("index_time_online") > 0);
        // A reload from the top replaces both pages with the first page's 19 rows.
        assertEquals(19, list.getAdapter().getItemCount());

        // An apikey the server rejects makes the refresh log out. It lands on LoginActivity with
        // the key cleared.
        PrefsStore.getInstance().putString("apikey", "expired");
        home.onRefresh(RefreshDirection.TOP);
        Intent next = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefsStore.getInstance().getString("apikey"));
    }
}
