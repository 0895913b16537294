/*
 * Builds a MessageData for a restored SMS or MMS, attaches any MMS parts, and inserts everything
 * inside one database transaction. The two public entry points both lead into store. They differ
 * only in the protocol they pass, and in whether a subject and parts come along.
 */
package com.zalvazo.afirewall.inapp.mmsutils;

import android.net.Uri;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.datamodel.data.MessagePartData;

import java.util.ArrayList;

/**
 * Stores a restored message in the messaging module's database as a firewall message: blocked, of
 * type 0 (blocked) or 1 (protected), with its original time.
 */
public class SaveMessageToLocalDb {

    /**
     * Pairs a part's content type with the place its data lives. The file name is given to
     * Uri.parse when the part is added to the message.
     */
    public static class ContentTypeAndFileName {
        public final String mContentType;
        public final String mFileName;

        public ContentTypeAndFileName(String contentType, String fileName) {
            mContentType = contentType;
            mFileName = fileName;
        }
    }

    public static void storeSms(String number, String body, long time, boolean isOutgoing, int afirewallType) {
        store(number, null, body, time, isOutgoing, MessageData.PROTOCOL_SMS, null, afirewallType);
    }

    public static void storeMmsMessage(String number, String subject, String body, long time, boolean isOutgoing,
            ArrayList<ContentTypeAndFileName> parts, int afirewallType) {
        store(number, subject, body, time, isOutgoing, MessageData.PROTOCOL_MMS, parts, afirewallType);
    }

    private static void store(String number, String subject, String body, long time, boolean isOutgoing,
            int protocol, ArrayList<ContentTypeAndFileName> parts, int afirewallType) {
        DatabaseWrapper db = DataModel.get().getDatabase();
        db.beginTransaction();
        try {
            // The message is created already marked blocked and keeps the caller's time as its
            // timestamp. isOutgoing picks between the outgoing-complete and incoming-complete
            // status, and afirewallType is passed through unchanged.
            MessageData message = BugleDatabaseOperations.createMessage(db, number, -1, protocol,
                    isOutgoing ? MessageData.BUGLE_STATUS_OUTGOING_COMPLETE : MessageData.BUGLE_STATUS_INCOMING_COMPLETE,
                    time, subject, body, MessageData.BLOCK_STATUS_BLOCKED, afirewallType);
            // storeSms passes null here, so only MMS messages get parts. A non-null empty list
            // adds none.
            if (parts != null) {
                for (ContentTypeAndFileName part : parts) {
                    message.addPart(MessagePartData.createMediaMessagePart(part.mContentType,
                            Uri.parse(part.mFileName), -1, -1));
                }
            }
            BugleDatabaseOperations.insertNewMessageInTransaction(db, message);
            // The transaction is marked successful only after the insert. If createMessage or the
            // insert throws, endTransaction in finally closes it without this mark.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
