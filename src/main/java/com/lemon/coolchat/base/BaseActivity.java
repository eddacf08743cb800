/*
 * Base class for the app's screens that fixes the order of setup: onCreate requests the window
 * feature, calls preInit, sets the layout, records the screen in ActivityStack, binds views,
 * starts a looper thread and then calls initData and initListeners. onLayoutReady runs once after
 * the first layout pass, and onDelayedInit runs half a second after creation, right after a chain
 * of runtime permission requests (audio, then camera, then storage) that continues through
 * onRequestPermissionsResult. Holding camera access starts the shared RTC worker thread in
 * MyApplication, which the engine getters read. onDestroy undoes the stack entry and quits the
 * looper thread; logout clears stored data, signs out of messaging and social accounts and opens
 * LoginActivity in a fresh task.
 */
package com.lemon.coolchat.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.entity.Params;
import com.lemon.coolchat.handler.MessageCallback;
import com.lemon.coolchat.handler.SafeHandler;
import com.lemon.coolchat.server.RongCloudManager;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.ActivityStack;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.LanguageContextWrapper;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;

import io.agora.openvcall.model.CurrentUserSettings;
import io.agora.openvcall.model.EngineConfig;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.RtcEngine;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的基类，封装了初始化，资源清除的方法
 *
 */
public abstract class BaseActivity extends FragmentActivity implements MessageCallback {
    /**
     * Main-thread handler that handleMessage forwards to; it is null until onCreate runs.
     */
    protected SafeHandler<BaseActivity> handler;
    /**
     * Kept only so onDestroy can quit the looper thread started in onCreate.
     */
    private HandlerThread looperThread;

    /**
     * Called last in onCreate, after initData.
     */
    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * Passed to setContentView after preInit, so subclasses must return a valid layout resource.
     */
    protected abstract int getLayoutId();

    /**
     * Called first in onDestroy, before the screen leaves ActivityStack and before the looper
     * thread quits.
     */
    protected abstract void releaseResources();

    /**
     * Created in attachBaseContext if still null, then replaced with a new instance in onCreate.
     */
    LanguageContextWrapper languageHelper;


    /**
     * The && chain stops at the first missing permission, because ensurePermission has then just
     * sent a request and returns false. The remaining permissions are requested later from
     * onRequestPermissionsResult, using request codes 2, 3 and 4.
     */
    private boolean hasRequiredPermissions() {
        return ensurePermission(Manifest.permission.RECORD_AUDIO, 2)
                && ensurePermission(Manifest.permission.CAMERA, 3)
                && ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }


    /**
     * Runs after super.onCreate and the no-title request but before setContentView, so window
     * features requested here still take effect.
     */
    protected abstract void preInit();


    /**
     * The base context is wrapped before it reaches super, so resources this screen loads come
     * from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        if (languageHelper == null){
            languageHelper = new LanguageContextWrapper();
        }
        super.attachBaseContext( languageHelper.wrap(base));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupLollipopCompat() {

    }

    /**
     * Does nothing below API 23. From 23 up, content is laid out under a transparent status bar
     * with dark status bar icons; the translucent flag is added and then cleared again, so it is
     * not set once this returns.
     */
    protected void setupTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Posts to the UI thread, so it may be called from any thread; it uses the application context
     * and the long duration.
     */
    public  final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike showToast, this can be overridden and uses the activity context and the short
     * duration.
     */
    public void showMessage(final String message){
        runOnUiThread(()-> Toast.makeText(BaseActivity.this,message,Toast.LENGTH_SHORT).show());
    }

