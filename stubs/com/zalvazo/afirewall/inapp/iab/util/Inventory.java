/*
 * Stand-in for the store's in-app billing helper (the billing service is not rebuilt): the items
 * owned. The stand-in store sells nothing, so it stays empty.
 */
package com.zalvazo.afirewall.inapp.iab.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
