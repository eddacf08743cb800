package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A broadcaster's income summary, as the server counts it. */
public class IncomeActivityTest extends AppTestBase {

    /**
     * The label is the first child of the group that holds the value.
     */
    private static String labelOf(View value) {
        return ((TextView) ((ViewGroup) value.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void aBroadcasterSeesTheIncomeTheServerCounts() throws Exception {
        // A fan buys diamonds in the store and sends Layla three 5-diamond gifts.
        PrefsStore.getInstance().putString("apikey", api("login", "{\"type\":\"google\",\"id\":\"fan-of-layla\"}")
                .getJSONObject("data").getString("apikey"));
        api("gpPayNotify", "{\"productId\":\"coolchat.diamonds.60\",\"orderId\":\"GPA.4001\"}");
        // The send must return result 0; three 5-diamond gifts make 15 diamonds for Layla.
        assertEquals(0, api("sendGift", "{\"giftUid\":\"2\",\"toUid\":\"200002\",\"count\":3}").getInt("result"));
        useSeedSession("layla");
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        assertEquals(income.getString(R.string.collections),
                ((TextView) income.findViewById(R.id.top_bar_title_tv)).getText().toString());
        TextView extractable = income.findViewById(R.id.tv_take_out_total);
        // The totals are filled in after the screen opens, so wait until the withdrawable total
        // has text.
        waitFor(() -> extractable.getText().length() > 0);

        // Expected values come from the server's own fund record, so the test fixes none of its
        // numbers.
        JSONObject fund = api("fund", "{}").getJSONObject("data");
        assertEquals(String.valueOf(fund.getInt("extractable")), extractable.getText().toString());
        assertEquals(String.valueOf(fund.getInt("settled")), ((TextView) income.findViewById(R.id.tv_total)).getText().toString());
        // Each number stands beside the label of what it holds.
        assertEquals("Withdrawable", labelOf(extractable));
        assertEquals("Settled", labelOf(income.findViewById(R.id.tv_total)));
        assertEquals(String.valueOf(fund.getInt("gift")), ((TextView) income.findViewById(R.id.tv_gift_income)).getText().toString());
        assertEquals(String.valueOf(fund.getInt("video")), ((TextView) income.findViewById(R.id.tv_call_income)).getText().toString());
        // At least the 3 × 5 = 15 diamonds of this test's gifts.
        assertTrue(fund.getInt("gift") >= 15);
        // The month row holds more text than its total, so only containment is checked.
        assertTrue(((TextView) income.findViewById(R.id.txt_month0)).getText().toString()
                .contains(String.valueOf(fund.getJSONArray("month").getJSONObject(0).getInt("total"))));
    }
}
