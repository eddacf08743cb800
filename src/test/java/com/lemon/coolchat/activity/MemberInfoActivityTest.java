package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.photoview.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A user's profile, opened as the home list and the video screen open it. */
public class MemberInfoActivityTest extends AppTestBase {

    /**
     * Opens the profile with the uid in intend_data, as the list does, and waits until the
     * nickname has loaded.
     */
    private static MemberInfoActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoActivity.class);
        intent.putExtra("intend_data", uid);
        MemberInfoActivity profile = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) profile.findViewById(R.id.id_txt_nickname)).getText().length() > 0);
        return profile;
    }

    private static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Clicks the row of the latest dialog whose text matches, then runs the main looper so the
     * click's handler completes.
     */
    private static void clickSheetItem(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View row = find(sheet.getWindow().getDecorView(), text);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals text; null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void profileShowsTheUserFollowsWithTheThrottleAndOpensTabsPhotosAndChat() {
        signInToMainScreen().get();
        MemberInfoActivity profile = open("200001");
        print(profile);
        assertEquals("Ayu", ((TextView) profile.findViewById(R.id.id_txt_nickname)).getText().toString());
        // Ayu's chosen price entry (2) is 40 diamonds a minute.
        assertEquals(profile.getString(R.string.call_desc, 40),
                ((TextView) profile.findViewById(R.id.id_txtview_priceDesc)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the info tab gets the profile 500 ms later
        assertEquals(profile.getString(R.string.ui_member_price, 40),
                ((TextView) profile.findViewById(R.id.member_info_price)).getText().toString());

        ViewPager tabs = profile.findViewById(R.id.id_content_viewpager);
        // text2 switches the pager to tab 1 and id_text1 back to tab 0.
        click(profile, R.id.text2);
        assertEquals(1, tabs.getCurrentItem());
        click(profile, R.id.id_text1);
        assertEquals(0, tabs.getCurrentItem());

        // Follow: the count goes up, the tip goes out; a second tap within 5 s is refused with a message.
        click(profile, R.id.id_favour_btn);
        // Following raises the count to 1 and sends the main_activity_receive broadcast.
        assertEquals("1", ((TextView) profile.findViewById(R.id.id_favour_btn)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "main_activity_receive".equals(i.getAction())));
        click(profile, R.id.id_favour_btn);
        assertEquals(profile.getString(R.string.just_follow), ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) profile.findViewById(R.id.id_favour_btn)).getText().toString());
        // The server took the follow: a fresh profile shows it; there, after 5 s, a tap unfollows.
        MemberInfoActivity again = open("200001");
        waitFor(() -> "1".contentEquals(((TextView) again.findViewById(R.id.id_favour_btn)).getText()));
        // Real time is slept 100 ms past the 5 s throttle.
        try {
            Thread.sleep(5100);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test.
            throw new AssertionError(e);
        }
        click(again, R.id.id_favour_btn);
        assertEquals("0", ((TextView) again.findViewById(R.id.id_favour_btn)).getText().toString());

        ViewPager photos = profile.findViewById(R.id.id_photoviewPager);
        // The profile has one photo, so the viewer gets one url and one page.
        photos.getChildAt(0).performClick();
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getStringArrayExtra("image_urls").length);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager)).getAdapter().getCount());

        // The message row opens the chat with the same uid.
        click(profile, R.id.id_msg_layout);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("200001", chat.getStringExtra("intend_data"));

        click(profile, R.id.id_topbar_back);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void leaderboardShowsWhoSentTheUserTheMostDiamonds() {
        // Two fans buy diamonds and send Mia gifts: Rahmat 30, Kevin 10.
        String[][] fans = {{"rahmat", "Rahmat", "4"}, {"kevin", "Kevin", "3"}};
        for (String[] fan : fans) {
            String key = serverApi(null, "login", "{\"type\":\"google\",\"id\":\"" + fan[0] + "\",\"name\":\"" + fan[1] + "\"}")
                    .getAsJsonObject().get("apikey").getAsString();
            // Each fan buys 60 diamonds under an order id of its own.
            serverApi(key, "gpPayNotify", "{\"productId\":\"coolchat.diamonds.60\",\"orderId\":\"GPA.fan-" + fan[0] + "\"}");
            // 200003 is Mia, whose profile is opened below.
            serverApi(key, "sendGift", "{\"giftUid\":\"" + fan[2] + "\",\"toUid\":\"200003\",\"count\":1}");
        }
        signInToMainScreen().get();
        MemberInfoActivity profile = open("200003");

        click(profile, R.id.id_view_ranking_list);
        Intent rank = shadowOf(profile).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        RankActivity board = Robolectric.buildActivity(RankActivity.class, rank).setup().get();
        print(board);
        // First place on top, the rest in the list; another user's fans show only the start of their names.
        assertEquals("Rahm****", ((TextView) board.findViewById(R.id.txt_nickname)).getText().toString());
        ListView rest = board.findViewById(R.id.listview);
        // First place is shown outside the list, leaving one row.
        assertEquals(1, rest.getAdapter().getCount());
        View second = rest.getAdapter().getView(0, null, rest);
        assertEquals("Kevi****", ((TextView) second.findViewById(R.id.txt_nickname)).getText().toString());
        // The list's first row is labelled No.2.
        assertEquals("No.2", ((TextView) second.findViewById(R.id.rankTv)).getText().toString());
    }

    @Test
    public void anEmptyLeaderboardsTopPlaceOpensNothing() {
        signInToMainScreen();
        // As the me tab opens it: the own account, with no fans yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("broadcaster", MyApplication.getBroadcaster());
        RankActivity board = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        // Empties the started-screen queue so the check below sees only starts caused by the two
        // taps.
        while (shadowOf(board).getNextStartedActivity() != null) {
            // screens started before this one
        }
        // With no fans, neither the top image nor the name opens anything.
        click(board, R.id.img_number_one);
        click(board, R.id.txt_nickname);
        assertEquals(null, shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void reportSendsAReasonAndBlockRefusesTheUser() {
        signInToMainScreen().get();
        MemberInfoActivity profile = open("200002");

        click(profile, R.id.id_topbar_right);
        clickSheetItem(profile.getString(R.string.i_wan_to_complaint));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason dialog lists one row per entry of report_user.
        assertEquals(profile.getResources().getStringArray(R.array.report_user).length,
                reasons.getListView().getAdapter().getCount());
        // Choosing the first reason sends the report; its toast confirms it.
        shadowOf(reasons).clickOnItem(0);
        waitFor(() -> profile.getString(R.string.ui_report_done).equals(ShadowToast.getTextOfLatestToast()));

        click(profile, R.id.id_topbar_right);
        clickSheetItem(profile.getString(R.string.abort_pull_black));
        waitFor(() -> profile.getString(R.string.ui_block_done).equals(ShadowToast.getTextOfLatestToast()));
        // The block is recorded in the local blacklist for 200002.
        assertTrue(BlacklistUtils.getInstance().isBlacklisted("200002"));

        // From now on Layla's messages are refused, while Mia's, sent after hers, come in.
        String me = PrefsStore.getInstance().getUserId();
        // Layla (200002) sends before Mia (200003); once Mia's record is stored, Layla's missing
        // record means it was refused, not just late.
        for (String peer : new String[]{"layla", "mia"}) {
            String token = serverApi(null, "login", "{\"type\":\"seed\",\"id\":\"" + peer + "\"}")
                    .getAsJsonObject().get("imToken").getAsString();
            JsonObject body = new JsonObject();
            body.addProperty("conv", "PRIVATE");
            body.addProperty("target", me);
            body.addProperty("objectName", "RC:TxtMsg");
            body.addProperty("content", "{\"content\":\"hello\",\"extra\":\"" + System.currentTimeMillis() + "\"}");
            JsonObject send = new JsonObject();
            send.addProperty("token", token);
            send.addProperty("to", me);
            send.addProperty("kind", "im");
            send.addProperty("body", body.toString());
            serverPost(null, "/relay/send", send.toString());
        }
        waitFor(() -> !ChatRecordDao.getInstance().findByUid("200003").isEmpty());
        assertTrue(ChatRecordDao.getInstance().findByUid("200002").isEmpty());
    }

    @Test
    public void ownProfileMenuGoesToTheMePageAndACallWithTooLittleBalanceOffersRechargeAfterWhichItGoesOut() throws Exception {
        MainActivity main = signInToMainScreen().get();
        MemberInfoActivity own = open(PrefsStore.getInstance().getUserId());
        // On the own profile the right button switches the main screen to page 2.
        click(own, R.id.id_topbar_right);
        ViewPager pages = main.findViewById(R.id.main_framelayout);
        assertEquals(2, pages.getCurrentItem());
        // Calling oneself is refused with the connect_self toast.
        click(own, R.id.id_drawing_layout);
        assertEquals(own.getString(R.string.connect_self), ShadowToast.getTextOfLatestToast());

        // A new account has no diamonds; Sari's minute costs some.
        MemberInfoActivity sari = open("200004");
        click(sari, R.id.id_drawing_layout);
        AlertDialog lowBalance = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the low-balance dialog opens the recharge screen.
        lowBalance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(sari).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        // Bought in the coin shop: now the call goes out.
        Robolectric.buildActivity(AccountActivity.class, next).setup();
        storeHandsOver("GPA.profile-call", "coolchat.diamonds.300", 0, false);
        // Waits until at least 100 of the 300 diamonds are credited before calling again.
        waitFor(() -> MyApplication.getBroadcaster().getDeposit() >= 100);
        click(sari, R.id.id_drawing_layout);
        Intent call = shadowOf(sari).getNextStartedActivity();
        assertEquals(CallingChatActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets the callee's uid in remote_user.
        assertEquals("200004", call.getStringExtra("remote_user"));
    }
}
