package com.lemon.coolchat.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.GiftDownloader;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The caller's side of a video call (started by the intent OnlineFragment builds), with the other
 * party a seed account answering over HTTP. Each test leaves the caller's balance as it found it,
 * except the low-balance end, which starts from an empty balance (20 left).
 */
public class CallingChatActivityTest extends CallTestBase {

    @Test
    public void callConnectsWhenTheBroadcasterJoinsAndHangingUpShowsTheTotals() {
        signInToMainWithEngine();
        // 60 diamonds, enough for Layla's first minute at 60.
        buy("coolchat.diamonds.60", "GPA.call-connect");
        // Read after the purchase, so the expected figures count only the call.
        int before = deposit();
        Peer layla = new Peer("layla"); // 60 diamonds a minute
        String me = PrefsStore.getInstance().getUserId();

        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent(layla.uid)).setup().get();
        JsonObject invitation = layla.awaitRtm("inv");
        String channel = invitation.get("ch").getAsString();
        assertEquals(me, JsonParser.parseString(invitation.get("content").getAsString())
                .getAsJsonObject().get("uid").getAsString());

        // She accepts: her join key, the RTM answer, then she is in the channel.
        assertEquals(0, layla.api("requestJoinKey", "channel", channel).get("result").getAsInt());
        layla.answer(me, "inv_accept", channel);
        layla.presence(channel, true);
        // Connected: the call record is made, the first minute is charged and the balance shows.
        waitFor(() -> screen.banlanceTv.getText().length() > 0);
        print(screen);
        // The first minute is charged on connecting: before minus 60.
        assertEquals(String.valueOf(before - 60), screen.banlanceTv.getText().toString());
        assertEquals(View.GONE, screen.refuseLayout.getVisibility());

