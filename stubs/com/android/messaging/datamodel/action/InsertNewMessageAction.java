// Stand-in for the embedded messaging app's send action
// (com.android.messaging.datamodel.action.InsertNewMessageAction), which no registry serves: stores an
// outgoing message (blocked or protected as the firewall's callback says) and sends an SMS through
// SmsManager. The stand-in has no MMS transport: an MMS is stored as waiting to be sent.
package com.android.messaging.datamodel.action;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.util.LogUtil;

public class InsertNewMessageAction {
    private static final String TAG = "MessagingApp";

    /** Sends the text as an SMS to each of the recipients (separated by ',' or ';'). */
    public static void insertNewMessage(final int subId, final String recipients,
            final String messageText, final String subjectText) {
        final SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(
                subId < 0 ? SubscriptionManager.getDefaultSmsSubscriptionId() : subId);
        final DatabaseWrapper db = DataModel.get().getDatabase();
        for (final String recipient : recipients.split("[,;]")) {
            if (TextUtils.isEmpty(recipient.trim())) {
                continue;
            }
            final String number = recipient.trim();
            int blockStatus = 0;
            int afirewallType = MessageData.AFIREWALL_TYPE_BLOCKED;
            if (BugleApplication.mAfirewallCallback.isProtected(number)) {
                blockStatus = MessageData.BLOCK_STATUS_BLOCKED;
                afirewallType = MessageData.AFIREWALL_TYPE_PROTECTED;
            } else if (BugleApplication.mAfirewallCallback.isBlock(number, messageText)) {
                blockStatus = MessageData.BLOCK_STATUS_BLOCKED;
            }
            db.beginTransaction();
            final MessageData message;
            try {
                message = BugleDatabaseOperations.createMessage(db, number, subId,
                        MessageData.PROTOCOL_SMS, MessageData.BUGLE_STATUS_OUTGOING_YET_TO_SEND,
                        System.currentTimeMillis(), null, messageText, blockStatus, afirewallType);
                BugleDatabaseOperations.insertNewMessageInTransaction(db, message);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            int status = MessageData.BUGLE_STATUS_OUTGOING_COMPLETE;
            try {
                smsManager.sendMultipartTextMessage(number, null,
                        smsManager.divideMessage(messageText), null, null);
            } catch (final RuntimeException e) {
                LogUtil.e(TAG, "InsertNewMessageAction: could not send to " + number, e);
                status = MessageData.BUGLE_STATUS_OUTGOING_FAILED;
            }
            BugleDatabaseOperations.updateMessageStatus(db, message.getMessageId(), status);
        }
    }

    /** Stores a composed message (e.g. an MMS draft) as waiting to be sent. */
    public static void insertNewMessage(final MessageData message) {
        message.setStatus(MessageData.BUGLE_STATUS_OUTGOING_YET_TO_SEND);
        BugleDatabaseOperations.insertNewMessageInTransaction(DataModel.get().getDatabase(), message);
    }
}
