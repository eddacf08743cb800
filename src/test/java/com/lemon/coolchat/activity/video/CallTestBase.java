package com.lemon.coolchat.activity.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.After;
import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.agora.rtc.RtcEngine;

/**
 * What the call tests share: the app signed in (RTM online), and the other party, a seed broadcaster
 * signed in over HTTP who answers through the relay (kind "rtm") and the channel presence.
 */
public abstract class CallTestBase extends AppTestBase {

    /** The app's start until the main screen, signed in with Google; RTM is online after it. */
    protected static void signInToMainWithEngine() {
        // The signalling manager outlives one test's Application (a static): it is given this one, as
        // MyApplication does on a start with a chosen language, so an incoming call opens in this test.
        AgoraSignalManager.getInstance().init(RuntimeEnvironment.getApplication());
        signInToMainScreen();
        // The main screen's permission check (half a second after it opens) starts the video engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both must hold before a call screen opens: RTM online for invitations, and the worker
        // thread for the video engine.
        waitFor(() -> AgoraSignalManager.getInstance().isOnline() && MyApplication.getInstance().getWorkerThread() != null);
    }

    /** The app signed in as a seed broadcaster (her stored session, as a later launch finds it); RTM is online after it. */
    protected static void signInAsBroadcasterWithEngine(String seedId) {
        AgoraSignalManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Restores the seed broadcaster's stored session instead of a Google sign-in.
        meTab(seedId);
        // The same second as on the Google path, so the main screen's permission check runs and
        // starts the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> AgoraSignalManager.getInstance().isOnline() && MyApplication.getInstance().getWorkerThread() != null);
    }

    /** Reports a store purchase of the product for the signed-in user, as GooglePlayBillingUtils.notifyServer does. */
    protected static void buy(String productId, String orderId) {
        JsonObject body = new JsonObject();
        body.addProperty("productId", productId);
        body.addProperty("orderId", orderId);
        // Signed with the app user's stored apikey. A non-zero result fails the test with the
        // server's answer.
        JsonObject answer = api("/api/gpPayNotify", body.toString(), PrefsStore.getInstance().getString("apikey"));
        if (answer.get("result").getAsInt() != 0) throw new AssertionError(answer.toString());
    }

