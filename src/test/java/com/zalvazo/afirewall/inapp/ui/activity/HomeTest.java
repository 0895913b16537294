/*
 * Drives HomeActivity under Robolectric and checks what the home screen does: the tabs, each
 * navigation drawer item, the runtime and rule-switch dialogs, the default-app prompt, the
 * call-log tab, the first-start intro, tip pages, number locations and moving old system call-log
 * entries. Each test builds the activity with start() or a kept controller, then acts through
 * drawer(), chooseRule() or direct view calls, which are followed by idle() so queued work has run
 * before the assertions. texts() and tabs() flatten view text and tab titles into strings that are
 * compared against resources fetched through s(). Default preferences,
 * AFirewallApp.sCurrentAppliedRule, HomeActivity's static alert view and ShadowAlertDialog are
 * shared state that later steps in a test read back.
 */
package com.zalvazo.afirewall.inapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvazo.afirewall.inapp.TestSupport.enabled;
import static com.zalvazo.afirewall.inapp.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.exportimport.ExportImportModelBase;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.kernel.Rule;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.provider.Calls;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity;
import com.zalvazo.afirewall.inapp.ui.fragment.FragmentPageAdapter;
import com.zalvazo.afirewall.inapp.rules.EditRuleActivity;
import com.zalvazo.afirewall.inapp.utils.GetLocationFromDatabase;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the home screen does, clicked through HomeActivity as the start example starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static HomeActivity start() {
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted, so the first page and any start-up dialog exist before the caller
        // looks.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void drawer(HomeActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Fires the menu item as a tap would, without the drawer needing to be open; idle() lets
        // the page swap, dialog or started activity that the item causes settle.
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Depth-first walk that gathers the text of every TextView under the view, one per line; a
     * layout holding labels "A" and "B" gives "A\nB\n". Callers only use contains(), so the order
     * of the lines is not tested.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Joins the current tab titles, each followed by '|': tabs X, Y and Z give "X|Y|Z|", and a
     * layout with no tabs gives "". The trailing bar is why every expected string ends in "|".
     */
    private static String tabs(HomeActivity activity) {
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            sb.append(tabLayout.getTabAt(i).getText()).append('|');
        }
        return sb.toString();
    }

    private static String s(int id) {
        // Resolves the resource in the test application's configuration, so expected text follows
        // the same locale as the screen.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startShowsToolbarDrawerAndFiveHomeTabsWithGroupsFirst() {
        HomeActivity activity = start();
        // The title must be the app name resource and a support toolbar must be installed.
        assertEquals(s(R.string.afirewall_app_name), activity.getTitle().toString());
        assertNotNull(activity.getSupportActionBar());
        // the first start opens the drawer once and remembers it
        assertTrue(((DrawerLayout) activity.findViewById(R.id.nav_drawer)).isDrawerOpen(Gravity.START));
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(activity).getString("navigation_drawer_learned", ""));
        // Five tabs in a fixed order, with the group list third; a missing or reordered tab
        // changes the joined string.
        assertEquals(s(R.string.manual_rule_list) + "|" + s(R.string.scheduled_rule_list) + "|" + s(R.string.group_list)
                + "|" + s(R.string.call) + "|" + s(R.string.message) + "|", tabs(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The pager rests on the group list tab at start rather than on the first tab.
        assertEquals(HomeActivity.GROUP_LIST_TAB_INDEX, pager.getCurrentItem());
        // the shown page is the group list
        assertTrue(texts(pager).contains(s(R.string.group_black_list)));
    }

    @Test
    public void drawerOpensEachPageDialogAndScreen() {
        // Steps through the drawer items on one activity: pages that replace the tab set
        // (settings, export/import, sanity test), dialogs found by their title as fragment tag,
        // and screens started by intent (rule editor, mail, about).
        HomeActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();

        drawer(activity, R.id.navigation_drawer_settings);
        assertEquals(s(R.string.settings) + "|" + s(R.string.blocked_conversation_settings) + "|"
                + s(R.string.protected_conversation_settings) + "|", tabs(activity));
        // once the drawer's closing slide is over (no frames are drawn here), back returns home
        ((DrawerLayout) activity.findViewById(R.id.nav_drawer)).closeDrawer(Gravity.START, false);
        activity.onBackPressed();
        // Five tabs marks the home set; the settings set has three.
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());

        drawer(activity, R.id.navigation_drawer_exportimport);
        assertEquals(s(R.string.export) + "|" + s(R.string.import_data) + "|", tabs(activity));
        View exportPage = activity.findViewById(R.id.export_or_import);
        assertEquals(s(R.string.export_to_sd), ((TextView) exportPage).getText().toString());
        // The export folder name is searched in all text of the window, since it is shown outside
        // the export button.
        assertTrue(texts(exportPage.getRootView()).contains(ExportImportModelBase.AFIREWALL_EXPORT_IMPORT_DIR));

        drawer(activity, R.id.navigation_drawer_sanitytest);
        assertEquals(s(R.string.sanity_test) + "|", tabs(activity));

        drawer(activity, R.id.navigation_drawer_runtime);
        // getShowsDialog() true means the runtime fragment is shown in its own window, not
        // embedded in a page.
        assertTrue(((DialogFragment) activity.getFragmentManager().findFragmentByTag(s(R.string.runtime))).getShowsDialog());

        drawer(activity, R.id.navigation_drawer_switchto);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(s(R.string.change_rule)));

        // Emptying the queue of started intents first keeps an earlier start from being read as
        // the editor's intent.
        shadowOf(app).clearNextStartedActivities();
        drawer(activity, R.id.navigation_drawer_activerule);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditRuleActivity.class.getName(), editor.getComponent().getClassName());
        // The default of -1 makes a missing rule_id extra fail, unless the current rule's id is
        // itself -1.
        assertEquals(AFirewallApp.sCurrentAppliedRule.mId, editor.getIntExtra("rule_id", -1));

        drawer(activity, R.id.navigation_drawer_comments);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The mail body must carry the package name, e.g. "packageName:" followed by the
        // application's package.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("packageName:" + app.getPackageName()));

        drawer(activity, R.id.navigation_drawer_about);
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertPageShown(HomeActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Takes the fragment the adapter gives for the current position and requires its view to
        // exist and to be a direct child of the pager; a missing or detached view fails.
        View page = ((FragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertTrue(page != null && page.getParent() == pager);
    }

    @Test
    public void pagesShowAgainOnEachVisitAndAfterARecreate() {
        // The controller is kept so that controller.get() can be asked for the activity after
        // recreate().
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        ((DrawerLayout) activity.findViewById(R.id.nav_drawer)).closeDrawer(Gravity.START, false);
        // Export/import, settings, then export/import again, so a page set must show its page on a
        // second visit, not only on the first.
        drawer(activity, R.id.navigation_drawer_exportimport);
        drawer(activity, R.id.navigation_drawer_settings);
        drawer(activity, R.id.navigation_drawer_exportimport);
        assertPageShown(activity);
        ((DrawerLayout) activity.findViewById(R.id.nav_drawer)).closeDrawer(Gravity.START, false);
        activity.onBackPressed();
        // idle() lets the back step's page swap finish before the check.
        idle();
        assertPageShown(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Jumps to the first tab and back to the group list tab at once, with no smooth scroll, so
        // the group list page must come back into the pager.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(HomeActivity.GROUP_LIST_TAB_INDEX, false);
        assertPageShown(activity);

        // a theme or language change recreates the screen on the settings page
        drawer(activity, R.id.navigation_drawer_settings);
        // The settings set chosen through the drawer must still be shown by the new instance, with
        // its page attached.
        activity.recreate();
        idle();
        assertEquals(s(R.string.settings) + "|" + s(R.string.blocked_conversation_settings) + "|"
                + s(R.string.protected_conversation_settings) + "|", tabs(controller.get()));
        assertPageShown(controller.get());
    }

    @Test
    public void runtimeStatusShowsVersionMonitoringRuleAndBlockModes() {
        HomeActivity activity = start();
        drawer(activity, R.id.navigation_drawer_runtime);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(s(R.string.runtime));
        // Rows are read from the list adapter, not from laid-out children, so every row counts
        // even if it would be off screen.
        ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position.
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('\n');
        }
        String text = rows.toString();
        // The whole row text is the failure message, so a failed check shows what the dialog
        // listed.
        assertTrue(text, text.contains(s(R.string.app_name) + AFirewallApp.getVersionName()));
        assertTrue(text, text.contains(s(R.string.afirewall_enable_summary)));
        String label = AFirewallApp.sCurrentAppliedRule.mSceneLabel;
        // An empty scene label shows the generic label string instead, so "" expects the
        // active_rule text, ": " and the label resource.
        assertTrue(text, text.contains(s(R.string.active_rule) + ": " + (label.isEmpty() ? s(R.string.label) : label)));
        Rule rule = AFirewallApp.sCurrentAppliedRule;
        // The expected mode text is built with the same Utils.getString call on the current rule's
        // hangup and block modes that the row is checked against.
        assertTrue(text, text.contains(s(R.string.call) + ": " + Utils.getString(rule.mHangupMode, rule.mCallBlockMode, true)));
        assertTrue(text, text.contains(s(R.string.sms) + ": " + Utils.getString(rule.mHangupMode, rule.mSmsBlockMode, true)));
    }

    @Test
    public void runtimeStatusTitleAndRowsReadableInTheDarkTheme() {
        // commit() writes the theme preference synchronously before the activity is built, so the
        // activity and its dialog are created with it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_theme_key", "1").commit();
        HomeActivity activity = start();
        drawer(activity, R.id.navigation_drawer_runtime);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(s(R.string.runtime));
        // the colour that the dialog's window draws behind its content
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Drawable background = dialog.getDialog().getWindow().getDecorView().getBackground();
        background.setBounds(0, 0, 100, 100);
        background.draw(new Canvas(bitmap));
        // Only the centre pixel of the drawn background is sampled, so borders or rounded corners
        // at the edges do not count.
        float behind = Color.luminance(bitmap.getPixel(50, 50));
        TextView title = (TextView) dialog.getDialog().findViewById(android.R.id.title);
        assertEquals(s(R.string.runtime), title.getText().toString());
        ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        for (TextView text : new TextView[] { title, row }) {
            // contrast ratio of text and background, 3:1 at least
            float front = Color.luminance(text.getCurrentTextColor());
            // WCAG-style contrast: white text (luminance 1) on black (0) gives 1.05 / 0.05 = 21,
            // while equal colours give 1 and fail the 3:1 bound.
            assertTrue((Math.max(front, behind) + 0.05f) / (Math.min(front, behind) + 0.05f) >= 3);
        }
    }

    private static void chooseRule(HomeActivity activity, int row) {
        // Opens the rule-switch dialog from the drawer, clicks the row by position (the view and
        // id passed are null and 0) and presses OK; idle() lets the switch apply.
        drawer(activity, R.id.navigation_drawer_switchto);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(s(R.string.change_rule));
        ListView list = (ListView) dialog.getView().findViewById(android.R.id.list);
        list.performItemClick(null, row, 0);
        dialog.getView().findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void switchRulePutsAManualRuleInForceAndGoesBackToScheduled() {
        HomeActivity activity = start();
        // A new manual scene is added, and its id is taken from the returned content URI.
        long manual = ContentUris.parseId(SceneHelper.addScene(false));
        String[] list = SceneHelper.getManualList(activity);
        // The new scene is expected last in the manual list, whose entries start with the id and
        // "#"; for id 7 the entry starts with "7#".
        int row = list.length - 1;
        assertTrue(list[row].startsWith(manual + "#"));

        chooseRule(activity, row);
        // Choosing the scene puts it in force, and the saved start time ends with "#" and its id,
        // e.g. "#7".
        assertEquals(1, enabled(manual));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(SceneHelper.MANUAL_RULE_STARTED_TIME, "").endsWith("#" + manual));

        chooseRule(activity, 0);
        // Row 0 leaves the manual rule, and the scene's enabled flag drops back to 0.
        assertEquals(0, enabled(manual));
    }

    @Test
    public void defaultAppPromptAsksForBothRolesAndDoNotIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity activity = start();
        // A non-null static view shows that the toolbar warning was made at start.
        assertNotNull(HomeActivity.mDefaultMemssagingAlertView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        android.webkit.WebView web = (android.webkit.WebView) shadowOf(dialog).getView();
        // The prompt is a WebView filled through loadDataWithBaseURL with the description string.
        assertEquals(s(R.string.default_messaging_desc), shadowOf(web).getLastLoadDataWithBaseURL().data);

        // The positive button asks for both default roles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // newest first: the SMS role, then the dialer role
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, sms.getAction());
        // The SMS role request names this app's own package.
        assertEquals(app.getPackageName(), sms.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(app).getNextStartedActivity().getAction());

        // the toolbar's warning opens the same dialog; "do not" is kept
        View flipper = HomeActivity.mDefaultMemssagingAlertView;
        ((ViewGroup) flipper).getChildAt(0).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The toolbar warning makes a new dialog instance, not the earlier one shown again.
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button saves "1" under default_msg_dialog.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("default_msg_dialog", ""));

        // Clearing the shadow dialogs and the static view makes the next start's results
        // unambiguous.
        ShadowAlertDialog.reset();
        HomeActivity.mDefaultMemssagingAlertView = null;
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the saved choice, a new start shows neither the prompt nor the toolbar warning.
        assertNull(HomeActivity.mDefaultMemssagingAlertView);
    }

    /**
     * Inserts an incoming, already-seen, zero-length call with the given log type into the app's
     * own call provider and returns the new row's URI.
     */
    private static Uri addCall(String number, long date, String logType) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.DATE, date);
        values.put(Calls.DURATION, 0);
        values.put(Calls.TYPE, Calls.INCOMING_TYPE);
        values.put(Calls.NEW, 0);
        values.put(Calls.CALL_LOG_TYPE, logType);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    @Test
    public void callLogTabListsBlockedCallsNewestFirstAndAddsACallerToAList() {
        long now = System.currentTimeMillis();
        // Two blocked calls and one private call whose time falls between them: the blocked list
        // must show 5550002 (now + 3000) before 5550001 (now + 1000) and leave out the private
        // one.
        addCall("5550001", now + 1000, Calls.BLOCKED_LOG);
        addCall("5550002", now + 3000, Calls.BLOCKED_LOG);
        addCall("5550003", now + 2000, Calls.PRIVATE_LOG);
        HomeActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Moves to the call tab; idle() lets the page load its cursor.
        pager.setCurrentItem(HomeActivity.CALL_TAB_INDEX);
        idle();
        android.app.ListFragment calls = (android.app.ListFragment)
                ((com.zalvazo.afirewall.inapp.ui.fragment.FragmentPageAdapter) pager.getAdapter()).getItem(HomeActivity.CALL_TAB_INDEX);
        ListView list = calls.getListView();
        assertEquals("5550002", ((Cursor) list.getAdapter().getItem(0)).getString(Calls.CALLBLOG_NUMBER_INDEX));
        assertEquals("5550001", ((Cursor) list.getAdapter().getItem(1)).getString(Calls.CALLBLOG_NUMBER_INDEX));
        // Long.MAX_VALUE as the start lets the first row pass; after that each date must not
        // exceed the one above it.
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            assertFalse(Calls.PRIVATE_LOG.equals(row.getString(Calls.CALLBLOG_LOGTYPE_INDEX)));
            assertTrue(row.getLong(Calls.CALLBLOG_DATE_INDEX) <= previous);
            previous = row.getLong(Calls.CALLBLOG_DATE_INDEX);
        }

        // tap the newest call, choose the first list (the black list, group 0)
        list.performItemClick(null, 0, 0);
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the chooser is the black list, group 0.
        shadowOf(chooser).clickOnItem(0);
        idle();
        Cursor c = activity.getContentResolver().query(NumberlistColumns.CONTENT_URI, null, "number=? and groupid=?",
                new String[]{"5550002", "0"}, null);
        // Exactly one row for the number in group 0, so the add stores it once.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void firstStartShowsTheAboutIntroUntilItsStartIsPressed() throws Exception {
        // Starts the app state through TestSupport before the home screen, after which the first
        // start launches the About intro.
        TestSupport.startApp();
        HomeActivity home = start();
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(About.class.getName(), intro.getComponent().getClassName());
        // The intro is built from the intent that home started, so it gets the same extras.
        About about = Robolectric.buildActivity(About.class, intro).setup().get();
        idle();
        ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
        // Five intro pages, with a page-indicator view and the app name shown.
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(about.findViewById(R.id.circles));
        assertEquals(s(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        pager.setCurrentItem(4);
        idle();
        // The indicator's private mCurrentPage is read by reflection; moving the pager to position
        // 4, the last of five, must move it to 4.
        assertEquals(4, (int) org.robolectric.util.ReflectionHelpers.getField(about.findViewById(R.id.circles), "mCurrentPage"));
        assertFalse(about.isFinishing());
        about.findViewById(R.id.start_afirewall).performClick();
        assertTrue(about.isFinishing());
        // The start button finishes the intro and saves "1" under ABOUT_BEEN_REVIEWED_BEFORE,
        // which later starts read.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(about).getString(About.ABOUT_BEEN_REVIEWED_BEFORE, ""));
        // Later starts show the home screen alone.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void notificationExtrasOpenTheCallTabOrTheRuleSwitch() {
        // getArguments builds the extras that open home on a given part; CALL_LOG must select the
        // call tab.
        Intent calls = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CALL_LOG));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, calls).setup().get();
        idle();
        assertEquals(HomeActivity.CALL_TAB_INDEX, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        Intent switchRule = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtras(HomeActivity.getArguments(HomeActivity.SubActivityType.CHANGE_RULE));
        activity = Robolectric.buildActivity(HomeActivity.class, switchRule).setup().get();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(s(R.string.change_rule)));
    }

    @Test
    public void automaticTipPageStopsAfterDoNotButATapStillShowsIt() {
        HomeActivity activity = start();
        // The fourth argument true is the automatic case; the later call with false shows the page
        // whatever was saved.
        ShowInformation.showWebview(activity, "black_list.html", "black_list", true, false);
        idle();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        android.webkit.WebView web = (android.webkit.WebView) tip.findViewById(R.id.about_content);
        // The tip loads the named asset from the app's asset folder.
        assertEquals("file:///android_asset/black_list.html", shadowOf(web).getLastLoadedUrl());
        // The negative button stores the choice not to show this tip automatically.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        ShadowAlertDialog.reset();
        ShowInformation.showWebview(activity, "black_list.html", "black_list", true, false);
        idle();
        // After that choice, an automatic call shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShowInformation.showWebview(activity, "black_list.html", "black_list", false, false);
        idle();
        // A call with false, as a tap makes, still shows the tip.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void placeOfANumberFromTheGeocoderEmptyWhenUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        // A full international number resolves to a city; a two-digit number and an empty one give
        // "" rather than null.
        assertEquals("Zurich", GetLocationFromDatabase.getLocation("+41446681800", app));
        assertEquals("", GetLocationFromDatabase.getLocation("12", app));
        assertEquals("", GetLocationFromDatabase.getLocation("", app));
    }

    @Test
    public void oldCallsOfAListsNumbersMoveFromTheSystemLogIntoAFirewall() {
        // The test's CallLogProvider is registered under the system call-log authority, so the
        // move reads and deletes rows in it.
        Robolectric.setupContentProvider(TestSupport.CallLogProvider.class, CallLog.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Puts 5550100 on list 0 with calls and messages blocked; 5550199 stays on no list.
        NumberListHelper.updateNumber("5550100", 0, new BlockType(BlockType.BLOCKTYPE_CALL_AND_MESSAGE), "",
                NumberListHelper.NumberFormat.CLASSIC, false);
        // The number cache is rebuilt after the direct list update, so the move's lookups can see
        // 5550100.
        NumberListCache.init().refreshMaps();
        // a day old: older than the calls the engine moves by itself
        long dayAgo = System.currentTimeMillis() - 86400000L;
        for (String number : new String[]{"5550100", "5550199"}) {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, number);
            values.put(CallLog.Calls.DATE, dayAgo);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }

        // Only the listed number must leave the system log; the unlisted one stays.
        RecentCallsListActivity.RecentCallsListFragment.moveCalllogFromSystemToaFirewall(0);

        Cursor system = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                null, null, null);
        assertEquals(1, system.getCount());
        system.moveToFirst();
        assertEquals("5550199", system.getString(0));
        system.close();
        // The moved row keeps the original date exactly and is marked as blocked.
        Cursor moved = app.getContentResolver().query(Calls.CONTENT_URI, null, "number=? and date=? and logtype=?",
                new String[]{"5550100", String.valueOf(dayAgo), Calls.BLOCKED_LOG}, null);
        assertEquals(1, moved.getCount());
        moved.close();
    }
}