    /**
     * Hides the keyboard for the view's window and also drops the view's focus;
     * closeIMEWithoutFocus below leaves focus where it is.
     */
    public final void closeIME(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }
    public final void closeIMEWithoutFocus(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reads MyApplication's worker thread, which stays null until startWorkerThread runs after
     * camera access is held.
     */
    protected final EngineConfig getEngineConfig() {
        return MyApplication.getInstance().getWorkerThread().getEngineConfig();
    }

    protected final MyEngineEventHandler getEventHandler() {
        return ((MyApplication) getApplication()).getWorkerThread().eventHandler();
    }

    /**
     * Each call turns on the engine's last-mile network test before returning the same engine.
     */
    protected RtcEngine getRtcEngine() {
        MyApplication.getInstance().getWorkerThread().getRtcEngine().enableLastmileTest();

        return MyApplication.getInstance().getWorkerThread().getRtcEngine();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the framework rejects window feature requests made
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        preInit();
        setContentView(getLayoutId());
        // Paired with the pop in onDestroy.
        ActivityStack.getInstance().push(this);
        languageHelper = new LanguageContextWrapper();
        // Binding happens after setContentView, so the annotated views already exist.
        ButterKnife.bind(this);
        setupLollipopCompat();
        final View content = findViewById(android.R.id.content);
        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so onLayoutReady runs once per
                // instance even though layout passes repeat.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });


        handler = new SafeHandler<>(this);

        // A new thread with its own looper is started on every onCreate and quit in onDestroy;
        // the handler built on it is not kept in any field.
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        new SafeHandler<>(this, thread.getLooper());
        // Kept only so onDestroy can quit it.
        looperThread = thread;
        // Subclass setup comes last, so the handler, bound views and looper thread are all ready
        // by then.
        initData();
        initListeners();
    }

    /**
     * Hook that runs once, after the first layout pass, when view sizes are known.
     */
    public void onLayoutReady() {

    }

    @Override
    protected void onDestroy() {
        releaseResources();
        ActivityStack.getInstance().pop(this);
        // Safe to dereference because onCreate always assigns it before returning.
        looperThread.quit();
        super.onDestroy();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs synchronously once onCreate and restored state have finished.
        onAfterCreate();

        // Built on the UI thread, so the delayed task runs on the main looper.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been closed during the 500 ms wait; if so, neither
                // permissions nor the hook run.
                if (isFinishing()) {
                    return;
                }
                // Only starts the permission chain; its result is ignored, and onDelayedInit runs
                // whether or not any permission is held.
                hasRequiredPermissions();
                onDelayedInit();
            }
        }, 500);

    }

    public void onAfterCreate() {
    }

    public void onDelayedInit() {
    }


    /**
     * Any denial, or an empty result array (for example an interrupted request), closes the
     * screen. A typical first run: audio missing, so code 2 is requested; once granted, camera is
     * requested as code 3; once that is granted, storage is requested as code 4 and the worker
     * thread starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    ((MyApplication) getApplication()).startWorkerThread();
                } else {
                    finish();
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the camera is already held, ensurePermission has started the worker
                    // thread, so the chain moves on to storage.
                    if (ensurePermission(Manifest.permission.CAMERA, 3)) {
                        ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    }
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The messaging connection is checked on every resume, not just the first.
        RongCloudManager.InstanceHolder.getInstance().checkConnection();
    }

    /**
     * Returns one static settings object shared by all screens.
     */
    protected CurrentUserSettings getUserSettings() {
        return MyApplication.userSettings;
    }

    protected final WorkerThread getWorkerThread() {
        return MyApplication.getInstance().getWorkerThread();
    }

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);
    }

    /**
     * Keys are written in list order, so a repeated key keeps the last value: ("a","1") then
     * ("a","2") gives {"a":"2"}. A null value removes the key. A JSONException stops the loop, and
     * the JSON built up to that point is still returned.
     */
    public String buildParamsJson(List<Params> paramsList) {
        JSONObject json = new JSONObject();
        try {
            for (Params ele : paramsList) {
                json.put(ele.getKey(), ele.getValues());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Passing false does nothing; it does not clear a fullscreen flag set earlier.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Returns true only if the permission is already held. If it is missing, the request is sent
     * asynchronously and false is returned; the user's answer arrives in
     * onRequestPermissionsResult with the same requestCode. A held CAMERA permission also starts
     * the worker thread, which has no effect if it is already running.
     */
    public boolean ensurePermission(String permission, int requestCode) {
        boolean authorized = true;
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            authorized = false;
        }
        if (Manifest.permission.CAMERA.equals(permission) && authorized == true) {
            ((MyApplication) getApplication()).startWorkerThread();
        }
        return authorized;
    }


    /**
     * A null extra is left out of the intent. Both overloads use the key "intend_data", so target
     * screens read it the same way whichever overload was used.
     */
    public void startActivityWithExtra(Class<? extends FragmentActivity> clazz, String extra) {
        Intent intent = new Intent(this, clazz);
        if (extra != null) {
            intent.putExtra("intend_data", extra);
        }
        startActivity(intent);
    }

    /**
     * Chosen at compile time; a String argument always picks the String overload above.
     */
    public void startActivityWithExtra(Class<? extends FragmentActivity> clazz, Serializable extra) {
        Intent intent = new Intent(this, clazz);
        if (extra != null) {
            intent.putExtra("intend_data", extra);
        }
        startActivity(intent);
    }

    public void showSoftKeyboard(final EditText editText) {
        editText.requestFocus();
        // The keyboard is only shown if the view actually took focus. It is posted to the main
        // looper so it runs after the current work is finished.
        if (editText.hasFocus()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED); //显示键盘
                }
            });
        }
    }



    // 退出
    protected void logout(Context context) {
        // Local preferences and the cached account are cleared before any sign-out, so a later
        // getBroadcaster finds no stored account to reload.
        PrefsStore.getInstance().clearAll();
        CacheUtil.put("account", "",0);
        // The signalling logout runs only while signalled as online.
        if (AgoraSignalManager.getInstance().isOnline()) {
            AgoraSignalManager.getInstance().logout();
        }
        MessageManager.logout();
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            if (MyApplication.googleSignInClient != null) {
                try {
                    // The listener is tied to this activity. Access is revoked straight after
                    // sign-out without waiting for it to finish, and any exception is logged
                    // rather than thrown.
                    MyApplication.googleSignInClient.signOut()
                            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    LogUtils.logError("GoogleSignInApi:","退出成功");
                                }
                            });
                    MyApplication.googleSignInClient.revokeAccess();
                } catch (Exception e) {
                    LogUtils.logError("GoogleSignInApi:",e.getMessage() );
                    e.printStackTrace();
                }
            }
        }

        // Both the login manager and the current access token are cleared; a failure is only
        // printed.
        if (AccessToken.getCurrentAccessToken() != null) {
            try {
                LoginManager.getInstance().logOut();
                AccessToken.setCurrentAccessToken(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The context argument is used only to build this intent; the activity itself starts it.
        Intent intent = new Intent(context, LoginActivity.class);
        // The sign-in screen starts a new task that replaces the old one, so no signed-in screen
        // stays behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


}
