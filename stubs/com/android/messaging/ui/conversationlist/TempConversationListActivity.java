// Stand-in for the embedded messaging app's second entry to the conversation list
// (com.android.messaging.ui.conversationlist.TempConversationListActivity), which no registry serves:
// the app enables it by name while it is the default SMS app.
package com.android.messaging.ui.conversationlist;

public class TempConversationListActivity extends ConversationListActivity {
}
