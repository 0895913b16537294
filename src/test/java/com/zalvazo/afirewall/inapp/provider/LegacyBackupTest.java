/*
 * Runs the legacy Export and Import screens end to end under Robolectric, starting each activity
 * and using the fragment it puts in android.R.id.content. A preference and a number-list row are
 * seeded, and every export item is selected and written. Rule 1, the preference and the numbers
 * are then removed, and every import item is read back. The test checks that the rule count, the
 * preference value and the number row are restored, so the export has to run before the import.
 */
package com.zalvazo.afirewall.inapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The other version's backup screens, started by class name: export every item, then import it back.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyBackupTest {

    /**
     * Clearing the open helper's static instance makes the next database access build a new
     * database for this test's application, so the seeded rules start from scratch.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
    }

    @Test
    public void theBackupScreensExportAndImportRulesSettingsAndNumbers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A preference and a number row with number format 1 give the import something
        // recognisable to restore; commit() writes synchronously, so the export already sees the
        // value.
        prefs.edit().putString("new_caller", "2").commit();
        new NumberlistContentValues().putNumber("0800").putGroupid(0).putBlocktype(3).putNumberformat(1).putIsapplyforcontacts(0)
                .insert(RuntimeEnvironment.getApplication());
        Export.ExportFragment export = (Export.ExportFragment) Robolectric.setupActivity(Export.class)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Filling the fragment's selection array selects every export item, so the export covers
        // the rules, the settings and the numbers.
        Arrays.fill(export.mIsItemSelected, true);
        // What the export button's worker thread does.
        export.exportDataToSdcard();
        // Only the rule and group files are checked by name; the restored settings and numbers
        // checked at the end show that the rest was written too.
        assertTrue(BackupAndRestore.isFileExists("rules.xml"));
        assertTrue(BackupAndRestore.isFileExists("groups.xml"));

        // Removing rule 1, the preference and all number rows leaves the import something to put
        // back for each kind of data.
        SceneColumns.deleteScene(RuntimeEnvironment.getApplication(), 1);
        prefs.edit().remove("new_caller").commit();
        new NumberlistSelection().delete(RuntimeEnvironment.getApplication());
        Import.ImportFragment importFragment = (Import.ImportFragment) Robolectric.setupActivity(Import.class)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The import's selection is a static int array, so it is filled with 1 rather than true to
        // select every item.
        Arrays.fill(Import.ImportFragment.mIsItemSelected, 1);
        importFragment.importDataFromSdcard();

        Cursor rules = RuntimeEnvironment.getApplication().getContentResolver().query(ScenesColumns.CONTENT_URI,
                null, null, null, null);
        // Six rules is the seed's full count, although rule 1 was deleted after the export, so the
        // import has put the rules back.
        assertEquals(6, rules.getCount());
        rules.close();
        assertEquals("2", prefs.getString("new_caller", null));
        // The restored number row keeps its number format of 1, not only its number.
        NumberlistCursor numbers = new NumberlistSelection().number("0800").query(RuntimeEnvironment.getApplication());
        assertTrue(numbers.moveToFirst());
        assertEquals(1, (int) numbers.getNumberformat());
        numbers.close();
    }
}
