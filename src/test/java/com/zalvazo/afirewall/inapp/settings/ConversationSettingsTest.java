/*
 * Robolectric tests that drive the blocked tab (index 1) and the protected tab (index 2) of the
 * settings page through the static helpers of SettingsTest, then check the static fields and
 * getters the app reads. Each test taps, chooses or types into preferences the way the list would,
 * so the app's own listeners do the work. Application-wide singletons are cleared before and after
 * each test, so nothing built in an earlier test is reused. Activity starts are not run but queued
 * on the shadow application; nextStarted takes them in order, so each check must read them in the
 * order the taps caused them.
 */
package com.zalvazo.afirewall.inapp.settings;

import static com.zalvazo.afirewall.inapp.settings.SettingsTest.choose;
import static com.zalvazo.afirewall.inapp.settings.SettingsTest.idle;
import static com.zalvazo.afirewall.inapp.settings.SettingsTest.openSettingsPage;
import static com.zalvazo.afirewall.inapp.settings.SettingsTest.tab;
import static com.zalvazo.afirewall.inapp.settings.SettingsTest.tap;
import static com.zalvazo.afirewall.inapp.settings.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The blocked and protected conversation tabs of the home screen's settings page, and the four
 * notification screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {
    /**
     * The test application, fetched anew in setUp; it supplies resources, the package manager, the
     * notification service and the queue of started activities.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Cleared before the first page opens, so the home screen does not pick up instances left
        // by an earlier test.
        SettingsTest.resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so a later test does not see the instances this test created.
        SettingsTest.resetStatics();
    }

    /**
     * Takes and removes the oldest activity start that the shadow application recorded and that
     * has not been read yet, or returns null if none is queued.
     */
    Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void blockedConversationSwitchesTheEngineReads() {
        // Tab 1 is the blocked conversation tab.
        PreferenceFragment blocked = tab(openSettingsPage(), 1);
        // Each key is tapped exactly once; the asserts below give the state after one tap each,
        // e.g. outgoing_call and blocking_record_enable end false while the others end true.
        for (String key : new String[] {"block_call_during_a_call", "block_outgoing_call", "outgoing_call",
                "avoid_missed_call_notification", "outgoing_sms", "pref_key_blocked_sms_delivery_reports",
                "blocking_record_enable"}) {
            tap(blocked, key);
        }
        // Typed through the edit dialog so the change listener runs and parses the text into the
        // int hold time.
        type(blocked, "answer_hold_time", "120");

        // Some settings are read from static fields on AFirewallApp and others through
        // BlockedConversationSettingsUtils; both must follow the taps without a restart.
        assertTrue(AFirewallApp.isBlockCallDuringACall);
        assertTrue(BlockedConversationSettingsUtils.getBlockOutgoingCall());
        assertFalse(BlockedConversationSettingsUtils.getBlacklistOutgoingCallLog());
        assertTrue(BlockedConversationSettingsUtils.getAvoidMissedCallNotification());
        assertTrue(BlockedConversationSettingsUtils.getBlacklistOutgoingSms());
        assertTrue(BlockedConversationSettingsUtils.getDeliveryReport());
        assertFalse(AFirewallApp.isRecordBlockingLog);
        assertEquals(120, AFirewallApp.mDefaultAnswerHoldTime);
        // a cleared hold time stays stored, and the next start ignores it
        type(blocked, "answer_hold_time", "");
        AFirewallApp.initializeSharedPreferenceParameters();
        assertEquals(120, AFirewallApp.mDefaultAnswerHoldTime);
    }

    @Test
    public void blockedLogBackupByEmailOffersTheAddOnAndToSd() {
        // A store app that opens market: links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // Registers an activity with a VIEW filter for the market scheme, so the link behind the
        // dialog's positive button resolves to an activity that can be started.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(store, filter);
        PreferenceFragment blocked = tab(openSettingsPage(), 1);
        // Turning on email backup stores the choice and opens a dialog offering the add-on,
        // checked by its message text.
        tap(blocked, "backup_blocked_log_to_email");
        assertTrue(BlockedConversationSettingsUtils.getBackupBlockedLogToEmail());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.install_backup_to_email), shadowOf(dialog).getMessage().toString());
        // The positive button starts a market search link; idle lets that start happen before it
        // is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://search?q=pname:backup.email.inapp", nextStarted().getDataString());

        // Tapped after the dialog closed, so the SD backup entry is reached on the list again.
        tap(blocked, "backup_log_to_sd");
        assertTrue(BlockedConversationSettingsUtils.getBackupLogToSd());
    }

    @Test
    @Config(qualifiers = "mcc460-mnc00")
    public void chinaForwardWhenBusyDialsTheCarrierCode() {
        // The mcc460 qualifier sets the configuration's mobile country code; with it the tab shows
        // no hangup_mode entry but does show the China forwarding list.
        PreferenceFragment blocked = tab(openSettingsPage(), 1);
        assertNull(blocked.findPreference("hangup_mode"));
        // Choosing item 1 at once queues an ACTION_CALL start with the carrier code, stores "1"
        // and shows entry 1 of the list as the summary.
        choose(blocked, "china_forward_when_busy", 1);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is compared without its URI scheme.
        assertEquals("**67*13999999999#", call.getData().getSchemeSpecificPart());
        assertEquals("1", CallForwardingWhenBusy.getValueOfForwardWhenBusyForChina());
        assertEquals(mApp.getResources().getStringArray(R.array.entries_list_china_forward_when_busy)[1],
                blocked.findPreference("china_forward_when_busy").getSummary());
    }

    @Test
    public void protectedConversationSettings() {
        // Tab 2 is the protected conversation tab.
        PreferenceFragment protectedTab = tab(openSettingsPage(), 2);
        tap(protectedTab, "protected_call_notification_checkbox_preference");
        tap(protectedTab, "pref_key_protected_sms_delivery_reports");
        tap(protectedTab, "backup_protected_log_to_email");
        // After one tap each, the call notification box ends unchecked, while delivery reports and
        // email backup end on.
        assertFalse(((CheckBoxPreference) protectedTab.findPreference(
                "protected_call_notification_checkbox_preference")).isChecked());
        assertTrue(ProtectedConversationSettingsUtils.getDeliveryReport());
        assertTrue(ProtectedConversationSettingsUtils.getBackupBlockedLogToEmail());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The add-on dialog was closed with its negative button, which queues no start, so each
        // nextStarted here reads the screen that this tap opened.
        tap(protectedTab, "protected_call_notification_settings");
        assertEquals(ProtectedCallNotificationSettings.class.getName(), nextStarted().getComponent().getClassName());
        tap(protectedTab, "protected_sms_notification_settings");
        assertEquals(ProtectedMessageNotificationSettings.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Opens a notification screen from its tab, picks the last icon, sets the title and taps "test". */
    Notification testFromScreen(ActivityController<HomeActivity> home, int tabIndex, String screenKey,
                                String iconKey, String titleKey, String testKey, int notificationId) throws Exception {
        // The tapped screen is only queued as an intent, so it is built here from that intent's
        // class name; setup runs it through create, start and resume.
        tap(tab(home, tabIndex), screenKey);
        Intent intent = nextStarted();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        // The notification screens hold their PreferenceFragment in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        // Index 10 is the eleventh icon; its summary is the one-based "11", matching the drawable
        // call_message_11 checked later.
        choose(fragment, iconKey, 10);
        assertEquals("11", fragment.findPreference(iconKey).getSummary());
        // The title carries the id, so each posted sample can be told apart.
        type(fragment, titleKey, "Title " + notificationId);
        tap(fragment, testKey);
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under the expected id, or null if the test tap posted nothing
        // under it.
        return shadowOf(manager).getNotification(notificationId);
    }

    @Test
    public void fourNotificationScreensTestPostsTheSample() throws Exception {
        // One home screen serves all four screens; each testFromScreen call switches to the tab it
        // needs.
        ActivityController<HomeActivity> home = openSettingsPage();
        // The ids are given in the order blocked call, blocked message, protected call, protected
        // message, each passed with its own screen.
        int[] ids = {16777210, 16777212, 16777211, 16777213};
        Notification[] samples = {
                testFromScreen(home, 1, "blocked_call_notification_settings", "blockedCallNotificationIconList",
                        "blocked_call_notification_title", "test_blocked_call_notification", ids[0]),
                testFromScreen(home, 1, "blocked_sms_notification_settings", "blockedMessageNotificationIconList",
                        "blocked_message_notification_title", "test_blocked_message_notification", ids[1]),
                testFromScreen(home, 2, "protected_call_notification_settings", "protectedCallNotificationIconList",
                        "protected_call_notification_title", "test_protected_call_notification", ids[2]),
                testFromScreen(home, 2, "protected_sms_notification_settings", "protectedMessageNotificationIconList",
                        "protected_message_notification_title", "test_protected_message_notification", ids[3])};
        for (int i = 0; i < 4; i++) {
            assertEquals(R.drawable.call_message_11, samples[i].getSmallIcon().getResId());
            assertEquals("Title " + ids[i], samples[i].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Each sample is posted with auto-cancel, so tapping it clears it.
            assertTrue((samples[i].flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }
        // A sample goes away by itself after five seconds.
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            // TestSupport.waitFor is given a condition that holds once no notification is stored
            // under the id, for each of the four ids.
            TestSupport.waitFor(() -> shadowOf(manager).getNotification(id) == null);
        }
    }
}
