/*
 * Stand-in for the other version's connection to the store's billing service (not rebuilt).
 * It answers unpaid: billing is reported unsupported, no purchase request is sent and no
 * transaction is restored.
 */
package com.zalvazo.afirewall.inapp.inappbilling;

import android.content.Context;

public class BillingService {

    public class RequestPurchase {
        public final String mProductId;

        public RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
    }

    public boolean checkBillingSupported() {
        return false;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }

    public boolean restoreTransactions() {
        return false;
    }

    public void unbind() {
    }
}
