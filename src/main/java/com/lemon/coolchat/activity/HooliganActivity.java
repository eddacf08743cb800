/*
 * Opens a one-pixel window in the top-left corner and lets callers start and finish it from
 * anywhere through static methods. startHooligan launches it from the application context, which
 * requires FLAG_ACTIVITY_NEW_TASK. onCreate records the running instance and shrinks the window.
 * killHooligan finishes that instance if one is recorded, and onDestroy clears the record.
 */
package com.lemon.coolchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.LogUtils;

/**
 * 流氓activity
 *
 * 窗口大小为1像素
 */

public class HooliganActivity extends Activity {

    /**
     * Static reference set in onCreate and cleared in onDestroy; null when no instance is running,
     * in which case killHooligan only logs.
     */
    private static HooliganActivity instance;

    public static void startHooligan(){
        Intent intent = new Intent(MyApplication.getInstance(), HooliganActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
        LogUtils.logError("Hooligan", "--startHooligan->>>");
    }

    public static void killHooligan(){
        if(instance!=null) {
            instance.finish();
        }
        LogUtils.logError("Hooligan", "--killHooligan->>>");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = HooliganActivity.this;
        Window mWindow = HooliganActivity.this.getWindow();
        mWindow.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        mWindow.setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        LogUtils.logError("Hooligan", "--onDestroy->>>");
    }




}
