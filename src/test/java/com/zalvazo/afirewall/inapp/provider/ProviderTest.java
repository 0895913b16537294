/*
 * Exercises the app's content provider under Robolectric through the generated ContentValues,
 * Selection and Cursor wrappers for each table. Each test starts from a new database, so the first
 * test checks the built-in groups and rules that creating the database seeds. The other tests
 * insert, query, update and delete rows, and check how a wrapped cursor resolves column names. The
 * last test checks the SQL text, arguments and sort order that a Selection builds from chained
 * calls.
 */
package com.zalvazo.afirewall.inapp.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.provider.calls.CallsContentValues;
import com.zalvazo.afirewall.inapp.provider.calls.CallsCursor;
import com.zalvazo.afirewall.inapp.provider.calls.CallsSelection;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistCursor;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.provider.part.PartContentValues;
import com.zalvazo.afirewall.inapp.provider.part.PartSelection;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.provider.smsblock.SmsblockContentValues;
import com.zalvazo.afirewall.inapp.provider.smsblock.SmsblockSelection;
import com.zalvazo.afirewall.inapp.provider.smsthread.SmsthreadContentValues;
import com.zalvazo.afirewall.inapp.provider.smsthread.SmsthreadSelection;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content provider: the seed of a new database, CRUD through content://com.zalvazo.afirewall.inapp/<table>
 * with the generated classes, and the selections those classes build.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Both fields are taken from the application created for each test, after the open helper has
     * been reset.
     */
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // The open helper is a process-wide singleton; each test has a new application and database.
        TestSupport.setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void newDatabaseHoldsTheBuiltInGroupsAndRules() {
        GrouplistCursor groups = new GrouplistSelection().orderById().query(mResolver);
        // The array is sized from the row count and filled by cursor position, so with orderById
        // the comparison below checks both which group ids exist and their order.
        long[] ids = new long[groups.getCount()];
        while (groups.moveToNext()) {
            ids[groups.getPosition()] = groups.getId();
            if (groups.getId() == 0) assertEquals(mContext.getString(R.string.group_black_list), groups.getGroupTitle());
            if (groups.getId() == 19) assertEquals(mContext.getString(R.string.sms_block_keywords), groups.getGroupTitle());
        }
        groups.close();
        assertArrayEquals(new long[] { 0, 1, 15, 16, 17, 18, 19 }, ids);

        // Only one seeded rule is enabled, the default rule, and it runs on all seven days: 127
        // has its low seven bits set.
        ScenesCursor rules = new ScenesSelection().enabled(1).query(mResolver);
        assertTrue(rules.moveToFirst());
        assertEquals(1, rules.getCount());
        assertEquals(mContext.getString(R.string.default_rule_label), rules.getAdditional());
        assertEquals(127, (int) rules.getDaysofweek());
        rules.close();
        // Three seeded rules have type "1", the manual rules 4 to 6, and the number list starts
        // empty.
        assertEquals(3, new ScenesSelection().type("1").query(mResolver).getCount());
        assertEquals(0, new NumberlistSelection().query(mResolver).getCount());
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeleted() {
        // insert returns the new row's URI: its first path segment is the table name, and parseId
        // reads the row id from its end.
        Uri uri = new NumberlistContentValues().putNumber("5551234").putGroupid(0).putBlocktype(3)
                .putNumberformat(0).putLabel("Bob").insert(mContext);
        long id = ContentUris.parseId(uri);
        assertEquals("numberlist", uri.getPathSegments().get(0));

        // and() joins the two conditions, so the row is found only when both the group id and the
        // number match.
        NumberlistCursor numbers = new NumberlistSelection().groupid(0).and().number("5551234").query(mResolver);
        assertTrue(numbers.moveToFirst());
        assertEquals(id, numbers.getId());
        assertEquals("Bob", numbers.getLabel());
        numbers.close();

        // update returns the count of rows changed, which is one because the selection names a
        // single id.
        assertEquals(1, new NumberlistContentValues().putLabel("Ann").update(mResolver,
                new NumberlistSelection().id(id)));
        // An item URI combines its id with the caller's selection.
        assertEquals(0, mResolver.update(uri, new NumberlistContentValues().putLabel("x").values(),
                "label=?", new String[] { "Bob" }));
        // The label is still Ann, so the item-URI update above changed nothing: no row had both
        // this id and the label Bob.
        numbers = new NumberlistSelection().id(id).query(mResolver);
        numbers.moveToFirst();
        assertEquals("Ann", numbers.getLabel());
        numbers.close();

        // Deleting by id removes the single row and leaves the table as empty as the seed left it.
        assertEquals(1, new NumberlistSelection().id(id).delete(mResolver));
        assertEquals(0, new NumberlistSelection().query(mResolver).getCount());

        // The other tables take rows the same way.
        new CallsContentValues().putNumber("1").putDate(5L).putLogtype("blocked_log").insert(mContext);
        new PartContentValues().putMid(1).putCt("text/plain").insert(mContext);
        new SmsblockContentValues().putPhone("1").putBody("hi").insert(mContext);
        new SmsthreadContentValues().putRecipientIds("1").insert(mContext);
        // Each delete returns 1, so each insert above stored exactly one row that a selection on
        // one of its own columns finds.
        assertEquals(1, new CallsSelection().logtype("blocked_log").delete(mContext));
        assertEquals(1, new PartSelection().mid(1).delete(mContext));
        assertEquals(1, new SmsblockSelection().phone("1").delete(mContext));
        assertEquals(1, new SmsthreadSelection().recipientIds("1").delete(mContext));
    }

    @Test
    public void aColumnThatTheCursorLacksFails() {
        // The MatrixCursor has only _id and an upper-case NUMBER column, so getNumber works
        // through the fallback while getName has no column to read.
        CallsCursor calls = new CallsCursor(new MatrixCursor(new String[] { "_id", "NUMBER" }));
        ((MatrixCursor) calls.getWrappedCursor()).addRow(new Object[] { 1, "123" });
        calls.moveToFirst();
        // CallsCursor falls back to the upper-case name when the lower-case one is missing.
        assertEquals("123", calls.getNumber());
        try {
            // A column that is missing in both cases raises IllegalArgumentException rather than
            // returning null.
            calls.getName();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A projection that names an unknown column makes the query fail with a
            // RuntimeException.
            new CallsSelection().query(mResolver, new String[] { "nosuchcolumn" });
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void selectionsJoinTheirConditions() {
        CallsSelection calls = new CallsSelection();
        // Conditions are appended in call order without parentheses, so SQL precedence binds AND
        // before OR. A null name becomes IS NULL with no argument, and the number 5 becomes the
        // string argument "5".
        calls.number("1", "2").and().logtypeNot("private_log").or().name((String) null).and().dateGt(5);
        // orderByDate(true) sorts in descending order, and each later order call adds another
        // comma-separated key.
        calls.orderByDate(true).orderByNumber();
        assertEquals("number IN (?,?) AND logtype<>? OR name IS NULL AND date>?", calls.sel());
        assertArrayEquals(new String[] { "1", "2", "private_log", "5" }, calls.args());
        assertEquals("date DESC,number", calls.order());

        // Several values for a contains condition become LIKE tests joined by OR inside
        // parentheses, and each argument is wrapped in %.
        CallsSelection like = new CallsSelection().nameContains("a", "b");
        assertEquals("(name LIKE ? OR name LIKE ?)", like.sel());
        assertArrayEquals(new String[] { "%a%", "%b%" }, like.args());

        // With no calls made, the selection, the arguments and the order are all null, so a query
        // built from them has no filter and no sort order.
        CallsSelection none = new CallsSelection();
        assertNull(none.sel());
        assertNull(none.args());
        assertNull(none.order());
    }
}
