/*
 * Stand-in for the store's in-app billing helper (the billing service is not rebuilt): the outcome
 * of a billing call, a response code (0 = OK) with its message.
 */
package com.zalvazo.afirewall.inapp.iab.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
