/*
 * Runs one-column queries on the messaging module's database and returns each matching row's value
 * as a string, in the order the cursor yields them. Participant ids lead to conversation ids, and
 * conversation ids lead to message ids; BlockConversation walks the first two of these steps.
 */
package com.zalvazo.afirewall.inapp.mmsutils;

import android.database.Cursor;

import com.android.messaging.datamodel.DataModel;
import com.android.messaging.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Look-ups in the messaging module's database: the participants of a number, their conversations
 * and the messages of a conversation, each as a list of row ids.
 */
public class AfirewallLocalDbOperations {

    public static ArrayList<String> getParticipantsIds(String number) {
        // The number is first made canonical by the SIM locale and then matched against
        // normalized_destination, so the text a caller passes need not be in the stored form.
        return getIds("participants", "_id", "normalized_destination=?",
                PhoneUtils.getDefault().getCanonicalBySimLocale(number));
    }

    public static Collection<String> getConversationIds(String participantId) {
        return getIds("conversation_participants", "conversation_id", "participant_id=?", participantId);
    }

    public static Collection<String> getMessageIds(String conversationId) {
        return getIds("messages", "_id", "conversation_id=?", conversationId);
    }

    /**
     * The selection carries one ? placeholder, which is bound to arg. When no rows match, the
     * result is an empty list and never null.
     */
    private static ArrayList<String> getIds(String table, String column, String selection, String arg) {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = DataModel.get().getDatabase().query(table, new String[]{column}, selection,
                new String[]{arg}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return ids;
    }
}
