package com.lemon.coolchat.activity.recharge;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.dialogText;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.database.dao.OrderRecordDao;
import com.lemon.coolchat.model.OrderRecordModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The VIP screen: plans from the server, a subscription through the store, VIP once the server credits it. */
public class AccountVipActivityTest extends AppTestBase {

    @Test
    public void subscribingNeedsTheStoreAndACompletedSubscriptionMakesTheUserVip() throws Exception {
        signIn();
        assertEquals(0, MyApplication.getBroadcaster().getIsValid());
        // As SelfChildInfoFragment opens it.
        AccountVipActivity vip = Robolectric.buildActivity(AccountVipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountVipActivity.class).putExtra("intend_data", "0"))
                .setup().get();
        TextView week = vip.findViewById(R.id.txt_week);
        // The plans come from the server after the screen opens, so the labels are empty until
        // they arrive.
        waitFor(() -> week.getText().length() > 0);
        assertEquals(vip.getString(R.string.week_price, "4.99"), week.getText().toString());
        assertEquals(vip.getString(R.string.month_price, "14.99"), ((TextView) vip.findViewById(R.id.txt_month)).getText().toString());

        vip.findViewById(R.id.btn_month).performClick();
        // The order is created and saved; with no store the app says the payment failed.
        waitFor(() -> dialogText().contains(vip.getString(R.string.payment_failed)));
        List<OrderRecordModel> orders = OrderRecordDao.getInstance().findAll();
        // The last order found is taken to be the one this click saved.
        OrderRecordModel saved = orders.get(orders.size() - 1);
        assertEquals("coolchat.vip.month", saved.getProductId());
        // The amount is kept in cents: the 14.99 shown is stored as 1499.
        assertEquals(1499, saved.getAccount());
        assertEquals(0, MyApplication.getBroadcaster().getIsValid());

        // Only the store's completed subscription, once the server credits it, makes the user VIP;
        // the screen then closes itself.
        storeHandsOver("GPA.3001", "coolchat.vip.month", 0, true);
        waitFor(vip::isFinishing);
        assertEquals(1, MyApplication.getBroadcaster().getIsValid());
    }

    @Test
    public void theBackButtonClosesTheScreen() {
        AccountVipActivity vip = Robolectric.buildActivity(AccountVipActivity.class).setup().get();
        vip.findViewById(R.id.top_bar_back_img).performClick();
        assertTrue(vip.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();   // lets the click debouncer take taps again
    }
}