        // Hang up: the button asks first.
        screen.findViewById(R.id.iv_call_minimum).performClick();
        // Confirms the hang-up dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent end = waitForScreen(screen, CallingEnd.class);
        assertTrue(screen.isFinishing());
        CallingEnd endScreen = Robolectric.buildActivity(CallingEnd.class, end).setup().get();
        print(endScreen);
        assertEquals("Layla", ((TextView) endScreen.findViewById(R.id.calling_end_nickname)).getText().toString());
        // 60 spent: one minute at her price.
        assertEquals(endScreen.getString(R.string.screen_call_spent, 60),
                ((TextView) endScreen.findViewById(R.id.calling_end_diamonds)).getText().toString());
        // She leaves the channel, so a later test in this class does not find her present in it.
        layla.presence(channel, false);
    }

    @Test
    public void aBalanceBelowTheBroadcastersPriceShowsTheRechargeDialogAndClosesTheCall() {
        signInToMainWithEngine();
        // No diamonds are bought here, so the balance never reaches her price.
        Peer sari = new Peer("sari"); // 100 diamonds a minute, more than the caller ever holds here

        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent(sari.uid)).setup().get();
        AlertDialog[] dialog = new AlertDialog[1];
        // Other dialogs may show first; the wait goes on until the latest one is the recharge
        // dialog.
        waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && screen.getString(R.string.recharge).equals(String.valueOf(shadowOf(dialog[0]).getMessage())));
        assertEquals(screen.getString(R.string.balance_tip), shadowOf(dialog[0]).getTitle().toString());
        // Declining to recharge; the screen then closes after a delay.
        dialog[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> {
            // Each poll moves the looper on by 300 ms, so the delayed close can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return screen.isFinishing();
        });
    }

    @Test
    public void noAnswerWithinThirtySecondsCancelsTheInvitation() {
        signInToMainWithEngine();
        Peer service = new Peer("service"); // not a broadcaster: the call costs nothing

        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent(service.uid)).setup().get();
        String channel = service.awaitRtm("inv").get("ch").getAsString();
        // At exactly 30 seconds the screen is still open; the cancel comes within the next 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(!screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.nobody_answer)));
        // The cancellation names the same channel as the invitation.
        assertEquals(channel, service.awaitRtm("inv_cancel").get("ch").getAsString());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return screen.isFinishing();
        });
    }

    @Test
    public void theCalleesRefusalEndsTheCall() {
        signInToMainWithEngine();
        Peer service = new Peer("service");
        String me = PrefsStore.getInstance().getUserId();

        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent(service.uid)).setup().get();
        String channel = service.awaitRtm("inv").get("ch").getAsString();
        // The refusal goes both to the server and over RTM.
        service.api("rejectVideoCall", "channel", channel);
        service.answer(me, "inv_refuse", channel);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return screen.isFinishing();
        });
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.call_peer_hungup)));
    }

    /** A call placed to the peer, who accepts and joins at once. */
    private CallingChatActivity connectedCall(Peer peer) {
        String me = PrefsStore.getInstance().getUserId();
        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent(peer.uid)).setup().get();
        String channel = peer.awaitRtm("inv").get("ch").getAsString();
        // Unlike the connect test, the join key's result is not checked here.
        peer.api("requestJoinKey", "channel", channel);
        peer.answer(me, "inv_accept", channel);
        peer.presence(channel, true);
        waitFor(() -> screen.banlanceTv.getText().length() > 0);
        return screen;
    }

    /** Lets the app's call clock (seconds since the screen opened) run on by that much and the screen's timers tick. */
    private static void callClockForward(int seconds) {
        // The static clock is moved on directly. With callClockForward(59), the 2 idle seconds
        // then carry it past the 60-second mark.
        VideoChatBaseActivity.sElapsedSeconds += seconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void eachMinuteRenewsTheKeyAndChargesTheCallerWithALowBalanceWarning() {
        signInToMainWithEngine();
        // Two packs make 120 diamonds, enough for two minutes at Layla's 60.
        buy("coolchat.diamonds.60", "GPA.renew-1");
        buy("coolchat.diamonds.60", "GPA.renew-2");
        int before = deposit();
        Peer layla = new Peer("layla");

        CallingChatActivity screen = connectedCall(layla);
        assertEquals(String.valueOf(before - 60), screen.banlanceTv.getText().toString());
        // What is left buys at most two minutes: the warning shows.
        assertEquals(screen.getString(R.string.sustain_time, CommonUtils.formatSeconds(1)), screen.claatimeTv.getText().toString());

        callClockForward(59);
        // The second minute is charged: before minus 120.
        waitFor(() -> screen.banlanceTv.getText().toString().equals(String.valueOf(before - 120)));
        assertEquals(before - 120, deposit());
        assertTrue(!screen.isFinishing());

        // Read before the hang-up, because the count still grows while the screen closes; so the
        // recorded length is checked between both readings.
        int shown = screen.callSeconds; // the call's length in seconds so far
        screen.findViewById(R.id.iv_call_minimum).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(screen, CallingEnd.class);
        // The call's record (channel, length in milliseconds) is uploaded; the stored copy goes once the server has it.
        waitFor(() -> PrefsStore.getInstance().getString("chat_record").isEmpty());
        // The channel is stored as a string and compared as a number with the record's channelId.
        int channel = Integer.parseInt(PrefsStore.getInstance().getString("channel"));
        JsonObject record = callRecordsOnServer().stream().filter(r -> r.get("channelId").getAsInt() == channel)
                .findFirst().orElseThrow(AssertionError::new);
        assertTrue(shown >= 59);
        // The length is in milliseconds: 59 seconds shown means at least 59000.
        assertTrue(record.get("duration").getAsInt() >= shown * 1000 && record.get("duration").getAsInt() <= screen.callSeconds * 1000);
    }

    /** The call records the server replacement was sent (its log of requests), oldest first. */
    private static List<JsonObject> callRecordsOnServer() {
        try {
            // Reaches the running server's request log through its field names: server, then
            // store, then requests. Renaming any of them breaks this.
            Field server = AppTestBase.class.getDeclaredField("server");
            server.setAccessible(true);
            Object running = server.get(null);
            Field store = running.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object state = store.get(running);
            Field requests = state.getClass().getDeclaredField("requests");
            requests.setAccessible(true);
            List<JsonObject> records = new ArrayList<>();
            // The list is read under the state object's monitor, because the running server holds
            // the same list.
            synchronized (state) {
                for (Object o : (List<?>) requests.get(state)) {
                    JsonObject request = (JsonObject) o;
                    // Only callRecords requests count, and each one carries an array of records.
                    if ("callRecords".equals(request.get("kind").getAsString())) {
                        for (JsonElement e : request.getAsJsonArray("records")) records.add(e.getAsJsonObject());
                    }
                }
            }
            return records;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRenewalTheBalanceCannotPayEndsTheCall() {
        signInToMainWithEngine();
        buy("coolchat.diamonds.60", "GPA.low-1");
        Peer ayu = new Peer("ayu"); // 40 a minute: 20 left after the first

        CallingChatActivity screen = connectedCall(ayu);
        // 60 bought minus Ayu's first minute of 40.
        assertEquals(20, deposit());
        // The second minute needs 40 and only 20 are left, so the call ends.
        callClockForward(59);
        Intent end = waitForScreen(screen, CallingEnd.class);
        // Only the paid minute counts as spent.
        assertEquals(40, end.getIntExtra("diamonds", 0));
        // Nothing is taken for the unpaid minute.
        assertEquals(20, deposit());
    }

    @Test
    public void aGiftFromThePanelIsChargedShownAndSentToTheBroadcaster() {
        signInToMainWithEngine();
        buy("coolchat.diamonds.60", "GPA.gift-1");
        buy("coolchat.diamonds.60", "GPA.gift-2");
        // The gift catalogue the app keeps (fetched on first use).
        waitFor(() -> MyApplication.getInstance().getGifts() != null);
        int before = deposit();
        Peer layla = new Peer("layla");
        CallingChatActivity screen = connectedCall(layla);

        screen.findViewById(R.id.btn_giftsend).performClick();
        assertEquals(View.VISIBLE, screen.giftbottomLayout.getVisibility());
        // The panel's first page (the pager makes its pages on layout): the Perfume (50), then the Chocolate (10).
        GridView page = (GridView) screen.toolbox_pagers_face.getAdapter().instantiateItem(screen.toolbox_pagers_face, 0);
        page.performItemClick(null, 4, page.getAdapter().getItemId(4));
        // 60 for the first minute plus 50 for the Perfume makes 110.
        waitFor(() -> screen.banlanceTv.getText().toString().equals(String.valueOf(before - 110)));
        page.performItemClick(null, 2, page.getAdapter().getItemId(2));
        // Plus 10 for the Chocolate makes 120.
        waitFor(() -> screen.banlanceTv.getText().toString().equals(String.valueOf(before - 120)));
        assertEquals(2, screen.llgiftcontent.getChildCount());
        JsonObject gift = layla.awaitRtm("msg");
        assertTrue(gift.toString().contains("gift"));

        screen.findViewById(R.id.iv_call_minimum).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 120 spent: 60 for the call plus 50 and 10 for the gifts.
        assertEquals(120, waitForScreen(screen, CallingEnd.class).getIntExtra("diamonds", 0));
    }

    @Test
    public void aGiftFromTheBroadcasterDuringTheCallIsShown() {
        signInToMainWithEngine();
        buy("coolchat.diamonds.60", "GPA.gift-in");
        Peer ayu = new Peer("ayu"); // 40 a minute
        // Ayu buys diamonds so she can pay for the gift she sends.
        ayu.buy("coolchat.diamonds.60", "GPA.ayu-gift-in");
        CallingChatActivity screen = connectedCall(ayu);

        ayu.sendGift(PrefsStore.getInstance().getUserId(), "3"); // the Chocolate
        waitFor(() -> screen.llgiftcontent.getChildCount() == 1);
        View row = screen.llgiftcontent.getChildAt(0);
        assertEquals(screen.getString(R.string.send_gift, "Chocolate"),
                ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.priceTv)).getText().toString());

        screen.findViewById(R.id.iv_call_minimum).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(screen, CallingEnd.class);
    }

    @Test
    public void aGiftWithAnAnimationIsDownloadedAndPlayed() {
        // External storage is reported as mounted before anything is saved under
        // CommonUtils.giftDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signInToMainWithEngine();
        buy("coolchat.diamonds.60", "GPA.gift-anim");
        Peer ayu = new Peer("ayu");
        ayu.buy("coolchat.diamonds.60", "GPA.ayu-gift-anim");
        CallingChatActivity screen = connectedCall(ayu);
        // The system shows the screen's window (the host leaves an activity's window hidden), as on a device.
        ViewParent window = screen.getWindow().getDecorView().getParent();
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean[] played = new boolean[2]; // started, ended
        screen.big_gift_view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                played[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                played[1] = true;
            }
        });

        ayu.sendGift(PrefsStore.getInstance().getUserId(), "4"); // the Teddy bear, which has an animation file
        File file = new File(CommonUtils.giftDir, "teddy_bear.json");
        // Waiting for the end alone is enough, since the start is asserted after it.
        waitFor(() -> played[1]);
        assertTrue(played[0]);
        // The downloaded file is kept and is not empty.
        assertTrue(file.length() > 0);
        assertEquals(30f, screen.big_gift_view.getComposition().getEndFrame(), 0.1f); // the served file's 30 frames
        assertEquals(View.GONE, screen.big_gift_view.getVisibility()); // hidden again once played

        screen.findViewById(R.id.iv_call_minimum).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(screen, CallingEnd.class);
    }

    @Test
    public void anAnimationFileTheServerLacksIsNeitherKeptNorPlayed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] loaded = new String[1];
        // A gift file the server does not have.
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/oss/coolchat/gift/no_such_gift.json";
        GiftDownloader.loadGift(url, content -> loaded[0] = content);
        Thread.sleep(3000); // the server answers 404 at once
        // No file, not even an empty one, is left behind.
        assertFalse(new File(CommonUtils.giftDir, "no_such_gift.json").exists());
        // The callback is never given content.
        assertNull(loaded[0]);
    }

    @Test
    public void aCallToAnUnknownUserEndsAsFailed() {
        signInToMainWithEngine();
        // An id that matches no user.
        CallingChatActivity screen = Robolectric.buildActivity(CallingChatActivity.class, callIntent("999999")).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return screen.isFinishing();
        });
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.call_failed)));
    }
}
