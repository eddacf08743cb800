package com.lemon.coolchat.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.ApiUrls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Carrier billing: the order's page, and the page's requests through the JavaScript bridge answered back to it. */
public class PayWebActivityTest extends AppTestBase {

    @Test
    public void carrierBillingShowsTheOrdersPageAndTheBridgeHandsThePayServicesAnswerToThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebActivity.class)
                .putExtra("orderid", "77").putExtra("price", 99).putExtra("unipay", 1);
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(ApiUrls.unipinDcbUrl("77", 99, 1), web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("app");
        bridge.getClass().getMethod("Ajax", String.class, String.class, String.class, String.class)
                .invoke(bridge, "POST", "charge", "{\"orderId\":\"77\"}", "onPaid");
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:onPaid("));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("no payment was made"));
    }
}
