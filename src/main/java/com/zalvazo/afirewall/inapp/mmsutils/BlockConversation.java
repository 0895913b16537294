package com.zalvazo.afirewall.inapp.mmsutils;

import android.content.ContentValues;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;

/**
 * Moves the stored conversations of a number into the firewall: they are archived and their
 * messages marked blocked, as protected ones when the number is on the protected list.
 */
public class BlockConversation {

    public static void blockCanonialDestionation(String number) {
        DatabaseWrapper db = DataModel.get().getDatabase();
        ContentValues conversation = new ContentValues();
        conversation.put("archive_status", 1);
        ContentValues message = new ContentValues();
        message.put("block_status", MessageData.BLOCK_STATUS_BLOCKED);
        message.put("afirewall_msg_type", BugleApplication.mAfirewallCallback.isProtected(number)
                ? MessageData.AFIREWALL_TYPE_PROTECTED : MessageData.AFIREWALL_TYPE_BLOCKED);
        for (String participantId : AfirewallLocalDbOperations.getParticipantsIds(number)) {
            for (String conversationId : AfirewallLocalDbOperations.getConversationIds(participantId)) {
                db.update("conversations", conversation, "_id=?", new String[]{conversationId});
                db.update("messages", message, "conversation_id=?", new String[]{conversationId});
            }
        }
    }
}
