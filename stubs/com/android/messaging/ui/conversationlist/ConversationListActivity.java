// Stand-in for the embedded messaging app's conversation-list screen
// (com.android.messaging.ui.conversationlist.ConversationListActivity), which no registry serves: the
// app enables it by name; it shows the conversations that are not blocked.
package com.android.messaging.ui.conversationlist;

import android.os.Bundle;

public class ConversationListActivity extends AbstractConversationListActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConversationListFragment()).commit();
        }
    }

    @Override
    public void onActionBarHome() {
        exitMultiSelectState();
    }

    @Override
    public void onAfirewallAddToListClick() {
    }
}