    /** Waits until the activity starts the screen (other screens the app starts meanwhile are passed over). */
    protected static Intent waitForScreen(Activity activity, Class<? extends Activity> screen) {
        // A one-element array, so the lambda can hand out the intent it found.
        Intent[] started = new Intent[1];
        // Each poll takes one started intent off the queue. Intents for other screens are dropped
        // and not seen by later checks.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && screen.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The signed-in user's balance on the server. */
    protected static int deposit() {
        // The server's figure, not what the screen shows.
        return api("/api/getSelfInfo", "{}", PrefsStore.getInstance().getString("apikey"))
                .getAsJsonObject("data").get("deposit").getAsInt();
    }

    /**
     * The process ends between tests: the engine and the call screens' flags go with it. The RTM session
     * stays (a logout would leave its long poll open on the server, which would take the next test's items).
     */
    @After
    public void endProcess() throws InterruptedException {
        // Answers still on their way to this test's screens land here, not in the next test.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Real time passes between idles, so answers from other threads can arrive; each idle
            // runs what they posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // These static flags outlive the Application; cleared so the next test's call screens
        // start as not shown.
        CallingChatActivity.resumed = false;
        VideoChatAnchorActivity.isForeground = false;
        RemoteVideoCallActy.inForeground = false;
        // Destroys the static engine, so the next test's sign-in creates a fresh one.
        RtcEngine.destroy();
    }

    /** The server stops after the class: the RTM session ends before, so the next class signs in afresh. */
    @AfterClass
    public static void endSession() {
        AgoraSignalManager.getInstance().logout();
    }

    /** The other side of a call: a seed account acting over HTTP. */
    protected static class Peer {
        /**
         * Taken from the login answer: apikey signs this account's HTTP calls, and rtmToken
         * addresses its relay items.
         */
        final String uid, apikey, rtmToken;

        Peer(String seedId) {
            this("seed", seedId);
        }

        /** An account of that sign-in type (seed, or google for a new user). */
        Peer(String type, String id) {
            JsonObject body = new JsonObject();
            body.addProperty("type", type);
            body.addProperty("id", id);
            // Signing in needs no apikey, so none is sent.
            JsonObject data = AppTestBase.api("/api/login", body.toString(), null).getAsJsonObject("data");
            uid = data.get("uid").getAsString();
            apikey = data.get("apikey").getAsString();
            rtmToken = data.get("rtmToken").getAsString();
        }

        JsonObject api(String name, String... keysAndValues) {
            JsonObject body = new JsonObject();
            // Pairs of key then value, all sent as strings (a count of "1" too). An odd count
            // fails on the missing last value.
            for (int i = 0; i < keysAndValues.length; i += 2) body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
            return AppTestBase.api("/api/" + name, body.toString(), apikey);
        }

        /** Sends an RTM relay item to the app's user. */
        void rtm(String to, JsonObject item) {
            JsonObject body = new JsonObject();
            body.addProperty("token", rtmToken);
            body.addProperty("to", to);
            body.addProperty("kind", "rtm");
            body.addProperty("body", item.toString());
            // The relay has no apikey; the token in the body identifies the sender.
            AppTestBase.api("/relay/send", body.toString(), null);
        }

        /** Gets a channel for a call to uid and sends the invitation over RTM, as the app's caller does; returns the channel. */
        String invite(String uid) {
            // The server chooses the channel; the invitation and every answer to it name this
            // channel.
            String channel = api("requestChannel", "uid", uid).getAsJsonObject("data").get("channel").getAsString();
            JsonObject invitation = new JsonObject();
            invitation.addProperty("t", "inv");
            invitation.addProperty("ch", channel);
            // The profile goes as a JSON string, and the app reads the caller's uid from it.
            invitation.addProperty("content", profile());
            rtm(uid, invitation);
            return channel;
        }

        /** Waits for an RTM relay item of type t (inv, inv_cancel, msg, ...) and returns its body. */
        JsonObject awaitRtm(String t) {
            // A deadline of 15 seconds of wall time. Each poll passes timeout=1 to the server.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                JsonArray items = AppTestBase.api("/relay/poll?kind=rtm&timeout=1&token=" + rtmToken, null, null)
                        .getAsJsonArray("data");
                // Items of other types in the same answer are passed over and not kept, so a later
                // awaitRtm cannot find them.
                for (JsonElement e : items) {
                    // Each item's body is itself JSON held in a string, so it is parsed again.
                    JsonObject item = JsonParser.parseString(e.getAsJsonObject().get("body").getAsString()).getAsJsonObject();
                    if (t.equals(item.get("t").getAsString())) return item;
                }
                waitFor(() -> true);
            }
            throw new AssertionError("no rtm " + t);
        }

        /**
         * what is the answer type, for example inv_accept or inv_refuse, for the channel named.
         */
        void answer(String to, String what, String channel) {
            JsonObject item = new JsonObject();
            item.addProperty("t", what);
            item.addProperty("ch", channel);
            item.addProperty("response", "");
            rtm(to, item);
        }

        /** A store purchase for this account, as the app reports one (GooglePlayBillingUtils.notifyServer). */
        void buy(String productId, String orderId) {
            JsonObject answer = api("gpPayNotify", "productId", productId, "orderId", orderId);
            if (answer.get("result").getAsInt() != 0) throw new AssertionError(answer.toString());
        }

        /**
         * Sends the gift to uid, then the RTM peer message the app's own sender makes of it
         * (MessageController.createLocalGiftBase with the sent gift's id, sendMessage, while IM is not connected).
         */
        void sendGift(String to, String giftUid) {
            // data.uid in the answer is the sent gift's id, which becomes the content of the
            // message below.
            JsonObject sent = api("sendGift", "giftUid", giftUid, "toUid", to, "count", "1");
            if (sent.get("result").getAsInt() != 0) throw new AssertionError(sent.toString());
            JsonObject base = new JsonObject();
            base.addProperty("messageID", "-1");
            base.addProperty("content", sent.getAsJsonObject("data").get("uid").getAsString());
            base.addProperty("time", System.currentTimeMillis());
            base.addProperty("event", "gift");
            JsonObject message = new JsonObject();
            message.add("message", base);
            JsonObject item = new JsonObject();
            item.addProperty("t", "msg");
            // The message wrapper goes as a string in text, one level inside the relay body.
            item.addProperty("text", message.toString());
            rtm(to, item);
        }

        /** This account's own profile, as the app sends it in an invitation. */
        String profile() {
            return api("getSelfInfo").getAsJsonObject("data").toString();
        }

        void presence(String channel, boolean join) {
            JsonObject body = new JsonObject();
            body.addProperty("channel", channel);
            body.addProperty("uid", uid);
            // Joining the channel's presence is what the app counts as the other party having
            // joined.
            AppTestBase.api(join ? "/presence/join" : "/presence/leave", body.toString(), null);
        }
    }

    /** The intent OnlineFragment.startCallingChat builds to call uid. */
    protected static Intent callIntent(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallingChatActivity.class);
        intent.putExtra("remote_user", uid);
        // The extra names and values are the ones OnlineFragment.startCallingChat puts.
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        return intent;
    }
}
