/*
 * Builds a filter and sort order for the smsthread table and runs it as a content-resolver query,
 * returning the rows wrapped in SmsthreadCursor. Each column has a family of methods that pass the
 * column name and the caller's values to inherited helpers (addEquals, addNotEquals, addLike,
 * addContains, addStartsWith, addEndsWith, orderBy). Those helpers keep the state inside this
 * object, and every method returns this so calls chain. query reads that state back through sel(),
 * args() and order(), so every filter and order call must come before it. The same object can also
 * serve as the where clause for SmsthreadContentValues.update.
 */
package com.zalvazo.afirewall.inapp.provider.smsthread;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

public class SmsthreadSelection extends AbstractSelection<SmsthreadSelection> {
    /**
     * Supplies CONTENT_URI to the base class. The query methods use the inherited uri() rather
     * than reading the constant themselves.
     */
    @Override
    protected Uri baseUri() {
        return SmsthreadColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code SmsthreadCursor} object, which is positioned before the first entry, or null.
     */
    public SmsthreadCursor query(ContentResolver contentResolver, String[] projection) {
        // All five query arguments come from this object: the URI, the filter text, its arguments
        // and the sort order it has built, plus the caller's projection.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        // The resolver may return null. That null is handed back rather than wrapped, so callers
        // must check the result before using it.
        return cursor == null ? null : new SmsthreadCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null)}.
     */
    public SmsthreadCursor query(ContentResolver contentResolver) {
        // Passes a null projection, so the provider is asked for every column.
        return query(contentResolver, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use for the query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code SmsthreadCursor} object, which is positioned before the first entry, or null.
     */
    public SmsthreadCursor query(Context context, String[] projection) {
        // Same as the ContentResolver overload, but the resolver comes from the context. Keep the
        // two bodies in step.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        return cursor == null ? null : new SmsthreadCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(context, null)}.
     */
    public SmsthreadCursor query(Context context) {
        // Passes a null projection, so the provider is asked for every column.
        return query(context, null);
    }


    /**
     * The long varargs are boxed into an Object array by toObjectArray before reaching addEquals.
     * The column is qualified as smsthread._id, unlike the other filters, which use bare names.
     * That keeps the condition unambiguous in a query that also reaches another table with an _id
     * column.
     */
    public SmsthreadSelection id(long... value) {
        addEquals(SmsthreadColumns.TABLE_NAME + "." + SmsthreadColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Uses the same qualified column and boxing as id, but goes through addNotEquals.
     */
    public SmsthreadSelection idNot(long... value) {
        addNotEquals(SmsthreadColumns.TABLE_NAME + "." + SmsthreadColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Sorts on smsthread._id, the same text as SmsthreadColumns.DEFAULT_ORDER. Passing true for
     * desc gives descending order.
     */
    public SmsthreadSelection orderById(boolean desc) {
        orderBy(SmsthreadColumns.TABLE_NAME + "." + SmsthreadColumns._ID, desc);
        return this;
    }

    /**
     * Delegates with false, giving ascending order by id.
     */
    public SmsthreadSelection orderById() {
        return orderById(false);
    }

    /**
     * Unlike id, the String filters pass the caller's varargs array unchanged and use the bare
     * column name, here the upper-case DATE declared in SmsthreadColumns.
     */
    public SmsthreadSelection date(String... value) {
        addEquals(SmsthreadColumns.DATE, value);
        return this;
    }

    /**
     * The Not form differs from date only in using addNotEquals.
     */
    public SmsthreadSelection dateNot(String... value) {
        addNotEquals(SmsthreadColumns.DATE, value);
        return this;
    }

    /**
     * The Like, Contains, StartsWith and EndsWith forms differ only in which inherited helper
     * receives the values. How each one becomes SQL is decided in that helper.
     */
    public SmsthreadSelection dateLike(String... value) {
        addLike(SmsthreadColumns.DATE, value);
        return this;
    }

    public SmsthreadSelection dateContains(String... value) {
        addContains(SmsthreadColumns.DATE, value);
        return this;
    }

    public SmsthreadSelection dateStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.DATE, value);
        return this;
    }

    public SmsthreadSelection dateEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.DATE, value);
        return this;
    }

    /**
     * Passes the desc flag to orderBy: true gives descending order, false ascending.
     */
    public SmsthreadSelection orderByDate(boolean desc) {
        orderBy(SmsthreadColumns.DATE, desc);
        return this;
    }

    /**
     * Calls orderBy with false directly, where orderById() delegates to its boolean overload. Both
     * end in the same ascending sort.
     */
    public SmsthreadSelection orderByDate() {
        orderBy(SmsthreadColumns.DATE, false);
        return this;
    }

    /**
     * The recipient ids are matched as one stored text value; the caller's strings are not split
     * or trimmed here.
     */
    public SmsthreadSelection recipientIds(String... value) {
        addEquals(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadSelection recipientIdsNot(String... value) {
        addNotEquals(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    /**
     * The pattern forms on recipient_ids follow the same helper mapping as the date filters.
     */
    public SmsthreadSelection recipientIdsLike(String... value) {
        addLike(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadSelection recipientIdsContains(String... value) {
        addContains(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadSelection recipientIdsStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadSelection recipientIdsEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.RECIPIENT_IDS, value);
        return this;
    }

    public SmsthreadSelection orderByRecipientIds(boolean desc) {
        orderBy(SmsthreadColumns.RECIPIENT_IDS, desc);
        return this;
    }

    public SmsthreadSelection orderByRecipientIds() {
        orderBy(SmsthreadColumns.RECIPIENT_IDS, false);
        return this;
    }

    /**
     * The count is matched as a String, the same type putMessageCount stores and getMessageCount
     * returns, so callers convert numbers to text first.
     */
    public SmsthreadSelection messageCount(String... value) {
        addEquals(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadSelection messageCountNot(String... value) {
        addNotEquals(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadSelection messageCountLike(String... value) {
        addLike(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadSelection messageCountContains(String... value) {
        addContains(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadSelection messageCountStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    public SmsthreadSelection messageCountEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.MESSAGE_COUNT, value);
        return this;
    }

    /**
     * The sort uses the column as stored; this class does not convert the count to a number.
     */
    public SmsthreadSelection orderByMessageCount(boolean desc) {
        orderBy(SmsthreadColumns.MESSAGE_COUNT, desc);
        return this;
    }

    public SmsthreadSelection orderByMessageCount() {
        orderBy(SmsthreadColumns.MESSAGE_COUNT, false);
        return this;
    }

    /**
     * Read state is matched as text. The caller passes it in the same form that was stored through
     * putRead.
     */
    public SmsthreadSelection read(String... value) {
        addEquals(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection readNot(String... value) {
        addNotEquals(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection readLike(String... value) {
        addLike(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection readContains(String... value) {
        addContains(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection readStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection readEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.READ, value);
        return this;
    }

    public SmsthreadSelection orderByRead(boolean desc) {
        orderBy(SmsthreadColumns.READ, desc);
        return this;
    }

    public SmsthreadSelection orderByRead() {
        orderBy(SmsthreadColumns.READ, false);
        return this;
    }

    /**
     * Filters on the snippet column only. snippet_cs has its own family of methods below.
     */
    public SmsthreadSelection snippet(String... value) {
        addEquals(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection snippetNot(String... value) {
        addNotEquals(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection snippetLike(String... value) {
        addLike(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection snippetContains(String... value) {
        addContains(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection snippetStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection snippetEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.SNIPPET, value);
        return this;
    }

    public SmsthreadSelection orderBySnippet(boolean desc) {
        orderBy(SmsthreadColumns.SNIPPET, desc);
        return this;
    }

    public SmsthreadSelection orderBySnippet() {
        orderBy(SmsthreadColumns.SNIPPET, false);
        return this;
    }

    /**
     * Targets the separate snippet_cs column, with the same set of matching and sorting forms as
     * snippet.
     */
    public SmsthreadSelection snippetCs(String... value) {
        addEquals(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection snippetCsNot(String... value) {
        addNotEquals(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection snippetCsLike(String... value) {
        addLike(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection snippetCsContains(String... value) {
        addContains(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection snippetCsStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection snippetCsEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.SNIPPET_CS, value);
        return this;
    }

    public SmsthreadSelection orderBySnippetCs(boolean desc) {
        orderBy(SmsthreadColumns.SNIPPET_CS, desc);
        return this;
    }

    public SmsthreadSelection orderBySnippetCs() {
        orderBy(SmsthreadColumns.SNIPPET_CS, false);
        return this;
    }

    /**
     * Type values are matched as text exactly as the caller passes them.
     */
    public SmsthreadSelection type(String... value) {
        addEquals(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection typeNot(String... value) {
        addNotEquals(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection typeLike(String... value) {
        addLike(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection typeContains(String... value) {
        addContains(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection typeStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection typeEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.TYPE, value);
        return this;
    }

    public SmsthreadSelection orderByType(boolean desc) {
        orderBy(SmsthreadColumns.TYPE, desc);
        return this;
    }

    public SmsthreadSelection orderByType() {
        orderBy(SmsthreadColumns.TYPE, false);
        return this;
    }

    /**
     * The error column is matched as text like every other non-id column.
     */
    public SmsthreadSelection error(String... value) {
        addEquals(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection errorNot(String... value) {
        addNotEquals(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection errorLike(String... value) {
        addLike(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection errorContains(String... value) {
        addContains(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection errorStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection errorEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.ERROR, value);
        return this;
    }

    public SmsthreadSelection orderByError(boolean desc) {
        orderBy(SmsthreadColumns.ERROR, desc);
        return this;
    }

    public SmsthreadSelection orderByError() {
        orderBy(SmsthreadColumns.ERROR, false);
        return this;
    }

    /**
     * The attachment flag is matched as text, in the same form stored through putHasAttachment.
     */
    public SmsthreadSelection hasAttachment(String... value) {
        addEquals(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection hasAttachmentNot(String... value) {
        addNotEquals(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection hasAttachmentLike(String... value) {
        addLike(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection hasAttachmentContains(String... value) {
        addContains(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection hasAttachmentStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection hasAttachmentEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.HAS_ATTACHMENT, value);
        return this;
    }

    public SmsthreadSelection orderByHasAttachment(boolean desc) {
        orderBy(SmsthreadColumns.HAS_ATTACHMENT, desc);
        return this;
    }

    public SmsthreadSelection orderByHasAttachment() {
        orderBy(SmsthreadColumns.HAS_ATTACHMENT, false);
        return this;
    }

    /**
     * Filters on number_type with the same helper mapping as the other String columns.
     */
    public SmsthreadSelection numberType(String... value) {
        addEquals(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection numberTypeNot(String... value) {
        addNotEquals(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection numberTypeLike(String... value) {
        addLike(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection numberTypeContains(String... value) {
        addContains(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection numberTypeStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection numberTypeEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.NUMBER_TYPE, value);
        return this;
    }

    public SmsthreadSelection orderByNumberType(boolean desc) {
        orderBy(SmsthreadColumns.NUMBER_TYPE, desc);
        return this;
    }

    public SmsthreadSelection orderByNumberType() {
        orderBy(SmsthreadColumns.NUMBER_TYPE, false);
        return this;
    }

    /**
     * Matches trimmednumber as stored text. The caller's value is used as passed; nothing here
     * trims or reformats it.
     */
    public SmsthreadSelection trimmednumber(String... value) {
        addEquals(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadSelection trimmednumberNot(String... value) {
        addNotEquals(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadSelection trimmednumberLike(String... value) {
        addLike(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    /**
     * Hands the values to addContains. That helper decides how a part of the stored number is
     * matched.
     */
    public SmsthreadSelection trimmednumberContains(String... value) {
        addContains(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadSelection trimmednumberStartsWith(String... value) {
        addStartsWith(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadSelection trimmednumberEndsWith(String... value) {
        addEndsWith(SmsthreadColumns.TRIMMEDNUMBER, value);
        return this;
    }

    public SmsthreadSelection orderByTrimmednumber(boolean desc) {
        orderBy(SmsthreadColumns.TRIMMEDNUMBER, desc);
        return this;
    }

    /**
     * Like the other no-argument sorts, it calls orderBy with false directly, for ascending order.
     */
    public SmsthreadSelection orderByTrimmednumber() {
        orderBy(SmsthreadColumns.TRIMMEDNUMBER, false);
        return this;
    }
}
