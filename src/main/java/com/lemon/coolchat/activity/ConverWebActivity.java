/*
 * Hosts a WebView that loads the URL from the "intend_data" extra with appkey and language
 * headers, exposes a script bridge named "app", and watches page navigations for payment-success
 * return URLs. A PayPal success is sent to the server through reportPaypalPayment, whose success
 * message 501 makes handleMessage call loadSelfInfo; loadSelfInfo refreshes the stored broadcaster
 * profile and posts 101. Network callbacks report through the inherited handler, and handleMessage
 * turns 101 into a success toast and 104 into an error toast, both followed by closePage, so each
 * reported outcome ends the page. File-chooser requests from the page are kept in the upload
 * callback fields until onActivityResult delivers the picked files.
 */
package com.lemon.coolchat.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lemon.coolchat.R;
import com.lemon.coolchat.base.BaseActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.model.AppJump;
import com.lemon.coolchat.network.ApiClient;
import com.lemon.coolchat.result.BaseResult;
import com.lemon.coolchat.result.BroadcasterInfoResult;
import com.lemon.coolchat.utils.ApplicationHelper;
import com.lemon.coolchat.utils.DialogUtils;
import com.lemon.coolchat.utils.JsonUtils;
import com.lemon.coolchat.utils.LogUtils;
import com.lemon.coolchat.utils.PrefsStore;
import com.niuniu.web.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class ConverWebActivity extends BaseActivity {

    /**
     * Extra request headers sent only with the initial loadUrl; pages the WebView then navigates
     * to itself are requested without them.
     */
    private Map<String, String> headers;
    /**
     * Set by the script bridge on each linkTo call and released in closePage.
     */
    private AppJump appJump;

    @BindView(R.id.top_bar_title_tv)
    TextView topBarTitleTv;

    @BindView(R.id.top_bar_back2_img)
    ImageView topBarBackImg;

    @BindView(R.id.webview)
    WebView webview;

    /**
     * Destroys the WebView before finishing, which stops its page, and releases the jump helper
     * only if the page ever called linkTo.
     */
    private void closePage() {
        if(webview!=null){
            webview.destroy();
        }
        if(appJump!=null){
            appJump.release();
        }
        finish();
    }


    /**
     * Reloads the user's profile after a payment. The profile is cached only when the parsed
     * result code is 0 and data is present; then 101 is posted with the raw response. An
     * unparseable body, a non-zero code or a failed request posts 104 with the generic error text,
     * which closes the page.
     */
    private void loadSelfInfo() {
        ApiClient.getInstance().getSelfInfo( new HttpCallback(){
            @Override
            public void onFailure(Map<String, ?> responseHeaders) {
                handler.obtainMessage(104 , getString(R.string.login_service_exception)).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                BroadcasterInfoResult result = JsonUtils.fromJson(response, BroadcasterInfoResult.class);
                if(result != null && result.getResult()==0 && result.getData() != null){
                    MyApplication.saveBroadcaster(result.getData());
                    handler.obtainMessage(101, response).sendToTarget();
                } else {
                    handler.obtainMessage(104 , getString(R.string.login_service_exception)).sendToTarget();
                }
            }
        });
    }


    /**
     * The single-Uri callback is answered under FILECHOOSER_RESULTCODE and the array callback, set
     * by onShowFileChooser, under REQUEST_SELECT_FILE; each is cleared after one answer so it is
     * never answered twice.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * The two request codes tell onActivityResult which callback style the result belongs to.
     */
    private static final int REQUEST_SELECT_FILE = 5174;
    private static final int FILECHOOSER_RESULTCODE = 5173;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadCallback)
                return;
            // A cancelled picker or a missing intent yields null, which tells the page no file was
            // chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadCallbackArray == null)
                return;
            // parseResult gives null for a non-OK result or null intent, otherwise the Uris
            // carried by the intent.
            uploadCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadCallbackArray = null;
        }
    }

    //URL 解析
    private WebActivity.UrlParams parseUrlParams(String url) {
        // Returns a fresh UrlParams whose params map is filled only when the URL has a query.
        // Example: "x/index.html#/paySuccess?tx=9&amt=5&st" gives tx=9 and amt=5; "st" is skipped
        // because it has no value.
        WebActivity.UrlParams urlpara = new WebActivity.UrlParams();
        if (url == null)
            return urlpara;

        url = url.trim();
        if (url.equals(""))
            return urlpara;

        // The split is on every '?', so only the text between the first and second '?' is parsed;
        // the address part is not used.
        String[] urlParts = url.split("\\?");
        String address = urlParts[0];
        if (urlParts.length == 1)
            return urlpara;

        String[] params = urlParts[1].split("&");

        // On the earlier returns this map is not created here, so params keeps whatever UrlParams
        // starts with.
        urlpara.params = new HashMap<>();

        for (String param : params) {
            // Values are not percent-decoded; "k=a=b" splits into three parts and stores k as "a",
            // and a repeated key keeps its last value.
            String[] kv = param.split("=");
            //跳过没有值的参数
            if (kv.length > 1)
                urlpara.params.put(kv[0], kv[1]);
        }
        return urlpara;
    }


    @Override
    protected void initListeners() {
        // All WebView setup happens here before the single loadUrl at the end; the placeholder
        // title is replaced with the page title on later navigations.
        setupTransparentStatusBar();
        final String url = getIntent().getStringExtra("intend_data");
        topBarTitleTv.setText("Loding……");

        topBarBackImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        // Uses the same "apikey" preference that ConvertActivity stores after login.
        String apiKey = PrefsStore.getInstance().getString("apikey");
        headers = new HashMap<>();
        headers.put("appkey",apiKey);
        //添加头部
        headers.put("user-language", MyApplication.getInstance().getLanguageTag());

        webview.getSettings().setUserAgentString(ApplicationHelper.getInstance().getUserAgent());
        // JavaScript must be on for the "app" bridge object to be callable from page script.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        webview.addJavascriptInterface(new JsBridge(), "app");
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        // The loading dialog is dismissed in onPageFinished, which runs for every finished page
        // load.
        DialogUtils.showDefaultLoading(this);
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logDebug("url监听:", url );
                DialogUtils.dismissLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebug("payp支付1:", url);
                // Both substrings must appear; this path refreshes the profile directly, without a
                // server verification call.
                if(url.contains("dokypay_return.html") && url.contains("transStatus=success")){
                    LogUtils.logDebug("url监听:", "dokeypay支付成功" );
                    loadSelfInfo();
                }


                // The PayPal return page carries the transaction id in its query, which is sent
                // with the order id from the "Object_data" extra to reportPaypalPayment.
                if(url.contains("paypal/index.html#/paySuccess") && url.contains("st=Completed")){
                    LogUtils.logDebug("url监听:", "paypal支付成功" );
                    WebActivity.UrlParams urlparams = parseUrlParams(url);
                    LogUtils.logDebug("payp支付3:","tx:"+urlparams.params.get("tx")+"amt:"+urlparams.params.get("amt"));
                    final String orderId = getIntent().getStringExtra("Object_data");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", MyApplication.getBroadcaster().getUid());
                    params.put("orderUid", orderId );
                    params.put("tx", urlparams.params.get("tx"));

                    reportPaypalPayment(orderId,urlparams.params.get("tx"));
                }
                // Shows the title of the page being displayed when the navigation starts.
                topBarTitleTv.setText(view.getTitle());
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Any earlier picker request still waiting is answered with null before it is
                // replaced, so the page is not left waiting on it.
                if(uploadCallbackArray!=null){
                    uploadCallbackArray.onReceiveValue(null);
                    uploadCallbackArray = null;
                }

                ConverWebActivity.this.uploadCallbackArray = filePathCallback;

                // createIntent builds the picker from the page's accepted types; if no app can
                // handle it, returning false tells the WebView this class will not answer the
                // callback.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent,REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadCallbackArray = null;
                    return false;
                }
                return true;
            }

        });

        webview.loadUrl(url,headers);

    }

    /**
     * Asks the server to verify the order and transaction id. Result 0 posts 501, which reloads
     * the profile. A non-zero result shows the server's message through 104, and an unparseable
     * body or failed request shows the generic error; both close the page.
     */
    private void reportPaypalPayment(String orderUid, String tx) {
         ApiClient.getInstance().verifyPaypalPayment( orderUid, tx, new HttpCallback(){

            @Override
            public void onFailure(Map<String, ?> responseHeaders) {
                LogUtils.logDebug("paypal 支付 失败:",responseHeaders.toString());
                handler.obtainMessage(104 , getString(R.string.login_service_exception)).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logDebug("paypal 支付 成功:",response);
                BaseResult baseResult = JsonUtils.fromJson(response, BaseResult.class);
                if(baseResult != null && baseResult.getResult()==0){
                    handler.sendEmptyMessage(501);
                } else if(baseResult != null){
                    handler.obtainMessage(104 , baseResult.getMessage()).sendToTarget();
                } else {
                    handler.obtainMessage(104 , getString(R.string.login_service_exception)).sendToTarget();
                }
            }
        });
    }

    private class JsBridge {
        @JavascriptInterface
        public void linkTo(String jsonData){
            appJump =  new AppJump(ConverWebActivity.this,jsonData,"");
            appJump.jumpEvent();
        }
    }

      @Override
    protected void initData() {

    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void handleMessage(Message msg) {
        // 501 starts the profile reload, 104 shows msg.obj as text and 101 shows the success text;
        // both 104 and 101 close the page, and other codes are ignored.
        switch (msg.what){
            case 501:
                loadSelfInfo();
                break;
            case 104:
                showToast((String)msg.obj);
                closePage();
                break;
            case 101:
                 showToast(getString(R.string.pay_success));
                closePage();
                break;

        }

    }


}
