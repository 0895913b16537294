/*
 * Robolectric tests for the main tab (index 0) of the settings page, plus the static helpers that
 * both settings test classes use. A test opens the home screen, switches the drawer to the
 * settings page and picks a ViewPager tab. It then drives preferences through the
 * PreferenceScreen's own click path, so the app's listeners run, and drains the main looper so
 * posted work lands before the asserts. The passcode helpers build PasscodeActivity from its
 * queued start and move the home screen through pause, stop, restart and resume, as a real switch
 * between activities would.
 */
package com.zalvazo.afirewall.inapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;
import com.zalvazo.afirewall.inapp.notification.FirewallNotification;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.ui.activity.AppHiddenActivity;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.wordpress.passcodelock.PasscodeActivity;

import java.util.Locale;

/**
 * The settings page of the home screen (drawer, "settings"): the main settings tab, as a user
 * taps its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The test application, fetched anew in setUp and used for preferences, resources, the package
     * manager and the content resolver.
     */
    private Application mApp;
    private ActivityController<HomeActivity> mHome;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Cleared before and after each test, so no database helper or notification state crosses
        // between tests.
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
    }

    /** Process-wide singletons of the app: each test has a new application, database and preferences. */
    public static void resetStatics() throws Exception {
        // Each field is set to null by reflection through TestSupport.setStatic; the strings must
        // match the static field names of these classes.
        TestSupport.setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        TestSupport.setStatic(FirewallNotification.class, "mPrefs", null);
        TestSupport.setStatic(FirewallNotification.class, "mNotificationManager", null);
    }

    /** Starts the home screen and opens its settings page from the drawer. */
    static ActivityController<HomeActivity> openSettingsPage() {
        // setup runs create, start, post-create, resume and visible; idle then drains the work the
        // activity posted.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        NavigationView drawer = (NavigationView) home.get().findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's selection as a tap would, switching the
        // home screen to the settings page.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_settings, 0);
        idle();
        return home;
    }

    /** The settings page's tab at the index, shown. */
    static PreferenceFragment tab(ActivityController<HomeActivity> home, int index) {
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
        // Passing false skips the scroll animation; idle lets the pager attach the fragment for
        // that page.
        pager.setCurrentItem(index, false);
        idle();
        String title = pager.getAdapter().getPageTitle(index).toString();
        // The page fragment is looked up by a tag made of a prefix and the page title, so the
        // prefix must match the tags the pager's adapter uses.
        return (PreferenceFragment) home.get().getFragmentManager().findFragmentByTag("afirewall:page:" + title);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so clicks, fragment transactions and dialog
        // results take effect before the caller reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with the key, as the list of the screen does. */
    static void tap(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Preference preference = fragment.findPreference(key);
        // The preference is clicked by its position in the root adapter, so only entries shown on
        // the screen can be tapped. onItemClick makes the PreferenceScreen pass the click to the
        // preference as a real list tap would, e.g. toggling a check box or opening its dialog.
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        // A key that is absent or not shown fails the test here, not with a null dereference
        // later.
        throw new AssertionError("not on screen: " + key);
    }

    /** Taps a list entry and picks the item at the index in its dialog. */
    static void choose(PreferenceFragment fragment, String key, int index) {
        tap(fragment, key);
        // The latest dialog is the one the tap just opened; clicking the item at the index selects
        // that entry, and the list preference stores it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, 0);
        idle();
    }

    /** Taps a text entry, types the text and presses OK. */
    static void type(PreferenceFragment fragment, String key, String text) {
        // The tap opens the dialog; the text goes into the preference's own EditText, which the
        // dialog shows, and the positive button stores it and fires the change listener. An empty
        // string is passed on as typed.
        tap(fragment, key);
        ((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a stored boolean from the default shared preferences, or defValue if the key is
     * absent.
     */
    boolean pref(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(key, defValue);
    }

    @Test
    public void firewallOffAndOnTheEngineFollows() {
        PreferenceFragment settings = tab(openSettingsPage(), 0);
        // afirewall_setup toggles: the first tap turns the firewall off in both the stored setting
        // and the static flag, and the second tap turns it back on.
        tap(settings, "afirewall_setup");
        assertFalse(AFirewallSettingsUtils.isMonitoringServicesEnabled(mApp));
        assertFalse(AFirewallApp.mAFirewallEnable);
        tap(settings, "afirewall_setup");
        assertTrue(AFirewallSettingsUtils.isMonitoringServicesEnabled(mApp));
        assertTrue(AFirewallApp.mAFirewallEnable);
    }

    @Test
    public void statusBarNotificationOffAndOn() {
        // Set up before the page opens; the service posts a foreground notification on creation,
        // which is the starting state the toggles change.
        MonitorCallStateService service = Robolectric.setupService(MonitorCallStateService.class);
        ShadowService shadow = shadowOf(service);
        assertNotNull(shadow.getLastForegroundNotification());
        PreferenceFragment settings = tab(openSettingsPage(), 0);
        // Turning it off stops foreground mode and removes the notification; the second tap posts
        // it again.
        tap(settings, "service_enable_notification");
        assertTrue(shadow.isForegroundStopped());
        assertNull(shadow.getLastForegroundNotification());
        tap(settings, "service_enable_notification");
        assertNotNull(shadow.getLastForegroundNotification());
    }

    @Test
    public void hidingTheIconAsksForTheDialNumberFirstAndDiallingItReachesTheApp() {
        PreferenceFragment settings = tab(openSettingsPage(), 0);
        ComponentName launcher = new ComponentName(mApp, HomeActivity.class);
        // Without a dial number the hide tap is refused: the preference stays false and a toast
        // asks for the number first.
        tap(settings, "hidden_application_icon");
        assertFalse(pref("hidden_application_icon", false));
        assertEquals(mApp.getString(R.string.set_simple_dialer_number_first), ShadowToast.getTextOfLatestToast());

        // Once a number is set, the same tap stores true and hides the icon by disabling the
        // launcher component.
        type(settings, "number_for_simple_dialer", "1234");
        tap(settings, "hidden_application_icon");
        assertTrue(pref("hidden_application_icon", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(launcher));

        // An outgoing call to the stored number is broadcast as the dialer would send it; the app
        // responds by starting AppHiddenActivity.
        mApp.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "1234"), null);
        idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AppHiddenActivity.class.getName(), started.getComponent().getClassName());
        // Building it from that intent checks that the hidden-app screen can start with what it
        // was sent.
        Robolectric.buildActivity(AppHiddenActivity.class, started).setup();
    }

    @Test
    public void newCallerAndNewTexterActions() {
        PreferenceFragment settings = tab(openSettingsPage(), 0);
        // The summary must show the entry at the chosen index, while the stored value is the index
        // as a string, "1".
        String[] entries = mApp.getResources().getStringArray(R.array.entries_list_new_incomer_preference);
        choose(settings, "new_caller", 1);
        assertEquals("1", AFirewallSettingsUtils.getNewCallerAction());
        assertEquals(entries[1], settings.findPreference("new_caller").getSummary());
        choose(settings, "new_texter", 1);
        assertEquals("1", AFirewallSettingsUtils.getNewTexterAction());
        assertEquals(entries[1], settings.findPreference("new_texter").getSummary());
    }

    @Test
    public void languageAndThemeBringTheSettingsPageBackInTheChoice() {
        // The default locale is restored in finally, because the language choice may change it for
        // the rest of the JVM.
        Locale locale = Locale.getDefault();
        try {
            ActivityController<HomeActivity> home = openSettingsPage();
            HomeActivity before = home.get();
            choose(tab(home, 0), "language", 1);
            // A language change recreates the activity, so the controller now holds a new
            // instance.
            assertNotSame(before, home.get());
            idle();
            assertEquals(Locale.SIMPLIFIED_CHINESE, home.get().getResources().getConfiguration().locale);
            // After recreation the page at index 0 is still titled with the settings string.
            assertEquals(mApp.getString(R.string.settings), pageTitle(home, 0));

            // The theme choice also recreates the activity; the new one uses the dark theme
            // resource.
            choose(tab(home, 0), "app_theme_key", 1);
            idle();
            assertEquals(R.style.AppDarkTheme, home.get().getThemeResId());
            assertEquals(mApp.getString(R.string.settings), pageTitle(home, 0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    static String pageTitle(ActivityController<HomeActivity> home, int index) {
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
        return pager.getAdapter().getPageTitle(index).toString();
    }

    @Test
    public void resetReseedsTheDatabaseAndClearsThePreferences() {
        PreferenceFragment settings = tab(openSettingsPage(), 0);
        // Counts are taken on the seeded database before both tables are emptied, so the reset
        // must bring back the same number of rows.
        int groups = count(GrouplistColumns.CONTENT_URI);
        int rules = count(ScenesColumns.CONTENT_URI);
        mApp.getContentResolver().delete(ScenesColumns.CONTENT_URI, null, null);
        mApp.getContentResolver().delete(GrouplistColumns.CONTENT_URI, null, null);
        // A dial number is stored so the reset can be seen clearing the preferences.
        type(settings, "number_for_simple_dialer", "1234");

        tap(settings, "reset_afirewall");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the reset the dial number reads back as the empty string.
        assertEquals("", AFirewallSettingsUtils.getNumberForSimpleDialer(mApp));
        assertEquals(groups, count(GrouplistColumns.CONTENT_URI));
        assertEquals(rules, count(ScenesColumns.CONTENT_URI));
    }

    int count(android.net.Uri uri) {
        // Counts every row: no projection, selection or sort order is given.
        Cursor cursor = mApp.getContentResolver().query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The passcode screen that the last tap or the lock opened, started over the home screen. */
    static ActivityController<PasscodeActivity> passcodeScreen(ActivityController<HomeActivity> home, int mode) {
        // Reads the next queued start, so it must run right after the tap or resume that opened
        // the passcode screen. The mode must equal the EXTRA_MODE it was sent with; -1 means the
        // extra is missing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra(PasscodeActivity.EXTRA_MODE, -1));
        ActivityController<PasscodeActivity> screen = Robolectric.buildActivity(PasscodeActivity.class, intent).setup();
        // The home screen is paused and stopped, as it would be while the passcode screen covers
        // it.
        home.pause().stop();
        return screen;
    }

    /** Types each passcode and presses OK; when the screen closes, the home screen comes back. */
    static void enter(ActivityController<HomeActivity> home, ActivityController<PasscodeActivity> screen,
                      String... passcodes) {
        // Each passcode is typed and confirmed in turn; how many a screen takes depends on its
        // mode, e.g. two to enable and three (old, new, new) to change.
        for (String passcode : passcodes) {
            ((EditText) screen.get().findViewById(android.R.id.edit)).setText(passcode);
            ((Button) screen.get().findViewById(android.R.id.button1)).performClick();
        }
        // Only when the screen has finished does home come back, in activity order: the covering
        // screen pauses, home restarts and resumes, then the screen stops and is destroyed. A
        // refused passcode leaves both controllers as they are.
        if (screen.get().isFinishing()) {
            screen.pause();
            home.restart().resume();
            screen.stop().destroy();
        }
    }

    @Test
    public void passcodeEnableChangeAndFakeThenTheLockAsksForIt() {
        ActivityController<HomeActivity> home = openSettingsPage();
        PreferenceFragment settings = tab(home, 0);
        // The passcode preference keys come from string resources, not literals.
        tap(settings, mApp.getString(R.string.pref_key_passcode_toggle));
        enter(home, passcodeScreen(home, PasscodeActivity.ENABLE_PASSWORD), "1234", "1234");
        tap(settings, mApp.getString(R.string.pref_key_change_passcode));
        enter(home, passcodeScreen(home, PasscodeActivity.CHANGE_PASSWORD), "1234", "5678", "5678");
        tap(settings, mApp.getString(R.string.pref_key_change_fake_passcode));
        enter(home, passcodeScreen(home, PasscodeActivity.CHANGE_FAKE_PASSWORD), "0000", "0000");

        // The app goes to the background and comes back to the front: the lock asks, refuses a
        // wrong passcode and opens in normal mode with the real one.
        home.pause().stop().restart().resume();
        // Returning to the front makes the lock queue an UNLOCK_PASSWORD start.
        ActivityController<PasscodeActivity> lock = passcodeScreen(home, PasscodeActivity.UNLOCK_PASSWORD);
        // 1234 was replaced by 5678 in the change step, so it is refused and the lock stays open.
        enter(home, lock, "1234");
        assertFalse(lock.get().isFinishing());
        enter(home, lock, "5678");
        assertTrue(lock.get().isFinishing());
        // The real passcode opens the app in normal mode.
        assertFalse(AFirewallApp.isStartedWithFakePassword());
        // Once more: the fake passcode opens it in fake mode.
        home.pause().stop().restart().resume();
        lock = passcodeScreen(home, PasscodeActivity.UNLOCK_PASSWORD);
        enter(home, lock, "0000");
        assertTrue(lock.get().isFinishing());
        assertTrue(AFirewallApp.isStartedWithFakePassword());
        // In fake mode the settings page offers no fake passcode, also when it starts again.
        home.pause().stop().restart().resume();
        home.pause().stop().restart().resume();
        assertNull(tab(home, 0).findPreference(mApp.getString(R.string.pref_key_change_fake_passcode)));
    }
}
