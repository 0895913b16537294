/*
 * Feeds a conversation's message rows to MessageListItem views, building each row's MessageItem
 * once and keeping it in a cache keyed by type and id. bindView looks the item up through
 * getCachedMessageItem, which reads the cursor's current row only on a miss. notifyDataSetChanged
 * empties the cache so that rows are read afresh, and changes to the cursor's data go to one
 * OnDataSetChangedListener instead of being requeried here.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;

import java.util.HashMap;

/**
 * Binds a conversation's stored messages (smsblock rows) to MessageListItems.
 */
public class MessageListAdapter extends CursorAdapter {
    /**
     * Column 0 is the message id and column 7 its type ("sms" or "mms").
     */
    public static final String[] PROJECTION = {
        SmsBlockColumns._ID, SmsBlockColumns.TIME, SmsBlockColumns.NAME, SmsBlockColumns.PHONE,
        SmsBlockColumns.BODY, SmsBlockColumns.SUBJECT, SmsBlockColumns.NUMBER_TYPE,
        SmsBlockColumns.MMS_OR_SMS, SmsBlockColumns.MESSAGE_TYPE
    };
    /**
     * These are positions in PROJECTION, so reordering PROJECTION means changing them too.
     */
    static final int COLUMN_ID = 0;
    static final int COLUMN_TIME = 1;
    static final int COLUMN_PHONE = 3;
    static final int COLUMN_BODY = 4;
    static final int COLUMN_SUBJECT = 5;
    static final int COLUMN_MMS_OR_SMS = 7;
    static final int COLUMN_MESSAGE_TYPE = 8;

    private final LayoutInflater mInflater;
    /**
     * Keys are the type and the id joined as text, e.g. "mms" and 12 give "mms12", so an SMS and
     * an MMS with the same id get separate entries.
     */
    private final HashMap<String, MessageItem> mMessageItemCache = new HashMap<String, MessageItem>();
    private OnDataSetChangedListener mOnDataSetChangedListener;

    public interface OnDataSetChangedListener {
        void onDataSetChanged(MessageListAdapter adapter);
        void onContentChanged(MessageListAdapter adapter);
    }

    public MessageListAdapter(Context context, Cursor c, MessageListView msgListView,
            boolean useDefaultColumnsMap, String highlight, boolean autoRequery) {
        // The flag registers a content observer so that onContentChanged runs when the cursor's
        // data changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already on the row being bound, so a cache miss reads that same row.
        MessageItem msgItem = getCachedMessageItem(cursor.getString(COLUMN_MMS_OR_SMS), cursor.getLong(COLUMN_ID), cursor);
        if (msgItem != null) {
            ((MessageListItem) view).bind(msgItem);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.message_list_item, parent, false);
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener l) {
        mOnDataSetChangedListener = l;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clearing the cache makes later binds rebuild each MessageItem from the cursor; the
        // listener runs last, with the cache already empty.
        mMessageItemCache.clear();
        if (mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onDataSetChanged(this);
        }
    }

    @Override
    protected void onContentChanged() {
        // Super is not called, so no requery happens here; the listener is told only while the
        // cursor is open and a listener is set.
        if (getCursor() != null && !getCursor().isClosed() && mOnDataSetChangedListener != null) {
            mOnDataSetChangedListener.onContentChanged(this);
        }
    }

    /**
     * The message of that type and id; read from the cursor's current row when it is not cached
     * and a cursor is given, else null.
     */
    public MessageItem getCachedMessageItem(String type, long msgId, Cursor c) {
        String key = type + msgId;
        MessageItem item = mMessageItemCache.get(key);
        // The cursor must be open and on a real row, neither before the first nor after the last;
        // otherwise a miss returns null and nothing is cached.
        if (item == null && c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            // mContext is the context that CursorAdapter keeps from its constructor.
            item = new MessageItem(mContext, type, c);
            mMessageItemCache.put(key, item);
        }
        return item;
    }
}
