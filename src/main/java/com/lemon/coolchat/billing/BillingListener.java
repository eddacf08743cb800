/*
 * Base callback class for billing events. Every method body is empty, so a subclass overrides only
 * the events it cares about and the rest do nothing.
 */
package com.lemon.coolchat.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class BillingListener {
    /**
     * Starts null, and none of the methods in this class read or write it.
     */
    public String payload = null;

    public void onStart() {

    }

    public void onSkuDetailsLoaded(String skuType, List<SkuDetails> detailsList,
                                   boolean success) {

    }

    public void onConsumed(String key, boolean success) {

    }

    public void onPurchasesUpdated(List<Purchase> list, boolean success) {

    }

    public void onPurchaseConfirmed(boolean success) {

    }

    public void onOperationFailed(BillingHelper.BillingErrorType type, int errorCode, boolean fatal) {

    }

    public void onPaymentFailed(BillingHelper.BillingErrorType type, boolean fatal) {

    }

    public void onSetupFinished(boolean success) {

    }


}
