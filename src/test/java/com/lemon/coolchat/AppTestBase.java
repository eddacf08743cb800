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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    /** A first start: the launcher, sign-in, the launcher again; returns the main screen it reaches. */
    protected static ActivityController<MainActivity> signInToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent next = waitForStart(Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get());
        next = signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
        next = waitForStart(Robolectric.buildActivity(ConvertActivity.class, next).setup().get());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** POSTs JSON to the server replacement as another client would; returns the answer's "data". */
    protected static JSONObject serverPost(String path, String json) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        HttpURLConnection h = (HttpURLConnection) new URL(base + path).openConnection();
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = h.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = h.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(answer.toString(), answer.getInt("result") == 0);
            return answer.optJSONObject("data");
        }
    }
}
