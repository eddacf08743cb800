package com.lemon.coolchat.activity.recharge;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.openPaySelect;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.WebActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web pay channel or carrier billing picked on the pay screen: an order, its pay page, and no credit
 * without the pay service.
 */
public class PaySelectActivityTest extends AppTestBase {

    /**
     * The balance before any order is placed, so assertUnpaid can show that nothing was credited.
     */
    private int before;

    /** Signed in, the first product, the pay channel at that position chosen and paid with: what the pay screen opens. */
    private Intent payWith(int channel) {
        signIn();
        before = MyApplication.getBroadcaster().getDeposit();
        PaySelectActivity pay = openPaySelect("0");
        RecyclerView payments = pay.findViewById(R.id.recycler_view);
        // The channel rows appear only after the list is filled; clicking before the holder exists
        // would fail on a null below.
        waitFor(() -> payments.findViewHolderForAdapterPosition(channel) != null);
        payments.findViewHolderForAdapterPosition(channel).itemView.performClick();
        pay.findViewById(R.id.tv_topUp).performClick();
        // The screen the pay screen starts once Top up is pressed.
        return waitForStart(pay);
    }

    /** The order is still unpaid, and nothing was credited. */
    private void assertUnpaid(String oid) throws Exception {
        // The status of the one order asked for; 0 is what this helper counts as unpaid.
        JSONObject status = api("queryOrderStatus", "{\"oids\":\"" + oid + "\"}").getJSONArray("data").getJSONObject(0);
        assertEquals(0, status.getInt("status"));
        // The server's balance, not the screen's: equal to the earlier figure means no credit
        // reached the account.
        assertEquals(before, api("getSelfInfo", "{}").getJSONObject("data").getInt("deposit"));
    }

    @Test
    public void aWebPayChannelOpensTheOrdersPayPageAndCreditsNothingByItself() throws Exception {
        // Positions 1 and 2 in the channel list are the ones labelled on these lines.
        Intent next = payWith(1);   // "Card"
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url, url.contains("/api/payPage?orderId="));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The order id is read back from the pay page's own URL.
        assertUnpaid(Uri.parse(url).getQueryParameter("orderId"));
    }

    @Test
    public void carrierBillingShowsTheOrdersPageAndTheBridgeHandsThePayServicesAnswerToThePage() throws Exception {
        Intent intent = payWith(2);   // "Carrier billing"
        assertEquals(PayWebActivity.class.getName(), intent.getComponent().getClassName());
        String oid = intent.getStringExtra("orderid");
        // 99 is the price this channel passes on; the same 99 builds the expected page URL below.
        assertEquals(99, intent.getIntExtra("price", 0));
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(ApiUrls.unipinDcbUrl(oid, 99, 0), web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("app");
        // The bridge is called by reflection. The last argument names the page's callback, which
        // the answer is loaded into.
        bridge.getClass().getMethod("Ajax", String.class, String.class, String.class, String.class)
                .invoke(bridge, "POST", "charge", "{\"orderId\":\"" + oid + "\"}", "onPaid");
        // The answer comes back as a javascript: URL that calls the named callback.
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:onPaid("));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("no payment was made"));
        assertUnpaid(oid);
    }

    @Test
    public void thePayPageSendsOtherSitesToTheBrowserAndDropsAnAnswerThatComesAfterItClosed() throws Exception {
        Intent intent = payWith(2);   // "Carrier billing"
        ActivityController<PayWebActivity> page = Robolectric.buildActivity(PayWebActivity.class, intent).setup();
        WebView view = page.get().findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        String own = web.getLastLoadedUrl();
        // Another site is not loaded in the page: the last loaded URL stays the same, and an
        // outside activity is started with that URL as its data.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/pay");
        assertEquals(own, web.getLastLoadedUrl());
        assertEquals("https://example.com/pay", shadowOf(page.get()).getNextStartedActivity().getDataString());

        // The user closes the page while the bridge's request is on its way.
        Object bridge = web.getJavascriptInterface("app");
        bridge.getClass().getMethod("Ajax", String.class, String.class, String.class, String.class)
                .invoke(bridge, "POST", "charge", "{\"orderId\":\"" + intent.getStringExtra("orderid") + "\"}", "onPaid");
        // The page is destroyed before the bridge's answer returns. The sleep and wait let that
        // late answer be handled within this test, which passes if nothing fails meanwhile.
        page.pause().stop().destroy();
        SystemClock.sleep(1500);
        waitFor(() -> true);
    }
}
