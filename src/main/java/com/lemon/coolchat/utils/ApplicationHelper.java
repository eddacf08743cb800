package com.lemon.coolchat.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lemon.coolchat.activity.video.CallingChatActivity;
import com.lemon.coolchat.activity.video.RemoteVideoCallActy;
import com.lemon.coolchat.activity.video.VideoChatAnchorActivity;

import java.util.UUID;

/**
 * Facts about the installed app and the device, read once in init (screen size) or on demand.
 */
public class ApplicationHelper {

    /**
     * Fixed, so getChannel always returns "google".
     */
    private static final String CHANNEL = "google";
    private static ApplicationHelper instance = new ApplicationHelper();

    public int screenWidth;
    public int screenHeight;
    private Context context;
    /**
     * Changed only by the lifecycle callbacks registered in init. Screens that were started before
     * init are never counted.
     */
    private int startedActivities;

    public static synchronized ApplicationHelper getInstance() {
        if (instance == null) {
            instance = new ApplicationHelper();
        }
        return instance;
    }

    /**
     * Must be called from Application.onCreate, after PrefsStore.init: it counts the started
     * activities from then on.
     */
    public void init(Context ctx) {
        // Uses the application context, so the cast to Application below holds and no Activity is
        // retained.
        context = ctx.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // The size is read once, in pixels, and is not updated when the screen rotates.
        screenHeight = dm.heightPixels;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }
            @Override
            public void onActivityResumed(Activity activity) { }
            @Override
            public void onActivityPaused(Activity activity) { }
            @Override
            public void onActivityStopped(Activity activity) {
                // Pairs with onActivityStarted, so the count equals the screens that are started
                // but not yet stopped.
                startedActivities--;
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * True while at least one of the app's screens is visible.
     */
    public boolean isAppForeground(Context ctx) {
        return startedActivities > 0;
    }

    /**
     * True while a call screen (outgoing, incoming or broadcaster side) is in front.
     */
    public static boolean isForeground() {
        // Reads static flags that those three screens set themselves.
        return CallingChatActivity.resumed || RemoteVideoCallActy.inForeground
                || VideoChatAnchorActivity.isForeground;
    }

    public String getChannel() {
        return CHANNEL;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Returns an empty string, never null, when the package info cannot be read.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * ANDROID_ID, or when the device gives none, a random id kept in prefs "device_id".
     */
    public String getDeviceId() {
        // Needs init to have run first, because context is null before it.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PrefsStore.getInstance().getString("device_id");
            if (TextUtils.isEmpty(id)) {
                // Generated only once and then reused from prefs, so it lasts across restarts
                // until the prefs are cleared.
                id = UUID.randomUUID().toString();
                PrefsStore.getInstance().putString("device_id", id);
            }
        }
        return id;
    }

    /**
     * The system's HTTP agent followed by the app's package and version.
     */
    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // For example, agent "Dalvik/2.1.0" and version "1.2" give "Dalvik/2.1.0 <package>/1.2".
        // With no agent, there is no leading space.
        return (agent == null ? "" : agent + " ") + context.getPackageName() + "/" + getVersionName();
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 is enough, since only versionName and versionCode are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
