/*
 * Turns every content change notification into an empty message with code 0 on the handler it was
 * built with, so rule re-evaluation runs on that handler's thread.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.database.ContentObserver;
import android.os.Handler;

public class RuleContentObserver extends ContentObserver {

    private Handler mRuleContentObserverHandler;

    public RuleContentObserver(Handler handler) {
        super(handler);
        mRuleContentObserverHandler = handler;
    }

    @Override
    public synchronized void onChange(boolean bSelfChange) {
        super.onChange(bSelfChange);

        mRuleContentObserverHandler.sendEmptyMessage(0);
    }

}
