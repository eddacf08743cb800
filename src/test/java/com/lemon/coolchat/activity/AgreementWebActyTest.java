package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** The privacy page, opened from the settings screen, in the app's language, from the server. */
public class AgreementWebActyTest extends AppTestBase {

    @Test
    public void settingsOpenThePrivacyPageOfTheAppLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Language 1 must yield "lang=id-id" in the page URL asserted below.
        CommonUtils.setLanguage(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_privacy_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AgreementWebActy.class.getName(), next.getComponent().getClassName());

        AgreementWebActy page = Robolectric.buildActivity(AgreementWebActy.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The URL the WebView was last asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.server_url) + "/api/privacyPolicy?lang=id-id", url);
        // The URL is also fetched directly, so the server replacement must serve the page with
        // 200.
        HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, h.getResponseCode());
    }
}
