/*
 * Stand-in for the store's in-app billing helper (the billing service is not rebuilt): one
 * purchased item.
 */
package com.zalvazo.afirewall.inapp.iab.util;

public class Purchase {
    String mSku;

    public String getSku() { return mSku; }
}
