/*
 * Builds a filter and sort order for the grouplist table through chained calls, then runs it
 * against a content resolver and wraps the rows in a GrouplistCursor. Each filter or orderBy
 * method records its condition in state held by AbstractSelection and returns this, so calls can
 * be strung together. query reads that state through sel(), args() and order(), so every condition
 * must be added before query is called. The id methods name the column as grouplist._id, while the
 * other columns go by bare name.
 */
package com.zalvazo.afirewall.inapp.provider.grouplist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * Selection for the {@code grouplist} table.
 */
public class GrouplistSelection extends AbstractSelection<GrouplistSelection> {
    /**
     * Ties this selection to the grouplist content URI declared in GrouplistColumns.
     */
    @Override
    protected Uri baseUri() {
        return GrouplistColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code GrouplistCursor} object, which is positioned before the first entry, or null.
     */
    public GrouplistCursor query(ContentResolver contentResolver, String[] projection) {
        // The selection text, its arguments and the sort order all come from the state built by
        // the earlier filter and orderBy calls; a null projection asks for every column.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        // ContentResolver.query may return null instead of a cursor; that null is handed back
        // unwrapped, so callers must check it before reading rows.
        if (cursor == null) return null;
        return new GrouplistCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     * Equivalent to <code>query(contentResolver, null)</code>.
     */
    public GrouplistCursor query(ContentResolver contentResolver) {
        // Passing null as the projection returns every column.
        return query(contentResolver, null);
    }


    /**
     * Query the given context using this selection.
     *
     * @param context The context to use.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code GrouplistCursor} object, which is positioned before the first entry, or null.
     */
    public GrouplistCursor query(Context context, String[] projection) {
        // Same steps as the ContentResolver overload, using the resolver obtained from the
        // context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new GrouplistCursor(cursor);
    }

    /**
     * Query the given context using this selection.
     * Equivalent to <code>query(context, null)</code>.
     */
    public GrouplistCursor query(Context context) {
        // Passing null as the projection returns every column.
        return query(context, null);
    }


    /**
     * A long[] cannot be passed where an object array is expected, so toObjectArray converts the
     * ids first; the column is written table-qualified, as grouplist._id.
     */
    public GrouplistSelection id(long... value) {
        addEquals("grouplist." + GrouplistColumns._ID, toObjectArray(value));
        return this;
    }

    public GrouplistSelection idNot(long... value) {
        addNotEquals("grouplist." + GrouplistColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Sorts on the qualified id column; desc true asks for descending order, false for the
     * non-descending one.
     */
    public GrouplistSelection orderById(boolean desc) {
        orderBy("grouplist." + GrouplistColumns._ID, desc);
        return this;
    }

    /**
     * Same as orderById(false).
     */
    public GrouplistSelection orderById() {
        return orderById(false);
    }

    /**
     * Text filters on group_title take String varargs and hand them straight to the base helpers,
     * so several values can be given in one call.
     */
    public GrouplistSelection groupTitle(String... value) {
        addEquals(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    public GrouplistSelection groupTitleNot(String... value) {
        addNotEquals(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    /**
     * The Like, Contains, StartsWith and EndsWith variants differ only in which AbstractSelection
     * helper they call; how each value becomes a pattern is decided there.
     */
    public GrouplistSelection groupTitleLike(String... value) {
        addLike(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    public GrouplistSelection groupTitleContains(String... value) {
        addContains(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    public GrouplistSelection groupTitleStartsWith(String... value) {
        addStartsWith(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    public GrouplistSelection groupTitleEndsWith(String... value) {
        addEndsWith(GrouplistColumns.GROUP_TITLE, value);
        return this;
    }

    public GrouplistSelection orderByGroupTitle(boolean desc) {
        orderBy(GrouplistColumns.GROUP_TITLE, desc);
        return this;
    }

    /**
     * Calls orderBy directly with desc false instead of going through orderByGroupTitle(false);
     * the result is the same.
     */
    public GrouplistSelection orderByGroupTitle() {
        orderBy(GrouplistColumns.GROUP_TITLE, false);
        return this;
    }

    /**
     * Account-name filters follow the title pattern; GrouplistModel declares this column nullable.
     */
    public GrouplistSelection groupAccountName(String... value) {
        addEquals(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection groupAccountNameNot(String... value) {
        addNotEquals(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection groupAccountNameLike(String... value) {
        addLike(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection groupAccountNameContains(String... value) {
        addContains(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection groupAccountNameStartsWith(String... value) {
        addStartsWith(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection groupAccountNameEndsWith(String... value) {
        addEndsWith(GrouplistColumns.GROUP_ACCOUNT_NAME, value);
        return this;
    }

    public GrouplistSelection orderByGroupAccountName(boolean desc) {
        orderBy(GrouplistColumns.GROUP_ACCOUNT_NAME, desc);
        return this;
    }

    public GrouplistSelection orderByGroupAccountName() {
        orderBy(GrouplistColumns.GROUP_ACCOUNT_NAME, false);
        return this;
    }

    /**
     * Account-type equality filters take Integer varargs, which reach addEquals without the
     * conversion the long ids need.
     */
    public GrouplistSelection groupAccountType(Integer... value) {
        addEquals(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistSelection groupAccountTypeNot(Integer... value) {
        addNotEquals(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    /**
     * The range filters take a primitive int, so the bound can never be null; each compares
     * group_account_type with that one value.
     */
    public GrouplistSelection groupAccountTypeGt(int value) {
        addGreaterThan(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistSelection groupAccountTypeGtEq(int value) {
        addGreaterThanOrEquals(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistSelection groupAccountTypeLt(int value) {
        addLessThan(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistSelection groupAccountTypeLtEq(int value) {
        addLessThanOrEquals(GrouplistColumns.GROUP_ACCOUNT_TYPE, value);
        return this;
    }

    public GrouplistSelection orderByGroupAccountType(boolean desc) {
        orderBy(GrouplistColumns.GROUP_ACCOUNT_TYPE, desc);
        return this;
    }

    public GrouplistSelection orderByGroupAccountType() {
        orderBy(GrouplistColumns.GROUP_ACCOUNT_TYPE, false);
        return this;
    }

    /**
     * group_size follows the group_account_type pattern: Integer varargs for equality and int
     * bounds for the range filters.
     */
    public GrouplistSelection groupSize(Integer... value) {
        addEquals(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistSelection groupSizeNot(Integer... value) {
        addNotEquals(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistSelection groupSizeGt(int value) {
        addGreaterThan(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistSelection groupSizeGtEq(int value) {
        addGreaterThanOrEquals(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistSelection groupSizeLt(int value) {
        addLessThan(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    public GrouplistSelection groupSizeLtEq(int value) {
        addLessThanOrEquals(GrouplistColumns.GROUP_SIZE, value);
        return this;
    }

    /**
     * The ordering recorded here is what order() supplies when query runs; desc false gives the
     * non-descending sort.
     */
    public GrouplistSelection orderByGroupSize(boolean desc) {
        orderBy(GrouplistColumns.GROUP_SIZE, desc);
        return this;
    }

    public GrouplistSelection orderByGroupSize() {
        orderBy(GrouplistColumns.GROUP_SIZE, false);
        return this;
    }
}
