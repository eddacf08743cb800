/*
 * Launch screen that gets runtime permissions, starts the config fetch and then routes the user to
 * login or to the main screen. startInit registers the handler and builds the IM listener. The 299
 * message marks config as ready and calls restoreSession, which checks the stored apikey, restores
 * the cached profile and runs checkLoginState. checkLoginState either calls connectRongCloud or
 * logs in to the signal manager. Message 1000 saves the user and opens MainActivity; 1002, 1003
 * and failing states call onLoginRequired. The loginRequired and configReady flags hold back the
 * redirect to login until config is ready.
 */
package com.lemon.coolchat.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.binding.MessageManager;
import com.lemon.coolchat.entity.Broadcaster;
import com.lemon.coolchat.events.ChatEventListener;
import com.lemon.coolchat.model.ConfigManager;
import com.lemon.coolchat.signal.AgoraSignalManager;
import com.lemon.coolchat.utils.AppConfigUtil;
import com.lemon.coolchat.utils.CacheUtil;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.lemon.coolchat.utils.PurchaseTracker;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 *  默认的进入界面
 */

public class ConvertActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks, Handler.Callback {

    /**
     *   业务消息通道
     */
    private Handler handler = new Handler(this);
    /**
     * Built in initConfig; setServerCountry works on a separate instance.
     */
    private ConfigManager configManager;
    /**
     * goToLogin runs when both flags are true, started by whichever of onLoginRequired or the 299
     * message sets its flag second.
     */
    private boolean loginRequired = false;
    private boolean configReady = false;
    /**
     * Created in initImListener, given to the signal manager in loginIm and dropped in onDestroy.
     */
    ChatEventListener imListener;

    private TextView versionTv;


    private String apiKey;


    //保存当前用户的key
    private void saveCurrentUser(){
        // Writes the key back, clears the pending key, and opens MainActivity with no data; finish
        // keeps the back button from returning here.
        PrefsStore.getInstance().putString("apikey",apiKey);
        CommonUtils.pendingKey = "";
        startActivityWithData(MainActivity.class, null);
        finish();
    }

