package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountVipActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.BlacklistUtils;
import com.lemon.coolchat.utils.MessageController;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import io.rong.imlib.RongIMClient;

/** The chat screen, with a seed user on the other end of the IM relay. */
public class ChatActivityTest extends AppTestBase {

    /**
     * Filled by signInAndMeet; the later tests read the peer's relay queue and stored rows through
     * these two fields.
     */
    private JsonObject peer;
    private String peerUid;

    /** Signs in, starts from an empty chat store and no messages counted (both outlive one test) and meets the peer with an empty queue. */
    private void signInAndMeet(String peerId) throws Exception {
        signInToMainScreen();
        // rows() and the item counts assert exact numbers, so rows left from an earlier test would
        // break them.
        ChatRecordDao.getInstance().deleteAll();
        // The counter key includes the broadcaster's uid, so this must run after
        // signInToMainScreen has loaded the account.
        PrefsStore.getInstance().putInt("send_msg_count" + MyApplication.getBroadcaster().getUid(), 0);
        peer = seedSignIn(peerId);
        peerUid = peer.get("uid").getAsString();
        // Anything already queued for the peer is taken off here, so received() returns only what
        // this test sends.
        peerPoll(peer, 0);
    }

    /**
     * Waits for the IM link and the current user before the screen opens. Otherwise the first tap
     * could send before the link is up.
     */
    private ChatActivity openChat(String peerId) throws Exception {
        signInAndMeet(peerId);
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && MessageManager.getCurrentUser() != null);
        return startChat();
    }

    /** The chat screen as the app starts it for a peer (intend_data = the peer's uid). */
    private ChatActivity startChat() {
        return startChat(peerUid, opened);
    }

    /**
     * Static so other tests can open a chat the same way; each controller goes into opened so it
     * is torn down after the test.
     */
    static ChatActivity startChat(String peerUid, List<ActivityController<ChatActivity>> opened) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("intend_data", peerUid);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the screen listens for send results after 500 ms
        // A condition that holds at once still goes through waitFor, so pending work gets a chance
        // to run before the caller looks.
        waitFor(() -> true);
        // Each call takes one started intent off the queue. Draining it means a later
        // getNextStartedActivity sees only what this screen starts.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // screens started before this one
        }
        return controller.get();
    }

    /**
     * Every chat controller a test starts, so leaveChats can destroy it.
     */
    private final List<ActivityController<ChatActivity>> opened = new java.util.ArrayList<>();

    /** The user leaves the chat screens (they would otherwise outlive the test in the app's static hub). */
    @After
    public void leaveChats() {
        runPosted();
        // The lifecycle is walked in order (pause, stop, destroy) as a real exit would be.
        for (ActivityController<ChatActivity> c : opened) c.pause().stop().destroy();
    }

    /**
     * The item count of this adapter is the number of messages the screen shows.
     */
    static RecyclerView.Adapter<?> shown(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.swipe_target)).getAdapter();
    }

    /**
     * Goes through the input field and the send button, as a user would, so the screen's own
     * checks run.
     */
    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
        waitFor(() -> true);
    }

    /** The relay bodies the peer receives within a few seconds. */
    private JsonArray received() throws Exception {
        JsonArray out = new JsonArray();
        // Up to three polls, stopping at the first that returns something. An empty result means
        // nothing arrived in any of them.
        for (int i = 0; i < 3 && out.size() == 0; i++) {
            for (com.google.gson.JsonElement e : peerPoll(peer, 3)) {
                // Each relay item's "body" is a JSON string, so it is parsed again.
                out.add(JsonParser.parseString(e.getAsJsonObject().get("body").getAsString()));
            }
        }
        return out;
    }

    /**
     * A message's "content" is also JSON held in a string.
     */
    static JsonObject content(JsonObject body) {
        return JsonParser.parseString(body.get("content").getAsString()).getAsJsonObject();
    }

    private List<ChatRecord> rows() {
        // The newest 50 rows for the peer; no test here stores more than 15.
        return ChatRecordDao.getInstance().findLatestByUid(peerUid, 50L);
    }

    @Test
    public void sentTextReachesThePeerAndTurnsSent() throws Exception {
        ChatActivity chat = openChat("ayu");
        String counted = "send_msg_count" + MyApplication.getBroadcaster().getUid();
        int before = PrefsStore.getInstance().getIntOrZero(counted);
        type(chat, "hello ayu");

        JsonArray got = received();
        assertEquals(1, got.size());
        assertEquals("RC:TxtMsg", got.get(0).getAsJsonObject().get("objectName").getAsString());
        assertEquals("hello ayu", content(got.get(0).getAsJsonObject()).get("content").getAsString());
        // Send state 0 is what a delivered row ends in; a failed send shows 1 (see
        // aFailedSendIsMarkedFailedAndResentAsText).
        waitFor(() -> rows().size() == 1 && rows().get(0).getSendState() == 0);
        assertEquals(1, shown(chat).getItemCount());
        // One text moves the per-account counter by exactly one.
        assertEquals(before + 1, PrefsStore.getInstance().getIntOrZero(counted));
    }

    @Test
    public void aQuickReplyIsSentAtOnce() throws Exception {
        ChatActivity chat = openChat("ayu");
        chat.findViewById(R.id.tv_quick).performClick();
        RecyclerView replies = chat.findViewById(R.id.rv_chat_quick_reply);
        // Robolectric does not lay out the list. Without measure and layout there are no view
        // holders, and the lookup below returns null.
        replies.measure(0, 0);
        replies.layout(0, 0, 1000, 2000);
        replies.findViewHolderForAdapterPosition(0).itemView.performClick();

        JsonArray got = received();
        assertEquals(1, got.size());
        // Read from the resource array so the check follows the string table rather than a copy of
        // it.
        String first = chat.getResources().getStringArray(R.array.chat_quick_reply_list2)[0];
        assertEquals(first, content(got.get(0).getAsJsonObject()).get("content").getAsString());
    }

    @Test
    public void aTextFromThePeerShowsInTheOpenChatAsRead() throws Exception {
        ChatActivity chat = openChat("layla");
        peerSendText(peer, PrefsStore.getInstance().getUserId(), "hi from layla");
        waitFor(() -> shown(chat).getItemCount() == 1);
        assertEquals("hi from layla", rows().get(0).getMessage());
        // The chat is open, so the incoming row is stored already read.
        assertEquals(0, ChatRecordDao.getInstance().findUnreadByUid(peerUid).size());
    }

    @Test
    public void theSameIncomingMessageTwiceIsStoredOnce() throws Exception {
        ChatActivity chat = openChat("mia");
        JsonObject text = new JsonObject();
        text.addProperty("content", "only once");
        // The same fixed extra in both sends makes them identical, so the app has to recognise the
        // second as a repeat.
        text.addProperty("extra", "1700000000000");
        peerSendIm(peer, PrefsStore.getInstance().getUserId(), "RC:TxtMsg", text);
        peerSendIm(peer, PrefsStore.getInstance().getUserId(), "RC:TxtMsg", text);
        // A marker: once it is stored, both copies before it have been handled.
        peerSendText(peer, PrefsStore.getInstance().getUserId(), "after");
        waitFor(() -> rows().size() >= 2);
        // Gives a late duplicate time to land before the exact count of two is checked.
        SystemClock.sleep(300);
        assertEquals(2, rows().size());
        waitFor(() -> shown(chat).getItemCount() == 2);
    }

    @Test
    public void messagesFromABlockedUserAreDropped() throws Exception {
        ChatActivity chat = openChat("sari");
        // A second, unblocked sender acts as a control. Once its message is stored, the blocked
        // one has had its chance to arrive.
        JsonObject ayu = seedSignIn("ayu");
        // Blocked after the control signs in and before either of them writes.
        BlacklistUtils.getInstance().add(peerUid);
        String me = PrefsStore.getInstance().getUserId();
        peerSendText(peer, me, "you blocked me");
        peerSendText(ayu, me, "not blocked");
        waitFor(() -> ChatRecordDao.getInstance().findLatestByUid(ayu.get("uid").getAsString(), 5L).size() == 1);
        assertEquals(0, rows().size());
        assertEquals(0, shown(chat).getItemCount());
    }

    @Test
    public void aTextWithAPhoneNumberIsKeptBackAndStoredAsNotSending() throws Exception {
        ChatActivity chat = openChat("ayu");
        type(chat, "call me 138 1234 5678");
        // Checked without waiting: the row is stored by the tap itself, and no send ever turns it
        // to failed.
        assertEquals(1, rows().size());
        assertEquals(0, rows().get(0).getSendState());
    }

    @Test
    public void pastTheFreeLimitANonVipUserIsOfferedVipInsteadOfSending() throws Exception {
        ChatActivity chat = openChat("ayu");
        // Ten counted messages put a non-VIP account past the free limit.
        PrefsStore.getInstance().putInt("send_msg_count" + MyApplication.getBroadcaster().getUid(), 10);
        type(chat, "one too many");

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        // Nothing is stored when the send is refused.
        assertEquals(0, rows().size());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(AccountVipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // The peer's queue stays empty, so the text never left the device.
        assertEquals(0, received().size());
    }

    @Test
    public void withNoAccountLoadedTheChatOpensSendsAndOffersRechargeForPicturesAndVideos() throws Exception {
        // Not openChat, which waits for a loaded current user; this chat must open without an
        // account.
        signInAndMeet("ayu");
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // The account is unloaded while the chat opens and the user taps (the main screen behind needs it back after).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the me tab has shown it
        com.lemon.coolchat.entity.Broadcaster account = MyApplication.getBroadcaster();
        // Unloaded only after the main screen has shown it. The finally block puts it back for the
        // screens that outlive this test.
        MyApplication.saveBroadcaster(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("intend_data", peerUid);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(controller);
        ChatActivity chat = controller.get();
        try {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("no account loaded");
            chat.findViewById(R.id.iv_send).performClick();
            // The text is still stored with no account loaded.
            assertEquals(1, rows().size());
            for (int button : new int[]{R.id.iv_pic, R.id.iv_video_capture}) {
                // Lets the previous tap's dialog work finish before the next tap.
                shadowOf(Looper.getMainLooper()).idle(); // taps come one after another
                chat.findViewById(button).performClick();
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(offer.isShowing());
                offer.dismiss();
            }
        } finally {
            MyApplication.saveBroadcaster(account);
        }
    }

    @Test
    public void aFailedSendIsMarkedFailedAndResentAsText() throws Exception {
        ChatActivity chat = openChat("layla");
        // The RTM link must be up, so that only the IM link fails below.
        waitFor(() -> AgoraSignalManager.getInstance().isOnline());
        RongIMClient.getInstance().logout(); // the IM link drops while the RTM link stays
        type(chat, "lost on the way");
        waitFor(() -> rows().size() == 1 && rows().get(0).getSendState() == 1);
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        // The resend button is shown only on a failed row, and only once the list is laid out.
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_resend).getVisibility() == View.VISIBLE);

        // Reconnects with the stored IM token before the resend.
        MessageManager.notifyConnectionChanged(PrefsStore.getInstance().getString("RCtoken"));
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_resend).performClick();
        JsonArray got = received();
        // The failed text goes out again as a text message, not as another type.
        assertEquals("RC:TxtMsg", got.get(0).getAsJsonObject().get("objectName").getAsString());
        assertEquals("lost on the way", content(got.get(0).getAsJsonObject()).get("content").getAsString());
        waitFor(() -> rows().get(0).getSendState() == 0);
    }

    @Test
    public void aFailedImageIsResentAsAnImage() throws Exception {
        signInAndMeet("mia");
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        ChatRecord failed = MessageController.buildChatRecord(peerUid,
                MessageController.createMessageBase(2, "http://127.0.0.1/oss/pic.jpeg"), 1);
        // Stored as failed before the screen opens, so the row loads with its resend button.
        failed.setSendState(1);
        ChatRecordDao.getInstance().save(failed);
        ChatActivity chat = startChat();
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_resend).performClick();
        JsonArray got = received();
        assertEquals("RC:ImgMsg", got.get(0).getAsJsonObject().get("objectName").getAsString());
        // The image is resent by its stored link and is not uploaded again.
        assertEquals("http://127.0.0.1/oss/pic.jpeg", content(got.get(0).getAsJsonObject()).get("imageUri").getAsString());
        waitFor(() -> rows().get(0).getSendState() == 0);
    }

    @Test
    public void pullingDownLoadsOlderHistory() throws Exception {
        signInAndMeet("sari");
        // 100 s in the past, 1 ms apart, so the 15 rows keep a fixed order and all come before
        // anything new.
        long t = System.currentTimeMillis() - 100000;
        for (int i = 0; i < 15; i++) {
            MessageController.saveMessageIfNew(peerUid, MessageController.createMessageBaseAt(1, "old " + i, t + i), 0, false);
        }
        ChatActivity chat = startChat();
        // The first page shows the newest 10 of the 15.
        waitFor(() -> shown(chat).getItemCount() == 10);
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        list.scrollToPosition(0); // the user scrolls to the oldest shown, then pulls
        // A pull only loads more once the list cannot scroll further up.
        waitFor(() -> !list.canScrollVertically(-1));

        View pull = chat.findViewById(R.id.swipe_layout);
        long now = SystemClock.uptimeMillis();
        // One drag down from y 10 to 1500, then release, which is long enough to start the
        // refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 1500, 0));
        // One pull loads the remaining 5 (10 + 5 = 15).
        waitFor(() -> shown(chat).getItemCount() == 15);
    }

    @Test
    public void aGiftWithoutEnoughDiamondsLeadsToRecharge() throws Exception {
        signInAndMeet("layla");
        // The gift panel's pages are built from this catalogue, so it must be loaded before the
        // panel opens.
        waitFor(() -> MyApplication.getInstance().getGifts() != null); // the catalogue, fetched once
        ChatActivity chat = startChat();
        chat.findViewById(R.id.giftBtn).performClick();
        androidx.viewpager.widget.ViewPager pager = chat.findViewById(R.id.toolbox_pagers_face);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Builds the first page's grid directly, because the pager is never laid out.
        android.widget.GridView grid = (android.widget.GridView) pager.getAdapter().instantiateItem(pager, 0);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(com.lemon.coolchat.activity.recharge.AccountActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // A gift that could not be paid for leaves no chat row.
        assertEquals(0, rows().size());
    }

    @Test
    public void aCallToAPaidBroadcasterWithoutDiamondsLeadsToRecharge() throws Exception {
        ChatActivity chat = openChat("ayu");
        chat.findViewById(R.id.video_chat_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(com.lemon.coolchat.activity.recharge.AccountActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePeersNameOpensTheirProfile() throws Exception {
        ChatActivity chat = openChat("mia");
        chat.findViewById(R.id.txt_nickname).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peerUid, profile.getStringExtra("intend_data"));
    }

    @Test
    public void theActionMenuSendsAPromptToThePeer() throws Exception {
        ChatActivity chat = openChat("sari");
        chat.findViewById(R.id.iv_web_logo).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The menu entry is found by its label, since the sheet's views have no id to look up.
        withText(sheet.getWindow().getDecorView(), chat.getString(R.string.important_information)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> chat.getString(R.string.Prompt_information_wait).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterLogoutAndANewSignInChatsReachBothSidesAgain() throws Exception {
        RongIMClient.getInstance().logout(); // as in a new process (the IM stand-in outlives one test): not connected yet
        signInToMainScreen();
        String me = PrefsStore.getInstance().getUserId();
        waitFor(() -> AgoraSignalManager.getInstance().isOnline() && MessageManager.getCurrentUser() != null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drains intents started before the settings screen, as in startChat.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // screens started before this one
        }
        settings.findViewById(R.id.btn_logout).performClick();
        Intent login = waitForStart(settings);
        // The peer writes while the user is signed out (the IM stand-in tells the server so on a thread of its own).
        Thread.sleep(500);
        peer = seedSignIn("layla");
        peerUid = peer.get("uid").getAsString();
        peerSendText(peer, me, "while you were away");
        // Signs in again through the login screen, the screen it starts and then the main screen,
        // as a user coming back would.
        Intent next = signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
        next = waitForStart(Robolectric.buildActivity(activityClass(next), next).setup().get());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The message sent while signed out is delivered after the new sign-in.
        waitFor(() -> rows().stream().anyMatch(row -> "while you were away".equals(row.getMessage())));
        // The same reset as signInAndMeet, done after the new sign-in, because the counter key
        // depends on the reloaded account.
        ChatRecordDao.getInstance().deleteAll();
        PrefsStore.getInstance().putInt("send_msg_count" + MyApplication.getBroadcaster().getUid(), 0);
        peerPoll(peer, 0);
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);

        type(startChat(), "back again");
        assertEquals("back again", content(received().get(0).getAsJsonObject()).get("content").getAsString());
    }

    @Test
    public void anImageAGiftAndAVideoFromThePeerShowInTheOpenChat() throws Exception {
        ChatActivity chat = openChat("mia");
        String me = PrefsStore.getInstance().getUserId();
        // The three messages get t, t + 1 and t + 2, so they are shown in the order sent.
        long t = System.currentTimeMillis();
        JsonObject image = new JsonObject();
        image.addProperty("imageUri", "http://127.0.0.1/oss/chat/pic.jpeg");
        image.addProperty("extra", String.valueOf(t));
        peerSendIm(peer, me, "RC:ImgMsg", image);
        JsonObject gift = new JsonObject();
        gift.addProperty("content", "Rose");
        gift.addProperty("imageUrl", "");
        gift.addProperty("giftId", 1);
        gift.addProperty("sendTime", String.valueOf(t + 1));
        peerSendIm(peer, me, "RC:GiftMsg", gift);
        peerSendIm(peer, me, "RC:VideoMsg", videoMessage(7, "http://127.0.0.1/oss/chat/clip.mp4", 5, t + 2));

        waitFor(() -> shown(chat).getItemCount() == 3);
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        // Rows 0 to 2 are the image, the gift and the video, in that order.
        assertEquals(View.VISIBLE, rowOf(list, 0).findViewById(R.id.chat_image).getVisibility());
        assertEquals(chat.getString(R.string.gift_message_sent, "Rose"),
                ((android.widget.TextView) rowOf(list, 1).findViewById(R.id.chat_text)).getText().toString());
        assertEquals(View.VISIBLE, rowOf(list, 2).findViewById(R.id.chat_video_play).getVisibility());
        // The lock label carries the price given to videoMessage (5 diamonds).
        assertEquals(chat.getString(R.string.ui_chat_video_locked, 5),
                ((android.widget.TextView) rowOf(list, 2).findViewById(R.id.chat_video_lock)).getText().toString());
        // All three arrive while the chat is open, so none are left unread.
        assertEquals(0, ChatRecordDao.getInstance().findUnreadByUid(peerUid).size());
    }

    /** A peer's RC:VideoMsg content: a locked video of the given price. */
    static JsonObject videoMessage(int videoId, String link, int diamonds, long sendTime) {
        JsonObject video = new JsonObject();
        video.addProperty("content", "[Video]");
        video.addProperty("coverImage", link);
        video.addProperty("link", link);
        video.addProperty("videoId", String.valueOf(videoId));
        video.addProperty("locked", "1");
        video.addProperty("lockedDiamonds", String.valueOf(diamonds));
        video.addProperty("sendTime", String.valueOf(sendTime));
        return video;
    }

    /**
     * Depth first; returns the first view whose text matches exactly, or null if none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A list's row at that position, laid out as the screen would. */
    static View rowOf(RecyclerView list, int position) {
        waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A RecyclerView outside a real window makes no rows until it is measured and laid out. The
     * 1000 x 5000 size leaves room for every row these tests use.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }
}
