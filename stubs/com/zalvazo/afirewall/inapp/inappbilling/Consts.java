/*
 * Stand-in for the other version's billing constants (the store's billing service is not rebuilt).
 */
package com.zalvazo.afirewall.inapp.inappbilling;

public class Consts {

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }

    /** No purchase state ever arrives from the stand-in. */
    public enum PurchaseState {
    }
}
