/*
 * Robolectric tests that run each backup model's export and import on the test thread by calling
 * doInBackground directly. The fixture resets the database singleton, so every test starts from a
 * freshly created database. rows() turns a table into sorted text without _id, so a table saved
 * before export can be compared with the same table after import even when ids and insertion order
 * differ. Each test fills a table or the preferences, exports, empties or reinitialises the store,
 * imports, and compares. The calls test also makes one export fail by putting a directory where
 * the backup file belongs, then checks that the next export catches up.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.CallsHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.InitContentProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.provider.calls.CallsColumns;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wordpress.passcodelock.AppLockManager;

/**
 * Export and import through the models, as the export and import pages run them: each kind is
 * written to its file under aFirewall/backup, the database or preferences emptied, and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Context mContext;
    private Handler mHandler;
    /**
     * The writable database of the fresh open helper; rows() and the direct inserts, deletes and
     * updates in the tests go through it.
     */
    private SQLiteDatabase mDb;

    @Before
    public void setUp() throws Exception {
        // The open helper is a process-wide singleton; each test has a new application and database.
        TestSupport.setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        // A new application object each test, and the context given to the models and to the
        // InitContentProvider table resets.
        mContext = RuntimeEnvironment.getApplication();
        // The models take a Handler; one on the main looper is used because the test starts no
        // other looper.
        mHandler = new Handler(Looper.getMainLooper());
        // Must run after the singleton is cleared, so getInstance builds a new helper and a new
        // database for this test.
        mDb = AfirewallSQLiteOpenHelper.getInstance(mContext).getWritableDatabase();
        // Static setup of the export and import bases is rerun in every test, after the new
        // database exists.
        ExportModelBase.init();
        ImportBaseModel.init();
    }

    /** The rows of a table, each as its columns' text without _id, sorted. */
    private List<String> rows(String table, String selection) {
        // Builds one string per row, for example "Work|me|...|" with the fields joined by '|', so
        // whole tables can be compared with assertEquals.
        List<String> rows = new ArrayList<String>();
        // A null selection returns every row; tests pass a where clause such as "_id=2 and
        // group_title='Work'" to check single rows.
        Cursor cursor = mDb.query(table, null, selection, null, null, null, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // _id is left out because an import may give rows new ids; a null field appends
                // the text "null", since StringBuilder does that for a null String.
                if (!"_id".equals(cursor.getColumnName(i))) row.append(cursor.getString(i)).append('|');
            }
            rows.add(row.toString());
        }
        cursor.close();
        // Sorting makes the comparison independent of the order in which an import inserts rows.
        Collections.sort(rows);
        return rows;
    }

    private void refreshNumberListCache() {
        // Rebuilds the number-list cache from the table, which the test changed directly instead
        // of through the cache.
        NumberListCache.init().refreshMaps();
    }

    @Test
    public void groupsComeBackUnderTheLowestFreeIds() {
        GrouplistHelper.addGroup("Family", "me", GrouplistHelper.GroupType.DEFINED_BY_ME);
        Uri work = GrouplistHelper.addGroup("Work", "me", GrouplistHelper.GroupType.DEFINED_BY_ME);
        GrouplistHelper.addGroup("Office", "Exchange", GrouplistHelper.GroupType.CONTACTS);
        // Family and Work take consecutive ids, and the test expects Work at 3, so Family is at 2
        // before it is deleted.
        assertEquals("3", work.getLastPathSegment());
        // Deleting id 2 leaves a gap that the import is expected to fill.
        GrouplistHelper.deleteGroup(mContext, 2);
        List<String> before = rows(GrouplistColumns.TABLE_NAME, null);

        new ExportGroupsModel(mContext, mHandler, 0).doInBackground();
        // Restores the group table to its initial contents before the import.
        InitContentProvider.initGroupListTable(mDb, mContext);
        new ImportGroupsModel(mContext, mHandler, 0).doInBackground();

        assertEquals(before, rows(GrouplistColumns.TABLE_NAME, null));
        // Work, which had id 3 before the export, must now be at id 2, the lowest id free after
        // the reset.
        assertEquals(1, rows(GrouplistColumns.TABLE_NAME, "_id=2 and group_title='Work'").size());
    }

    @Test
    public void aNumberListComesBackIntoItsGroupOfTheSameTitle() {
        GrouplistHelper.addGroup("Family", "me", GrouplistHelper.GroupType.DEFINED_BY_ME);
        GrouplistHelper.addGroup("My Work", "me", GrouplistHelper.GroupType.DEFINED_BY_ME);
        // Both numbers belong to group 3, the "My Work" group added just above.
        mDb.insert(NumberlistColumns.TABLE_NAME, null, new NumberlistContentValues().putNumber("5551234")
                .putGroupid(3).putBlocktype(3).putNumberformat(0).putIsapplyforcontacts(1).putLabel("Boss").values());
        mDb.insert(NumberlistColumns.TABLE_NAME, null, new NumberlistContentValues().putNumber("0800")
                .putGroupid(3).putBlocktype(1).putNumberformat(1).putIsapplyforcontacts(0).putLabel("Hotlines")
                .values());
        List<String> before = rows(NumberlistColumns.TABLE_NAME, null);

        // Exports only the numbers of group 3, with the group's title written alongside.
        new ExportNumberListModel(mContext, mHandler, 1, 3, "My Work").doInBackground();
        // In the new database the group has another id.
        InitContentProvider.initGroupListTable(mDb, mContext);
        InitContentProvider.initNumberListTable(mDb, mContext);
        // In the emptied table this group gets id 2; the import is told both the id 2 and the
        // title.
        GrouplistHelper.addGroup("My Work", "me", GrouplistHelper.GroupType.DEFINED_BY_ME);
        // The import sees the emptied number list only after the cache is rebuilt from the table.
        refreshNumberListCache();
        new ImportNumberListModel(mContext, mHandler, 1, 2, "My Work").doInBackground();

        List<String> expected = new ArrayList<String>();
        // Builds the expected rows by changing the old group id 3 to the new id 2 in each row's
        // text, for example "0800|3|..." becomes "0800|2|...".
        for (String row : before) expected.add(row.replace("|3|", "|2|"));
        assertEquals(expected, rows(NumberlistColumns.TABLE_NAME, null));
    }

    @Test
    public void callsAreExportedOnceAndImportedOnce() {
        CallsHelper.addCall("111", 1000L, 5, 1, 0, "Ann", 0, "", ExportCallsModel.BLOCKED_LOG);
        CallsHelper.addCall("222", 2000L, 65, 3, 0, "", 0, "", ExportCallsModel.BLOCKED_LOG);
        CallsHelper.addCall("333", 3000L, 0, 1, 0, "Bob", 0, "", ExportCallsModel.PRIVATE_LOG);
        // The same blocked-calls model is kept and exported three times, so its record of what it
        // has already written carries from one export to the next.
        ExportCallsModel blocked = new ExportCallsModel(mContext, mHandler, 0, true);
        blocked.doInBackground();
        // Exports the private log into its own file, with the other index.
        new ExportCallsModel(mContext, mHandler, 1, false).doInBackground();
        // The next export adds only the calls after the last one exported.
        CallsHelper.addCall("444", 4000L, 7, 2, 0, "Cy", 0, "", ExportCallsModel.BLOCKED_LOG);
        // a call that can't be written goes with the next export
        File path = new File(BackupAndRestore.getBackupFilePath(ExportImportModelBase.BLOCKED_CALLS_FILE_NAME));
        // Moves the real backup file aside and puts a directory at its path, so the next blocked
        // export cannot write.
        File kept = new File(path.getPath() + ".kept");
        assertTrue(path.renameTo(kept) && path.mkdir());
        blocked.doInBackground();
        // Removes the directory and puts the file back, so the following export writes normally
        // and must add call 444, which the failed export did not write.
        assertTrue(path.delete() && kept.renameTo(path));
        blocked.doInBackground();
        String file = BackupAndRestore.readSavedData(ExportImportModelBase.BLOCKED_CALLS_FILE_NAME);
        // Counts occurrences of "<call>": splitting "a<call>b<call>c" gives 3 pieces, hence 2
        // calls. Three blocked calls (111, 222, 444) must appear exactly once each.
        assertEquals(3, file.split("<call>").length - 1);
        List<String> before = rows(CallsColumns.TABLE_NAME, null);

        // Empties the calls table so that only the imports can refill it.
        mDb.delete(CallsColumns.TABLE_NAME, null, null);
        new ImportCallsModel(mContext, mHandler, 0, true).doInBackground();
        new ImportCallsModel(mContext, mHandler, 1, false).doInBackground();
        // Importing the blocked file a second time must add nothing, or the table would hold
        // duplicates and differ from before.
        new ImportCallsModel(mContext, mHandler, 0, true).doInBackground();

        assertEquals(before, rows(CallsColumns.TABLE_NAME, null));
    }

    @Test
    public void theCallLogKeepsTheNewest500Calls() {
        // Adds 501 calls (i from 0 to 500) with dates 1000 to 1500.
        for (int i = 0; i <= 500; i++) {
            CallsHelper.addCall("1", 1000L + i, 0, 1, 0, "", 0, "", ExportCallsModel.BLOCKED_LOG);
        }
        // The table keeps only 500 rows after the 501st call.
        assertEquals(500, rows(CallsColumns.TABLE_NAME, null).size());
        // The oldest call, dated 1000, is the one removed.
        assertTrue(rows(CallsColumns.TABLE_NAME, "date=1000").isEmpty());
    }

    @Test
    public void rulesComeBackByTheirLabels() {
        // The rule is known only by its label, "Lunch"; the import must match it to the saved one
        // by that label.
        mDb.insert(ScenesColumns.TABLE_NAME, null, new ScenesContentValues().putAdditional("Lunch").putEnabled(1)
                .putHour(12).putMinutes(30).putSceneendhours(13).putSceneendminutes(15).putDaysofweek(31)
                .putBlockmode(5).putHangupmode(1).putSmsblockmode(1).putSmsresponsesetup(1)
                .putSmsresponsecontent("At lunch").putSmsresponsepeople(2).putSmssmsresponsesetup(0)
                .putSmssmsresponsecontent("Later").putSmssmsresponsepeople(0).putDuration(0).putType("0")
                .putRingtime(5000).putSystemdefault(0).values());
        List<String> before = rows(ScenesColumns.TABLE_NAME, null);

        new ExportRulesModel(mContext, mHandler, 0).doInBackground();
        mDb.delete(ScenesColumns.TABLE_NAME, null, null);
        // Recreates the initial rules after the table is emptied.
        InitContentProvider.initRulesTable(mDb, mContext);
        // Changes enabled and daysofweek on every rule, so the final comparison passes only if the
        // import writes the saved values back.
        mDb.execSQL("UPDATE scenes SET enabled=0, daysofweek=1");
        new ImportRulesModel(mContext, mHandler, 0).doInBackground();

        assertEquals(before, rows(ScenesColumns.TABLE_NAME, null));
    }

    @Test
    public void settingsAndKeywordsComeBack() {
        // Both passcode keys are included, so the import must restore the real and the fake
        // passcode.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putBoolean("service_enable_notification", false).putString("new_caller", "2")
                .putString("passcode_lock_prefs_password_key", "1234")
                .putString("fake_passcode_lock_prefs_password_key", "9999").putString("hangup_mode", "1")
                .putBoolean("outgoing_call", true).commit();
        for (String keyword : new String[] { "loan", "win" }) {
            // Keywords are rows of group 19 in the number list; the settings export is expected to
            // carry them.
            mDb.insert(NumberlistColumns.TABLE_NAME, null, new NumberlistContentValues().putNumber(keyword)
                    .putGroupid(19).putBlocktype(3).putNumberformat(2).putIsapplyforcontacts(0).putLabel("Keyword")
                    .values());
        }
        // Rebuilds the cache after the direct inserts.
        refreshNumberListCache();
        List<String> keywords = rows(NumberlistColumns.TABLE_NAME, "groupid=19");

        new ExportSettingsModel(mContext, mHandler, 0).doInBackground();
        SharedPreferences.Editor editor = prefs.edit();
        // Queues removal of every key present, then commits them together, so the preferences are
        // empty before the import.
        for (String key : prefs.getAll().keySet()) editor.remove(key);
        editor.commit();
        // Deletes every number-list row, keywords included, and then rebuilds the cache.
        mDb.delete(NumberlistColumns.TABLE_NAME, null, null);
        refreshNumberListCache();
        new ImportSettingsModel(mContext, mHandler, 0).doInBackground();

        assertFalse(prefs.getBoolean("service_enable_notification", true));
        assertTrue(prefs.getBoolean("outgoing_call", false));
        assertEquals("2", prefs.getString("new_caller", null));
        assertEquals("1", prefs.getString("hangup_mode", null));
        assertEquals("1234", prefs.getString("passcode_lock_prefs_password_key", null));
        assertEquals("9999", prefs.getString("fake_passcode_lock_prefs_password_key", null));
        // The keywords come back unchanged in group 19.
        assertEquals(keywords, rows(NumberlistColumns.TABLE_NAME, "groupid=19"));

        // Exported with no passcode, imported over one: the app is not locked.
        prefs.edit().remove("passcode_lock_prefs_password_key").remove("fake_passcode_lock_prefs_password_key")
                .commit();
        // This second export is made while no passcode keys exist.
        new ExportSettingsModel(mContext, mHandler, 0).doInBackground();
        prefs.edit().putString("passcode_lock_prefs_password_key", "1234")
                .putString("fake_passcode_lock_prefs_password_key", "9999").commit();
        new ImportSettingsModel(mContext, mHandler, 0).doInBackground();
        // Imported over a set passcode, the saved settings without a passcode leave the app lock
        // unlocked.
        assertFalse(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
        // The fake passcode key set before this import is removed by it.
        assertFalse(prefs.contains("fake_passcode_lock_prefs_password_key"));
    }

    @Test
    public void anImportWithoutItsFileSaysSoAndChangesNothing() {
        // Deletes rules.xml both in the export/import directory and at the backup path, so the
        // import can find the file in neither place.
        new File(ExportImportModelBase.AFIREWALL_EXPORT_IMPORT_DIR, "rules.xml").delete();
        new File(BackupAndRestore.getBackupFilePath("rules.xml")).delete();
        List<String> before = rows(ScenesColumns.TABLE_NAME, null);

        ImportRulesModel rules = new ImportRulesModel(mContext, mHandler, 0);
        // Marked as checked, so the test can see the import clear that mark.
        rules.setIsChecked(true);
        rules.doInBackground();

        // The status is the no_available_file text followed directly by the missing file's name.
        assertEquals(mContext.getString(R.string.no_available_file) + "rules.xml", rules.getStatus());
        // The row can no longer be clicked or checked, and the rules table is unchanged.
        assertFalse(rules.isClickable());
        assertFalse(rules.getIsCheck());
        assertEquals(before, rows(ScenesColumns.TABLE_NAME, null));
    }
}
