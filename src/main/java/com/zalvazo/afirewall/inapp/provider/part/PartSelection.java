/*
 * Builds a where clause, its arguments and an order for the part table, then runs them against the
 * table's content URI. Each filter and order method passes a column name and the caller's values
 * to a helper of AbstractSelection and returns the same object. Calls therefore chain, and every
 * condition lands on one shared selection. The query methods read sel(), args() and order() back
 * from that state and wrap the resulting Cursor in a PartCursor, returning null when the resolver
 * returns null. The same selection can also be handed to PartContentValues.update.
 */
package com.zalvazo.afirewall.inapp.provider.part;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * Selection for the {@code part} table.
 */
public class PartSelection extends AbstractSelection<PartSelection> {
    @Override
    protected Uri baseUri() {
        // Base URI that uri() builds on; the query methods pass uri() to the resolver.
        return PartColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code PartCursor} object, which is positioned before the first entry, or null.
     */
    public PartCursor query(ContentResolver contentResolver, String[] projection) {
        // Projection, selection, arguments and order all go to one resolver query, and a null
        // projection returns every column. The caller owns the returned cursor and must close it.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        // A null from the resolver is passed on as null rather than wrapped, so callers must check
        // before iterating.
        if (cursor == null) return null;
        return new PartCursor(cursor);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code PartCursor} object, which is positioned before the first entry, or null.
     */
    public PartCursor query(ContentResolver contentResolver) {
        // Delegates with a null projection, so every column of the part table is fetched.
        return query(contentResolver, null);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use for the query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code PartCursor} object, which is positioned before the first entry, or null.
     */
    public PartCursor query(Context context, String[] projection) {
        // Same query as the ContentResolver overload, using the resolver obtained from the given
        // context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new PartCursor(cursor);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use for the query.
     * @return A {@code PartCursor} object, which is positioned before the first entry, or null.
     */
    public PartCursor query(Context context) {
        // Null projection again, so all columns are returned.
        return query(context, null);
    }

    public PartSelection id(long... value) {
        // toObjectArray boxes the primitive long varargs into objects for the helper. The column
        // is written with its table prefix, part._id, unlike every other column in this class.
        addEquals("part._id", toObjectArray(value));
        return this;
    }

    public PartSelection idNot(long... value) {
        // Negated form of id, with the same boxing and the same qualified column name.
        addNotEquals("part._id", toObjectArray(value));
        return this;
    }

    public PartSelection orderById(boolean desc) {
        // The desc flag is passed straight to orderBy; the no-argument overload below passes
        // false.
        orderBy("part._id", desc);
        return this;
    }

    public PartSelection orderById() {
        return orderById(false);
    }

    public PartSelection mid(Integer... value) {
        // Accepts any number of Integer values and hands the whole array to addEquals, which
        // decides how several values combine.
        addEquals("mid", value);
        return this;
    }

    public PartSelection midNot(Integer... value) {
        addNotEquals("mid", value);
        return this;
    }

    public PartSelection midGt(int value) {
        // The range filters take a single primitive int, so unlike mid and midNot they cannot
        // receive null or several values. For example, midGt(3) followed by midLt(10) adds both
        // conditions to the same selection.
        addGreaterThan("mid", value);
        return this;
    }

    public PartSelection midGtEq(int value) {
        addGreaterThanOrEquals("mid", value);
        return this;
    }

    public PartSelection midLt(int value) {
        addLessThan("mid", value);
        return this;
    }

    public PartSelection midLtEq(int value) {
        addLessThanOrEquals("mid", value);
        return this;
    }

    public PartSelection orderByMid(boolean desc) {
        orderBy("mid", desc);
        return this;
    }

    public PartSelection orderByMid() {
        // Calls orderBy directly with false rather than going through orderByMid(false); both
        // reach the same helper with the same arguments.
        orderBy("mid", false);
        return this;
    }

    public PartSelection seq(Integer... value) {
        // seq follows the same pattern as mid: Integer varargs for equality and not-equals, and a
        // primitive int for the range methods.
        addEquals("seq", value);
        return this;
    }

    public PartSelection seqNot(Integer... value) {
        addNotEquals("seq", value);
        return this;
    }

    public PartSelection seqGt(int value) {
        addGreaterThan("seq", value);
        return this;
    }

    public PartSelection seqGtEq(int value) {
        addGreaterThanOrEquals("seq", value);
        return this;
    }

    public PartSelection seqLt(int value) {
        addLessThan("seq", value);
        return this;
    }

    public PartSelection seqLtEq(int value) {
        addLessThanOrEquals("seq", value);
        return this;
    }

    public PartSelection orderBySeq(boolean desc) {
        orderBy("seq", desc);
        return this;
    }

    public PartSelection orderBySeq() {
        orderBy("seq", false);
        return this;
    }

    public PartSelection ct(String... value) {
        // String columns get no range filters; instead they get like, contains, starts-with and
        // ends-with variants.
        addEquals("ct", value);
        return this;
    }

    public PartSelection ctNot(String... value) {
        addNotEquals("ct", value);
        return this;
    }

    public PartSelection ctLike(String... value) {
        // Values go to addLike unchanged, so any wildcard in them is the caller's to supply. The
        // contains, starts-with and ends-with methods leave pattern building to the base class.
        addLike("ct", value);
        return this;
    }

    public PartSelection ctContains(String... value) {
        // Each value is handed to addContains exactly as given; see ctLike for where pattern
        // building happens.
        addContains("ct", value);
        return this;
    }

    public PartSelection ctStartsWith(String... value) {
        addStartsWith("ct", value);
        return this;
    }

    public PartSelection ctEndsWith(String... value) {
        addEndsWith("ct", value);
        return this;
    }

    public PartSelection orderByCt(boolean desc) {
        orderBy("ct", desc);
        return this;
    }

    public PartSelection orderByCt() {
        orderBy("ct", false);
        return this;
    }

    public PartSelection name(String... value) {
        addEquals("name", value);
        return this;
    }

    public PartSelection nameNot(String... value) {
        addNotEquals("name", value);
        return this;
    }

    public PartSelection nameLike(String... value) {
        addLike("name", value);
        return this;
    }

    public PartSelection nameContains(String... value) {
        addContains("name", value);
        return this;
    }

    public PartSelection nameStartsWith(String... value) {
        addStartsWith("name", value);
        return this;
    }

    public PartSelection nameEndsWith(String... value) {
        addEndsWith("name", value);
        return this;
    }

    public PartSelection orderByName(boolean desc) {
        orderBy("name", desc);
        return this;
    }

    public PartSelection orderByName() {
        orderBy("name", false);
        return this;
    }

    public PartSelection chset(Integer... value) {
        // chset is an integer column and gets the same equality, range and order methods as mid.
        addEquals("chset", value);
        return this;
    }

    public PartSelection chsetNot(Integer... value) {
        addNotEquals("chset", value);
        return this;
    }

    public PartSelection chsetGt(int value) {
        addGreaterThan("chset", value);
        return this;
    }

    public PartSelection chsetGtEq(int value) {
        addGreaterThanOrEquals("chset", value);
        return this;
    }

    public PartSelection chsetLt(int value) {
        addLessThan("chset", value);
        return this;
    }

    public PartSelection chsetLtEq(int value) {
        addLessThanOrEquals("chset", value);
        return this;
    }

    public PartSelection orderByChset(boolean desc) {
        orderBy("chset", desc);
        return this;
    }

    public PartSelection orderByChset() {
        orderBy("chset", false);
        return this;
    }

    public PartSelection cd(String... value) {
        // The cd, fn, cid and cl blocks below repeat the ct set of methods, with only the column
        // name changed.
        addEquals("cd", value);
        return this;
    }

    public PartSelection cdNot(String... value) {
        addNotEquals("cd", value);
        return this;
    }

    public PartSelection cdLike(String... value) {
        addLike("cd", value);
        return this;
    }

    public PartSelection cdContains(String... value) {
        addContains("cd", value);
        return this;
    }

    public PartSelection cdStartsWith(String... value) {
        addStartsWith("cd", value);
        return this;
    }

    public PartSelection cdEndsWith(String... value) {
        addEndsWith("cd", value);
        return this;
    }

    public PartSelection orderByCd(boolean desc) {
        orderBy("cd", desc);
        return this;
    }

    public PartSelection orderByCd() {
        orderBy("cd", false);
        return this;
    }

    public PartSelection fn(String... value) {
        addEquals("fn", value);
        return this;
    }

    public PartSelection fnNot(String... value) {
        // Values to exclude go to addNotEquals as one array, mirroring fn.
        addNotEquals("fn", value);
        return this;
    }

    public PartSelection fnLike(String... value) {
        addLike("fn", value);
        return this;
    }

    public PartSelection fnContains(String... value) {
        addContains("fn", value);
        return this;
    }

    public PartSelection fnStartsWith(String... value) {
        addStartsWith("fn", value);
        return this;
    }

    public PartSelection fnEndsWith(String... value) {
        addEndsWith("fn", value);
        return this;
    }

    public PartSelection orderByFn(boolean desc) {
        orderBy("fn", desc);
        return this;
    }

    public PartSelection orderByFn() {
        orderBy("fn", false);
        return this;
    }

    public PartSelection cid(String... value) {
        addEquals("cid", value);
        return this;
    }

    public PartSelection cidNot(String... value) {
        addNotEquals("cid", value);
        return this;
    }

    public PartSelection cidLike(String... value) {
        addLike("cid", value);
        return this;
    }

    public PartSelection cidContains(String... value) {
        addContains("cid", value);
        return this;
    }

    public PartSelection cidStartsWith(String... value) {
        addStartsWith("cid", value);
        return this;
    }

    public PartSelection cidEndsWith(String... value) {
        addEndsWith("cid", value);
        return this;
    }

    public PartSelection orderByCid(boolean desc) {
        orderBy("cid", desc);
        return this;
    }

    public PartSelection orderByCid() {
        orderBy("cid", false);
        return this;
    }

    public PartSelection cl(String... value) {
        addEquals("cl", value);
        return this;
    }

    public PartSelection clNot(String... value) {
        addNotEquals("cl", value);
        return this;
    }

    public PartSelection clLike(String... value) {
        addLike("cl", value);
        return this;
    }

    public PartSelection clContains(String... value) {
        addContains("cl", value);
        return this;
    }

    public PartSelection clStartsWith(String... value) {
        addStartsWith("cl", value);
        return this;
    }

    public PartSelection clEndsWith(String... value) {
        addEndsWith("cl", value);
        return this;
    }

    public PartSelection orderByCl(boolean desc) {
        orderBy("cl", desc);
        return this;
    }

    public PartSelection orderByCl() {
        orderBy("cl", false);
        return this;
    }

    public PartSelection cttS(Integer... value) {
        // ctt_s is an integer column. The method names drop the underscore and capitalise the
        // letter after it, while the string passed to the helper keeps the real column name.
        addEquals("ctt_s", value);
        return this;
    }

    public PartSelection cttSNot(Integer... value) {
        addNotEquals("ctt_s", value);
        return this;
    }

    public PartSelection cttSGt(int value) {
        addGreaterThan("ctt_s", value);
        return this;
    }

    public PartSelection cttSGtEq(int value) {
        addGreaterThanOrEquals("ctt_s", value);
        return this;
    }

    public PartSelection cttSLt(int value) {
        addLessThan("ctt_s", value);
        return this;
    }

    public PartSelection cttSLtEq(int value) {
        addLessThanOrEquals("ctt_s", value);
        return this;
    }

    public PartSelection orderByCttS(boolean desc) {
        orderBy("ctt_s", desc);
        return this;
    }

    public PartSelection orderByCttS() {
        orderBy("ctt_s", false);
        return this;
    }

    public PartSelection cttT(String... value) {
        // ctt_t is the string counterpart of ctt_s and gets the full set of text matchers.
        addEquals("ctt_t", value);
        return this;
    }

    public PartSelection cttTNot(String... value) {
        addNotEquals("ctt_t", value);
        return this;
    }

    public PartSelection cttTLike(String... value) {
        addLike("ctt_t", value);
        return this;
    }

    public PartSelection cttTContains(String... value) {
        addContains("ctt_t", value);
        return this;
    }

    public PartSelection cttTStartsWith(String... value) {
        addStartsWith("ctt_t", value);
        return this;
    }

    public PartSelection cttTEndsWith(String... value) {
        addEndsWith("ctt_t", value);
        return this;
    }

    public PartSelection orderByCttT(boolean desc) {
        orderBy("ctt_t", desc);
        return this;
    }

    public PartSelection orderByCttT() {
        orderBy("ctt_t", false);
        return this;
    }

    public PartSelection data(String... value) {
        // Filters on _data, the key that PartContentValues.putData writes and PartCursor.getData
        // reads; the leading underscore must stay in all three.
        addEquals("_data", value);
        return this;
    }

    public PartSelection dataNot(String... value) {
        addNotEquals("_data", value);
        return this;
    }

    public PartSelection dataLike(String... value) {
        // The pattern is passed on unchanged, as in ctLike.
        addLike("_data", value);
        return this;
    }

    public PartSelection dataContains(String... value) {
        addContains("_data", value);
        return this;
    }

    public PartSelection dataStartsWith(String... value) {
        addStartsWith("_data", value);
        return this;
    }

    public PartSelection dataEndsWith(String... value) {
        addEndsWith("_data", value);
        return this;
    }

    public PartSelection orderByData(boolean desc) {
        orderBy("_data", desc);
        return this;
    }

    public PartSelection orderByData() {
        orderBy("_data", false);
        return this;
    }

    public PartSelection text(String... value) {
        // text is the last column. A new column added to the table needs its own block of filter
        // and order methods here, plus matching entries in PartContentValues, PartCursor and
        // PartModel.
        addEquals("text", value);
        return this;
    }

    public PartSelection textNot(String... value) {
        addNotEquals("text", value);
        return this;
    }

    public PartSelection textLike(String... value) {
        addLike("text", value);
        return this;
    }

    public PartSelection textContains(String... value) {
        addContains("text", value);
        return this;
    }

    public PartSelection textStartsWith(String... value) {
        addStartsWith("text", value);
        return this;
    }

    public PartSelection textEndsWith(String... value) {
        addEndsWith("text", value);
        return this;
    }

    public PartSelection orderByText(boolean desc) {
        // Order methods, like the filters, change this selection in place, and query reads the
        // result back through order().
        orderBy("text", desc);
        return this;
    }

    public PartSelection orderByText() {
        orderBy("text", false);
        return this;
    }
}
