/*
 * Stand-in for the other version's dispatcher of the store's billing answers (the store's billing
 * service is not rebuilt, so there is nothing to dispatch).
 */
package com.zalvazo.afirewall.inapp.inappbilling;

public class ResponseHandler {

    public static synchronized void register(PurchaseObserver observer) {
    }

    public static synchronized void unregister(PurchaseObserver observer) {
    }
}
