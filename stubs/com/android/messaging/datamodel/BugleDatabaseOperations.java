// Stand-in for the embedded messaging app's database operations
// (com.android.messaging.datamodel.BugleDatabaseOperations), which no registry serves: reads and writes
// participants, conversations (archive_status 1 holds the blocked ones), messages and their parts.
package com.android.messaging.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.datamodel.data.MessagePartData;
import com.android.messaging.datamodel.data.ParticipantData;

/**
 * Reads and writes the messaging tables through DatabaseWrapper calls. Participants are found by
 * normalized destination and conversations by their participant through conversation_participants,
 * and each is inserted when missing. createMessage resolves both and builds an unsaved message,
 * which insertNewMessageInTransaction then stores with its parts, moving the conversation's
 * snippet and sort time forward only when the message is not older than what it shows.
 * deleteConversation removes parts before their messages up to the cutoff and drops the
 * conversation and its links once no message remains. None of these methods opens a transaction;
 * the caller is left to hold one.
 */
public class BugleDatabaseOperations {

    public static MessageData readMessage(final DatabaseWrapper db, final String messageId) {
        return readMessageData(db, messageId);
    }

    /** The message with its parts, or null when there is none of that id. */
    public static MessageData readMessageData(final DatabaseWrapper db, final String messageId) {
        final MessageData message;
        final Cursor messageCursor = db.query("messages", MessageData.PROJECTION, "_id=?",
                new String[]{messageId}, null, null, null);
        try {
            message = messageCursor.moveToFirst() ? MessageData.getFromCursor(messageCursor) : null;
        } finally {
            messageCursor.close();
        }
        if (message != null) {
            final Cursor cursor = db.query("parts", MessagePartData.PROJECTION, "message_id=?",
                    new String[]{messageId}, null, null, "_id ASC");
            try {
                while (cursor.moveToNext()) {
                    message.addPart(MessagePartData.getFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return message;
    }

    public static ParticipantData getExistingParticipant(final DatabaseWrapper db,
            final String participantId) {
        final Cursor cursor = db.query("participants", ParticipantData.PROJECTION, "_id=?",
                new String[]{participantId}, null, null, null);
        try {
            return cursor.moveToFirst() ? ParticipantData.getFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The id of the participant with that destination, stored first when new. */
    public static String getOrCreateParticipantInTransaction(final DatabaseWrapper db,
            final ParticipantData participant) {
        final Cursor cursor = db.query("participants", new String[]{"_id"},
                "normalized_destination=?", new String[]{participant.getNormalizedDestination()},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                participant.setId(cursor.getString(0));
                return participant.getId();
            }
        } finally {
            cursor.close();
        }
        final ContentValues values = new ContentValues();
        values.put("normalized_destination", participant.getNormalizedDestination());
        values.put("full_name", participant.getFullName());
        participant.setId(String.valueOf(db.insert("participants", values)));
        return participant.getId();
    }

    /**
     * The id of the conversation with that participant, made when there is none. A blocked sender's
     * conversation is archived.
     */
    public static String getOrCreateConversationFromRecipient(final DatabaseWrapper db,
            final long threadId, final boolean senderBlocked, final ParticipantData participant) {
        final String participantId = getOrCreateParticipantInTransaction(db, participant);
        String conversationId = null;
        final Cursor cursor = db.query("conversation_participants", new String[]{"conversation_id"},
                "participant_id=?", new String[]{participantId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                conversationId = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        final ContentValues values = new ContentValues();
        if (conversationId == null) {
            values.put("sms_thread_id", threadId);
            values.put("name", TextUtils.isEmpty(participant.getFullName())
                    ? participant.getNormalizedDestination() : participant.getFullName());
            values.put("archive_status", senderBlocked ? 1 : 0);
            conversationId = String.valueOf(db.insert("conversations", values));
            values.clear();
            values.put("conversation_id", conversationId);
            values.put("participant_id", participantId);
            db.insert("conversation_participants", values);
        } else if (senderBlocked) {
            values.put("archive_status", 1);
            db.update("conversations", values, "_id=?", new String[]{conversationId});
        }
        return conversationId;
    }

    /** A message to or from that number in its conversation, not yet stored. */
    public static MessageData createMessage(final DatabaseWrapper db, final String number,
            final int subId, final int protocol, final int status, final long timestamp,
            final String subject, final String text, final int blockStatus, final int afirewallType) {
        final ParticipantData other = ParticipantData.getFromRawPhoneBySimLocale(number, subId);
        final String conversationId = getOrCreateConversationFromRecipient(db, 0,
                blockStatus == MessageData.BLOCK_STATUS_BLOCKED, other);
        final MessageData message = new MessageData(conversationId, other.getId(), protocol, status,
                timestamp, subject);
        message.setBlockStatus(blockStatus, afirewallType);
        if (!TextUtils.isEmpty(text)) {
            message.addPart(MessagePartData.createTextMessagePart(text));
        }
        return message;
    }

    /** Stores the message and its parts, and makes it the latest of its conversation. */
    public static void insertNewMessageInTransaction(final DatabaseWrapper db,
            final MessageData message) {
        if (message.getParticipantId() == null) {
            final Cursor cursor = db.query("conversation_participants", new String[]{"participant_id"},
                    "conversation_id=?", new String[]{message.getConversationId()}, null, null, null);
            try {
                message.setParticipantId(cursor.moveToFirst() ? cursor.getString(0) : null);
            } finally {
                cursor.close();
            }
        }
        final ContentValues values = new ContentValues();
        values.put("conversation_id", message.getConversationId());
        values.put("participant_id", message.getParticipantId());
        values.put("received_timestamp", message.getReceivedTimeStamp());
        values.put("sent_timestamp", message.getReceivedTimeStamp());
        values.put("message_protocol", message.getProtocol());
        values.put("message_status", message.getStatus());
        values.put("sms_message_uri", message.getSmsMessageUri());
        values.put("mms_subject", message.getMmsSubject());
        values.put("block_status", message.getBlockStatus());
        values.put("afirewall_msg_type", message.getAfirewallMessageType());
        message.setMessageId(String.valueOf(db.insert("messages", values)));
        for (final MessagePartData part : message.getParts()) {
            values.clear();
            values.put("message_id", message.getMessageId());
            values.put("text", part.getText());
            values.put("uri", part.getContentUri() == null ? null : part.getContentUri().toString());
            values.put("content_type", part.getContentType());
            db.insert("parts", values);
        }
        values.clear();
        values.put("snippet_text", message.getMessageText());
        values.put("sort_timestamp", message.getReceivedTimeStamp());
        db.update("conversations", values, "_id=? AND sort_timestamp<=?",
                new String[]{message.getConversationId(), String.valueOf(message.getReceivedTimeStamp())});
    }

    public static void updateMessageStatus(final DatabaseWrapper db, final String messageId,
            final int status) {
        final ContentValues values = new ContentValues();
        values.put("message_status", status);
        db.update("messages", values, "_id=?", new String[]{messageId});
    }

    /**
     * Deletes the conversation's messages received up to the cutoff, and the conversation when none
     * is left. True when the conversation went.
     */
    public static boolean deleteConversation(final DatabaseWrapper db, final String conversationId,
            final long cutoffTimestamp) {
        final String[] args = {conversationId, String.valueOf(cutoffTimestamp)};
        db.delete("parts", "message_id IN (SELECT _id FROM messages WHERE conversation_id=?"
                + " AND received_timestamp<=?)", args);
        db.delete("messages", "conversation_id=? AND received_timestamp<=?", args);
        final Cursor cursor = db.query("messages", new String[]{"_id"}, "conversation_id=?",
                new String[]{conversationId}, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                return false;
            }
        } finally {
            cursor.close();
        }
        db.delete("conversation_participants", "conversation_id=?", new String[]{conversationId});
        return db.delete("conversations", "_id=?", new String[]{conversationId}) > 0;
    }
}
