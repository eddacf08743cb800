package com.lemon.coolchat.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.LoginActivity;
import com.lemon.coolchat.base.MyApplication;
import com.lemon.coolchat.billing.GooglePlayBillingUtils;
import com.lemon.coolchat.database.dao.OrderRecordDao;
import com.lemon.coolchat.model.OrderRecordModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The recharge screen and the Google Play purchase it starts, with Play Billing answering "no store". */
public class AccountActivityTest extends AppTestBase {

    @Test
    public void rechargeShowsTheServersProductsAndWithNoStoreSaysThePurchaseCannotStart() {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        PaySelectActivity pay = openPaySelect("0");

        pay.findViewById(R.id.tv_topUp).performClick();
        waitFor(() -> dialogText().contains(pay.getString(R.string.pay_purchase_error)));

        // The order was created on the server and saved before the store was asked.
        List<OrderRecordModel> orders = OrderRecordDao.getInstance().findAll();
        // The newest saved order is the one this purchase created.
        OrderRecordModel saved = orders.get(orders.size() - 1);
        assertEquals("coolchat.diamonds.60", saved.getProductId());
        assertEquals(99, saved.getAccount());
        // Unpaid: nothing credited, no success screen.
        assertEquals(before, MyApplication.getBroadcaster().getDeposit());
        // No next started activity: the success screen was not opened.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aCompletedPurchaseIsCreditedOnceAndItsRepeatIsConsumedWithoutCredit() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        AtomicInteger consumed = countConsumes();
        PaySelectActivity pay = openPaySelect("0");
        // Set by openPaySelect to the recharge screen it built.
        AccountActivity account = (AccountActivity) launchedBy;
        pay.findViewById(R.id.tv_topUp).performClick();
        waitFor(() -> dialogText().contains(pay.getString(R.string.pay_purchase_error)));

        // State 0 is the paid state in these tests; 4 below is pending.
        storeHandsOver("GPA.1001", "coolchat.diamonds.60", 0, false);
        Intent success = waitForStart(account);
        assertEquals(RechargeSuccesActivity.class.getName(), success.getComponent().getClassName());
        waitFor(() -> ((TextView) account.findViewById(R.id.balanceTv)).getText().toString().equals("" + (before + 60)));
        waitFor(pay::isFinishing);
        // Exactly one consume for the credited purchase.
        assertEquals(1, consumed.get());

        // The store hands the same purchase over again (it was not consumed there): the server answers 60,
        // the app consumes it, and nothing is credited twice.
        storeHandsOver("GPA.1001", "coolchat.diamonds.60", 0, false);
        // The repeat is consumed too, raising the count to 2.
        waitFor(() -> consumed.get() == 2);
        account.findViewById(R.id.recharge).performClick();
        // After the refresh the balance is still only 60 above the start.
        waitFor(() -> MyApplication.getBroadcaster().getDeposit() == before + 60);
        assertEquals("" + (before + 60), ((TextView) account.findViewById(R.id.balanceTv)).getText().toString());
    }

    @Test
    public void pendingOrRefusedPurchasesAreNeitherCreditedNorConsumedAPaidOneIs() throws Exception {
        signIn();
        int before = MyApplication.getBroadcaster().getDeposit();
        AtomicInteger consumed = countConsumes();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)).setup().get();

        storeHandsOver("GPA.2001", "coolchat.diamonds.300", 4, false);   // pending: not paid yet
        storeHandsOver("GPA.2002", "coolchat.unknown", 0, false);        // the server refuses it
        storeHandsOver("GPA.2003", "coolchat.diamonds.60", 0, false);    // paid
        // Only the paid purchase is consumed; the pending and refused ones are left with the
        // store.
        waitFor(() -> consumed.get() == 1);
        // Gives a late, wrong consume time to arrive before the count is checked again below.
        Thread.sleep(300);
        account.findViewById(R.id.recharge).performClick();
        waitFor(() -> ((TextView) account.findViewById(R.id.balanceTv)).getText().toString().equals("" + (before + 60)));

        assertEquals(1, consumed.get());
        assertEquals(before + 60, MyApplication.getBroadcaster().getDeposit());
    }

    /**
     * Overwritten by every openPaySelect call; it holds the latest recharge screen.
     */
    static Activity launchedBy;

    /** The recharge screen as the app starts it (startActivityWithExtra's "intend_data"), then its first product. */
    public static PaySelectActivity openPaySelect(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(app, AccountActivity.class).putExtra("intend_data", extra)).setup().get();
        launchedBy = account;
        GridView grid = account.findViewById(R.id.gridview);
        // The server offers 4 products; the grid is checked only once all are in.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // Builds a fresh view for position 0 instead of reading a laid-out child.
        View first = grid.getAdapter().getView(0, null, grid);
        // Several pay channels: the grid shows the products; the price is picked on the next screen.
        assertEquals("60", ((TextView) first.findViewById(R.id.commodity_value)).getText().toString());
        assertEquals("60 Diamonds", ((TextView) first.findViewById(R.id.commodity_price)).getText().toString());

        grid.performItemClick(first, 0, 0);
        Intent next = waitForStart(account);
        assertEquals(PaySelectActivity.class.getName(), next.getComponent().getClassName());
        // The "intend_data" extra is passed on to the next screen as "broadcaster".
        assertEquals(extra, next.getStringExtra("broadcaster"));
        return Robolectric.buildActivity(PaySelectActivity.class, next).setup().get();
    }

    private static AtomicInteger countConsumes() {
        AtomicInteger consumed = new AtomicInteger();
        // The handler is on the main looper, and the atomic counter lets the waiting checks read
        // it.
        GooglePlayBillingUtils.addListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only messages with what 24093 are counted; all others are ignored.
                if (msg.what == 24093) consumed.incrementAndGet();
            }
        });
        return consumed;
    }

    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, or one that was dismissed, this gives "", so a contains check keeps
        // waiting.
        return d == null || !d.isShowing() ? "" : shadowOf(d).getTitle() + " " + shadowOf(d).getMessage();
    }

    public static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity convert = Robolectric.buildActivity(ConvertActivity.class, launcher).setup().get();
        Intent next = waitForStart(convert);
        signInWithGoogle(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
        assertTrue(MyApplication.getBroadcaster() != null);
    }
}
