/*
 * Robolectric tests of the Hong Kong junk-call list, run with MCC 454 so that the app treats the
 * phone as being in Hong Kong. A three-record XML list is either delivered through a simulated
 * DownloadManager download, as a zip that the app reads through the Downloads provider, or parsed
 * straight into the database by fillList. The tests then check the list screen (count, search,
 * clearing), the settings screens that write the level and the selection strings in AFirewallApp,
 * and the blocking decision made by HKJunkcallListCache and Controller.isBlock. The list cache
 * loads on its own thread, so each step that changes it waits on mIsInitialized or on the screen's
 * adapter. The cached home country is cleared before and after each test, so the 454 MCC is read
 * fresh and does not carry into other tests.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalvazo.afirewall.inapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.CountryCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Hong Kong junk-call list, on a phone whose MCC is 454. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc454")
public class HongKongTest {

    // number, name, level, call type (cat), industry code (ccat)
    private static final String LIST = "<HKG>"
            + rc("21234567", "Loan A", 1, 1, 1)       // financing, cold call
            + rc("23456789", "Club B", 2, 2, 5)       // consumer membership, warm call
            + rc("29876543", "Agent C", 2, 8, 95)     // call center, call center
            + "</HKG>";

    /**
     * The application of the current test, used to find started services and the DownloadManager.
     */
    private Application mApp;

    /**
     * Builds one <rc> record with number, name, level, call type and industry code, in the element
     * order the list uses.
     */
    private static String rc(String pn, String cn, int lvl, int cat, int ccat) {
        return "<rc><pn>" + pn + "</pn><cn>" + cn + "</cn><lvl>" + lvl + "</lvl><cat>" + cat
                + "</cat><ccat>" + ccat + "</ccat></rc>";
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        forgetHomeCountry();
        // App start begins loading the list cache; the test waits for it so no load is still
        // running when the test changes the list.
        waitFor(() -> HKJunkcallListCache.mIsInitialized);
    }

    @After
    public void tearDown() throws Exception {
        forgetHomeCountry();
    }

    /** The home country is kept for the life of the process; these tests' MCC is not the others'. */
    private static void forgetHomeCountry() throws Exception {
        // Clears the static home country by reflection, so the next lookup reads this
        // configuration's MCC.
        TestSupport.setStatic(CountryCode.class, "mMyCc", null);
    }

    // Importing the list from the blacklist screen through the download.
    @Test
    public void importFromTheBlacklistScreen() throws Exception {
        HkJunkcallBlackList screen = Robolectric.buildActivity(HkJunkcallBlackList.class).setup().get();
        // Tapping the add button is expected to start the download service.
        screen.findViewById(R.id.add_number_and_wildcard).performClick();
        DownloadManager.Request request = startDownload();
        // The zip is written by the test itself at the download's destination, standing in for the
        // downloaded file.
        File zip = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "aFirewall/hkjunkcall/HKG.zip"), zip);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The zip holds one entry, HKG.xml, containing LIST.
        out.putNextEntry(new ZipEntry("HKG.xml"));
        out.write(LIST.getBytes("UTF-8"));
        out.close();
        // Reporting success makes the app open the file through the Downloads provider and import
        // it.
        finishDownload(request, DownloadManager.STATUS_SUCCESSFUL);

        TextView size = (TextView) screen.findViewById(R.id.database_size);
        // The size line shows the count of records, 3 for LIST.
        String expected = screen.getString(R.string.database_size_en, "3");
        // The import runs off the main thread, so the text is polled until it shows 3.
        waitFor(() -> expected.contentEquals(size.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.introduction).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.update_date)).getText().length() > 0);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The parser stores the imported count as a parameter, here "3".
        assertEquals("3", ParameterHelper.getValue(HKJunkCallSaxParserHandler.IMPORTTED_NUMBER, "0"));
        // The import reloads the blocking cache; waiting for it makes the lookup below see the new
        // list.
        waitFor(() -> HKJunkcallListCache.mIsInitialized);
        // Level -1 accepts any level, so 21234567 (level 1) is found.
        assertTrue(HKJunkcallListCache.isInHKJunkcallList("21234567", -1));
    }

    // The service must not stay busy when a download fails: the next import starts a new one.
    @Test
    public void failedDownloadLetsTheNextImportStart() throws Exception {
        Intent start = new Intent(mApp, DownloadService.class);
        // Start id 1; the service is expected to enqueue one download.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Application.DOWNLOAD_SERVICE);
        // Fails the only download, which the service must treat as the end of that import.
        finishDownload(shadowOf(manager).getRequest(onlyDownloadId()), DownloadManager.STATUS_FAILED);
        // A second start with start id 2 must enqueue a new request instead of being ignored as
        // busy.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 2);
        // Two requests in total show that the failure let the second import through.
        assertEquals(2, shadowOf(manager).getRequestCount());
        finishDownload(shadowOf(manager).getRequest(1), DownloadManager.STATUS_FAILED);
    }

    // Searching the list and clearing it; the screen and the blocking cache follow.
    @Test
    public void searchAndClearTheList() throws Exception {
        // The list is filled before the screen is created, so the screen shows all 3 records at
        // once.
        fillList(LIST);
        HkJunkcallBlackList screen = Robolectric.buildActivity(HkJunkcallBlackList.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // "More" opens the menu of the screen's action bar
        Toolbar bar = (Toolbar) screen.findViewById(R.id.action_bar);
        screen.findViewById(R.id.more_functions).performClick();
        // Runs the main looper so the posted menu opening takes effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isOverflowMenuShowing());
        bar.hideOverflowMenu();
        // one tap on the search item opens the box; closing it shows the whole list again
        Menu menu = bar.getMenu();
        // The menu item with id 3 is the search item; clicking its view opens the search box.
        screen.findViewById(3).performClick();
        SearchView search = (SearchView) menu.findItem(3).getActionView();
        assertFalse(search.isIconified());
        // Submits "6789"; of the three numbers only 23456789 contains it, so one row remains.
        search.setQuery("6789", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        Cursor row = (Cursor) list.getAdapter().getItem(0);
        assertEquals("23456789", row.getString(DatabaseHandler.TABLE_BLACKLIST_NUMBER_INDEX));
        // Collapsing the action view closes the search, and the full list of 3 returns.
        screen.getSupportActionBar().collapseActionView();
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Item 2 clears the list after a confirmation dialog, which the next line confirms.
        screen.onOptionsItemSelected(menu.findItem(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // With no records left the introduction is hidden and the stored count drops to "0".
        assertEquals(View.GONE, screen.findViewById(R.id.introduction).getVisibility());
        assertEquals("0", ParameterHelper.getValue(HKJunkCallSaxParserHandler.IMPORTTED_NUMBER, "0"));
        waitFor(() -> HKJunkcallListCache.mIsInitialized);
        // After the cache reloads, a number from the cleared list is no longer found.
        assertFalse(HKJunkcallListCache.isInHKJunkcallList("21234567", -1));
    }

    // The settings (block the list, blocking level, industries and call types to block).
    @Test
    public void settingsOfTheList() {
        HKJunkcallSettings settings = Robolectric.buildActivity(HKJunkcallSettings.class).setup().get();
        // The settings are a PreferenceFragment placed in the content view, so the preferences are
        // looked up through it.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference block = (CheckBoxPreference) fragment.findPreference("block_hkjunkcall_list");
        // Blocking the list starts on; one click on the check box turns it off in AFirewallApp.
        assertTrue(AFirewallApp.mIsBlockHkjunkcallList);
        block.performClick(fragment.getPreferenceScreen());
        assertFalse(AFirewallApp.mIsBlockHkjunkcallList);
        ListPreference level = (ListPreference) fragment.findPreference("hkjunkcall_blocking_level");
        level.performClick(fragment.getPreferenceScreen());
        AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry at position 3 is expected to set blocking level 2.
        levels.getListView().performItemClick(null, 3, 3);
        levels.dismiss();
        // Runs the main looper so the change listener and the summary update run after the dialog
        // is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AFirewallApp.mHKJunkcallBlockingLevel);
        assertEquals(DatabaseHandler.getBlockingLevelSummary(2), level.getSummary());

        IndustriesToBlockActivity industries = Robolectric.buildActivity(IndustriesToBlockActivity.class).setup().get();
        // Each selection is a string of 1 and 0 flags, one per row, starting all 1; unticking row
        // 0 turns the first of 13 flags to 0.
        tickRow(industries.getListView(), 0);
        assertEquals("0111111111111", AFirewallApp.mHKJunkCallIndustriesSelection);

        CallTypeToBlockActivity callTypes = Robolectric.buildActivity(CallTypeToBlockActivity.class).setup().get();
        assertEquals(callTypes.getString(R.string.block_call_type_en), callTypes.getTitle().toString());
        tickRow(callTypes.getListView(), 1);
        // Unticking row 1 of the 12 call types turns the second flag to 0, giving "101111111111".
        assertEquals("101111111111", AFirewallApp.mHKJunkCallCallTypeSelection);
    }

    // A call from a listed number whose level, industry and call type are selected is blocked.
    @Test
    public void listedCallIsBlockedByTheEngine() throws Exception {
        fillList(LIST);
        // Deselects the industry at index 4, noted as consumer membership.
        HKJunkcallSettingsUtils.setIndustriesSelection(4, false);      // consumer membership
        // The number with +852 and spaces still matches the stored 21234567, level 1.
        assertTrue(Controller.isBlock("+852 2123 4567", Controller.SupportedBlockType.CALL, null));
        // 23456789 is listed, but it is not blocked once its industry is deselected.
        assertFalse(Controller.isBlock("23456789", Controller.SupportedBlockType.CALL, null));
        // A number absent from the list is not blocked.
        assertFalse(Controller.isBlock("22222222", Controller.SupportedBlockType.CALL, null));
    }

    // The parser on a small list: each record becomes one row, whole even where the parser hands its
    // text over in pieces (here at an entity), and a new list replaces the old.
    @Test
    public void parserStoresEachRecord() throws Exception {
        fillList(LIST);
        // The handler's static count equals the number of records parsed, 3 for LIST.
        assertEquals(3, HKJunkCallSaxParserHandler.mImportedNumber);
        // The parser may hand over the name's text in pieces around &amp;; the row must still hold
        // the whole name, and this one-record list replaces the three before it.
        fillList("<HKG>\n  " + rc("31234567", "Shop &amp; Co", 4, 11, 92) + "\n</HKG>");
        Cursor c = mApp.getContentResolver().query(DatabaseHandler.CONTENT_URI, null, null, null, null);
        // Only the new record remains.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Shop & Co", c.getString(DatabaseHandler.TABLE_BLACKLIST_DESC_INDEX));
        assertEquals("31234567", c.getString(DatabaseHandler.TABLE_BLACKLIST_NUMBER_INDEX));
        // cat is stored in the response type column and ccat in the company type column.
        assertEquals(11, c.getInt(DatabaseHandler.TABLE_BLACKLIST_RESPONSE_TYPE_INDEX));
        assertEquals(4, c.getInt(DatabaseHandler.TABLE_BLACKLIST_LEVEL_INDEX));
        assertEquals(92, c.getInt(DatabaseHandler.TABLE_BLACKLIST_COMPANY_TYPE_INDEX));
        c.close();
        // An import also records its date, a positive value.
        assertTrue(Long.valueOf(ParameterHelper.getValue(HKJunkCallSaxParserHandler.IMPORTTED_DATE, "0")) > 0);
    }

    // Blocking rules: a level other than -1 must match exactly; the number's industry and call type
    // must be selected; the list must be switched on.
    @Test
    public void levelAndSelectionRules() throws Exception {
        fillList(LIST);
        // Level -1 matches any level.
        assertTrue(HKJunkcallListCache.isInHKJunkcallList("21234567", -1));
        // A level other than -1 must equal the record's level: 23456789 has level 2.
        assertTrue(HKJunkcallListCache.isInHKJunkcallList("23456789", 2));
        // 21234567 has level 1, so asking for level 2 misses it.
        assertFalse(HKJunkcallListCache.isInHKJunkcallList("21234567", 2));
        // Deselects call type 8, so 29876543 (cat 8) no longer counts, even at its own level 2.
        HKJunkcallSettingsUtils.setCallTypeSelection(8, false);          // call center
        assertFalse(HKJunkcallListCache.isInHKJunkcallList("29876543", 2));
        // Deselects industry index 0, so 21234567 no longer counts at any level.
        HKJunkcallSettingsUtils.setIndustriesSelection(0, false);        // financing
        assertFalse(HKJunkcallListCache.isInHKJunkcallList("21234567", -1));
        assertTrue(HKJunkcallListCache.isInHKJunkcallList("23456789", -1));
        // The engine blocks 23456789 while the list switch is on.
        assertTrue(Controller.isBlock("23456789", Controller.SupportedBlockType.CALL, null));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(HKJunkcallSettingsUtils.BLOCK_HKJUNKCALL_LIST, false).commit();
        // The same number rings through once the switch is off.
        assertFalse(Controller.isBlock("23456789", Controller.SupportedBlockType.CALL, null));
    }

    /** Clicks the check box of a row, as the user does. */
    private static void tickRow(ListView listView, int position) {
        // Builds the row's view fresh from the adapter, without a recycled view, so its check box
        // has the adapter's click listener.
        View row = listView.getAdapter().getView(position, null, listView);
        ((CheckBox) row.findViewById(R.id.is_checked)).performClick();
    }

    /** Parses a list as an import does, then reloads the blocking cache. */
    private void fillList(String xml) throws Exception {
        // Feeds the XML to the same SAX handler the import uses, which writes each record to the
        // database.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                new HKJunkCallSaxParserHandler());
        // Rebuilds the cache from the new rows; the load finishes on another thread, so the next
        // line waits for it.
        HKJunkcallListCache.init();
        waitFor(() -> HKJunkcallListCache.mIsInitialized);
    }

    /** Runs the service that the screen asked for, and returns the download that it enqueued. */
    private DownloadManager.Request startDownload() {
        Intent started;
        // Skips any other service already started until the download service's start request comes
        // up.
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!DownloadService.class.getName().equals(started.getComponent().getClassName()));
        // Runs the service with the intent the screen sent, which enqueues the download.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Application.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequest(onlyDownloadId());
    }

    /**
     * Reads the id of the first row in the download manager's table; the assertion fails if no
     * download was enqueued.
     */
    private long onlyDownloadId() {
        DownloadManager manager = (DownloadManager) mApp.getSystemService(Application.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
    }

    /** What the host's download manager does at the end: the status, its file, the broadcast. */
    private void finishDownload(DownloadManager.Request request, int status) {
        // Sets the status that the app's receiver reads for the download.
        shadowOf(request).setStatus(status);
        // Registers the host download provider under the "downloads" authority, so the app can
        // open the finished file.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        long id = shadowOf(request).getId();
        // The completion broadcast carries the id the app uses to look the download up.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the receiver handles the broadcast before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's download provider: serves a finished download's file, where the request put it. */
    public static class Downloads extends TestSupport.HostProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Application.DOWNLOAD_SERVICE);
            Uri file = shadowOf(shadowOf(manager).getRequest(ContentUris.parseId(uri))).getDestination();
            return ParcelFileDescriptor.open(new File(file.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
