package com.lemon.coolchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start, as Android would run it: the server replacement on the port of the app's
 * server setting, the launcher intent, the looper left to run. Prints each screen the app reaches
 * (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartSignsInAndReachesTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry is ConvertActivity, which decides where a start goes.
        assertEquals(ConvertActivity.class.getName(), launcher.getComponent().getClassName());

        Activity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        // A first start has no stored session, so it leads to the sign-in screen.
        Intent next = waitForStart(convert);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        print(login.get());
        next = signInWithGoogle(login.get());
        // A sign-in returns to ConvertActivity, which then routes with the new session.
        assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());

        convert = Robolectric.buildActivity(ConvertActivity.class, next).setup().get();
        next = waitForStart(convert);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the work the main screen posted during setup run before its pages are read.
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
        ViewPager pages = main.findViewById(R.id.main_framelayout);
        // The main screen's pager holds three pages.
        assertEquals(3, pages.getAdapter().getCount());

        // A second launch with the stored session goes straight to the main screen.
        convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        // This reuses the first launcher intent; only the stored session makes the route differ.
        assertEquals(MainActivity.class.getName(), waitForStart(convert).getComponent().getClassName());
    }

}
