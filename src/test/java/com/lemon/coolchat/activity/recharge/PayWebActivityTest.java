package com.lemon.coolchat.activity.recharge;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.openPaySelect;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.ApiUrls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Carrier billing: the order's page, and the page's requests through the JavaScript bridge answered back to it. */
public class PayWebActivityTest extends AppTestBase {

    @Test
    public void carrierBillingShowsTheOrdersPageAndTheBridgeHandsThePayServicesAnswerToThePage() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        PaySelectActivity pay = openPaySelect("0");
        RecyclerView payments = pay.findViewById(R.id.recycler_view);
        waitFor(() -> payments.findViewHolderForAdapterPosition(2) != null);
        payments.findViewHolderForAdapterPosition(2).itemView.performClick();   // "Carrier billing"
        pay.findViewById(R.id.tv_topUp).performClick();

        Intent intent = waitForStart(pay);
        assertEquals(PayWebActivity.class.getName(), intent.getComponent().getClassName());
        String oid = intent.getStringExtra("orderid");
        assertEquals(99, intent.getIntExtra("price", 0));
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(ApiUrls.unipinDcbUrl(oid, 99, 0), web.getLastLoadedUrl());

        Object bridge = web.getJavascriptInterface("app");
        bridge.getClass().getMethod("Ajax", String.class, String.class, String.class, String.class)
                .invoke(bridge, "POST", "charge", "{\"orderId\":\"" + oid + "\"}", "onPaid");
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:onPaid("));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("no payment was made"));
        assertEquals(0, api("queryOrderStatus", "{\"oids\":\"" + oid + "\"}").getJSONArray("data").getJSONObject(0).getInt("status"));
        assertEquals(before, api("getSelfInfo", "{}").getJSONObject("data").getInt("deposit"));
    }
}
