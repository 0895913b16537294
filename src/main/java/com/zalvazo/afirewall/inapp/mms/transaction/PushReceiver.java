package com.zalvazo.afirewall.inapp.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.messaging.util.PhoneUtils;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduParser;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.mms.MmsFireWallService;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

/**
 * The MMS counterpart of SmsMessageReceiver. It reads the sender of an MMS notification pushed by
 * WAP; when the sender is protected or blocked, it starts MmsFireWallService, which moves the MMS
 * into aFirewall once it is downloaded into the system store.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String MMS_RECEIVER = "MMS_INCOMING:";

    @Override
    public void onReceive(Context context, Intent intent) {
        // As the default SMS app, the messaging module gets the MMS itself (WAP_PUSH_DELIVER).
        if (!AFirewallSettingsUtils.isMonitoringServicesEnabled(context) || PhoneUtils.getDefault().isDefaultSmsApp()) {
            return;
        }
        byte[] pushData = intent.getByteArrayExtra("data");
        GenericPdu pdu = pushData == null ? null : new PduParser(pushData, true).parse();
        if (!(pdu instanceof NotificationInd) || pdu.getFrom() == null) {
            return;
        }
        String number = pdu.getFrom().getString().split("/")[0];
        Tracker.addALine(MMS_RECEIVER + "MMS notification from " + number);
        if (NumberProcess.isProtected(number) || Controller.isBlock(number, Controller.SupportedBlockType.MESSAGE, "")) {
            context.startService(new Intent(context, MmsFireWallService.class));
        }
    }
}
