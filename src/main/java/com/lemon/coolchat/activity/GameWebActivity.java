/*
 * Shows the game portal in a WebView and reports result code 101 to the caller when closed.
 * preInit applies the stored language, initData rotates the back image 90 degrees, and
 * initListeners configures the back button and WebView before loading the portal. closeWithResult
 * destroys the WebView, sets the result and finishes; both the back image and the system back key
 * go through it.
 */
package com.lemon.coolchat.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;

import java.util.Date;

public class GameWebActivity extends BaseActivity {


    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.btn_back)
    ImageView btn_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }


    @Override
    protected void initData() {
        com.nineoldandroids.view.ViewHelper.setRotation(btn_back,90.0f);
    }


    @Override
    protected void releaseResources() {

    }

    @Override
    protected void preInit() {
        CommonUtils.setLanguage(PrefsStore.getInstance().getIntOrZero("language"));
    }

    private void closeWithResult() {
        try {
            if (webview != null) {
                webview.destroy();
            }
        } catch (Exception e) {

        }
        // 101 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
        // caller must check for it explicitly.
        setResult(101, new Intent());
        finish();

    }

    @Override
    public void onBackPressed() {
        closeWithResult(); // sets result 101 before the back key finishes the screen
        super.onBackPressed();

    }


    @Override
    protected void initListeners() {
        setupTransparentStatusBar();
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeWithResult();
            }
        });
        webview.onResume();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Returning false makes the WebView load every link itself instead of handing it to
        // another app; the URL is only logged.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logError("httpurl123:", url);
                return false;
            }
        });

        // The current time in milliseconds makes each load's URL differ from the previous one, and
        // the stored apikey travels as the token query parameter.
        String url=ApiUrls.gamePortalUrl+"?time="+new Date().getTime()+"&token="+ PrefsStore.getInstance().getString("apikey");
        webview.loadUrl(url);



    }

}
