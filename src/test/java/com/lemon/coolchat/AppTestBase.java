package com.lemon.coolchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.PrefsStore;

import coolchat.server.Server;

/**
 * What the tests share with the program's start: the server replacement on the port of the app's
 * server setting, the app's permissions granted, and the host's part of running screens (the looper
 * left to run while background work goes on, a started screen's result handed back).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static Server server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own server_url, so the app's requests reach this server.
        if (server == null) {
            server = Server.start(URI.create(app.getString(R.string.server_url)).getPort());
        }
        // Granted before every test, since each test runs with a fresh application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @AfterClass
    public static void stopServer() {
        // Set to null so that the next class's first test starts a new server.
        if (server != null) server.stop();
        server = null;
    }

    /** Signs in on the sign-in screen through the Google sign-in stand-in's screen; returns what it starts next. */
    protected static Intent signInWithGoogle(Activity login) {
        login.findViewById(R.id.btn_login_google).performClick();
        // The sign-in stand-in's screen runs and hands its result back, as Android would.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // The screen named by the started intent is built as Android would build it.
        Activity hub = Robolectric.buildActivity(activityClass(signIn), signIn).setup().get();
        // The hub's result code and intent are delivered to the sign-in screen as its
        // onActivityResult would get them.
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return waitForStart(login);
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, while the app's background work goes on, until the activity starts another. */
    protected static Intent waitForStart(Activity activity) {
        // An array, because the lambda cannot assign a local. getNextStartedActivity() consumes
        // the intent, so the first non-null one is kept.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s, counted in wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The main looper is drained each round, so callbacks that background threads post get
            // to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails with "timed out" once the deadline has passed and the condition is still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the app's background threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Prints the screen: the activity and the texts it shows. */
    protected static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view and all of its children are skipped.
        if (!view.isShown()) return;
        // Only non-empty texts are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
    /** A first start: the launcher, sign-in, the launcher again; returns the main screen it reaches. */
    protected static ActivityController<MainActivity> signInToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The sequence is launcher, sign-in, then the launcher again, each waited on until it
        // starts the next screen.
        Intent next = waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
        next = signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
        next = waitForStart(Robolectric.buildActivity(ConvertActivity.class, next).setup().get());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs what the main screen posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** POSTs JSON to the server replacement as another client would; returns the answer's "data". */
    protected static JSONObject serverPost(String path, String json) throws Exception {
        JSONObject answer = new JSONObject(api(path, json, null).toString());
        // "result" 0 is success; otherwise the whole answer becomes the failure message.
        assertTrue(answer.toString(), answer.getInt("result") == 0);
        return answer.optJSONObject("data");
    }

    /**
     * The main screen on its "me" page: signed in through the Google sign-in stand-in (seedId null), or, for a
     * broadcaster, with the stored session of the seed account seedId, as a later launch finds it.
     */
    protected static MainActivity meTab(String seedId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no seed id, the real sign-in runs, and the launcher is replaced by the intent the
        // sign-in starts.
        if (seedId == null) {
            Intent login = waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
            launcher = signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
        } else {
            // The seed path stores the session keys the next launch reads, including
            // "AGORA_APPID", which WorkerThread reads.
            JsonObject data = api("/api/login", "{\"type\":\"seed\",\"id\":\"" + seedId + "\"}", null).getAsJsonObject("data");
            PrefsStore.getInstance().putString("apikey", data.get("apikey").getAsString());
            PrefsStore.getInstance().setUserId(data.get("uid").getAsString());
            PrefsStore.getInstance().putString("TRMtoken", data.get("rtmToken").getAsString());
            PrefsStore.getInstance().putString("RCtoken", data.get("imToken").getAsString());
            PrefsStore.getInstance().putString("AGORA_APPID", data.get("agoraAppId").getAsString());
            MyApplication.saveBroadcaster(JsonUtils.fromJson(data.get("broadcaster").toString(), Broadcaster.class));
        }
        Intent main = waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Switches to the "me" page. The idle lets the page show.
        activity.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps item index of the action sheet on screen. */
    protected static void tapSheetItem(int index) {
        // Takes the most recent dialog to be the action sheet.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.sheet_items_container)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request to the server replacement as another client makes it (apikey null: none); the answer's envelope. */
    protected static JsonObject api(String path, String json, String apikey) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_url) + path).openConnection();
            // A null body means GET.
            c.setRequestMethod(json == null ? "GET" : "POST");
            // The session goes in the "appkey" header.
            if (apikey != null) c.setRequestProperty("appkey", apikey);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
            }
            // For an error status HttpURLConnection throws here, so such an answer ends as an
            // AssertionError.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Acts as another user: one request to the server replacement's API; returns the reply's "data". */
    protected static com.google.gson.JsonElement serverApi(String apikey, String name, String json) {
        return serverPost(apikey, "/api/" + name, json);
    }

    /** One POST to the server replacement (API or relay); returns the reply's "data". */
    protected static com.google.gson.JsonElement serverPost(String apikey, String path, String json) {
        JsonObject o = api(path, json, apikey);
        assertTrue(o.toString(), o.get("result").getAsInt() == 0);
        return o.get("data");
    }

    /** The own account as the server has it now. */
    protected static JsonObject selfOnServer() {
        return api("/api/getSelfInfo", "{}", PrefsStore.getInstance().getString("apikey")).getAsJsonObject("data");
    }

    /** The fragment of that class among those of a fragment manager. */
    protected static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        // The first fragment of the type is returned.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of a list's item at that position, once the list has laid it out. */
    protected static View listItem(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Polls until the list has laid out that position, up to waitFor's 15 s.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A request to the server replacement as the app makes it (the stored session's "appkey"); returns the answer. */
    protected static org.json.JSONObject api(String method, String json) throws Exception {
        return new org.json.JSONObject(api("/api/" + method, json, PrefsStore.getInstance().getString("apikey")).toString());
    }

    /**
     * Signs in a seed account (a broadcaster) over HTTP and keeps its session the way
     * LoginActivity.saveSession stores a sign-in answer.
     */
    protected static void useSeedSession(String id) throws Exception {
        // Unlike meTab(), this stores only apikey, uid and the broadcaster. It stores no IM or RTM
        // tokens and no app id.
        org.json.JSONObject data = api("login", "{\"type\":\"seed\",\"id\":\"" + id + "\"}").getJSONObject("data");
        com.lemon.coolchat.utils.PrefsStore.getInstance().putString("apikey", data.getString("apikey"));
        com.lemon.coolchat.utils.PrefsStore.getInstance().setUserId(data.getString("uid"));
        com.lemon.coolchat.base.MyApplication.saveBroadcaster(com.lemon.coolchat.utils.JsonUtils.fromJson(
                data.getJSONObject("broadcaster").toString(), com.lemon.coolchat.entity.Broadcaster.class));
    }

    /**
     * The store's answer to a purchase flow, handed to the app's own purchase listener (the one
     * BillingHelper gives the BillingClient): one purchase, state 0 purchased or 4 pending.
     */
    protected static void storeHandsOver(String orderId, String productId, int state, boolean subscription)
            throws Exception {
        // The token is derived from the order id, so "o1" gives "token-o1". autoRenewing mirrors
        // subscription.
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.lemon.coolchat\",\"productId\":\""
                + productId + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + orderId + "\",\"autoRenewing\":" + subscription + "}";
        // This reaches a private field by name, so renaming it in BillingHelper breaks this
        // helper.
        java.lang.reflect.Field f = com.lemon.coolchat.billing.BillingHelper.class.getDeclaredField("purchasesUpdatedListener");
        f.setAccessible(true);
        ((com.android.billingclient.api.PurchasesUpdatedListener) f.get(com.lemon.coolchat.billing.BillingHelper.getInstance()))
                .onPurchasesUpdated(com.android.billingclient.api.BillingResult.newBuilder()
                                .setResponseCode(com.android.billingclient.api.BillingClient.BillingResponseCode.OK).build(),
                        java.util.Collections.singletonList(new com.android.billingclient.api.Purchase(json, "signature")));
    }

    /**
     * A tap as a user makes it, some time after the last one: the view bindings' debounce is open again (a test
     * that ended after a tap leaves it shut, its re-opening dropped with that test's looper), then the looper runs.
     */
    protected static void tap(View view) {
        try {
            // "enabled" is a static field, hence setBoolean(null, ...).
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other user: a seed account's sign-in answer (apikey, uid, imToken, rtmToken, broadcaster). */
    protected static com.google.gson.JsonObject seedSignIn(String id) throws Exception {
        return api("/api/login", "{\"type\":\"seed\",\"id\":\"" + id + "\"}", null).getAsJsonObject("data");
    }

    /** The other user sends one IM message through the relay: objectName and the content's encoded JSON. */
    protected static void peerSendIm(com.google.gson.JsonObject peer, String to, String objectName, com.google.gson.JsonObject content) throws Exception {
        // The IM body is itself sent as a string inside the relay request. The content is a string
        // inside the body.
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("conv", "PRIVATE");
        body.addProperty("target", to);
        body.addProperty("objectName", objectName);
        body.addProperty("content", content.toString());
        com.google.gson.JsonObject send = new com.google.gson.JsonObject();
        send.addProperty("token", peer.get("imToken").getAsString());
        send.addProperty("to", to);
        send.addProperty("kind", "im");
        send.addProperty("body", body.toString());
        api("/relay/send", send.toString(), null);
    }

    protected static void peerSendText(com.google.gson.JsonObject peer, String to, String text) throws Exception {
        com.google.gson.JsonObject content = new com.google.gson.JsonObject();
        content.addProperty("content", text);
        // "extra" carries the send time in milliseconds.
        content.addProperty("extra", String.valueOf(System.currentTimeMillis()));
        peerSendIm(peer, to, "RC:TxtMsg", content);
    }

    /** What the other user has received over IM: the relay bodies, waiting up to the given seconds. */
    protected static com.google.gson.JsonArray peerPoll(com.google.gson.JsonObject peer, int seconds) throws Exception {
        // A long poll: the server may hold the request for up to the given seconds.
        return api("/relay/poll?kind=im&timeout=" + seconds + "&token=" + peer.get("imToken").getAsString(), null, null).getAsJsonArray("data");
    }

    /** Runs what the screens left posted (ButterKnife's clicks re-enable themselves that way) before the next test. */
    @org.junit.After
    public void runPosted() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
