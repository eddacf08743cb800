/*
 * Hosts the payment page for one order in a WebView and lets that page call the payment API
 * through a JavaScript bridge named app. initListeners, not initData, does the setup. It reads
 * orderid, price and unipay from the intent, builds headers from the stored appkey and language,
 * configures the WebView and loads the URL from ApiUrls.unipinDcbUrl. The page calls Ajax with a
 * method, path, body and callback name. The request goes to payApiUrl plus the path, and the
 * response is handed back by running that named JavaScript function.
 */
package com.lemon.coolchat.activity.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.dialog.LoadingHelper;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.utils.ApiUrls;
import com.lemon.coolchat.utils.CommonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import com.lemon.coolchat.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayWebActivity extends BaseActivity {
    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_back_img)
    ImageView topBarBackImg;
    @BindView(R.id.webview)
    WebView webview;
    /**
     * Sent only with the first loadUrl; pages loaded later in shouldOverrideUrlLoading go without
     * these headers.
     */
    private Map<String, String> requestHeaders;
    private String orderId;

    private int price;
    private int unipayFlag;
    private LoadingHelper loadingHelper;

    /**
     * Name of the page function that receives API responses. Each Ajax call overwrites it, so
     * every response goes to the name stored last.
     */
    private String jsCallbackName;

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_web_activity;
    }

    @Override
    protected void preInit() {
            // Applies the stored language index before the rest of the setup.
            CommonUtils.setLanguage(PrefsStore.getInstance().getIntOrZero("language"));
    }

    @Override
    protected void initListeners() {
        topBarTitleTv.setText("");
        orderId = this.getIntent().getStringExtra("orderid");
        // Missing extras default to 0 for price and unipay, while orderid can be null.
        price = this.getIntent().getIntExtra("price", 0);
        unipayFlag = this.getIntent().getIntExtra("unipay", 0);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        String apiKey = PrefsStore.getInstance().getString("apikey");
        requestHeaders = new HashMap<>();
        requestHeaders.put("appkey", apiKey);
        requestHeaders.put("user-language", MyApplication.getInstance().getLanguageTag());
        WebSettings s = webview.getSettings();
        s.setJavaScriptEnabled(true);
        // Exposes JsBridge to page scripts as app; only methods marked @JavascriptInterface can be
        // called from the page.
        webview.addJavascriptInterface(new JsBridge(), "app");
        s.setLoadsImagesAutomatically(true);
        s.setAppCacheEnabled(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        s.setAllowFileAccessFromFileURLs(true);
        s.setBuiltInZoomControls(true);
        s.setBuiltInZoomControls(true);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String unipinUrl = ApiUrls.unipinDcbUrl(this.orderId, this.price, unipayFlag);
        webview.loadUrl(unipinUrl, requestHeaders);

        loadingHelper = new LoadingHelper(this);
        loadingHelper.init(null, false, false);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator is shown when each page starts and hidden when it
                // finishes.
                loadingHelper.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                loadingHelper.show();
                super.onPageStarted(view, url, facIcon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the server's own pages load here, next to the bridge; other sites open in the browser.
                if (url.startsWith(ApiUrls.serverUrl + "/")) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true tells the WebView this method has handled the URL itself, in both
                // branches.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, closePage destroys the WebView and calls finish.
        closePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // closePage destroys the WebView without clearing the field, so this block can call
            // destroy a second time; any exception is only logged.
            if (webview != null) {
                webview.removeAllViews();
                webview.destroy();
                webview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closePage() {
        if (webview != null) webview.destroy();
        finish();
    }

    HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onSuccess(final String response) {
            // WebView calls must run on the UI thread, hence runOnUiThread before calling into the
            // page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Pass the response to the page callback as a properly escaped JS string literal
                    String callserver = "javascript:" + jsCallbackName + "(" + JSONObject.quote(response) + ")";
                    if (webview != null) webview.loadUrl(callserver); // null once the screen is destroyed
                }
            });
        }
    };
    private class JsBridge {

        @JavascriptInterface
        public void actionFromJs(){

        }

        @JavascriptInterface
        public void Ajax(final String method, final String path, final String body,
                         final String argfun) {
            // JavaScript interface methods run on a WebView background thread, not the UI thread,
            // so the request is started through runOnUiThread.
            LogUtils.logError("ajax:", method + "|" + body);
            jsCallbackName = argfun;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = ApiUrls.payApiUrl + path;

                    // Any method other than post, in any letter case, is sent as a GET with no
                    // parameters and the body is ignored. An empty or null body posts an empty
                    // string.
                    if (method.equalsIgnoreCase("post")) {
                        String params = "";
                        if (!TextUtils.isEmpty(body))
                            params = body;
                        ApiClient.getInstance().post(url, params, requestCallback);
                    } else {
                        ApiClient.getInstance().get(url, (Map) null, requestCallback);
                    }
                }
            });
        }
    }
}
