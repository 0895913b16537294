/*
 * Base for retry policies whose subclasses derive the next wait and the retry limit from the retry
 * count given at construction.
 */
package com.zalvazo.afirewall.inapp.mms.transaction;

public abstract class AbstractRetryScheme {
    public static final int OUTGOING = 1;

    public static final int INCOMING = 2;

    protected int mRetriedTimes;

    public AbstractRetryScheme(int retriedTimes){
        mRetriedTimes = retriedTimes;
    }
    public abstract long getWaitingInterval();
    public abstract int getRetryLimit();
}
