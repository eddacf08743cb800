package com.lemon.coolchat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.IncomeActivity;
import com.lemon.coolchat.activity.InviteActivity;
import com.lemon.coolchat.activity.InviteCodeActivity;
import com.lemon.coolchat.activity.MainActivity;
import com.lemon.coolchat.activity.SettingActivity;
import com.lemon.coolchat.activity.phone.SendSmsActivity;
import com.lemon.coolchat.activity.recharge.AccountActivity;
import com.lemon.coolchat.utils.ApplicationHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The info page of the "me" tab: its rows open their screens; a broadcaster's call hours are saved. */
public class SelfChildInfoFragmentTest extends AppTestBase {

    @Test
    public void rowsOpenTheirScreensAndSupportCarriesTheVersion() {
        MainActivity main = meTab(null);
        // The deposit text being filled shows the page has loaded before its rows are clicked.
        waitFor(() -> ((TextView) main.findViewById(R.id.deposit_tv)).getText().length() > 0);
        // rows and screens are parallel arrays: same length, same order.
        int[] rows = {R.id.invite_layout, R.id.invite_code_layout, R.id.setting_layout, R.id.account_layout,
                R.id.income_layout, R.id.bind_account_layout};
        Class<?>[] screens = {InviteActivity.class, InviteCodeActivity.class, SettingActivity.class, AccountActivity.class,
                IncomeActivity.class, SendSmsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Idled after each click so that one row's posted work is done before the next row is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the last row, bind_account_layout, is checked for the "bind" extra.
            if (i == rows.length - 1) assertEquals("bind", started.getStringExtra("intend_data"));
        }

        main.findViewById(R.id.service_layout).performClick();
        // Support sheet item 0 opens a link whose text carries the version.
        tapSheetItem(0);
        String text = shadowOf(main).getNextStartedActivity().getDataString();
        // The version is checked first, so a failure of the check below points at the text and not
        // the version.
        assertEquals("1.3.3", ApplicationHelper.getInstance().getVersionName());
        assertTrue(text, text.contains(":1.3.3"));
    }

    @Test
    public void aBroadcastersOnlineHoursAreSavedAndShown() {
        MainActivity main = meTab("sari");
        View prefer = main.findViewById(R.id.prefer_layout);
        // The prefer row shows for broadcasters only; its times text is awaited so the popup opens
        // on loaded values.
        waitFor(() -> prefer.isShown() && ((TextView) main.findViewById(R.id.prefer_times_tv)).getText().length() > 0);
        prefer.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((NumberPicker) popup.getContentView().findViewById(R.id.time_online_picker)).setValue(10);
        ((NumberPicker) popup.getContentView().findViewById(R.id.time_offline_picker)).setValue(21);
        popup.getContentView().findViewById(R.id.time_option_ok).performClick();

        TextView times = main.findViewById(R.id.prefer_times_tv);
        waitFor(() -> !popup.isShowing());
        assertTrue(times.getText().toString(), times.getText().toString().contains("10:00"));
        assertTrue(times.getText().toString().contains("21:00"));
        assertEquals(10, selfOnServer().get("preferOnlineOption").getAsInt());
        assertEquals(21, selfOnServer().get("preferOfflineOption").getAsInt());
    }
}
