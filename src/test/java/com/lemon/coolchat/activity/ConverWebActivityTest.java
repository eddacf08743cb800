package com.lemon.coolchat.activity;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Map;

/** A banner of the home page opens its link in the in-app web page; the page's app.linkTo goes through AppJump. */
public class ConverWebActivityTest extends AppTestBase {

    @Test
    public void aBannerOpensItsPageWithTheSessionHeadersAndLinkToOpensTheScreenItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signInToMainScreen().get();
        ViewPager[] banners = new ViewPager[1];
        waitFor(() -> (banners[0] = main.findViewById(R.id.banner_pager)) != null
                && banners[0].getAdapter() != null && banners[0].getChildCount() > 0);
        banners[0].getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ConverWebActivity.class.getName(), next.getComponent().getClassName());
        String link = next.getStringExtra("intend_data");
        assertTrue(link, link.startsWith(app.getString(R.string.server_url) + "/api/"));

        ConverWebActivity page = Robolectric.buildActivity(ConverWebActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(PrefsStore.getInstance().getString("apikey"), headers.get("appkey"));
        assertEquals(MyApplication.getInstance().getLanguageTag(), headers.get("user-language"));

        // The page's script calls app.linkTo.
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        Method linkTo = bridge.getClass().getMethod("linkTo", String.class);
        linkTo.setAccessible(true);
        linkTo.invoke(bridge, "{\"page\":\"vip\"}");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(AccountVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("intend_data"));
    }
}
