package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.view.MyJzvdStd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The video screen, opened from the home list and from one's own media. */
public class VideoViewPlayActivityTest extends AppTestBase {

    /** Signs in, and opens the video screen from that user's cell on the home list. */
    private static VideoViewPlayActivity openFromHome(String nickname) {
        MainActivity main = signInToMainScreen().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_broadcaster);
        // Waits for all 19 users and at least 5 laid-out rows; only laid-out rows are searched
        // below.
        waitFor(() -> list.getAdapter().getItemCount() == 19 && list.getChildCount() >= 5);
        View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.broadcasterName);
            // If two rows carry the nickname, the last one wins.
            if (name != null && nickname.contentEquals(name.getText())) cell = list.getChildAt(i);
        }
        // With no row matching the nickname, cell is still null here and the click throws
        // NullPointerException, failing the test.
        cell.findViewById(R.id.item_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoViewPlayActivity.class, open).setup().get();
    }

    @Test
    public void aHomeListItemLoadsTheUsersVideoFirstAndPlaysItUnderTheOverlay() {
        // Signs in as the seeded user so the video is submitted under her key; 200003 in the path
        // is the same user the call test expects for Mia.
        String mia = serverApi(null, "login", "{\"type\":\"seed\",\"id\":\"mia\"}").getAsJsonObject().get("apikey").getAsString();
        String url = serverApi(mia, "submitMedia", "{\"type\":\"video\",\"path\":\"u/200003/hello.mp4\"}")
                .getAsJsonObject().get("url").getAsString();

        VideoViewPlayActivity video = openFromHome("Mia");
        MyJzvdStd player = video.findViewById(R.id.video_view);
        waitFor(() -> player.jzDataSource != null);
        print(video);
        // The player gets the client helper's proxy URL for the media, not the server URL itself.
        assertEquals(MyApplication.getClientHelper(video).getProxyUrl(url), player.jzDataSource.getCurrentUrl().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.view_info).getVisibility());
        assertEquals("Mia", ((TextView) video.findViewById(R.id.member_name_tv)).getText().toString());

        // Another user's video ends on the replay overlay; replay plays it again.
        player.onStateAutoComplete();
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_finish).getVisibility());
        tap(video.findViewById(R.id.btn_replay));
        assertEquals(View.GONE, video.findViewById(R.id.play_finish).getVisibility());
        assertEquals(MyApplication.getClientHelper(video).getProxyUrl(url), player.jzDataSource.getCurrentUrl().toString());

        // The avatar opens the profile with the user passed in.
        tap(video.findViewById(R.id.avatar_img));
        // Opening the profile closes the video screen.
        assertTrue(video.isFinishing());
        Intent profile = shadowOf(video).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        MemberInfoActivity miaProfile = Robolectric.buildActivity(MemberInfoActivity.class, profile).setup().get();
        waitFor(() -> "Mia".contentEquals(((TextView) miaProfile.findViewById(R.id.id_txt_nickname)).getText()));
    }

    @Test
    public void likeFollowsTheUserOnTheServer() throws Exception {
        VideoViewPlayActivity video = openFromHome("Ayu");
        // The user's details are in (the loading is gone).
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server count before the tap; the UI and the server must both end one higher.
        int likes = api("getBroadcasterInfo", "{\"uid\":\"200001\"}").getJSONObject("data").getInt("likeCount");
        tap(video.findViewById(R.id.img_like));
        // The counter changes at once, before the server has answered.
        assertEquals(String.valueOf(likes + 1), ((TextView) video.findViewById(R.id.txt_like)).getText().toString());
        waitFor(() -> {
            try {
                return api("getBroadcasterInfo", "{\"uid\":\"200001\"}").getJSONObject("data").getInt("followState") == 1;
            } catch (Exception e) {
                // The checked exception from api is turned into a failure rather than a false
                // result, so a broken request stops the wait.
                throw new AssertionError(e);
            }
        });
        // Exactly one more like on the server: the tap counted once.
        assertEquals(likes + 1, api("getBroadcasterInfo", "{\"uid\":\"200001\"}").getJSONObject("data").getInt("likeCount"));
    }

    @Test
    public void chatOpensTheChatWithTheUser() {
        VideoViewPlayActivity video = openFromHome("Ayu");
        tap(video.findViewById(R.id.chat_view));
        Intent chat = shadowOf(video).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("200001", chat.getStringExtra("intend_data"));
        assertEquals("Ayu", chat.getStringExtra("nickname"));
    }

    @Test
    public void callWithTooLittleBalanceOffersRechargeAndAfterABuyReachesTheCallScreen() throws Exception {
        VideoViewPlayActivity video = openFromHome("Mia"); // 20 diamonds a minute; a new account has none
        tap(video.findViewById(R.id.btn_call));
        // The call tap with too little balance shows this dialog; its positive button leads to the
        // shop.
        AlertDialog lowBalance = (AlertDialog) ShadowDialog.getLatestDialog();
        lowBalance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's screen start is posted; idling runs it before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(video).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), shop.getComponent().getClassName());

        // The shop screen is set up before the store hands the purchase over.
        Robolectric.buildActivity(AccountActivity.class, shop).setup();
        storeHandsOver("GPA.video-call", "coolchat.diamonds.60", 0, false);
        // 60 diamonds cover at least one 20-diamond minute, so the second call tap is allowed.
        waitFor(() -> MyApplication.getBroadcaster().getDeposit() >= 60);
        tap(video.findViewById(R.id.btn_call));
        Intent call = shadowOf(video).getNextStartedActivity();
        assertEquals(CallingChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("200003", call.getStringExtra("remote_user"));
    }

    @Test
    public void reportListsTheReasonsAndSendsTheChosenOne() {
        VideoViewPlayActivity video = openFromHome("Layla");
        tap(video.findViewById(R.id.more_view));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // One list entry per reason in the string array.
        assertEquals(video.getResources().getStringArray(R.array.report_viprates).length,
                reasons.getListView().getAdapter().getCount());
        // Picks the second reason (index 1).
        shadowOf(reasons).clickOnItem(1);
        // The server's answer: taken.
        waitFor(() -> video.getString(R.string.ui_report_done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownVideoFromOwnProfilePlaysWithoutTheOverlayAndClosesWhenDone() {
        signInToMainScreen().get();
        String me = PrefsStore.getInstance().getUserId();
        // The path carries the user's own id, so the video belongs to the signed-in user.
        String url = serverApi(PrefsStore.getInstance().getString("apikey"), "submitMedia",
                "{\"type\":\"video\",\"path\":\"u/" + me + "/mine.mp4\"}").getAsJsonObject().get("url").getAsString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoActivity.class);
        intent.putExtra("intend_data", me);
        MemberInfoActivity profile = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        ViewPager tabs = profile.findViewById(R.id.id_content_viewpager);
        RecyclerView videos = profile.findViewById(R.id.member_video_list);
        waitFor(() -> ((TextView) profile.findViewById(R.id.id_txt_nickname)).getText().length() > 0);
        // Half a second later, with videos, the profile turns to its media page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Page index 1 is the media page.
        assertEquals(1, tabs.getCurrentItem());
        waitFor(() -> videos.getChildCount() == 1);
        videos.getChildAt(0).findViewById(R.id.item_container).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();

        VideoViewPlayActivity video = Robolectric.buildActivity(VideoViewPlayActivity.class, open).setup().get();
        MyJzvdStd player = video.findViewById(R.id.video_view);
        assertEquals(MyApplication.getClientHelper(video).getProxyUrl(url), player.jzDataSource.getCurrentUrl().toString());
        // For one's own video the user overlay and the call button are hidden.
        assertEquals(View.GONE, video.findViewById(R.id.view_info).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.btn_call).getVisibility());
        player.onStateAutoComplete();
        assertTrue(video.isFinishing());

        // The same intent opens a second instance to check the close button on its own.
        VideoViewPlayActivity again = Robolectric.buildActivity(VideoViewPlayActivity.class, open).setup().get();
        tap(again.findViewById(R.id.btn_close));
        assertTrue(again.isFinishing());
    }

    @Test
    public void theRankingShowsEachFanOnceAfterTheProfileLoads() {
        // A fresh Google account is the fan, so the ranking starts from this one gift.
        String fan = serverApi(null, "login", "{\"type\":\"google\",\"id\":\"fan-sari\",\"name\":\"Fan\"}")
                .getAsJsonObject().get("apikey").getAsString();
        // The reported purchase gives the fan the diamonds the gift needs.
        serverApi(fan, "gpPayNotify", "{\"productId\":\"coolchat.diamonds.60\",\"orderId\":\"GPA.fan-sari\"}");
        serverApi(fan, "sendGift", "{\"giftUid\":\"3\",\"toUid\":\"200004\",\"count\":1}");
        VideoViewPlayActivity video = openFromHome("Sari");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        LinearLayout ranking = video.findViewById(R.id.view_ranking_list);
        waitFor(() -> ranking.getChildCount() > 0);
        // This extra idle lets any second load add its rows; a repeated fan would make the count
        // 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ranking.getChildCount()); // the fan and the "more" arrow
    }
}
