// Stand-in for the embedded messaging app's base of conversation-list hosts
// (com.android.messaging.ui.conversationlist.AbstractConversationListActivity), which no registry
// serves: an AppCompatActivity that keeps the list's multi-select state and hands the action-bar
// events on to its subclass.
package com.android.messaging.ui.conversationlist;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public abstract class AbstractConversationListActivity extends AppCompatActivity {
    private boolean mIsInSelectMode;

    /** The home button of the action bar, pressed in selection mode. */
    public abstract void onActionBarHome();

    /** "Add to list" on the selected conversations. */
    public abstract void onAfirewallAddToListClick();

    public boolean isSelectionMode() {
        return mIsInSelectMode;
    }

    protected boolean isInConversationListSelectMode() {
        return mIsInSelectMode;
    }

    public void startMultiSelectState() {
        mIsInSelectMode = true;
        updateActionBar(getSupportActionBar());
    }

    protected void exitMultiSelectState() {
        mIsInSelectMode = false;
        updateActionBar(getSupportActionBar());
    }

    public boolean isSwipeAnimatable() {
        return !mIsInSelectMode;
    }

    protected void updateActionBar(final ActionBar actionBar) {
    }
}
