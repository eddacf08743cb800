package com.lemon.coolchat;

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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.BooleanSupplier;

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
        if (server == null) {
            server = Server.start(URI.create(app.getString(R.string.server_url)).getPort());
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Signs in on the sign-in screen through the Google sign-in stand-in's screen; returns what it starts next. */
    protected static Intent signInWithGoogle(Activity login) {
        login.findViewById(R.id.btn_login_google).performClick();
        // The sign-in stand-in's screen runs and hands its result back, as Android would.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(activityClass(signIn), signIn).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return waitForStart(login);
    }

    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, while the app's background work goes on, until the activity starts another. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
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
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
    /** Signs in from the launcher as a new Google account and starts the main screen the app goes to. */
    protected static com.lemon.coolchat.activity.MainActivity signInToMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity convert = Robolectric.buildActivity(com.lemon.coolchat.activity.ConvertActivity.class, launcher).setup().get();
        Intent next = signInWithGoogle(Robolectric.buildActivity(com.lemon.coolchat.activity.LoginActivity.class,
                waitForStart(convert)).setup().get());
        next = waitForStart(Robolectric.buildActivity(activityClass(next), next).setup().get());
        return Robolectric.buildActivity(com.lemon.coolchat.activity.MainActivity.class, next).setup().get();
    }

    /** The other user: a seed account's sign-in answer (apikey, uid, imToken, rtmToken, broadcaster). */
    protected static com.google.gson.JsonObject seedSignIn(String id) throws Exception {
        return call("/api/login", null, "{\"type\":\"seed\",\"id\":\"" + id + "\"}").getAsJsonObject("data");
    }

    /** The other user sends one IM message through the relay: objectName and the content's encoded JSON. */
    protected static void peerSendIm(com.google.gson.JsonObject peer, String to, String objectName, com.google.gson.JsonObject content) throws Exception {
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
        call("/relay/send", null, send.toString());
    }

    protected static void peerSendText(com.google.gson.JsonObject peer, String to, String text) throws Exception {
        com.google.gson.JsonObject content = new com.google.gson.JsonObject();
        content.addProperty("content", text);
        content.addProperty("extra", String.valueOf(System.currentTimeMillis()));
        peerSendIm(peer, to, "RC:TxtMsg", content);
    }

    /** What the other user has received over IM: the relay bodies, waiting up to the given seconds. */
    protected static com.google.gson.JsonArray peerPoll(com.google.gson.JsonObject peer, int seconds) throws Exception {
        return call("/relay/poll?kind=im&timeout=" + seconds + "&token=" + peer.get("imToken").getAsString(), null, null).getAsJsonArray("data");
    }

    /** One request to the server replacement as the given session (apikey) or none; POSTs when a body is given. */
    protected static com.google.gson.JsonObject call(String path, String apikey, String body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.getString(R.string.server_url) + path).openConnection();
        if (apikey != null) c.setRequestProperty("appkey", apikey);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Runs what the screens left posted (ButterKnife's clicks re-enable themselves that way) before the next test. */
    @org.junit.After
    public void runPosted() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
