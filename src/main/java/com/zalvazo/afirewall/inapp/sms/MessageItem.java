/*
 * Holds one message row of a conversation, read at construction from a cursor positioned on a row
 * shaped by MessageListAdapter.PROJECTION, whose column indices it uses. For an MMS the
 * constructor also queries the part table for that message id and builds one PduPart per stored
 * part, in SEQ order, with its content type, file name and data file name. isSms and isOutgoing
 * let the list item pick its layout.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.database.Cursor;

import com.zalvazo.afirewall.inapp.mms.PduPart;
import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;

/**
 * One stored message of a conversation, read from a MessageListAdapter.PROJECTION row; an MMS
 * carries the parts saved for it.
 */
public class MessageItem {
    final String mType;
    final long mMsgId;
    final long mDate;
    final int mMessageType;
    public String mAddress;
    public String mBody;
    public String mSubject;
    public PduPart[] partsForThisMsgId;

    MessageItem(Context context, String type, Cursor cursor) {
        mType = type;
        mMsgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
        mDate = cursor.getLong(MessageListAdapter.COLUMN_TIME);
        mAddress = cursor.getString(MessageListAdapter.COLUMN_PHONE);
        mBody = cursor.getString(MessageListAdapter.COLUMN_BODY);
        mSubject = cursor.getString(MessageListAdapter.COLUMN_SUBJECT);
        mMessageType = cursor.getInt(MessageListAdapter.COLUMN_MESSAGE_TYPE);
        // Only an MMS has parts; for an SMS partsForThisMsgId stays null, and it also stays null
        // when the part query returns no cursor.
        if (!isSms()) {
            Cursor parts = context.getContentResolver().query(PartColumns.CONTENT_URI,
                    new String[] { PartColumns.CONTENT_TYPE, PartColumns.FILENAME, PartColumns._DATA },
                    PartColumns.MSG_ID + "=?", new String[] { String.valueOf(mMsgId) }, PartColumns.SEQ);
            if (parts != null) {
                partsForThisMsgId = new PduPart[parts.getCount()];
                // The array is sized by getCount and i advances with each row, e.g. three part
                // rows fill indices 0 to 2.
                for (int i = 0; parts.moveToNext(); i++) {
                    String ct = parts.getString(0);
                    // A null content type stays null instead of being turned into bytes; getBytes
                    // uses the platform default charset.
                    partsForThisMsgId[i] = new PduPart(ct == null ? null : ct.getBytes(), parts.getString(1),
                            null);
                    partsForThisMsgId[i].setDataFileName(parts.getString(2));
                }
                parts.close();
            }
        }
    }

    public boolean isSms() {
        // The constant's equals is called with mType, so a null type counts as SMS.
        return !SmsBlockColumns.MMS.equals(mType);
    }

    /**
     * Sent by the user, not received.
     */
    public boolean isOutgoing() {
        return mMessageType == SmsBlockColumns.outgoing_message_type || mMessageType == 2;
    }
}
