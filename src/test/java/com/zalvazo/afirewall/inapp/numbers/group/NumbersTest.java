package com.zalvazo.afirewall.inapp.numbers.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.CacheBase;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contacts.ContactList;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.provider.AfirewallProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The groups tab of the home screen, the number lists, the keyword list and the ways of adding
 * numbers (contacts, call log, messages), each through its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // The database and the caches are process-wide singletons: each test gets new ones.
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(AfirewallProvider.class, "com.zalvazo.afirewall.inapp");
        setStatic(NumberListCache.class, "mNumberListCache", null);
        setStatic(GroupListCache.class, "groupListCache", null);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        waitForCaches();
    }

    // ---------------------------------------------------------------- the groups tab

    @Test
    public void addGroupIsRefusedAtTheLastId() throws Exception {
        ExpandableListView list = groupsTab();
        clickAndFill(list, R.id.add_group, "Family");
        assertEquals("Family", groupTitle(2));
        for (int i = 3; i <= GrouplistHelper.MAX_USER_GROUP_ID; i++) {
            GrouplistHelper.addGroup("G" + i, "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        }
        clickAndFill(list, R.id.add_group, "One too many");
        assertEquals(mContext.getString(R.string.max_group_number_reched), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection().groupTitle("One too many")
                .query(mContext.getContentResolver()).getCount());
    }

    @Test
    public void addContactsGroup() throws Exception {
        ExpandableListView list = groupsTab();
        ((ViewGroup) list.getParent().getParent()).findViewById(R.id.more_functions).performClick();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        ListView groups = dialog.getListView();
        groups.getAdapter().getView(1, null, groups).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Friends", groupTitle(2));
        assertEquals(GrouplistHelper.GroupType.CONTACTS.ordinal(), groupType(2));
    }

    @Test
    public void renameGroup() throws Exception {
        GrouplistHelper.addGroup("Work", "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        ExpandableListView list = groupsTab();
        groupRow(list, 2).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.edit);
        fillDialog("Office");
        assertEquals("Office", groupTitle(2));
    }

    @Test
    public void deleteGroupTakesItsNumbersAndItsBitInTheRules() throws Exception {
        GrouplistHelper.addGroup("Work", "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        NumberListHelper.updateNumber("2125550100", 2, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        ContentValues modes = new ContentValues();
        modes.put("blockMode", 1 | 4);
        modes.put("smsblockmode", 4);
        mContext.getContentResolver().update(ScenesColumns.CONTENT_URI, modes, null, null);
        ExpandableListView list = groupsTab();
        groupRow(list, 2).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(groupTitle(2));
        assertEquals(0, rows(2));
        Cursor scenes = mContext.getContentResolver().query(ScenesColumns.CONTENT_URI,
                new String[] { "blockMode", "smsblockmode" }, null, null, null);
        while (scenes.moveToNext()) {
            assertEquals(1, scenes.getInt(0));
            assertEquals(0, scenes.getInt(1));
        }
        scenes.close();
    }

    @Test
    public void expandGroupShowsItsMembers() throws Exception {
        NumberListHelper.updateNumber("800", 0, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        ExpandableListView list = groupsTab();
        list.expandGroup(0);
        idle();
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("800*", ((TextView) child.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void openGroupList() throws Exception {
        ExpandableListView list = groupsTab();
        Activity home = (Activity) list.getContext();
        groupRow(list, 0).findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NumberList.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("_id", -1));
        assertEquals(mContext.getString(R.string.group_black_list), intent.getStringExtra("group_title"));
        groupRow(list, 19).findViewById(R.id.edit).performClick();
        assertEquals(KeywordList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private ExpandableListView groupsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(HomeActivity.GROUP_LIST_TAB_INDEX);
        idle();
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof NumberGroupList) {
                return (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no groups tab");
    }

    private static View groupRow(ExpandableListView list, int groupId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof NumberGroupList.ViewHolder && ((NumberGroupList.ViewHolder) tag).mId == groupId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of group " + groupId);
    }

    /** Taps the action of that title in the quick-action popup on screen. */
    private void quickAction(int title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup track = (ViewGroup) popup.getContentView();
        for (int i = 0; i < track.getChildCount(); i++) {
            if (((TextView) track.getChildAt(i)).getText().toString().equals(mContext.getString(title))) {
                track.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + mContext.getString(title));
    }

    private void clickAndFill(View root, int button, String text) {
        ((ViewGroup) root.getParent().getParent()).findViewById(button).performClick();
        fillDialog(text);
    }

    /** Types into the edit_layout dialog on screen and confirms it. */
    private static void fillDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_id)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String groupTitle(int id) {
        Cursor c = mContext.getContentResolver().query(
                com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns.CONTENT_URI,
                new String[] { "group_title" }, "_id=?", new String[] { String.valueOf(id) }, null);
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    private int groupType(int id) {
        Cursor c = mContext.getContentResolver().query(
                com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns.CONTENT_URI,
                new String[] { "group_account_type" }, "_id=?", new String[] { String.valueOf(id) }, null);
        c.moveToFirst();
        int type = c.getInt(0);
        c.close();
        return type;
    }

    private int rows(int groupId) {
        NumberlistCursor c = new NumberlistSelection().groupid(groupId).query(mContext.getContentResolver());
        int count = c.getCount();
        c.close();
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the number and group caches have read every change of the provider. */
    private static void waitForCaches() throws Exception {
        Field executor = CacheBase.class.getDeclaredField("mCachedThreadPoolExecutor");
        executor.setAccessible(true);
        for (Object cache : new Object[] { NumberListCache.init(), GroupListCache.init() }) {
            ((ExecutorService) executor.get(cache)).submit(new Runnable() {
                public void run() {
                }
            }).get();
        }
        idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The phone's contacts: Alice (212 555 0101, in the group Friends) and Bob (212 555 0102), and
     * the contact groups Family and Friends. Each path is a table, or the phones of the data table.
     */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, lookup TEXT)");
            mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                    + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
            mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT)");
            mDb.execSQL("INSERT INTO contacts VALUES (1, 'Alice', 1, 'a'), (2, 'Bob', 1, 'b')");
            mDb.execSQL("INSERT INTO groups VALUES (7, 'Family', 'me@example.com'), (8, 'Friends', 'me@example.com')");
            mDb.execSQL("INSERT INTO data VALUES (1, 1, 'Alice', 1, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "', '2125550101', 2, ''), (2, 2, 'Bob', 1, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "', '2125550102', 2, ''), (3, 1, 'Alice', 1, '"
                    + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "', '8', 0, '')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            String table = path.equals("/data/phones") ? "(SELECT * FROM data WHERE mimetype='"
                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')" : path.substring(1);
            return mDb.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
