package com.lemon.coolchat.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page (a pay channel's page from PaySelectActivity): loads the "url" extra with the appkey
 * and user-language headers. The optional "diamond" extra (the commodity name) is the title until
 * the page has its own.
 */
public class WebActivity extends BaseActivity {

    /**
     * The query parameters of a URL (ConverWebActivity.parseUrlParams fills it).
     */
    public static class UrlParams {
        public Map<String, String> params;
    }

    private TextView topBarTitleTv;
    private ImageView topBarBackImg;
    private WebView webview;

    @Override
    protected void preInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_web_activity;
    }

    @Override
    protected void initData() {
        setupTransparentStatusBar();
        topBarTitleTv = findViewById(R.id.top_bar_title_tv);
        topBarBackImg = findViewById(R.id.top_bar_back_img);
        webview = findViewById(R.id.webview);

        // The commodity name is only the first title; onPageFinished replaces it with any
        // non-empty page title.
        String diamond = getIntent().getStringExtra("diamond");
        if (!TextUtils.isEmpty(diamond)) {
            topBarTitleTv.setText(diamond);
        }
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including later navigations, not just the first
                // load.
                DialogUtils.dismissLoading();
                if (!TextUtils.isEmpty(view.getTitle())) {
                    topBarTitleTv.setText(view.getTitle());
                }
            }
        });

        Map<String, String> headers = new HashMap<>();
        // These headers go with this first load only; pages the WebView navigates to later are
        // requested without them.
        headers.put("appkey", PrefsStore.getInstance().getString("apikey"));
        headers.put("user-language", MyApplication.getInstance().getLanguageTag());
        String url = getIntent().getStringExtra("url");
        // Without a url no loading dialog is shown and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            DialogUtils.showDefaultLoading(this);
            webview.loadUrl(url, headers);
        }
    }

    @Override
    protected void initListeners() {
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void releaseResources() {
        DialogUtils.dismissLoading();
        // webview is still null if the screen is released before initData ran.
        if (webview != null) {
            webview.destroy();
        }
    }
}
