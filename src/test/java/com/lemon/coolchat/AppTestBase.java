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

    /** Signs in from the launcher through the Google sign-in stand-in; returns the main screen it reaches. */
    protected static com.lemon.coolchat.activity.MainActivity signInToMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity convert = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        Intent next = waitForStart(convert);
        next = signInWithGoogle(Robolectric.buildActivity(activityClass(next), next).setup().get());
        next = waitForStart(Robolectric.buildActivity(activityClass(next), next).setup().get());
        return Robolectric.buildActivity(com.lemon.coolchat.activity.MainActivity.class, next).setup().get();
    }

    /** Acts as another user: one request to the server replacement's API; returns the reply's "data". */
    protected static com.google.gson.JsonElement serverApi(String apikey, String name, String json) {
        return serverPost(apikey, "/api/" + name, json);
    }

    /** One POST to the server replacement (API or relay); returns the reply's "data". */
    protected static com.google.gson.JsonElement serverPost(String apikey, String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (apikey != null) c.setRequestProperty("appkey", apikey);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            String reply = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
            assertTrue(reply, o.get("result").getAsInt() == 0);
            return o.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A tap as a user makes it, some time after the last one: the view bindings' debounce is open again (a test
     * that ended after a tap leaves it shut, its re-opening dropped with that test's looper), then the looper runs.
     */
    protected static void tap(View view) {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
