package com.lemon.coolchat.activity;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.recharge.AccountVipActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

/** The in-app web page: a banner opens its link with the session headers, app.linkTo goes through AppJump, and a PayPal return page is checked with the server, never assumed. */
public class ConverWebActivityTest extends AppTestBase {

    @Test
    public void aBannerOpensItsPageWithTheSessionHeadersAndLinkToOpensTheScreenItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signInToMainScreen().get();
        // A one-element array so the lambda can hand the found pager back.
        ViewPager[] banners = new ViewPager[1];
        waitFor(() -> (banners[0] = main.findViewById(R.id.banner_pager)) != null
                && banners[0].getAdapter() != null && banners[0].getChildCount() > 0);
        banners[0].getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConverWebActivity.class.getName(), next.getComponent().getClassName());
        String link = next.getStringExtra("intend_data");
        // Banner links point at the app's own server API.
        assertTrue(link, link.startsWith(app.getString(R.string.server_url) + "/api/"));

        ConverWebActivity page = Robolectric.buildActivity(ConverWebActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The page gets the session's api key and the app language as request headers.
        assertEquals(PrefsStore.getInstance().getString("apikey"), headers.get("appkey"));
        assertEquals(MyApplication.getInstance().getLanguageTag(), headers.get("user-language"));

        // The page's script calls app.linkTo.
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        // The bridge is called through reflection; setAccessible is needed when its class is not
        // public.
        Method linkTo = bridge.getClass().getMethod("linkTo", String.class);
        linkTo.setAccessible(true);
        linkTo.invoke(bridge, "{\"page\":\"vip\"}");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountVipActivity.class.getName(), next.getComponent().getClassName());
        // "0" is the extra AccountVipActivity gets when the page names "vip".
        assertEquals("0", next.getStringExtra("intend_data"));
    }

    @Test
    public void aPaypalReturnPageIsCheckedWithTheServerAndAnUnconfirmedPaymentCreditsNothing() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        // A real order, so the return page refers to a uid the server knows and has not marked as
        // paid.
        JSONObject order = api("createOrder", "{\"commodity\":\"coolchat.diamonds.60\",\"payType\":3,\"channelType\":3}")
                .getJSONObject("data");
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverWebActivity.class)
                .putExtra("intend_data", order.getJSONObject("payInfo").getString("url"))
                .putExtra("Object_data", order.getString("uid"));
        ConverWebActivity page = Robolectric.buildActivity(ConverWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);

        // The return URL claims a completed payment. The screen has to ask the server rather than
        // credit from this URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server + "/paypal/index.html#/paySuccess?st=Completed&tx=TX-1&amt=0.99");
        // The screen closes once the server has answered.
        waitFor(page::isFinishing);

        assertEquals("The payment could not be confirmed", ShadowToast.getTextOfLatestToast());
        // The deposit is read back from the server, not from the local account.
        assertEquals(before, api("getSelfInfo", "{}").getJSONObject("data").getInt("deposit"));
    }
}
