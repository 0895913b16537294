package com.zalvazo.afirewall.inapp.provider.numberlist;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code numberlist} table.
 */
public class NumberlistContentValues extends AbstractContentValues {
    /**
     * Both update overloads write to this URI.
     */
    @Override
    public Uri uri() {
        return NumberlistColumns.CONTENT_URI;
    }


    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use.
     */
    public int update(ContentResolver contentResolver, NumberlistSelection where) {
        // A null where passes null for both the selection and its args, so the update is not
        // limited to any rows.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use.
     */
    public int update(Context context, NumberlistSelection where) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * number rejects null and has no Null setter. This matches NumberlistCursor.getNumber, which
     * throws on a stored null.
     */
    public NumberlistContentValues putNumber(String value) {
        if (value == null) {
            throw new IllegalArgumentException("number must not be null");
        }
        mContentValues.put(NumberlistColumns.NUMBER, value);
        return this;
    }


    /**
     * groupid, blocktype and numberformat take a primitive int. These setters can never store NULL
     * and have no Null variants, which keeps the non-null int getters in NumberlistCursor valid.
     */
    public NumberlistContentValues putGroupid(int value) {
        mContentValues.put(NumberlistColumns.GROUPID, value);
        return this;
    }


    public NumberlistContentValues putBlocktype(int value) {
        mContentValues.put(NumberlistColumns.BLOCKTYPE, value);
        return this;
    }


    public NumberlistContentValues putNumberformat(int value) {
        mContentValues.put(NumberlistColumns.NUMBERFORMAT, value);
        return this;
    }


    /**
     * Boxed Integer, so null is accepted and stored as NULL, the same as
     * putIsapplyforcontactsNull.
     */
    public NumberlistContentValues putIsapplyforcontacts(Integer value) {
        mContentValues.put(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistContentValues putIsapplyforcontactsNull() {
        mContentValues.putNull(NumberlistColumns.ISAPPLYFORCONTACTS);
        return this;
    }

    /**
     * Passing null stores SQL NULL, the same as putLabelNull.
     */
    public NumberlistContentValues putLabel(String value) {
        mContentValues.put(NumberlistColumns.LABEL, value);
        return this;
    }

    public NumberlistContentValues putLabelNull() {
        mContentValues.putNull(NumberlistColumns.LABEL);
        return this;
    }

}
