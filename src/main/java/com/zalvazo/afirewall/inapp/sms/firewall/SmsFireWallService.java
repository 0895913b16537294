/*
 * Keeps a single registration of SmsContentObserver on the SMS provider, sharing the observer and
 * its SmsHandler through static fields.
 */
package com.zalvazo.afirewall.inapp.sms.firewall;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class SmsFireWallService {
    public static ContentObserver mSmsObserver = null;
    public static Handler mHandler = null;
    private static SmsFireWallService mSmsService = null;

    /**
     * Does nothing while a registration exists, and needs AFirewallApp.mContext set first. Handler
     * and observer are created only when null, so a call after unregisterReceiver reuses them.
     */
    public static void init() {
        if (mSmsService == null) {
            mSmsService = new SmsFireWallService();
            ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
            if (mHandler == null) {
                mHandler = new SmsHandler(AFirewallApp.mContext);
            }
            if (mSmsObserver == null) {
                mSmsObserver = new SmsContentObserver(AFirewallApp.mContext, mHandler);
            }
            resolver.registerContentObserver(
                    Uri.parse(getAndroid().split(";")[0]),
                    true, mSmsObserver);
        }
    }

    /**
     * Removes the observer and clears the singleton so a later init registers again; the handler
     * and observer fields stay set.
     */
    public static void unregisterReceiver() {
        if (mSmsObserver != null) {
            AFirewallApp.mContext.getContentResolver()
                    .unregisterContentObserver(mSmsObserver);
        }
        mSmsService = null;
    }

    /**
     * Same string as SmsContentObserver.getAndroid; init uses only the part before the semicolon.
     */
    public static String getAndroid() {
        return "content://sms;date DESC limit 1";
    }
}
