/*
 * Stand-in for the other version's store of purchased items (the store's billing service is not
 * rebuilt). It answers unpaid: no item was ever purchased.
 */
package com.zalvazo.afirewall.inapp.inappbilling;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

public class PurchaseDatabase {

    public PurchaseDatabase(Context context) {
    }

    public Cursor queryAllPurchasedItems() {
        return new MatrixCursor(new String[] { "_id" });
    }

    public void close() {
    }
}
