/*
 * Shows a web page under a title bar. initData sets the title and wires the back arrow to finish
 * the activity. It then turns caching off and JavaScript on and loads the privacy-policy address
 * built from the app's current language tag. onDestroy destroys the WebView when the screen goes
 * away.
 */
package com.lemon.coolchat.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.ApiUrls;

public class AgreementWebActy extends BaseActivity {

    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.webview)
    WebView webview;



    @Override
    protected int getLayoutId() {
        return R.layout.acty_agreement_page;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv.setText(getResources().getString(R.string.voice_accompany_rules));
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webview.onResume();
        // LOAD_NO_CACHE makes every load fetch the page from the network instead of from the
        // WebView cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        // The language tag is passed into the address builder, so the page loaded depends on the
        // language the app is set to.
        webview.loadUrl(ApiUrls.privacyPolicyUrl(MyApplication.getInstance().getLanguageTag()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed, and dropping the reference stops later code here from touching it.
        webview.destroy();
        webview = null;
    }

    @Override
    protected void releaseResources() {

    }
}
