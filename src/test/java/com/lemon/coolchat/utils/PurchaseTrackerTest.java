package com.lemon.coolchat.utils;

import static com.lemon.coolchat.activity.recharge.AccountActivityTest.dialogText;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.openPaySelect;
import static com.lemon.coolchat.activity.recharge.AccountActivityTest.signIn;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.activity.ConvertActivity;
import com.lemon.coolchat.activity.recharge.PaySelectActivity;
import com.lemon.coolchat.database.dao.OrderRecordDao;
import com.lemon.coolchat.model.OrderRecordModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Saved orders are checked with the server at the next start; a paid one is reported to the analytics SDKs and dropped. */
public class PurchaseTrackerTest extends AppTestBase {

    @Test
    public void atTheNextStartAPaidOrderIsReportedAndDroppedAndAnUnpaidOneIsKept() throws Exception {
        signIn();
        // The order table outlives a test in this process, while the server (and its order ids) starts anew.
        for (OrderRecordModel order : OrderRecordDao.getInstance().findAll()) OrderRecordDao.getInstance().delete(order);
        // Zero after the clearing above. The lambdas need it effectively final, and rows are read
        // by insertion index.
        int saved = 0;
        PaySelectActivity pay = openPaySelect("0");
        pay.findViewById(R.id.tv_topUp).performClick();
        // It also waits for a dialog, so the first order's flow has answered before the second tap
        // starts another order.
        waitFor(() -> OrderRecordDao.getInstance().findAll().size() == saved + 1 && !dialogText().isEmpty());
        long paid = OrderRecordDao.getInstance().findAll().get(saved).getOid();
        pay.findViewById(R.id.tv_topUp).performClick();
        waitFor(() -> OrderRecordDao.getInstance().findAll().size() == saved + 2);
        long unpaid = OrderRecordDao.getInstance().findAll().get(saved + 1).getOid();
        storeHandsOver("GPA.5001", "coolchat.diamonds.60", 0, false);   // credits the older order
        // The page closes once the store's purchase is handled.
        waitFor(pay::isFinishing);

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Relaunching through the launcher intent is the next start, which checks the saved orders
        // with the server.
        Robolectric.buildActivity(ConvertActivity.class, launcher).setup();
        waitFor(() -> !oids().contains(paid));

        assertTrue(oids().contains(unpaid));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            // Reported means a line from the analytics logger with this amount in USD.
            reported |= item.msg.startsWith("purchase 0.40") && item.msg.contains("USD");
        }
        assertTrue(reported);
    }

    /**
     * The order ids in table order.
     */
    private static List<Long> oids() {
        List<Long> oids = new ArrayList<>();
        for (OrderRecordModel order : OrderRecordDao.getInstance().findAll()) oids.add(order.getOid());
        return oids;
    }
}
