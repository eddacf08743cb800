package com.lemon.coolchat.activity;

import static com.lemon.coolchat.activity.ChatActivityTest.content;
import static com.lemon.coolchat.activity.ChatActivityTest.rowOf;
import static com.lemon.coolchat.activity.ChatActivityTest.shown;
import static com.lemon.coolchat.activity.ChatActivityTest.videoMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.database.dao.ChatRecordDao;
import com.lemon.coolchat.entity.ChatRecord;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * The chat screen's paid side (MessageChatActivity's gifts and recharge, the VIP gate of pictures and videos, bought
 * videos), each test with a new user of its own (its diamonds and VIP its alone) and a seed user on the other end.
 */
public class MessageChatActivityTest extends AppTestBase {

    /**
     * The seed peer's sign-in data, set for each test by openChatAsNewUser.
     */
    private JsonObject peer;
    private String peerUid;
    /**
     * Every chat screen opened, torn down after the test.
     */
    private final List<ActivityController<ChatActivity>> opened = new java.util.ArrayList<>();

    /** The user leaves the chat; the process ends between tests, its IM session with it. */
    @After
    public void leaveChat() {
        runPosted();
        for (ActivityController<ChatActivity> c : opened) c.pause().stop().destroy();
        RongIMClient.getInstance().logout();
    }

