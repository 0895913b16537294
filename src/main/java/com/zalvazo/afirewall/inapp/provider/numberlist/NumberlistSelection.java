/*
 * Builds a filter and sort order for the numberlist table through chained calls, then queries a
 * content resolver and wraps the rows in a NumberlistCursor. Each filter or orderBy method stores
 * its condition in state held by AbstractSelection and returns this, so the calls chain. query
 * reads that state through sel(), args() and order(), so conditions must be added before query
 * runs. Primitive int and long varargs go through toObjectArray before reaching the base helpers,
 * while String and Integer varargs are passed as they are.
 */
package com.zalvazo.afirewall.inapp.provider.numberlist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * Selection for the {@code numberlist} table.
 */
public class NumberlistSelection extends AbstractSelection<NumberlistSelection> {
    /**
     * Ties this selection to the numberlist content URI declared in NumberlistColumns.
     */
    @Override
    protected Uri baseUri() {
        return NumberlistColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code NumberlistCursor} object, which is positioned before the first entry, or null.
     */
    public NumberlistCursor query(ContentResolver contentResolver, String[] projection) {
        // Selection text, arguments and sort order come from the state built by the earlier
        // chained calls; a null projection asks for every column.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        // ContentResolver.query may return null instead of a cursor; that null is returned
        // unwrapped, so callers must check for it.
        if (cursor == null) return null;
        return new NumberlistCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     * Equivalent to <code>query(contentResolver, null)</code>.
     */
    public NumberlistCursor query(ContentResolver contentResolver) {
        // Passing null as the projection returns every column.
        return query(contentResolver, null);
    }


    /**
     * Query the given context using this selection.
     *
     * @param context The context to use.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code NumberlistCursor} object, which is positioned before the first entry, or null.
     */
    public NumberlistCursor query(Context context, String[] projection) {
        // Same steps as the ContentResolver overload, using the resolver obtained from the
        // context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new NumberlistCursor(cursor);
    }

    /**
     * Query the given context using this selection.
     * Equivalent to <code>query(context, null)</code>.
     */
    public NumberlistCursor query(Context context) {
        // Passing null as the projection returns every column.
        return query(context, null);
    }


    /**
     * A long[] cannot stand in for an object array, so toObjectArray converts the ids; the column
     * is written table-qualified, as numberlist._id.
     */
    public NumberlistSelection id(long... value) {
        addEquals("numberlist." + NumberlistColumns._ID, toObjectArray(value));
        return this;
    }

    public NumberlistSelection idNot(long... value) {
        addNotEquals("numberlist." + NumberlistColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * desc true asks for descending order on numberlist._id, false for the non-descending one.
     */
    public NumberlistSelection orderById(boolean desc) {
        orderBy("numberlist." + NumberlistColumns._ID, desc);
        return this;
    }

    /**
     * Same as orderById(false).
     */
    public NumberlistSelection orderById() {
        return orderById(false);
    }

    /**
     * Equality filters on number take String varargs, so one call can list several numbers.
     */
    public NumberlistSelection number(String... value) {
        addEquals(NumberlistColumns.NUMBER, value);
        return this;
    }

    public NumberlistSelection numberNot(String... value) {
        addNotEquals(NumberlistColumns.NUMBER, value);
        return this;
    }

    /**
     * Like, Contains, StartsWith and EndsWith differ only in the AbstractSelection helper they
     * call; turning each value into a pattern is left to that helper.
     */
    public NumberlistSelection numberLike(String... value) {
        addLike(NumberlistColumns.NUMBER, value);
        return this;
    }

    public NumberlistSelection numberContains(String... value) {
        addContains(NumberlistColumns.NUMBER, value);
        return this;
    }

    public NumberlistSelection numberStartsWith(String... value) {
        addStartsWith(NumberlistColumns.NUMBER, value);
        return this;
    }

    public NumberlistSelection numberEndsWith(String... value) {
        addEndsWith(NumberlistColumns.NUMBER, value);
        return this;
    }

    public NumberlistSelection orderByNumber(boolean desc) {
        orderBy(NumberlistColumns.NUMBER, desc);
        return this;
    }

    /**
     * Calls orderBy directly with desc false; the effect matches orderByNumber(false).
     */
    public NumberlistSelection orderByNumber() {
        orderBy(NumberlistColumns.NUMBER, false);
        return this;
    }

    /**
     * groupid, blocktype and numberformat take int varargs, which toObjectArray turns into an
     * object array before addEquals sees them.
     */
    public NumberlistSelection groupid(int... value) {
        addEquals(NumberlistColumns.GROUPID, toObjectArray(value));
        return this;
    }

    public NumberlistSelection groupidNot(int... value) {
        addNotEquals(NumberlistColumns.GROUPID, toObjectArray(value));
        return this;
    }

    /**
     * Range filters take a single primitive int, so the bound can never be null.
     */
    public NumberlistSelection groupidGt(int value) {
        addGreaterThan(NumberlistColumns.GROUPID, value);
        return this;
    }

    public NumberlistSelection groupidGtEq(int value) {
        addGreaterThanOrEquals(NumberlistColumns.GROUPID, value);
        return this;
    }

    public NumberlistSelection groupidLt(int value) {
        addLessThan(NumberlistColumns.GROUPID, value);
        return this;
    }

    public NumberlistSelection groupidLtEq(int value) {
        addLessThanOrEquals(NumberlistColumns.GROUPID, value);
        return this;
    }

    public NumberlistSelection orderByGroupid(boolean desc) {
        orderBy(NumberlistColumns.GROUPID, desc);
        return this;
    }

    public NumberlistSelection orderByGroupid() {
        orderBy(NumberlistColumns.GROUPID, false);
        return this;
    }

    /**
     * Same int-to-object conversion as the groupid filters.
     */
    public NumberlistSelection blocktype(int... value) {
        addEquals(NumberlistColumns.BLOCKTYPE, toObjectArray(value));
        return this;
    }

    public NumberlistSelection blocktypeNot(int... value) {
        addNotEquals(NumberlistColumns.BLOCKTYPE, toObjectArray(value));
        return this;
    }

    /**
     * Compares blocktype with one int bound, like the groupid range filters.
     */
    public NumberlistSelection blocktypeGt(int value) {
        addGreaterThan(NumberlistColumns.BLOCKTYPE, value);
        return this;
    }

    public NumberlistSelection blocktypeGtEq(int value) {
        addGreaterThanOrEquals(NumberlistColumns.BLOCKTYPE, value);
        return this;
    }

    public NumberlistSelection blocktypeLt(int value) {
        addLessThan(NumberlistColumns.BLOCKTYPE, value);
        return this;
    }

    public NumberlistSelection blocktypeLtEq(int value) {
        addLessThanOrEquals(NumberlistColumns.BLOCKTYPE, value);
        return this;
    }

    public NumberlistSelection orderByBlocktype(boolean desc) {
        orderBy(NumberlistColumns.BLOCKTYPE, desc);
        return this;
    }

    public NumberlistSelection orderByBlocktype() {
        orderBy(NumberlistColumns.BLOCKTYPE, false);
        return this;
    }

    /**
     * Same int-to-object conversion as the groupid filters.
     */
    public NumberlistSelection numberformat(int... value) {
        addEquals(NumberlistColumns.NUMBERFORMAT, toObjectArray(value));
        return this;
    }

    public NumberlistSelection numberformatNot(int... value) {
        addNotEquals(NumberlistColumns.NUMBERFORMAT, toObjectArray(value));
        return this;
    }

    /**
     * Compares numberformat with one int bound, like the other int range filters.
     */
    public NumberlistSelection numberformatGt(int value) {
        addGreaterThan(NumberlistColumns.NUMBERFORMAT, value);
        return this;
    }

    public NumberlistSelection numberformatGtEq(int value) {
        addGreaterThanOrEquals(NumberlistColumns.NUMBERFORMAT, value);
        return this;
    }

    public NumberlistSelection numberformatLt(int value) {
        addLessThan(NumberlistColumns.NUMBERFORMAT, value);
        return this;
    }

    public NumberlistSelection numberformatLtEq(int value) {
        addLessThanOrEquals(NumberlistColumns.NUMBERFORMAT, value);
        return this;
    }

    public NumberlistSelection orderByNumberformat(boolean desc) {
        orderBy(NumberlistColumns.NUMBERFORMAT, desc);
        return this;
    }

    public NumberlistSelection orderByNumberformat() {
        orderBy(NumberlistColumns.NUMBERFORMAT, false);
        return this;
    }

    /**
     * NumberlistModel declares isapplyforcontacts nullable, and its equality filters take Integer
     * varargs that reach the base helpers without conversion.
     */
    public NumberlistSelection isapplyforcontacts(Integer... value) {
        addEquals(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistSelection isapplyforcontactsNot(Integer... value) {
        addNotEquals(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    /**
     * Although the column is nullable, the range bound here is a primitive int and so can never be
     * null.
     */
    public NumberlistSelection isapplyforcontactsGt(int value) {
        addGreaterThan(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistSelection isapplyforcontactsGtEq(int value) {
        addGreaterThanOrEquals(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistSelection isapplyforcontactsLt(int value) {
        addLessThan(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistSelection isapplyforcontactsLtEq(int value) {
        addLessThanOrEquals(NumberlistColumns.ISAPPLYFORCONTACTS, value);
        return this;
    }

    public NumberlistSelection orderByIsapplyforcontacts(boolean desc) {
        orderBy(NumberlistColumns.ISAPPLYFORCONTACTS, desc);
        return this;
    }

    public NumberlistSelection orderByIsapplyforcontacts() {
        orderBy(NumberlistColumns.ISAPPLYFORCONTACTS, false);
        return this;
    }

    /**
     * Text filters on the nullable label column take String varargs, passed unchanged to the base
     * helpers.
     */
    public NumberlistSelection label(String... value) {
        addEquals(NumberlistColumns.LABEL, value);
        return this;
    }

    public NumberlistSelection labelNot(String... value) {
        addNotEquals(NumberlistColumns.LABEL, value);
        return this;
    }

    /**
     * Same pattern helpers as the number filters, applied to label.
     */
    public NumberlistSelection labelLike(String... value) {
        addLike(NumberlistColumns.LABEL, value);
        return this;
    }

    public NumberlistSelection labelContains(String... value) {
        addContains(NumberlistColumns.LABEL, value);
        return this;
    }

    public NumberlistSelection labelStartsWith(String... value) {
        addStartsWith(NumberlistColumns.LABEL, value);
        return this;
    }

    public NumberlistSelection labelEndsWith(String... value) {
        addEndsWith(NumberlistColumns.LABEL, value);
        return this;
    }

    /**
     * desc true sorts label descending; false gives the non-descending order.
     */
    public NumberlistSelection orderByLabel(boolean desc) {
        orderBy(NumberlistColumns.LABEL, desc);
        return this;
    }

    /**
     * Equivalent to orderByLabel(false).
     */
    public NumberlistSelection orderByLabel() {
        orderBy(NumberlistColumns.LABEL, false);
        return this;
    }
}
