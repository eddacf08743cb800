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

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.function.BooleanSupplier;

import coolchat.server.Server;

/**
 * The program's start, as Android would run it: the server replacement on the port of the app's
 * server setting, the launcher intent, the looper left to run. Prints each screen the app reaches
 * (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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

    @Test
    public void firstStartSignsInAndReachesTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConvertActivity.class.getName(), launcher.getComponent().getClassName());

        Activity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        Intent next = waitForStart(convert);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        print(login.get());
        login.get().findViewById(R.id.btn_login_google).performClick();
        // The sign-in stand-in's screen runs and hands its result back, as Android would.
        Intent signIn = shadowOf(login.get()).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(activityClass(signIn), signIn).setup().get();
        shadowOf(login.get()).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        next = waitForStart(login.get());
        assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());

        convert = Robolectric.buildActivity(ConvertActivity.class, next).setup().get();
        next = waitForStart(convert);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
        ViewPager pages = main.findViewById(R.id.main_framelayout);
        assertEquals(3, pages.getAdapter().getCount());

        // A second launch with the stored session goes straight to the main screen.
        convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, while the app's background work goes on, until the activity starts another. */
    static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static void waitFor(BooleanSupplier condition) {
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
    static void print(Activity activity) {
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
}
