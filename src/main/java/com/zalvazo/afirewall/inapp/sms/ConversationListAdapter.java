/*
 * Turns each row of the thread cursor into a Conversation and binds it, wrapped in a
 * ConversationHeader, to an inflated conversation_header view. newView creates the row views,
 * bindView fills them, and onMovedToScrapHeap unbinds them when the list scraps them for reuse.
 * Changes to the cursor's data are not requeried here; they are passed on to the one listener set
 * with setOnContentChangedListener.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.util.NumberSerializeStatus;
import com.zalvazo.afirewall.inapp.sms.data.Conversation;

/**
 * Binds the thread list's rows to ConversationHeaderViews.
 */
public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private final LayoutInflater mFactory;
    private final NumberSerializeStatus mNumberStatus;
    private OnContentChangedListener mOnContentChangedListener;

    public interface OnContentChangedListener {
        void onContentChanged(ConversationListAdapter adapter);
    }

    public ConversationListAdapter(Context context, Cursor cursor, NumberSerializeStatus numberStatus) {
        // The flag registers a content observer on the cursor, which is what makes
        // onContentChanged run when the data behind it changes.
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        mFactory = LayoutInflater.from(context);
        mNumberStatus = numberStatus;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Conversation conv = Conversation.from(context, cursor);
        // Conversation.from gives null for a row without recipients, and such a row is not bound.
        if (conv != null) {
            ((ConversationHeaderView) view).bind(context,
                    new ConversationHeader(context, conv, mNumberStatus, cursor.getPosition()));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the view to itself.
        return mFactory.inflate(R.layout.conversation_header, parent, false);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        ((ConversationHeaderView) view).unbind();
    }

    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    @Override
    protected void onContentChanged() {
        // Super is not called, so the adapter does not requery; the listener is told only while
        // the cursor is open and a listener is set.
        if (getCursor() != null && !getCursor().isClosed() && mOnContentChangedListener != null) {
            mOnContentChangedListener.onContentChanged(this);
        }
    }
}
