package com.lemon.coolchat.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.utils.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Binding a phone from the "me" tab with a code sent by SMS, then the bound phone's screen. */
public class SendSmsActivityTest extends AppTestBase {

    @Test
    public void aPhoneIsBoundWithTheTextedCodeAndThenShown() {
        MainActivity main = meTab(null);
        // The bind row is only clicked once it is shown.
        waitFor(() -> main.findViewById(R.id.bind_account_layout).isShown());
        main.findViewById(R.id.bind_account_layout).performClick();
        SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((EditText) sms.findViewById(R.id.et_phone)).setText("6281234567");
        sms.findViewById(R.id.btn_send_sms).performClick();
        waitFor(() -> sms.getString(R.string.screen_sms_sent).equals(ShadowToast.getTextOfLatestToast()));
        // no SMS gateway here: the text reaches the phone's owner over the relay
        JsonArray texts = api("/relay/poll?kind=sms&timeout=5&token=" + PrefsStore.getInstance().getString("RCtoken"), null, null)
                .getAsJsonArray("data");
        // The body is itself JSON text, so it is parsed a second time to reach "text".
        String text = JsonParser.parseString(texts.get(0).getAsJsonObject().get("body").getAsString()).getAsJsonObject()
                .get("text").getAsString();
        // The code is the first run of six digits in the message.
        Matcher code = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(text, code.find());

        ((EditText) sms.findViewById(R.id.et_sms_code)).setText(code.group().equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_bind_phone).performClick();
        waitFor(() -> "the code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open for another try.
        assertFalse(sms.isFinishing());
        ((EditText) sms.findViewById(R.id.et_sms_code)).setText(code.group());
        sms.findViewById(R.id.btn_bind_phone).performClick();
        // The screen finishes only after the bind succeeds.
        waitFor(sms::isFinishing);
        assertEquals("6281234567", MyApplication.getBroadcaster().getPhone());
        // The phone is stored both in the app and on the server.
        assertEquals("6281234567", selfOnServer().get("phone").getAsString());

        // Let the main screen take in the bound phone, so the same row now opens the bound-phone
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bind_account_layout).performClick();
        ReBindActivity rebind = Robolectric.buildActivity(ReBindActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertTrue(((TextView) rebind.findViewById(R.id.tv_bound_phone)).getText().toString().contains("6281234567"));
        rebind.findViewById(R.id.btn_change_phone).performClick();
        Intent again = shadowOf(rebind).getNextStartedActivity();
        assertEquals(SendSmsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("bind", again.getStringExtra("intend_data"));
    }
}
