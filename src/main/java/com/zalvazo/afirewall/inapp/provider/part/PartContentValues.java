/*
 * Collects column values for rows of the part table and writes them through a ContentResolver to
 * the table's content URI. Callers chain the put methods, each of which stores one column in the
 * inherited mContentValues and returns the same object. They then call update with an optional
 * PartSelection that supplies the where clause and its arguments. A column never put is absent
 * from the values and so is left as it is by the update, while the matching putXxxNull method
 * sends an explicit NULL instead.
 */
package com.zalvazo.afirewall.inapp.provider.part;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code part} table.
 */
public class PartContentValues extends AbstractContentValues {
    /**
     * Both update overloads send their values to this URI, so every write from this class targets
     * the part table's CONTENT_URI.
     */
    @Override
    public Uri uri() {
        return PartColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, PartSelection where) {
        // Returns the row count the provider reports. A null where passes null for both the
        // selection and its arguments, so no filter reaches the provider; sel() and args() come
        // from the same selection object, so placeholders and values stay paired.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(Context context, PartSelection where) {
        // Same call as the ContentResolver overload, with the resolver taken from the context at
        // the moment of the call.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public PartContentValues putMid(Integer value) {
        // Keys here are bare column names. Putting the same key twice keeps only the last value,
        // since the values are held by key.
        mContentValues.put("mid", value);
        return this;
    }

    public PartContentValues putMidNull() {
        // Sets mid to SQL NULL explicitly; unlike leaving the column out, this clears the stored
        // value when the update runs.
        mContentValues.putNull("mid");
        return this;
    }

    public PartContentValues putSeq(Integer value) {
        mContentValues.put("seq", value);
        return this;
    }

    public PartContentValues putSeqNull() {
        mContentValues.putNull("seq");
        return this;
    }

    public PartContentValues putCt(String value) {
        mContentValues.put("ct", value);
        return this;
    }

    public PartContentValues putCtNull() {
        mContentValues.putNull("ct");
        return this;
    }

    public PartContentValues putName(String value) {
        mContentValues.put("name", value);
        return this;
    }

    public PartContentValues putNameNull() {
        mContentValues.putNull("name");
        return this;
    }

    public PartContentValues putChset(Integer value) {
        mContentValues.put("chset", value);
        return this;
    }

    public PartContentValues putChsetNull() {
        mContentValues.putNull("chset");
        return this;
    }

    public PartContentValues putCd(String value) {
        mContentValues.put("cd", value);
        return this;
    }

    public PartContentValues putCdNull() {
        mContentValues.putNull("cd");
        return this;
    }

    public PartContentValues putFn(String value) {
        mContentValues.put("fn", value);
        return this;
    }

    public PartContentValues putFnNull() {
        mContentValues.putNull("fn");
        return this;
    }

    public PartContentValues putCid(String value) {
        mContentValues.put("cid", value);
        return this;
    }

    public PartContentValues putCidNull() {
        mContentValues.putNull("cid");
        return this;
    }

    public PartContentValues putCl(String value) {
        mContentValues.put("cl", value);
        return this;
    }

    public PartContentValues putClNull() {
        mContentValues.putNull("cl");
        return this;
    }

    public PartContentValues putCttS(Integer value) {
        mContentValues.put("ctt_s", value);
        return this;
    }

    public PartContentValues putCttSNull() {
        mContentValues.putNull("ctt_s");
        return this;
    }

    public PartContentValues putCttT(String value) {
        mContentValues.put("ctt_t", value);
        return this;
    }

    public PartContentValues putCttTNull() {
        mContentValues.putNull("ctt_t");
        return this;
    }

    public PartContentValues putData(String value) {
        // The key keeps its leading underscore even though the method name drops it; PartCursor
        // and PartSelection use the same _data string.
        mContentValues.put("_data", value);
        return this;
    }

    public PartContentValues putDataNull() {
        mContentValues.putNull("_data");
        return this;
    }

    public PartContentValues putText(String value) {
        // The string keys in this class must match those read in PartCursor and filtered in
        // PartSelection; a mismatch is not caught at compile time.
        mContentValues.put("text", value);
        return this;
    }

    public PartContentValues putTextNull() {
        mContentValues.putNull("text");
        return this;
    }
}
