/*
 * Stand-in for the other version's billing constants (the store's billing service is not rebuilt).
 */
package com.zalvazo.afirewall.inapp.inappbilling;

public class Consts {

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }
}
