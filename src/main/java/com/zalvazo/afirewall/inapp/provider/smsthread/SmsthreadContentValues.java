/*
 * Collects column values for one smsthread row and applies them to the provider as an update.
 * Callers chain put methods; each stores a value, or an explicit null, in the inherited
 * mContentValues under the column name from SmsthreadColumns. Then update sends values() to
 * CONTENT_URI, filtered by the text and arguments of an optional SmsthreadSelection. Every column
 * is passed as a String here, counts and flags included, matching the String getters of
 * SmsthreadCursor.
 */
package com.zalvazo.afirewall.inapp.provider.smsthread;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

public class SmsthreadContentValues extends AbstractContentValues {
    /**
     * Both update overloads send to this URI. The selection passed to them supplies only its
     * filter text and arguments.
     */
    @Override
    public Uri uri() {
        return SmsthreadColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be null).
     */
    public int update(ContentResolver contentResolver, SmsthreadSelection where) {
        // If where is null, both the filter text and the argument array are null, so no filter is
        // applied. Otherwise sel() and args() come from the same selection, so each placeholder
        // lines up with its argument. The result is the number of rows the resolver reports as
        // updated.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(),
                where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use (can be null).
     */
    public int update(Context context, SmsthreadSelection where) {
        // Behaves the same as the ContentResolver overload but gets the resolver from the context.
        // Keep the two bodies in step.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(),
                where == null ? null : where.args());
    }


    /**
     * Each put returns this, so several columns can be set in one chain before update is called.
     */
    public SmsthreadContentValues putDate(String value) {
        mContentValues.put(SmsthreadColumns.DATE, value);
        return this;
    }

    /**
     * Records an explicit null for DATE. Never calling putDate is different: the key is simply
     * left out of the values sent.
     */
    public SmsthreadContentValues putDateNull() {
        mContentValues.putNull(SmsthreadColumns.DATE);
        return this;
    }


    /**
     * The recipient ids are stored as one text value, in whatever form the caller passes.
     */
    public SmsthreadContentValues putRecipientIds(String value) {
        mContentValues.put(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadContentValues putRecipientIdsNull() {
        mContentValues.putNull(SmsthreadColumns.RECIPIENT_IDS);
        return this;
    }


    /**
     * The count is taken as a String like every other column, so callers convert numbers to text
     * before passing them.
     */
    public SmsthreadContentValues putMessageCount(String value) {
        mContentValues.put(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadContentValues putMessageCountNull() {
        mContentValues.putNull(SmsthreadColumns.MESSAGE_COUNT);
        return this;
    }


    /**
     * Read state is stored as text as well; no conversion from boolean happens here.
     */
    public SmsthreadContentValues putRead(String value) {
        mContentValues.put(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadContentValues putReadNull() {
        mContentValues.putNull(SmsthreadColumns.READ);
        return this;
    }


    /**
     * SNIPPET and SNIPPET_CS are separate columns and need separate puts.
     */
    public SmsthreadContentValues putSnippet(String value) {
        mContentValues.put(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadContentValues putSnippetNull() {
        mContentValues.putNull(SmsthreadColumns.SNIPPET);
        return this;
    }


    public SmsthreadContentValues putSnippetCs(String value) {
        mContentValues.put(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadContentValues putSnippetCsNull() {
        mContentValues.putNull(SmsthreadColumns.SNIPPET_CS);
        return this;
    }


    /**
     * Every put and putNull pair follows the same pattern: the value form stores the argument, the
     * Null form stores an explicit null.
     */
    public SmsthreadContentValues putType(String value) {
        mContentValues.put(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadContentValues putTypeNull() {
        mContentValues.putNull(SmsthreadColumns.TYPE);
        return this;
    }


    public SmsthreadContentValues putError(String value) {
        mContentValues.put(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadContentValues putErrorNull() {
        mContentValues.putNull(SmsthreadColumns.ERROR);
        return this;
    }


    /**
     * The attachment flag is stored as text, in the same form the caller passes.
     */
    public SmsthreadContentValues putHasAttachment(String value) {
        mContentValues.put(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadContentValues putHasAttachmentNull() {
        mContentValues.putNull(SmsthreadColumns.HAS_ATTACHMENT);
        return this;
    }


    public SmsthreadContentValues putNumberType(String value) {
        mContentValues.put(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadContentValues putNumberTypeNull() {
        mContentValues.putNull(SmsthreadColumns.NUMBER_TYPE);
        return this;
    }


    /**
     * The last column in ALL_COLUMNS. A new column needs its own put pair here, along with a
     * getter in SmsthreadCursor and filters in SmsthreadSelection.
     */
    public SmsthreadContentValues putTrimmednumber(String value) {
        mContentValues.put(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadContentValues putTrimmednumberNull() {
        mContentValues.putNull(SmsthreadColumns.TRIMMEDNUMBER);
        return this;
    }

}
