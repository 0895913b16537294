/*
 * Wraps a query Cursor over the smsthread table and reads the current row's columns by name,
 * through the inherited getLongOrNull and getStringOrNull, exposing them as SmsthreadModel.
 * SmsthreadSelection.query builds it around the resolver's cursor. That cursor starts before the
 * first entry, so the caller must move it to a row before reading any getter.
 */
package com.zalvazo.afirewall.inapp.provider.smsthread;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 *  threads
 */
public class SmsthreadCursor extends AbstractCursor implements SmsthreadModel {
    /**
     * The query methods never pass null here; when the resolver returns null they return null
     * instead of building a wrapper.
     */
    public SmsthreadCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Primary key.
     */
    @Override
    public long getId() {
        // _id is the only column treated as required. A null value throws NullPointerException, so
        // the primitive long result never stands for a missing id.
        Long res = getLongOrNull(SmsthreadColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    @Override
    public String getDate() {
        // Every other getter passes a null column value straight through to the caller. All of
        // them read the value as text, even counts and flags.
        String res = getStringOrNull(SmsthreadColumns.DATE);
        return res;
    }

    @Override
    public String getRecipientIds() {
        String res = getStringOrNull(SmsthreadColumns.RECIPIENT_IDS);
        return res;
    }

    @Override
    public String getMessageCount() {
        // The count arrives as a String; callers parse it themselves if they need a number.
        String res = getStringOrNull(SmsthreadColumns.MESSAGE_COUNT);
        return res;
    }

    @Override
    public String getRead() {
        String res = getStringOrNull(SmsthreadColumns.READ);
        return res;
    }

    @Override
    public String getSnippet() {
        String res = getStringOrNull(SmsthreadColumns.SNIPPET);
        return res;
    }

    @Override
    public String getSnippetCs() {
        String res = getStringOrNull(SmsthreadColumns.SNIPPET_CS);
        return res;
    }

    @Override
    public String getType() {
        // The column name comes from SmsthreadColumns, the same constant that the put and filter
        // methods use.
        String res = getStringOrNull(SmsthreadColumns.TYPE);
        return res;
    }

    @Override
    public String getError() {
        String res = getStringOrNull(SmsthreadColumns.ERROR);
        return res;
    }

    @Override
    public String getHasAttachment() {
        String res = getStringOrNull(SmsthreadColumns.HAS_ATTACHMENT);
        return res;
    }

    @Override
    public String getNumberType() {
        String res = getStringOrNull(SmsthreadColumns.NUMBER_TYPE);
        return res;
    }

    @Override
    public String getTrimmednumber() {
        // The last getter, matching TRIMMEDNUMBER. A new column needs its own getter here and a
        // matching method in SmsthreadModel.
        String res = getStringOrNull(SmsthreadColumns.TRIMMEDNUMBER);
        return res;
    }
}
