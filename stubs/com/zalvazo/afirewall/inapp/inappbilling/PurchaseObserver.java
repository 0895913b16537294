/*
 * Stand-in for the other version's receiver of the store's billing answers (the store's billing
 * service is not rebuilt, so no answer ever arrives).
 */
package com.zalvazo.afirewall.inapp.inappbilling;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

    public PurchaseObserver(Activity activity, Handler handler) {
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
