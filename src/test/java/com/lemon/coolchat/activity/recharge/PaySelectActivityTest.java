package com.lemon.coolchat.activity.recharge;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.openPaySelect;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.WebActivity;
import com.lemon.coolchat.base.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A web pay channel picked on the pay screen: an order, its pay page, and no credit without the pay service. */
public class PaySelectActivityTest extends AppTestBase {

    @Test
    public void aWebPayChannelOpensTheOrdersPayPageAndCreditsNothingByItself() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        PaySelectActivity pay = openPaySelect("0");
        RecyclerView payments = pay.findViewById(R.id.recycler_view);
        waitFor(() -> payments.findViewHolderForAdapterPosition(1) != null);
        payments.findViewHolderForAdapterPosition(1).itemView.performClick();   // "Card"
        pay.findViewById(R.id.tv_topUp).performClick();

        Intent next = waitForStart(pay);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url, url.contains("/api/payPage?orderId="));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        String oid = Uri.parse(url).getQueryParameter("orderId");
        JSONObject status = api("queryOrderStatus", "{\"oids\":\"" + oid + "\"}").getJSONArray("data").getJSONObject(0);
        assertEquals(0, status.getInt("status"));
        assertEquals(before, api("getSelfInfo", "{}").getJSONObject("data").getInt("deposit"));
    }
}
