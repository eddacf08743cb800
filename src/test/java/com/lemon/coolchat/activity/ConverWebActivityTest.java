package com.lemon.coolchat.activity;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web screen's PayPal return-page detection: the payment is checked with the server, never assumed. */
public class ConverWebActivityTest extends AppTestBase {

    @Test
    public void aPaypalReturnPageIsCheckedWithTheServerAndAnUnconfirmedPaymentCreditsNothing() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        JSONObject order = api("createOrder", "{\"commodity\":\"coolchat.diamonds.60\",\"payType\":3,\"channelType\":3}")
                .getJSONObject("data");
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverWebActivity.class)
                .putExtra("intend_data", order.getJSONObject("payInfo").getString("url"))
                .putExtra("Object_data", order.getString("uid"));
        ConverWebActivity page = Robolectric.buildActivity(ConverWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server + "/paypal/index.html#/paySuccess?st=Completed&tx=TX-1&amt=0.99");
        waitFor(page::isFinishing);

        assertEquals("The payment could not be confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, api("getSelfInfo", "{}").getJSONObject("data").getInt("deposit"));
    }
}