    @Test
    public void aGalleryPictureIsCompressedUploadedAndReachesThePeerAsTheStoredObject() throws Exception {
        ChatActivity chat = openChatAsNewUser("ayu");
        becomeVip(chat);
        tap(chat.findViewById(R.id.iv_pic));
        tapSheetItem(1); // photo_album
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 1200×900 PNG stands as the gallery pick; the app sends a JPEG copy of it.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick comes back as a file Uri with RESULT_OK, as the gallery would return it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Wait for the single row to reach send state 0.
        waitFor(() -> rows().size() == 1 && rows().get(0).getSendState() == 0);
        JsonObject sent = receivedOf("RC:ImgMsg");
        String url = content(sent).get("imageUri").getAsString();
        assertEquals(url, rows().get(0).getMessage());
        // The compressed copy is kept in chatDir as <messageID>_crop.jpeg; its bytes must equal
        // the stored object, so the uploaded file is the compressed one.
        File compressed = new File(CommonUtils.chatDir, rows().get(0).getMessageID() + "_crop.jpeg");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(compressed.toPath()), stored(url)));
        assertEquals(1, shown(chat).getItemCount());
    }

    @Test
    public void anOwnVideoChosenInTheChatReachesThePeerPointingAtTheStoredObject() throws Exception {
        ChatActivity chat = openChatAsNewUser("layla");
        becomeVip(chat);
        // Stored under this user's own key, so the pick screen lists exactly one video.
        JsonObject video = storeVideo(PrefsStore.getInstance().getString("apikey"), PrefsStore.getInstance().getUserId());
        tap(chat.findViewById(R.id.iv_video_capture));
        Intent choose = shadowOf(chat).getNextStartedActivity();
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class, choose).setup().get();
        RecyclerView grid = select.findViewById(R.id.select_video_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        rowOf(grid, 0).findViewById(R.id.item_container).performClick();
        // The selection is handed back to the chat as the system would.
        shadowOf(chat).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // receivedOf looks up each kind on its own, so the order of the tips and video messages
        // does not matter.
        assertEquals(chat.getString(R.string.msg_take_video_tips), content(receivedOf("RC:TipsMsg")).get("content").getAsString());
        JsonObject sent = content(receivedOf("RC:VideoMsg"));
        // The message points at the stored object: link is its url, videoId its media uid.
        assertEquals(video.get("url").getAsString(), sent.get("link").getAsString());
        assertEquals(video.get("uid").getAsString(), sent.get("videoId").getAsString());
        assertTrue(stored(sent.get("link").getAsString()).length > 0);
        waitFor(() -> rows().size() == 1 && rows().get(0).getSendState() == 0);
    }

    @Test
    public void aGiftPaidWithBoughtDiamondsIsChargedShownAndReachesThePeer() throws Exception {
        ChatActivity chat = openChatAsNewUser("sari");
        recharge(chat);
        // The grid's first item is expected to be the catalogue's first gift.
        com.lemon.coolchat.entity.Gifts first = MyApplication.getInstance().getGifts().get(0);
        chat.findViewById(R.id.giftBtn).performClick();
        androidx.viewpager.widget.ViewPager pager = chat.findViewById(R.id.toolbox_pagers_face);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // instantiateItem hands back the first page, a GridView of gifts.
        android.widget.GridView gifts = (android.widget.GridView) pager.getAdapter().instantiateItem(pager, 0);
        gifts.performItemClick(null, 0, gifts.getAdapter().getItemId(0));

        // 60 bought minus the gift's price; a 5-diamond gift would leave 55.
        int left = 60 - first.getDiamonds();
        waitFor(() -> rows().size() == 1 && rows().get(0).getSendState() == 0);
        // Server, balance label and local account must all show the same balance.
        assertEquals(left, selfOnServer().get("deposit").getAsInt());
        assertEquals(String.valueOf(left), ((android.widget.TextView) chat.findViewById(R.id.banlanceTv)).getText().toString());
        assertEquals(left, MyApplication.getBroadcaster().getDeposit());
        // The text shows the gift's diamonds times 10, so 5 diamonds read as 50.
        assertEquals(chat.getString(R.string.message_text_recv_gift, first.getName(), first.getDiamonds() * 10),
                content(receivedOf("RC:GiftMsg")).get("content").getAsString());
        assertEquals(1, shown(chat).getItemCount());
    }

    @Test
    public void aLockedVideoFromThePeerIsBoughtForItsPriceOnceAndThenPlays() throws Exception {
        ChatActivity chat = openChatAsNewUser("ayu");
        recharge(chat);
        JsonObject video = storeVideo(peer.get("apikey").getAsString(), peerUid);
        int id = video.get("uid").getAsInt(), price = video.get("diamonds").getAsInt();
        // The peer locks its own video before sending it.
        api("/api/lockMedia", "{\"uid\":\"" + id + "\",\"op\":\"1\"}", peer.get("apikey").getAsString());
        String url = video.get("url").getAsString();
        peerSendIm(peer, PrefsStore.getInstance().getUserId(), "RC:VideoMsg", videoMessage(id, url, price, System.currentTimeMillis()));
        waitFor(() -> shown(chat).getItemCount() == 1);
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        // A locked video shows the lock icon.
        assertEquals(View.VISIBLE, rowOf(list, 0).findViewById(R.id.chat_video_lock).getVisibility());

        rowOf(list, 0).findViewById(R.id.chat_content).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming buys the video: it plays, the price is charged once, and a tips message goes
        // to the peer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(url, played(chat).getStringExtra("intend_data"));
        assertEquals(60 - price, selfOnServer().get("deposit").getAsInt());
        assertEquals(chat.getString(R.string.msg_take_video_tips), content(receivedOf("RC:TipsMsg")).get("content").getAsString());

        // Bought: the next tap plays it at once, with nothing charged again.
        rowOf(list, 0).findViewById(R.id.chat_content).performClick();
        assertEquals(url, played(chat).getStringExtra("intend_data"));
        assertEquals(60 - price, selfOnServer().get("deposit").getAsInt());
    }

    @Test
    public void aLockedVideoTheBalanceCannotPayLeadsToRechargeAndChargesNothing() throws Exception {
        ChatActivity chat = openChatAsNewUser("layla");
        JsonObject video = storeVideo(peer.get("apikey").getAsString(), peerUid);
        int id = video.get("uid").getAsInt();
        api("/api/lockMedia", "{\"uid\":\"" + id + "\",\"op\":\"1\"}", peer.get("apikey").getAsString());
        peerSendIm(peer, PrefsStore.getInstance().getUserId(), "RC:VideoMsg",
                videoMessage(id, video.get("url").getAsString(), video.get("diamonds").getAsInt(), System.currentTimeMillis()));
        waitFor(() -> shown(chat).getItemCount() == 1);

        rowOf(chat.findViewById(R.id.swipe_target), 0).findViewById(R.id.chat_content).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without the balance, confirming opens the recharge screen with the peer's uid in
        // broadcaster and charges nothing.
        Intent recharge = waitForStart(chat);
        assertEquals(com.lemon.coolchat.activity.recharge.AccountActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(peerUid, recharge.getStringExtra("broadcaster"));
        assertEquals(0, selfOnServer().get("deposit").getAsInt());
    }

    /**
     * The chat as a later launch opens it for this test's own new user (its diamonds and VIP its alone): the app has
     * been opened once (its remote config is in, so IM is set up), then the session its sign-in stored is found.
     */
    private ChatActivity openChatAsNewUser(String peerId) throws Exception {
        // Launched the way the system starts the app.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // On the first launch, waiting for its next screen means the remote config is in.
        waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
        // A login id made unique by nanoTime gives each test a new user.
        JsonObject me = api("/api/login", "{\"type\":\"google\",\"id\":\"chat-" + System.nanoTime() + "\"}", null).getAsJsonObject("data");
        // The session is stored under the keys the app reads at start, as its own sign-in would
        // store it.
        PrefsStore.getInstance().putString("apikey", me.get("apikey").getAsString());
        PrefsStore.getInstance().setUserId(me.get("uid").getAsString());
        PrefsStore.getInstance().putString("TRMtoken", me.get("rtmToken").getAsString());
        PrefsStore.getInstance().putString("RCtoken", me.get("imToken").getAsString());
        PrefsStore.getInstance().putString("AGORA_APPID", me.get("agoraAppId").getAsString());
        MyApplication.saveBroadcaster(com.lemon.coolchat.utils.JsonUtils.fromJson(me.get("broadcaster").toString(),
                com.lemon.coolchat.entity.Broadcaster.class));
        // The second launch finds the session and starts the main screen.
        Intent main = waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        peer = seedSignIn(peerId);
        peerUid = peer.get("uid").getAsString();
        peerPoll(peer, 0);
        // Wait until IM is connected as this very user and the gift list has arrived.
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && MessageManager.getCurrentUser() != null
                && me.get("uid").getAsString().equals(MessageManager.getCurrentUser().getUserId())
                && MyApplication.getInstance().getGifts() != null); // the gift catalogue, fetched once
        return startChat();
    }

    /** VIP from the chat's prompt (a picture needs it): the VIP screen opens, the store hands over the subscription, it closes. */
    private static void becomeVip(ChatActivity chat) throws Exception {
        tap(chat.findViewById(R.id.iv_pic));
        // The prompt's positive button opens the VIP screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStart(chat);
        com.lemon.coolchat.activity.recharge.AccountVipActivity vip = Robolectric.buildActivity(
                com.lemon.coolchat.activity.recharge.AccountVipActivity.class, intent).setup().get();
        // A fresh order id for each purchase.
        storeHandsOver("GPA.13-" + System.nanoTime(), "coolchat.vip.week", 0, true);
        waitFor(vip::isFinishing);
        assertEquals(1, MyApplication.getBroadcaster().getIsValid());
    }

    /** 60 diamonds bought on the recharge page the chat opens: the store hands over the completed purchase. */
    private static void recharge(ChatActivity chat) throws Exception {
        tap(chat.findViewById(R.id.btn_charge));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        Robolectric.buildActivity(com.lemon.coolchat.activity.recharge.AccountActivity.class, intent).setup();
        storeHandsOver("GPA.13-" + System.nanoTime(), "coolchat.diamonds.60", 0, false);
        // A new user starts with no diamonds, so the balance is exactly 60.
        waitFor(() -> MyApplication.getBroadcaster().getDeposit() == 60);
    }

    /** A video the owner uploaded before (object store, then the media record); the record as the server lists it. */
    private static JsonObject storeVideo(String apikey, String uid) throws Exception {
        JsonObject key = api("/api/uploadApply", "{\"private\":false}", apikey).getAsJsonObject("data");
        // A unique object path under the upload key's path.
        String path = key.get("path").getAsString() + "/media/clip_" + System.nanoTime() + ".mp4";
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(key.get("endpoint").getAsString()
                + "/" + key.get("bucket").getAsString() + "/" + path).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // 4096 zero bytes make the clip's body; the 200 below confirms the upload before the media
        // record is submitted.
        put.getOutputStream().write(new byte[4096]);
        assertEquals(200, put.getResponseCode());
        // The same path serves as the cover.
        return api("/api/submitMedia", "{\"type\":\"video\",\"path\":\"" + path + "\",\"cover\":\"" + path + "\"}", apikey)
                .getAsJsonObject("data");
    }

    /** The bytes the object store keeps at url. */
    private static byte[] stored(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    /** The video screen the chat starts next (screens started meanwhile, such as the recharge's success page, are passed over). */
    private static Intent played(ChatActivity chat) {
        Intent[] started = new Intent[1];
        // Started screens other than the video player are taken from the queue and passed over.
        waitFor(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null
                && VideoViewPlayActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The chat screen as the app starts it for the peer (intend_data = the peer's uid). */
    private ChatActivity startChat() {
        return ChatActivityTest.startChat(peerUid, opened);
    }

    private List<ChatRecord> rows() {
        // Up to the 50 latest records of the chat with the peer.
        return ChatRecordDao.getInstance().findLatestByUid(peerUid, 50L);
    }

    /**
     * IM bodies polled from the peer and not yet asked for.
     */
    private final List<JsonObject> inbox = new java.util.ArrayList<>();

    /** The first IM body of that kind the peer receives (others are kept for later asks), while the app runs. */
    private JsonObject receivedOf(String objectName) {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            try {
                // Each polled item's body is a JSON string, parsed before it is kept.
                for (com.google.gson.JsonElement e : peerPoll(peer, 0)) {
                    inbox.add(JsonParser.parseString(e.getAsJsonObject().get("body").getAsString()).getAsJsonObject());
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            for (JsonObject body : inbox) if (objectName.equals(body.get("objectName").getAsString())) found[0] = body;
            // The match leaves the inbox, so asking for the same kind again needs a new body.
            return found[0] != null && inbox.remove(found[0]);
        });
        return found[0];
    }
}
