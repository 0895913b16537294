/*
 * Receive test that hands a fixed, hex-encoded 3GPP SMS PDU directly to SmsDeliverReceiver as if
 * the system had delivered it, then reports the status "Message sent".
 */
package com.zalvazo.afirewall.inapp.test;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.messaging.receiver.SmsDeliverReceiver;
import com.google.common.io.BaseEncoding;
import com.zalvazo.afirewall.inapp.AFirewallApp;

public class TestcaseSmsReceiver extends TestcaseModelBase{
    public TestcaseSmsReceiver(Context context, Handler handler, int id){
        this.mTestCaseName = "Sms Receiver test";
        // These assignments replace the static context and handler that every other test case
        // uses.
        this.mContext = context;
        mHandler = handler;
        this.mId = id;
        newRow();
    }

    @Override
    public void doInBackground(){
        String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        // Guava's base16 decoding turns the hex text into the raw PDU bytes that the receiver
        // reads from its pdus extra.
        byte[] decodePDU =BaseEncoding.base16().decode(PDU);
        SmsDeliverReceiver receiveSmsBroadcastReceiver = new SmsDeliverReceiver();
        Intent intent = new Intent();
        intent.putExtra("format", "3gpp");
        intent.putExtra("pdus", new Object[]{decodePDU});
        intent.setAction("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("subscription", 1);
        receiveSmsBroadcastReceiver.onReceive(AFirewallApp.mContext, intent);

        mStatus = "Message sent";
        publishProgress();
    }
}
