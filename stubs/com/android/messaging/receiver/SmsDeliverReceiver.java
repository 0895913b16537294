// Stand-in for the embedded messaging app's SMS_DELIVER receiver
// (com.android.messaging.receiver.SmsDeliverReceiver), which no registry serves: reads the message from
// the PDUs, asks the firewall's callback whether the sender is protected or the message blocked,
// stores it with that block status and tells the callback of a blocked or protected one. A message
// let through also goes to the system's SMS inbox, as the default SMS app's job is.
package com.android.messaging.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.util.LogUtil;
import com.zalvazo.afirewall.inapp.mmsutils.AFirewallCallBack;

public class SmsDeliverReceiver extends BroadcastReceiver {
    /**
     * Everything runs synchronously inside onReceive, including the database transaction and the
     * telephony inbox insert, and no notification is posted. The app's receiver instead hands the
     * intent to a background action, which also updates notifications.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0 || messages[0] == null) {
            LogUtil.e("MessagingApp", "SmsDeliverReceiver: no message in the intent");
            return;
        }
        final String sender = messages[0].getDisplayOriginatingAddress();
        final StringBuilder body = new StringBuilder();
        for (final SmsMessage message : messages) {
            if (message != null && message.getDisplayMessageBody() != null) {
                body.append(message.getDisplayMessageBody());
            }
        }
        final String text = body.toString();
        final AFirewallCallBack callback = BugleApplication.mAfirewallCallback;
        int blockStatus = MessageData.BLOCK_STATUS_BLOCKED;
        int afirewallType = MessageData.AFIREWALL_TYPE_BLOCKED;
        if (callback.isProtected(sender)) {
            afirewallType = MessageData.AFIREWALL_TYPE_PROTECTED;
        } else if (!callback.isBlock(sender, text)) {
            blockStatus = 0;
        }
        final long now = System.currentTimeMillis();
        final DatabaseWrapper db = DataModel.get().getDatabase();
        db.beginTransaction();
        try {
            final MessageData message = BugleDatabaseOperations.createMessage(db, sender,
                    intent.getIntExtra("subscription", -1), MessageData.PROTOCOL_SMS,
                    MessageData.BUGLE_STATUS_INCOMING_COMPLETE, now, null, text, blockStatus,
                    afirewallType);
            if (blockStatus == 0) {
                final ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, sender);
                values.put(Telephony.Sms.BODY, text);
                values.put(Telephony.Sms.DATE, now);
                values.put(Telephony.Sms.DATE_SENT, messages[0].getTimestampMillis());
                final Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
                message.setSmsMessageUri(uri == null ? null : uri.toString());
            }
            BugleDatabaseOperations.insertNewMessageInTransaction(db, message);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (blockStatus == MessageData.BLOCK_STATUS_BLOCKED) {
            callback.messageReceived(sender, text, text);
        }
    }
}
