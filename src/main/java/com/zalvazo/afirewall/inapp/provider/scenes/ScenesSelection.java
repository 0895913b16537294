/*
 * Builds filter conditions and sort orders for the scenes content URI, runs them through an
 * Android ContentResolver and wraps the rows in a ScenesCursor. Each column method passes a
 * column-name literal and the caller's values to a helper inherited from AbstractSelection, then
 * returns this same instance so calls chain. For example, new
 * ScenesSelection().enabled(1).orderByHour().query(context) adds one condition and one ordering,
 * then queries. The collected state lives in the base class, and the query methods read it back
 * through uri(), sel(), args() and order(), so every filter and ordering must be added before
 * query is called. Integer columns get equality, inequality and range filters, while String
 * columns get equality, inequality and pattern filters.
 */
package com.zalvazo.afirewall.inapp.provider.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractSelection;

/**
 * Selection for the {@code scenes} table.
 */
public class ScenesSelection extends AbstractSelection<ScenesSelection> {
    /**
     * This is the one place the class names ScenesColumns.CONTENT_URI. The query methods ask the
     * inherited uri() for the address instead of reading this constant themselves.
     */
    @Override
    protected Uri baseUri() {
        return ScenesColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code ScenesCursor} object, which is positioned before the first entry, or null.
     */
    public ScenesCursor query(ContentResolver contentResolver, String[] projection) {
        // The selection maps onto ContentResolver.query's five arguments in order: address,
        // projection, selection clause, selection arguments and sort order. The platform allows
        // query to return null, so the check keeps a ScenesCursor from being built around nothing
        // and passes null on to the caller, who must test for it before reading rows.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new ScenesCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code ScenesCursor} object, which is positioned before the first entry, or null.
     */
    public ScenesCursor query(ContentResolver contentResolver) {
        // This delegates with a null projection, so every column comes back, and a null result
        // from the resolver still reaches the caller as null.
        return query(contentResolver, null);
    }


    /**
     * Query the content resolver of the given context using this selection.
     */
    public ScenesCursor query(Context context, String[] projection) {
        // The steps match the ContentResolver overload, but the resolver is fetched from the
        // context on each call. The body is duplicated rather than delegated, so a change to one
        // query path has to be repeated in the other.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new ScenesCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(context, null)}.
     */
    public ScenesCursor query(Context context) {
        // This passes a null projection, so the result has all columns and keeps the same
        // null-on-failure behaviour as the two-argument form.
        return query(context, null);
    }



    /**
     * This adds an equality condition on the table-qualified scenes._id, the only column here
     * written with its table prefix. The primitive long varargs go through the inherited
     * toObjectArray before reaching addEquals, whereas the other columns already hand over boxed
     * Integer or String arrays. For example, id(3, 7) sends the two values 3 and 7 in one call.
     */
    public ScenesSelection id(long... value) {
        addEquals("scenes._id", toObjectArray(value));
        return this;
    }

    /**
     * This is the negated counterpart of id(): it uses the same qualified column and the same
     * long-to-object conversion, but hands them to addNotEquals.
     */
    public ScenesSelection idNot(long... value) {
        addNotEquals("scenes._id", toObjectArray(value));
        return this;
    }

    /**
     * Sorts on the qualified scenes._id. Passing desc as true requests descending order.
     */
    public ScenesSelection orderById(boolean desc) {
        orderBy("scenes._id", desc);
        return this;
    }

    /**
     * This delegates with desc set to false. The other no-argument sort methods call
     * orderBy(column, false) directly instead, which has the same effect.
     */
    public ScenesSelection orderById() {
        return orderById(false);
    }

    /**
     * Equality on enabled takes boxed Integer varargs, so several values fit in one call, for
     * example enabled(0, 1). The range filters below take a single primitive int instead.
     */
    public ScenesSelection enabled(Integer... value) {
        addEquals("enabled", value);
        return this;
    }

    public ScenesSelection enabledNot(Integer... value) {
        addNotEquals("enabled", value);
        return this;
    }

    /**
     * Each range filter passes one int to its own inherited helper. Calling enabledGt(0) and then
     * enabledLt(5) adds two separate conditions, and AbstractSelection decides how they are
     * joined.
     */
    public ScenesSelection enabledGt(int value) {
        addGreaterThan("enabled", value);
        return this;
    }

    public ScenesSelection enabledGtEq(int value) {
        addGreaterThanOrEquals("enabled", value);
        return this;
    }

    public ScenesSelection enabledLt(int value) {
        addLessThan("enabled", value);
        return this;
    }

    public ScenesSelection enabledLtEq(int value) {
        addLessThanOrEquals("enabled", value);
        return this;
    }

    public ScenesSelection orderByEnabled(boolean desc) {
        orderBy("enabled", desc);
        return this;
    }

    public ScenesSelection orderByEnabled() {
        orderBy("enabled", false);
        return this;
    }

    /**
     * Hour filters follow the enabled pattern. Values are sent exactly as given, and nothing in
     * this class checks that they fall within a clock range.
     */
    public ScenesSelection hour(Integer... value) {
        addEquals("hour", value);
        return this;
    }

    public ScenesSelection hourNot(Integer... value) {
        addNotEquals("hour", value);
        return this;
    }

    /**
     * For example, hourGtEq(9) followed by hourLt(17) puts two bounds on the same column, one
     * condition per call.
     */
    public ScenesSelection hourGt(int value) {
        addGreaterThan("hour", value);
        return this;
    }

    public ScenesSelection hourGtEq(int value) {
        addGreaterThanOrEquals("hour", value);
        return this;
    }

    public ScenesSelection hourLt(int value) {
        addLessThan("hour", value);
        return this;
    }

    public ScenesSelection hourLtEq(int value) {
        addLessThanOrEquals("hour", value);
        return this;
    }

    public ScenesSelection orderByHour(boolean desc) {
        orderBy("hour", desc);
        return this;
    }

    public ScenesSelection orderByHour() {
        orderBy("hour", false);
        return this;
    }

    /**
     * The minutes filters mirror the hour filters but act on a separate column. Matching both an
     * hour and a minute value therefore needs one call on each, such as hour(9) and minutes(30).
     */
    public ScenesSelection minutes(Integer... value) {
        addEquals("minutes", value);
        return this;
    }

    public ScenesSelection minutesNot(Integer... value) {
        addNotEquals("minutes", value);
        return this;
    }

    public ScenesSelection minutesGt(int value) {
        addGreaterThan("minutes", value);
        return this;
    }

    public ScenesSelection minutesGtEq(int value) {
        addGreaterThanOrEquals("minutes", value);
        return this;
    }

    public ScenesSelection minutesLt(int value) {
        addLessThan("minutes", value);
        return this;
    }

    public ScenesSelection minutesLtEq(int value) {
        addLessThanOrEquals("minutes", value);
        return this;
    }

    public ScenesSelection orderByMinutes(boolean desc) {
        orderBy("minutes", desc);
        return this;
    }

    public ScenesSelection orderByMinutes() {
        orderBy("minutes", false);
        return this;
    }

    /**
     * daysofweek is compared as a plain integer using equality and range tests only. Nothing in
     * this class tests individual bits within the stored value.
     */
    public ScenesSelection daysofweek(Integer... value) {
        addEquals("daysofweek", value);
        return this;
    }

    public ScenesSelection daysofweekNot(Integer... value) {
        addNotEquals("daysofweek", value);
        return this;
    }

    public ScenesSelection daysofweekGt(int value) {
        addGreaterThan("daysofweek", value);
        return this;
    }

    public ScenesSelection daysofweekGtEq(int value) {
        addGreaterThanOrEquals("daysofweek", value);
        return this;
    }

    public ScenesSelection daysofweekLt(int value) {
        addLessThan("daysofweek", value);
        return this;
    }

    public ScenesSelection daysofweekLtEq(int value) {
        addLessThanOrEquals("daysofweek", value);
        return this;
    }

    public ScenesSelection orderByDaysofweek(boolean desc) {
        orderBy("daysofweek", desc);
        return this;
    }

    public ScenesSelection orderByDaysofweek() {
        orderBy("daysofweek", false);
        return this;
    }

    /**
     * The method names are lower-case, but the string handed to the helpers is blockMode. That
     * literal is what reaches the selection and sort clauses, so it must stay in step with the
     * stored column name if either changes.
     */
    public ScenesSelection blockmode(Integer... value) {
        addEquals("blockMode", value);
        return this;
    }

    public ScenesSelection blockmodeNot(Integer... value) {
        addNotEquals("blockMode", value);
        return this;
    }

    public ScenesSelection blockmodeGt(int value) {
        addGreaterThan("blockMode", value);
        return this;
    }

    public ScenesSelection blockmodeGtEq(int value) {
        addGreaterThanOrEquals("blockMode", value);
        return this;
    }

    public ScenesSelection blockmodeLt(int value) {
        addLessThan("blockMode", value);
        return this;
    }

    public ScenesSelection blockmodeLtEq(int value) {
        addLessThanOrEquals("blockMode", value);
        return this;
    }

    public ScenesSelection orderByBlockmode(boolean desc) {
        orderBy("blockMode", desc);
        return this;
    }

    public ScenesSelection orderByBlockmode() {
        orderBy("blockMode", false);
        return this;
    }

    /**
     * hangupMode follows the same pattern, and its camel-case literal differs from the method name
     * just as blockMode does.
     */
    public ScenesSelection hangupmode(Integer... value) {
        addEquals("hangupMode", value);
        return this;
    }

    public ScenesSelection hangupmodeNot(Integer... value) {
        addNotEquals("hangupMode", value);
        return this;
    }

    public ScenesSelection hangupmodeGt(int value) {
        addGreaterThan("hangupMode", value);
        return this;
    }

    public ScenesSelection hangupmodeGtEq(int value) {
        addGreaterThanOrEquals("hangupMode", value);
        return this;
    }

    public ScenesSelection hangupmodeLt(int value) {
        addLessThan("hangupMode", value);
        return this;
    }

    public ScenesSelection hangupmodeLtEq(int value) {
        addLessThanOrEquals("hangupMode", value);
        return this;
    }

    public ScenesSelection orderByHangupmode(boolean desc) {
        orderBy("hangupMode", desc);
        return this;
    }

    public ScenesSelection orderByHangupmode() {
        orderBy("hangupMode", false);
        return this;
    }

    /**
     * systemDefault is filtered and sorted like the other integer columns. For example,
     * systemdefault(1) adds one equality condition carrying the single value 1.
     */
    public ScenesSelection systemdefault(Integer... value) {
        addEquals("systemDefault", value);
        return this;
    }

    public ScenesSelection systemdefaultNot(Integer... value) {
        addNotEquals("systemDefault", value);
        return this;
    }

    public ScenesSelection systemdefaultGt(int value) {
        addGreaterThan("systemDefault", value);
        return this;
    }

    public ScenesSelection systemdefaultGtEq(int value) {
        addGreaterThanOrEquals("systemDefault", value);
        return this;
    }

    public ScenesSelection systemdefaultLt(int value) {
        addLessThan("systemDefault", value);
        return this;
    }

    public ScenesSelection systemdefaultLtEq(int value) {
        addLessThanOrEquals("systemDefault", value);
        return this;
    }

    public ScenesSelection orderBySystemdefault(boolean desc) {
        orderBy("systemDefault", desc);
        return this;
    }

    public ScenesSelection orderBySystemdefault() {
        orderBy("systemDefault", false);
        return this;
    }

    /**
     * sceneendhours gets the same set of integer filters as hour. Filtering on it together with
     * sceneendminutes needs one call per column.
     */
    public ScenesSelection sceneendhours(Integer... value) {
        addEquals("sceneendhours", value);
        return this;
    }

    public ScenesSelection sceneendhoursNot(Integer... value) {
        addNotEquals("sceneendhours", value);
        return this;
    }

    public ScenesSelection sceneendhoursGt(int value) {
        addGreaterThan("sceneendhours", value);
        return this;
    }

    public ScenesSelection sceneendhoursGtEq(int value) {
        addGreaterThanOrEquals("sceneendhours", value);
        return this;
    }

    public ScenesSelection sceneendhoursLt(int value) {
        addLessThan("sceneendhours", value);
        return this;
    }

    public ScenesSelection sceneendhoursLtEq(int value) {
        addLessThanOrEquals("sceneendhours", value);
        return this;
    }

    public ScenesSelection orderBySceneendhours(boolean desc) {
        orderBy("sceneendhours", desc);
        return this;
    }

    public ScenesSelection orderBySceneendhours() {
        orderBy("sceneendhours", false);
        return this;
    }

    /**
     * The sceneendminutes filters have the same shape as the minutes filters but target a
     * different column literal.
     */
    public ScenesSelection sceneendminutes(Integer... value) {
        addEquals("sceneendminutes", value);
        return this;
    }

    public ScenesSelection sceneendminutesNot(Integer... value) {
        addNotEquals("sceneendminutes", value);
        return this;
    }

    public ScenesSelection sceneendminutesGt(int value) {
        addGreaterThan("sceneendminutes", value);
        return this;
    }

    public ScenesSelection sceneendminutesGtEq(int value) {
        addGreaterThanOrEquals("sceneendminutes", value);
        return this;
    }

    public ScenesSelection sceneendminutesLt(int value) {
        addLessThan("sceneendminutes", value);
        return this;
    }

    public ScenesSelection sceneendminutesLtEq(int value) {
        addLessThanOrEquals("sceneendminutes", value);
        return this;
    }

    public ScenesSelection orderBySceneendminutes(boolean desc) {
        orderBy("sceneendminutes", desc);
        return this;
    }

    public ScenesSelection orderBySceneendminutes() {
        orderBy("sceneendminutes", false);
        return this;
    }

    /**
     * smsblockmode is written in lower case, unlike blockMode, so the two are distinct strings
     * passed to the helpers.
     */
    public ScenesSelection smsblockmode(Integer... value) {
        addEquals("smsblockmode", value);
        return this;
    }

    public ScenesSelection smsblockmodeNot(Integer... value) {
        addNotEquals("smsblockmode", value);
        return this;
    }

    public ScenesSelection smsblockmodeGt(int value) {
        addGreaterThan("smsblockmode", value);
        return this;
    }

    public ScenesSelection smsblockmodeGtEq(int value) {
        addGreaterThanOrEquals("smsblockmode", value);
        return this;
    }

    public ScenesSelection smsblockmodeLt(int value) {
        addLessThan("smsblockmode", value);
        return this;
    }

    public ScenesSelection smsblockmodeLtEq(int value) {
        addLessThanOrEquals("smsblockmode", value);
        return this;
    }

    public ScenesSelection orderBySmsblockmode(boolean desc) {
        orderBy("smsblockmode", desc);
        return this;
    }

    public ScenesSelection orderBySmsblockmode() {
        orderBy("smsblockmode", false);
        return this;
    }

    /**
     * These are the integer filters for smsresponsesetup. The similarly named smssmsresponsesetup
     * further down targets a different column string.
     */
    public ScenesSelection smsresponsesetup(Integer... value) {
        addEquals("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection smsresponsesetupNot(Integer... value) {
        addNotEquals("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection smsresponsesetupGt(int value) {
        addGreaterThan("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection smsresponsesetupGtEq(int value) {
        addGreaterThanOrEquals("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection smsresponsesetupLt(int value) {
        addLessThan("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection smsresponsesetupLtEq(int value) {
        addLessThanOrEquals("smsresponsesetup", value);
        return this;
    }

    public ScenesSelection orderBySmsresponsesetup(boolean desc) {
        orderBy("smsresponsesetup", desc);
        return this;
    }

    public ScenesSelection orderBySmsresponsesetup() {
        orderBy("smsresponsesetup", false);
        return this;
    }

    /**
     * String columns replace the numeric comparisons with pattern helpers. Their equality and
     * inequality forms take String varargs and pass them to the same addEquals and addNotEquals
     * used for integers.
     */
    public ScenesSelection smsresponsecontent(String... value) {
        addEquals("smsresponsecontent", value);
        return this;
    }

    public ScenesSelection smsresponsecontentNot(String... value) {
        addNotEquals("smsresponsecontent", value);
        return this;
    }

    /**
     * The Like form hands the caller's strings to addLike without changing them in this class.
     * Contains, StartsWith and EndsWith pass plain text to their own inherited helpers, which
     * decide how it is matched.
     */
    public ScenesSelection smsresponsecontentLike(String... value) {
        addLike("smsresponsecontent", value);
        return this;
    }

    public ScenesSelection smsresponsecontentContains(String... value) {
        addContains("smsresponsecontent", value);
        return this;
    }

    public ScenesSelection smsresponsecontentStartsWith(String... value) {
        addStartsWith("smsresponsecontent", value);
        return this;
    }

    public ScenesSelection smsresponsecontentEndsWith(String... value) {
        addEndsWith("smsresponsecontent", value);
        return this;
    }

    /**
     * Sorting a text column uses whatever string ordering the provider applies, because only the
     * column name and direction are passed here.
     */
    public ScenesSelection orderBySmsresponsecontent(boolean desc) {
        orderBy("smsresponsecontent", desc);
        return this;
    }

    public ScenesSelection orderBySmsresponsecontent() {
        orderBy("smsresponsecontent", false);
        return this;
    }

    /**
     * smsresponsepeople uses the integer filter set. For example, smsresponsepeopleLtEq(2) adds
     * one upper bound.
     */
    public ScenesSelection smsresponsepeople(Integer... value) {
        addEquals("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection smsresponsepeopleNot(Integer... value) {
        addNotEquals("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection smsresponsepeopleGt(int value) {
        addGreaterThan("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection smsresponsepeopleGtEq(int value) {
        addGreaterThanOrEquals("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection smsresponsepeopleLt(int value) {
        addLessThan("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection smsresponsepeopleLtEq(int value) {
        addLessThanOrEquals("smsresponsepeople", value);
        return this;
    }

    public ScenesSelection orderBySmsresponsepeople(boolean desc) {
        orderBy("smsresponsepeople", desc);
        return this;
    }

    public ScenesSelection orderBySmsresponsepeople() {
        orderBy("smsresponsepeople", false);
        return this;
    }

    /**
     * smssmsresponsesetup repeats the smsresponsesetup filter set against its own literal. Calling
     * the wrong one of the two selects the other column without any error from this class.
     */
    public ScenesSelection smssmsresponsesetup(Integer... value) {
        addEquals("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection smssmsresponsesetupNot(Integer... value) {
        addNotEquals("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection smssmsresponsesetupGt(int value) {
        addGreaterThan("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection smssmsresponsesetupGtEq(int value) {
        addGreaterThanOrEquals("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection smssmsresponsesetupLt(int value) {
        addLessThan("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection smssmsresponsesetupLtEq(int value) {
        addLessThanOrEquals("smssmsresponsesetup", value);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsesetup(boolean desc) {
        orderBy("smssmsresponsesetup", desc);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsesetup() {
        orderBy("smssmsresponsesetup", false);
        return this;
    }

    /**
     * These text filters for smssmsresponsecontent match the smsresponsecontent set, including the
     * four pattern forms.
     */
    public ScenesSelection smssmsresponsecontent(String... value) {
        addEquals("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection smssmsresponsecontentNot(String... value) {
        addNotEquals("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection smssmsresponsecontentLike(String... value) {
        addLike("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection smssmsresponsecontentContains(String... value) {
        addContains("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection smssmsresponsecontentStartsWith(String... value) {
        addStartsWith("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection smssmsresponsecontentEndsWith(String... value) {
        addEndsWith("smssmsresponsecontent", value);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsecontent(boolean desc) {
        orderBy("smssmsresponsecontent", desc);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsecontent() {
        orderBy("smssmsresponsecontent", false);
        return this;
    }

    /**
     * These integer filters for smssmsresponsepeople mirror smsresponsepeople, using their own
     * column literal.
     */
    public ScenesSelection smssmsresponsepeople(Integer... value) {
        addEquals("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection smssmsresponsepeopleNot(Integer... value) {
        addNotEquals("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection smssmsresponsepeopleGt(int value) {
        addGreaterThan("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection smssmsresponsepeopleGtEq(int value) {
        addGreaterThanOrEquals("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection smssmsresponsepeopleLt(int value) {
        addLessThan("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection smssmsresponsepeopleLtEq(int value) {
        addLessThanOrEquals("smssmsresponsepeople", value);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsepeople(boolean desc) {
        orderBy("smssmsresponsepeople", desc);
        return this;
    }

    public ScenesSelection orderBySmssmsresponsepeople() {
        orderBy("smssmsresponsepeople", false);
        return this;
    }

    /**
     * additional is a text column, so it gets pattern filters. additionalContains and
     * additionalStartsWith each add one condition per call.
     */
    public ScenesSelection additional(String... value) {
        addEquals("additional", value);
        return this;
    }

    public ScenesSelection additionalNot(String... value) {
        addNotEquals("additional", value);
        return this;
    }

    public ScenesSelection additionalLike(String... value) {
        addLike("additional", value);
        return this;
    }

    public ScenesSelection additionalContains(String... value) {
        addContains("additional", value);
        return this;
    }

    public ScenesSelection additionalStartsWith(String... value) {
        addStartsWith("additional", value);
        return this;
    }

    public ScenesSelection additionalEndsWith(String... value) {
        addEndsWith("additional", value);
        return this;
    }

    public ScenesSelection orderByAdditional(boolean desc) {
        orderBy("additional", desc);
        return this;
    }

    public ScenesSelection orderByAdditional() {
        orderBy("additional", false);
        return this;
    }

    /**
     * The duration filters pass values unchanged, so any unit is whatever the stored values use.
     */
    public ScenesSelection duration(Integer... value) {
        addEquals("duration", value);
        return this;
    }

    public ScenesSelection durationNot(Integer... value) {
        addNotEquals("duration", value);
        return this;
    }

    public ScenesSelection durationGt(int value) {
        addGreaterThan("duration", value);
        return this;
    }

    public ScenesSelection durationGtEq(int value) {
        addGreaterThanOrEquals("duration", value);
        return this;
    }

    public ScenesSelection durationLt(int value) {
        addLessThan("duration", value);
        return this;
    }

    public ScenesSelection durationLtEq(int value) {
        addLessThanOrEquals("duration", value);
        return this;
    }

    public ScenesSelection orderByDuration(boolean desc) {
        orderBy("duration", desc);
        return this;
    }

    public ScenesSelection orderByDuration() {
        orderBy("duration", false);
        return this;
    }

    /**
     * type is filtered as text. A call with two strings passes both to addEquals as a single
     * condition.
     */
    public ScenesSelection type(String... value) {
        addEquals("type", value);
        return this;
    }

    public ScenesSelection typeNot(String... value) {
        addNotEquals("type", value);
        return this;
    }

    public ScenesSelection typeLike(String... value) {
        addLike("type", value);
        return this;
    }

    public ScenesSelection typeContains(String... value) {
        addContains("type", value);
        return this;
    }

    public ScenesSelection typeStartsWith(String... value) {
        addStartsWith("type", value);
        return this;
    }

    public ScenesSelection typeEndsWith(String... value) {
        addEndsWith("type", value);
        return this;
    }

    public ScenesSelection orderByType(boolean desc) {
        orderBy("type", desc);
        return this;
    }

    public ScenesSelection orderByType() {
        orderBy("type", false);
        return this;
    }

    /**
     * ringtime ends the column list with the usual integer block of eight methods: six filters and
     * two sort methods. Any new column added here needs a matching block of the same shape.
     */
    public ScenesSelection ringtime(Integer... value) {
        addEquals("ringtime", value);
        return this;
    }

    public ScenesSelection ringtimeNot(Integer... value) {
        addNotEquals("ringtime", value);
        return this;
    }

    public ScenesSelection ringtimeGt(int value) {
        addGreaterThan("ringtime", value);
        return this;
    }

    public ScenesSelection ringtimeGtEq(int value) {
        addGreaterThanOrEquals("ringtime", value);
        return this;
    }

    public ScenesSelection ringtimeLt(int value) {
        addLessThan("ringtime", value);
        return this;
    }

    public ScenesSelection ringtimeLtEq(int value) {
        addLessThanOrEquals("ringtime", value);
        return this;
    }

    /**
     * Both ringtime sort methods pass the literal ringtime. Setting desc to true gives descending
     * order, and the no-argument form passes false.
     */
    public ScenesSelection orderByRingtime(boolean desc) {
        orderBy("ringtime", desc);
        return this;
    }

    public ScenesSelection orderByRingtime() {
        orderBy("ringtime", false);
        return this;
    }
}
