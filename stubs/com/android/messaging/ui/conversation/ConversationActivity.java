// Stand-in for the embedded messaging app's conversation screen
// (com.android.messaging.ui.conversation.ConversationActivity), which no registry serves: lists the
// texts of one stored conversation, oldest first. A blocked (archived) conversation stays behind the
// app lock; others are let through it.
package com.android.messaging.ui.conversation;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.DataModel;

public class ConversationActivity extends ListActivity {
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        final Cursor conversation = DataModel.get().getDatabase().query("conversations",
                new String[]{"archive_status"}, "_id=?", new String[]{conversationId}, null, null, null);
        BugleApplication.mAfirewallCallback.setConversationActivityAppLockStatus(
                conversation.moveToFirst() && conversation.getInt(0) == 1);
        conversation.close();
        final Cursor cursor = DataModel.get().getDatabase().rawQuery(
                "SELECT messages._id AS _id, parts.text AS text FROM messages JOIN parts"
                        + " ON parts.message_id=messages._id WHERE conversation_id=?"
                        + " AND parts.content_type='text/plain' ORDER BY received_timestamp ASC",
                new String[]{conversationId});
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{"text"}, new int[]{android.R.id.text1}, 0));
    }
}