    private void restoreSession() {
        // Runs on the main thread through runOnUiThread, since it reads preferences and may start
        // another activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiKey = PrefsStore.getInstance().getString("apikey");

                // An empty stored key means no saved login, so the login screen is needed.
                if(apiKey.equals("")){
                      onLoginRequired();
                }else{
                      // The cached "account" JSON restores the profile into MyApplication before
                      // the IM login; an empty or unparseable cache is skipped.
                      String cacheUserBroadCaster = CacheUtil.getString("account");
                    if (!TextUtils.isEmpty(cacheUserBroadCaster)) {
                        Broadcaster broadcaster = JsonUtils.fromJson(cacheUserBroadCaster, Broadcaster.class);
                        if (broadcaster != null) {
                            MyApplication.saveBroadcaster(broadcaster);
                        }
                    }
                    checkLoginState();
                }
            }
        });
    }

    private void goToLogin() {
        // Clears every stored preference, including the key and tokens, and forwards this intent's
        // extras to LoginActivity only when "args" equals "Login".
        Intent intent = getIntent();
        PrefsStore.getInstance().clearAll();
        Intent i = new Intent(this, LoginActivity.class);
        String key = intent.getStringExtra("args");
        if(key != null && !key.equals("") && key.equals("Login")) i.putExtras(intent.getExtras());
        startActivity(i);
        finish();
    }


    //配置就绪后才跳转登录
    private void onLoginRequired() {
        loginRequired = true;
        if (this.configReady)goToLogin();
    }

    /**
     * Makes connectRongCloud send its notification at most once, although state changes, value
     * changes and checkLoginState can all call it.
     */
    private boolean imLoginStarted = false;

    //初始化IM
    private void initImListener(){
        // Lets MessageManager post to this activity's handler; it is removed again in onDestroy.
        MessageManager.addHandler(handler);
        imListener = new ChatEventListener() {

            @Override
            public void onStateChanged(int connectionState) {
                LogUtils.logDebug("ConvertActivity", "agora onLoginFailed"+connectionState);
                // States 103 and 105 send the user to login; any other state goes on to connect.
                if (connectionState == 103 || connectionState == 105)
                    onLoginRequired();
                else
                    connectRongCloud();
            }

            @Override
            public void onCountChanged(int unreadMessageCount) {
                onLoginRequired();
            }
            @Override
            public void onValuesChanged(String gvsUserKey, String ugcUrl) {

                LogUtils.logDebug("ConvertActivity", "agora登陆成功"+gvsUserKey);
                connectRongCloud();
            }
        };
    }

    private void initConfig(){
        configManager = new ConfigManager();
        // Example: if "select_language" is true, setServerCountry(2) stores false, so the re-read
        // gives false; then if "language" is 2, server config 2 is applied and stored as
        // "serverCountry".
        boolean selected = PrefsStore.getInstance().getBooleanTrue("select_language");
        if(selected){
            setServerCountry(2);
            selected = PrefsStore.getInstance().getBooleanTrue("select_language");
        }
        if(!selected && PrefsStore.getInstance().getIntOrZero("language") == 2){
            configManager.setServerConfig(2);
            PrefsStore.getInstance().putInt("serverCountry", 2);
        }

    }

    /**
     * initImListener runs here so the listener exists before restoreSession can reach loginIm.
     */
    private void startInit() {
        AppConfigUtil appConfigUtil = new AppConfigUtil();
        appConfigUtil.fetchConfig(handler);
        initConfig();
        initImListener();
    }

    /**
     * A missing "TRMtoken" clears all preferences and requires login; if the signal manager is
     * already online, its login is skipped.
     */
    private void checkLoginState(){
         String myUserId = PrefsStore.getInstance().getString("my_userid");
        String rcToken = PrefsStore.getInstance().getString("TRMtoken");
        if (rcToken == null || TextUtils.isEmpty(rcToken)) {
            PrefsStore.getInstance().clearAll();
            onLoginRequired();
        } else {
            if (AgoraSignalManager.getInstance().isOnline()) {
                connectRongCloud();
            } else {
                loginIm(myUserId, rcToken);
            }
        }
    }

    private void connectRongCloud(){
        if(!imLoginStarted){
            imLoginStarted = true;
            LogUtils.logDebug("ConvertActivity", "rongtoken");
            // Passes the "RCtoken" preference, a different key from the "TRMtoken" checked in
            // checkLoginState.
            MessageManager.notifyConnectionChanged(PrefsStore.getInstance().getString("RCtoken"));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        LogUtils.logDebug("ConvertActivity", "ronghandle Message: ===>" + msg.toString());
        switch (msg.what) {
            case 1002:
                showToastOnUiThread("rongcloud login error token");
                onLoginRequired();
                break;
            case 1000:
                saveCurrentUser();
                break;
            case 1003:
                showToastOnUiThread("rongcloud login error"+msg.obj);
                onLoginRequired();
                break;
            case 299:
                LogUtils.logDefault("ConfigResultCode");
                this.configReady = true;
                PurchaseTracker.getInstance().reportOrders();
                if (this.loginRequired) goToLogin();
                // The session is restored once the config has set up IM (initRongCloud).
                restoreSession();
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_convert);
        versionTv = findViewById(R.id.activity_main_version);
        versionTv.setText("V 1.3.3");

        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // init starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(this, perms)) startInit();
            else
                EasyPermissions.requestPermissions(this, null, 0, perms);
        } else startInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The signal manager's handler is cleared only if startInit built the listener; the
        // MessageManager handler is removed in every case.
        if (imListener != null) {
            imListener = null;
            AgoraSignalManager.getInstance().clearHandler();
        }
        MessageManager.removeHandler(handler);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does not call super, so nothing is saved through this persistable overload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted and/or onPermissionsDenied with the
        // split lists.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
         startInit();
    }

    private void showToastOnUiThread(final String info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 showToast(info);
            }
        });
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial shows a dialog that leads the user to the app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        // All four denied: onPermissionsGranted did not start, so the app starts without them.
        if (perms.size() == 4) startInit();
    }

    //登陆IM
    private void loginIm(String userKey, String token) {
        // The listener is set before login so no state callback from this login is missed.
        AgoraSignalManager.getInstance().setConnectionListener(imListener);
        AgoraSignalManager.getInstance().login(userKey, token);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the "intend_data" extra key that ConverWebActivity and DialogActivity read.
     */
    public void startActivityWithData(Class<? extends FragmentActivity> cls, String data) {
        Intent intent = new Intent(this, cls);
        if (data != null)
            intent.putExtra("intend_data", data);
        startActivity(intent);
    }

     /**
      * Stores the server country, clears "select_language" so initConfig's first branch runs only
      * once, then applies the config and the language.
      */
     private void setServerCountry(int server){
        PrefsStore.getInstance().putInt("serverCountry", server);
        PrefsStore.getInstance().putBoolean("select_language", false);
        ConfigManager configManager = new ConfigManager();
        configManager.setServerConfig(server);
        CommonUtils.setLanguage(server);
    }
}
