/*
 * Registers, when the service is created, broadcast receivers for incoming SMS and WAP-push (MMS)
 * intents at the highest priority so they come first among receivers of those broadcasts. One
 * SmsMessageReceiver instance serves all three SMS actions and one PushReceiver serves both push
 * actions; the service does no other work and offers no binding.
 */
package com.zalvazo.afirewall.inapp.sms.firewall;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalvazo.afirewall.inapp.mms.transaction.PushReceiver;

/**
 * a background service for firewall
 */

public class MessageService extends Service {
    private static final String SMS_RECEIVED_ACTION_1 = "android.provider.Telephony.SMS_RECEIVED";
    private static final String SMS_RECEIVED_ACTION_2 = "android.provider.Telephony.GSM_SMS_RECEIVED";
    private static final String SMS_RECEIVED_ACTION_3 = "android.provider.Telephony.SMS_RECEIVED2";
    private static final String MMS_RECEIVED_ACTION_1 = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final String MMS_RECEIVED_ACTION_2 = "android.provider.Telephony.WAP_PUSH_GSM_RECEIVED";
    private static final String MMS_RECEIVED_ACTION_DATA_TYPE = "application/vnd.wap.mms-message";

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only useful when started.
        return null;
    }

    @Override
    public void onCreate() {
        SmsMessageReceiver smsMessageReceiver = new SmsMessageReceiver();
        IntentFilter filter1 = new IntentFilter(SMS_RECEIVED_ACTION_1);
        // Integer.MAX_VALUE asks for the highest possible priority among receivers of this action.
        filter1.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsMessageReceiver, filter1);
        IntentFilter filter2 = new IntentFilter(SMS_RECEIVED_ACTION_2);
        filter2.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsMessageReceiver, filter2);
        IntentFilter filter3 = new IntentFilter(SMS_RECEIVED_ACTION_3);
        filter3.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsMessageReceiver, filter3);

        PushReceiver mmsMessageReceiver = new PushReceiver();
        IntentFilter filter4 = new IntentFilter(MMS_RECEIVED_ACTION_1);
        try {
            // Limits this filter to the MMS MIME type; if the type were rejected, the exception is
            // ignored and the filter is registered without a type.
            filter4.addDataType(MMS_RECEIVED_ACTION_DATA_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }
        filter4.setPriority(Integer.MAX_VALUE);
        registerReceiver(mmsMessageReceiver, filter4);
        IntentFilter filter5 = new IntentFilter(MMS_RECEIVED_ACTION_2);
        filter5.setPriority(Integer.MAX_VALUE);
        registerReceiver(mmsMessageReceiver, filter5);
    }

}
