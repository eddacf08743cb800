package com.lemon.coolchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.lemon.coolchat.AppTestBase;
import com.lemon.coolchat.R;
import com.lemon.coolchat.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A broadcaster sets the per-minute call price. */
public class ChargeActivityTest extends AppTestBase {

    @Test
    public void aBroadcasterPicksACallPriceAndTheServerKeepsIt() throws Exception {
        // A broadcaster's session is needed, since the price belongs to the broadcaster profile.
        useSeedSession("ayu");
        // As SelfChildInfoFragment opens it: the own account as "intend_data".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("intend_data", MyApplication.getBroadcaster());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Spinner prices = charge.findViewById(R.id.Spinner);
        // Four price choices are offered.
        assertEquals(4, prices.getCount());
        assertEquals(1, prices.getSelectedItemPosition());          // ayu's price: charge 2

        // Position 3 stands for charge 4, which the server keeps as chargeValues 100.
        prices.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        charge.findViewById(R.id.confirm_layout).performClick();
        // The screen finishes only after the server accepted the price.
        waitFor(charge::isFinishing);

        assertEquals(4, MyApplication.getBroadcaster().getCharge());
        // The me tab reads the price from the cached profile when it shows again.
        assertEquals(100, MyApplication.getBroadcaster().getChargeValues());
        // The server's copy must agree with the cached one.
        assertEquals(100, api("getSelfInfo", "{}").getJSONObject("data").getInt("chargeValues"));
    }

    @Test
    public void withNoAccountLoadedThereIsNoPriceToConfirm() {
        signInToMainScreen();
        // With no cached profile the intent carries null, so the spinner is empty.
        MyApplication.saveBroadcaster(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("intend_data", MyApplication.getBroadcaster());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        assertEquals(0, ((Spinner) charge.findViewById(R.id.Spinner)).getCount());
        charge.findViewById(R.id.confirm_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm with nothing selected leaves the screen open.
        assertFalse(charge.isFinishing());
    }
}
