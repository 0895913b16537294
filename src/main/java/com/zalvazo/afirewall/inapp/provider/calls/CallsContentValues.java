/*
 * Collects column values for the calls table through chained put calls, then sends them as an
 * update through a content resolver. Each put writes into the inherited mContentValues and returns
 * the same builder. Every column has a setter and a matching Null variant that stores an explicit
 * SQL null. The update methods pair the collected values with a CallsSelection's where clause and
 * arguments, and send them to the calls content URI.
 */
package com.zalvazo.afirewall.inapp.provider.calls;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * The contents of the "calls" table.
 */
public class CallsContentValues extends AbstractContentValues {
    /**
     * Gives the inherited base class the calls table URI as the target for these values.
     */
    @Override
    public Uri uri() {
        return CallsColumns.CONTENT_URI;
    }

    /**
     * Update row(s) in the database
     */
    public int update(ContentResolver contentResolver, CallsSelection selection) {
        // A null selection sends null for both the where clause and its arguments, so this code
        // applies no filter and the provider decides which rows change. The returned count is the
        // number of rows the resolver reports as updated.
        return contentResolver.update(uri(), values(), selection == null ? null : selection.sel(),
                selection == null ? null : selection.args());
    }

    /**
     * Update row(s) in the database
     */
    public int update(Context context, CallsSelection selection) {
        // Same as the resolver overload, except that it takes the resolver from the context first.
        return context.getContentResolver().update(uri(), values(), selection == null ? null : selection.sel(),
                selection == null ? null : selection.args());
    }

    /**
     * Inserted number
     */
    public CallsContentValues putNumber(String value) {
        mContentValues.put(CallsColumns.NUMBER, value);
        // Returning this lets calls chain, e.g. new CallsContentValues().putNumber(n).putDate(t),
        // before a single update.
        return this;
    }

    public CallsContentValues putNumberNull() {
        // Stores an explicit null, so the column is written as NULL on update instead of being
        // left out of the values and kept as it was.
        mContentValues.putNull(CallsColumns.NUMBER);
        return this;
    }

    /**
     * Inserted date
     */
    public CallsContentValues putDate(Long value) {
        // ContentValues stores a null Long as a null entry, so putDate(null) has the same effect
        // as putDateNull.
        mContentValues.put(CallsColumns.DATE, value);
        return this;
    }

    public CallsContentValues putDateNull() {
        mContentValues.putNull(CallsColumns.DATE);
        return this;
    }

    /**
     * Inserted duration
     */
    public CallsContentValues putDuration(Integer value) {
        // The boxed Integer lets a caller pass null, just as the String and Long setters allow.
        mContentValues.put(CallsColumns.DURATION, value);
        return this;
    }

    public CallsContentValues putDurationNull() {
        mContentValues.putNull(CallsColumns.DURATION);
        return this;
    }

    /**
     * Inserted type
     */
    public CallsContentValues putType(Integer value) {
        mContentValues.put(CallsColumns.TYPE, value);
        return this;
    }

    public CallsContentValues putTypeNull() {
        mContentValues.putNull(CallsColumns.TYPE);
        return this;
    }

    /**
     * Inserted new
     */
    public CallsContentValues putNew(Integer value) {
        mContentValues.put(CallsColumns.NEW, value);
        return this;
    }

    public CallsContentValues putNewNull() {
        mContentValues.putNull(CallsColumns.NEW);
        return this;
    }

    /**
     * Inserted name
     */
    public CallsContentValues putName(String value) {
        mContentValues.put(CallsColumns.NAME, value);
        return this;
    }

    public CallsContentValues putNameNull() {
        mContentValues.putNull(CallsColumns.NAME);
        return this;
    }

    /**
     * Inserted numbertype
     */
    public CallsContentValues putNumbertype(Integer value) {
        mContentValues.put(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsContentValues putNumbertypeNull() {
        mContentValues.putNull(CallsColumns.NUMBERTYPE);
        return this;
    }

    /**
     * Inserted numberlabel
     */
    public CallsContentValues putNumberlabel(String value) {
        mContentValues.put(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsContentValues putNumberlabelNull() {
        mContentValues.putNull(CallsColumns.NUMBERLABEL);
        return this;
    }

    /**
     * Inserted logtype
     */
    public CallsContentValues putLogtype(String value) {
        // Logtype is stored as a string, while type is stored as an integer, so the two are
        // separate columns with different value kinds.
        mContentValues.put(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsContentValues putLogtypeNull() {
        mContentValues.putNull(CallsColumns.LOGTYPE);
        return this;
    }
}
