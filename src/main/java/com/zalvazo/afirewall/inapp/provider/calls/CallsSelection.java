/*
 * Builds a filter and sort order for the calls table through chained calls. Each call adds a
 * condition or an ordering to state held by the inherited AbstractSelection and returns this
 * builder. The query methods then read that state through uri(), sel(), args() and order(), run it
 * through a content resolver and wrap the result in a CallsCursor. CallsContentValues.update also
 * uses sel() and args() from the same builder, so one selection can drive both reads and writes.
 */
package com.zalvazo.afirewall.inapp.provider.calls;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * Selection for the {@code calls} table.
 */
public class CallsSelection extends AbstractSelection<CallsSelection> {
    /**
     * Supplies the calls table's content URI to the inherited base class.
     */
    @Override
    protected Uri baseUri() {
        return CallsColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns,
     *                   which is inefficient.
     * @return A {@code CallsCursor} object, which is positioned before the first entry, or null.
     */
    public CallsCursor query(ContentResolver contentResolver, String[] projection) {
        // The where clause, arguments and order are read from this builder when the call runs, so
        // conditions added afterwards don't affect this cursor. ContentResolver.query may return
        // null, and that null is passed back as is rather than wrapped.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        return cursor == null ? null : new CallsCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null)}.
     */
    public CallsCursor query(ContentResolver contentResolver) {
        // A null projection asks for every column, so all the CallsCursor getters can find their
        // columns by name.
        return query(contentResolver, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use for the query.
     * @param projection A list of which columns to return. Passing null will return all columns,
     *                   which is inefficient.
     * @return A {@code CallsCursor} object, which is positioned before the first entry, or null.
     */
    public CallsCursor query(Context context, String[] projection) {
        // Same query as the resolver overload, run through the context's resolver; callers must
        // still check for a null result.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        return cursor == null ? null : new CallsCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(context, null)}.
     */
    public CallsCursor query(Context context) {
        // Delegates with a null projection, which selects every column.
        return query(context, null);
    }

    /**
     * Filters on calls._id, the table-qualified id, rather than the bare _id. The primitive long
     * varargs go through toObjectArray before they reach addEquals; e.g. id(3, 7) passes both ids
     * as this condition's values.
     */
    public CallsSelection id(long... value) {
        addEquals(CallsColumns.DEFAULT_ORDER, toObjectArray(value));
        return this;
    }

    /**
     * Uses the same qualified column and conversion as id, but builds the condition with
     * addNotEquals.
     */
    public CallsSelection idNot(long... value) {
        addNotEquals(CallsColumns.DEFAULT_ORDER, toObjectArray(value));
        return this;
    }

    /**
     * Sorts on the qualified id column; desc set to true reverses the order.
     */
    public CallsSelection orderById(boolean desc) {
        orderBy(CallsColumns.DEFAULT_ORDER, desc);
        return this;
    }

    /**
     * Ascending id order, by delegating with desc set to false.
     */
    public CallsSelection orderById() {
        return orderById(false);
    }

    /**
     * Text columns such as number get equality, negation, LIKE and contains, starts-with and
     * ends-with filters, while numeric columns get comparison filters instead.
     */
    public CallsSelection number(String... value) {
        addEquals(CallsColumns.NUMBER, value);
        return this;
    }

    public CallsSelection numberNot(String... value) {
        addNotEquals(CallsColumns.NUMBER, value);
        return this;
    }

    /**
     * numberLike takes a LIKE pattern. The Contains, StartsWith and EndsWith forms take plain text
     * and leave the matching to the base class.
     */
    public CallsSelection numberLike(String... value) {
        addLike(CallsColumns.NUMBER, value);
        return this;
    }

    public CallsSelection numberContains(String... value) {
        addContains(CallsColumns.NUMBER, value);
        return this;
    }

    public CallsSelection numberStartsWith(String... value) {
        addStartsWith(CallsColumns.NUMBER, value);
        return this;
    }

    public CallsSelection numberEndsWith(String... value) {
        addEndsWith(CallsColumns.NUMBER, value);
        return this;
    }

    public CallsSelection orderByNumber(boolean desc) {
        orderBy(CallsColumns.NUMBER, desc);
        return this;
    }

    /**
     * Same as orderByNumber(false), but it calls orderBy directly.
     */
    public CallsSelection orderByNumber() {
        orderBy(CallsColumns.NUMBER, false);
        return this;
    }

    /**
     * Boxed Long varargs let equality and negation filters take several dates in one call, while
     * the range filters below each take a single primitive long.
     */
    public CallsSelection date(Long... value) {
        addEquals(CallsColumns.DATE, value);
        return this;
    }

    public CallsSelection dateNot(Long... value) {
        addNotEquals(CallsColumns.DATE, value);
        return this;
    }

    /**
     * A primitive long cannot be null, so a range filter always compares against a concrete value.
     */
    public CallsSelection dateGt(long value) {
        addGreaterThan(CallsColumns.DATE, value);
        return this;
    }

    public CallsSelection dateGtEq(long value) {
        addGreaterThanOrEquals(CallsColumns.DATE, value);
        return this;
    }

    public CallsSelection dateLt(long value) {
        addLessThan(CallsColumns.DATE, value);
        return this;
    }

    public CallsSelection dateLtEq(long value) {
        addLessThanOrEquals(CallsColumns.DATE, value);
        return this;
    }

    public CallsSelection orderByDate(boolean desc) {
        orderBy(CallsColumns.DATE, desc);
        return this;
    }

    public CallsSelection orderByDate() {
        orderBy(CallsColumns.DATE, false);
        return this;
    }

    /**
     * Duration follows the same pattern as date, with boxed Integer varargs for equality and a
     * primitive int for ranges.
     */
    public CallsSelection duration(Integer... value) {
        addEquals(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection durationNot(Integer... value) {
        addNotEquals(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection durationGt(int value) {
        addGreaterThan(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection durationGtEq(int value) {
        addGreaterThanOrEquals(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection durationLt(int value) {
        addLessThan(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection durationLtEq(int value) {
        addLessThanOrEquals(CallsColumns.DURATION, value);
        return this;
    }

    public CallsSelection orderByDuration(boolean desc) {
        orderBy(CallsColumns.DURATION, desc);
        return this;
    }

    public CallsSelection orderByDuration() {
        orderBy(CallsColumns.DURATION, false);
        return this;
    }

    /**
     * Type uses the same integer filters as duration.
     */
    public CallsSelection type(Integer... value) {
        addEquals(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection typeNot(Integer... value) {
        addNotEquals(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection typeGt(int value) {
        addGreaterThan(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection typeGtEq(int value) {
        addGreaterThanOrEquals(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection typeLt(int value) {
        addLessThan(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection typeLtEq(int value) {
        addLessThanOrEquals(CallsColumns.TYPE, value);
        return this;
    }

    public CallsSelection orderByType(boolean desc) {
        orderBy(CallsColumns.TYPE, desc);
        return this;
    }

    public CallsSelection orderByType() {
        orderBy(CallsColumns.TYPE, false);
        return this;
    }

    /**
     * A negation filter on the new column; it takes boxed Integers like the other equality-style
     * filters.
     */
    public CallsSelection newNot(Integer... value) {
        addNotEquals(CallsColumns.NEW, value);
        return this;
    }

    /**
     * Range filters on new take a primitive int, as the other integer columns do.
     */
    public CallsSelection newGt(int value) {
        addGreaterThan(CallsColumns.NEW, value);
        return this;
    }

    public CallsSelection newGtEq(int value) {
        addGreaterThanOrEquals(CallsColumns.NEW, value);
        return this;
    }

    public CallsSelection newLt(int value) {
        addLessThan(CallsColumns.NEW, value);
        return this;
    }

    public CallsSelection newLtEq(int value) {
        addLessThanOrEquals(CallsColumns.NEW, value);
        return this;
    }

    public CallsSelection orderByNew(boolean desc) {
        orderBy(CallsColumns.NEW, desc);
        return this;
    }

    public CallsSelection orderByNew() {
        orderBy(CallsColumns.NEW, false);
        return this;
    }

    /**
     * Name uses the same text filters as number.
     */
    public CallsSelection name(String... value) {
        addEquals(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection nameNot(String... value) {
        addNotEquals(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection nameLike(String... value) {
        addLike(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection nameContains(String... value) {
        addContains(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection nameStartsWith(String... value) {
        addStartsWith(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection nameEndsWith(String... value) {
        addEndsWith(CallsColumns.NAME, value);
        return this;
    }

    public CallsSelection orderByName(boolean desc) {
        orderBy(CallsColumns.NAME, desc);
        return this;
    }

    public CallsSelection orderByName() {
        orderBy(CallsColumns.NAME, false);
        return this;
    }

    /**
     * Numbertype is an integer column, so it gets comparisons rather than text matching.
     */
    public CallsSelection numbertype(Integer... value) {
        addEquals(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection numbertypeNot(Integer... value) {
        addNotEquals(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection numbertypeGt(int value) {
        addGreaterThan(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection numbertypeGtEq(int value) {
        addGreaterThanOrEquals(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection numbertypeLt(int value) {
        addLessThan(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection numbertypeLtEq(int value) {
        addLessThanOrEquals(CallsColumns.NUMBERTYPE, value);
        return this;
    }

    public CallsSelection orderByNumbertype(boolean desc) {
        orderBy(CallsColumns.NUMBERTYPE, desc);
        return this;
    }

    public CallsSelection orderByNumbertype() {
        orderBy(CallsColumns.NUMBERTYPE, false);
        return this;
    }

    /**
     * Numberlabel is a text column and gets the full set of text-match filters.
     */
    public CallsSelection numberlabel(String... value) {
        addEquals(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection numberlabelNot(String... value) {
        addNotEquals(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection numberlabelLike(String... value) {
        addLike(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection numberlabelContains(String... value) {
        addContains(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection numberlabelStartsWith(String... value) {
        addStartsWith(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection numberlabelEndsWith(String... value) {
        addEndsWith(CallsColumns.NUMBERLABEL, value);
        return this;
    }

    public CallsSelection orderByNumberlabel(boolean desc) {
        orderBy(CallsColumns.NUMBERLABEL, desc);
        return this;
    }

    public CallsSelection orderByNumberlabel() {
        orderBy(CallsColumns.NUMBERLABEL, false);
        return this;
    }

    /**
     * Logtype is stored as text, unlike type, so it gets text-match filters rather than numeric
     * comparisons.
     */
    public CallsSelection logtype(String... value) {
        addEquals(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection logtypeNot(String... value) {
        addNotEquals(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection logtypeLike(String... value) {
        addLike(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection logtypeContains(String... value) {
        addContains(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection logtypeStartsWith(String... value) {
        addStartsWith(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection logtypeEndsWith(String... value) {
        addEndsWith(CallsColumns.LOGTYPE, value);
        return this;
    }

    public CallsSelection orderByLogtype(boolean desc) {
        orderBy(CallsColumns.LOGTYPE, desc);
        return this;
    }

    /**
     * Like the other no-argument sort methods, it sorts ascending and returns this, so a sort can
     * come last in a chain before query.
     */
    public CallsSelection orderByLogtype() {
        orderBy(CallsColumns.LOGTYPE, false);
        return this;
    }
}
