/*
 * Robolectric tests of the blocking engine and the app start, each driven through the same trigger
 * the device would use: call state changes on the TelephonyManager shadow, rows inserted into a
 * call-log provider, the screening service, fired alarms, widget broadcasts and ordered
 * outgoing-call broadcasts. Small static providers replace the system call log and contacts, and
 * helpers write rules, numbers and contacts, then call settle() so the caches reload before the
 * next check. Time of day is controlled by replacing the default time zone; tearDown restores it,
 * resets the engine and waits for any pending blocked-call notification timer. Tests check the
 * rule in force through AFirewallApp.sCurrentAppliedRule and decisions through Controller.isBlock,
 * ringer mode, logs and notifications.
 */
package com.zalvazo.afirewall.inapp.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvazo.afirewall.inapp.TestSupport.resetEngine;
import static com.zalvazo.afirewall.inapp.TestSupport.setStatic;
import static com.zalvazo.afirewall.inapp.TestSupport.settle;
import static com.zalvazo.afirewall.inapp.TestSupport.startApp;
import static com.zalvazo.afirewall.inapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.messaging.datamodel.DataModel;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport.CallLogProvider;
import com.zalvazo.afirewall.inapp.TestSupport.ContactsProvider;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;
import com.zalvazo.afirewall.inapp.call.firewall.OAM;
import com.zalvazo.afirewall.inapp.call.firewall.PostProcess;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.defaultapp.CallFilteringService;
import com.zalvazo.afirewall.inapp.notification.BlockedCallNotification;
import com.zalvazo.afirewall.inapp.notification.ProtectedCallNotification;
import com.zalvazo.afirewall.inapp.provider.calls.CallsCursor;
import com.zalvazo.afirewall.inapp.provider.calls.CallsSelection;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.ui.activity.AppHiddenActivity;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.widget.UpdateService;
import com.zalvazo.afirewall.inapp.widget.aFirewallWidgetProvider;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app start and the blocking engine, each part run from its trigger: the phone's call state,
 * the system call log, the screening service, the alarms, the widget's clicks and the broadcasts.
 * The system call log and the contacts are small providers of this test.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * A number used as the blacklisted caller throughout.
     */
    static final String BLACK = "+12025550123";

    /**
     * The started application, returned by startApp and also held in AFirewallApp.mContext.
     */
    AFirewallApp mApp;

    @Before
    public void setUp() throws Exception {
        // Starts the app before the providers are registered; the providers are set up afterwards
        // and the contacts list is cleared.
        mApp = startApp();
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The contacts list is static, so a contact added by an earlier test would otherwise
        // remain.
        ContactsProvider.sContacts.clear();
        // Lets the app's start-up work finish before each test begins.
        settle();
    }

    @After
    public void tearDown() throws Exception {
        // A blocked call's notification comes 5 s later, on a timer: let it come before the next test.
        Thread.sleep(Math.max(0, sLastCallLogged + 5500 - System.currentTimeMillis()));
        settle();
        // Resets the engine's static state so the next test starts as on a new app.
        resetEngine();
        // Undoes any time zone set by setTimeOfDay.
        TimeZone.setDefault(sTimeZone);
    }

    /**
     * Read when the class loads, before any test changes the default.
     */
    static final TimeZone sTimeZone = TimeZone.getDefault();

    /** Changes the default rule (id 1) through the provider and waits until it is in force. */
    static void setDefaultRule(ScenesContentValues values) throws Exception {
        // Updates only the columns set in values on row id 1, leaving the rest of the default rule
        // as it is.
        values.update(AFirewallApp.mContext.getContentResolver(), new ScenesSelection().id(1));
        settle();
    }

    static long sLastCallLogged;

    /** What the device does after a call: it writes the call into the system call log. */
    static void logCall(String number, int type) throws Exception {
        // Recorded so that tearDown waits for this call's notification.
        sLastCallLogged = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", System.currentTimeMillis());
        values.put("duration", 0);
        values.put("type", type);
        // Inserting into the call-log provider is what the app observes and acts on; settle waits
        // for it.
        AFirewallApp.mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        settle();
    }

    static int systemCallLogSize() {
        Cursor c = AFirewallApp.mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The log type of the app's calls-table row for the number, or null. */
    static String appLogType(String number) {
        // Looks the number up in the app's own calls table; the first row's log type, or null when
        // there is none.
        CallsCursor c = new CallsSelection().number(number).query(AFirewallApp.mContext.getContentResolver());
        String type = c.moveToFirst() ? c.getLogtype() : null;
        c.close();
        return type;
    }

    static void addNumber(String number, int group) throws Exception {
        // Adds the number with call-and-message block type and classic format to the given group,
        // then waits for the caches.
        NumberListHelper.updateNumber(number, group, new BlockType(BlockType.BLOCKTYPE_CALL_AND_MESSAGE), "",
                NumberListHelper.NumberFormat.CLASSIC, false);
        settle();
    }

    static void addContact(long id, String name, String number) throws Exception {
        // A contact is stored as id, name and number; the cache is refreshed at once so the engine
        // sees it.
        ContactsProvider.sContacts.add(new Object[] { id, name, number });
        ContactsCache.getInstance().refreshMaps();
    }

    void ring(String number) {
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // Rings then goes idle, so the engine sees a whole incoming call and any block acts during
        // the ringing state.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
    }

    @Test
    public void appStartShowsTheStatusNotification() throws Exception {
        // The app's static context must be the application that the test started.
        assertTrue(AFirewallApp.mContext == mApp);
        assertEquals(mApp.getString(R.string.default_rule_label), AFirewallApp.sCurrentAppliedRule.mSceneLabel);
        // The rule cache's first refresh, on its own thread, may start the widget's UpdateService first.
        Intent started;
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (started != null && !MonitorCallStateService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);

        // Creating the service shows its foreground notification, which is read next.
        MonitorCallStateService service = Robolectric.buildService(MonitorCallStateService.class).create().get();
        Notification status = shadowOf(service).getLastForegroundNotification();
        assertNotNull(status);
        // The notification's title names the rule in force, here the default rule.
        assertEquals(mApp.getString(R.string.default_rule_label),
                status.extras.getString(Notification.EXTRA_TITLE));
        // The default rule blocks the black list (group 0).
        assertEquals(mApp.getString(R.string.call) + ": " + mApp.getString(R.string.action_block) + " "
                + mApp.getString(R.string.group_black_list), status.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void blacklistedCallerIsHungUpLoggedAndNotified() throws Exception {
        addNumber(BLACK, 0);
        prefs().edit().putBoolean(BlockedCallNotification.IS_CALL_NOTIFICATION_ENABLED, true).commit();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Starts from a normal ringer, so the blocked call's silencing can be seen.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        ring(BLACK);
        // The ringer is silenced while the blocked call rings.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The ringer comes back through PostProcess, which an alarm starts.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        boolean restore = false;
        // Looks at every scheduled alarm for one whose saved intent targets PostProcess.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            restore |= intent.getComponent() != null
                    && PostProcess.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(restore);

        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        // The blocked call's entry is removed from the system log and recorded in the app's log as
        // blocked_log.
        assertEquals(0, systemCallLogSize());
        assertEquals("blocked_log", appLogType(BLACK));
        // The notification follows 5 s later.
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every 100 ms for up to 150 times, that is 15 s, since the notification is posted
        // after 5 s on a timer.
        for (int i = 0; i < 150 && shadowOf(nm).getNotification(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(nm).getNotification(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID));
    }

    @Test
    public void afterTheCallLogIsOpenedTheNextBlockedCallIsNamed() throws Exception {
        addNumber(BLACK, 0);
        prefs().edit().putBoolean(BlockedCallNotification.IS_CALL_NOTIFICATION_ENABLED, true).commit();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID;
        ring(BLACK);
        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        // Its tap opens the call log.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(shadowOf(nm).getNotification(id).contentIntent)
                .getSavedIntent()).setup();
        settle();
        // Opening the call log removes the notification.
        assertNull(shadowOf(nm).getNotification(id));

        ring(BLACK);
        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        // The next blocked call's notification then shows the caller's number as its text.
        assertEquals(BLACK, shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void protectedCallerIsLoggedAsProtected() throws Exception {
        // Group 15 is used here as the protected list.
        addNumber(BLACK, 15);
        prefs().edit().putBoolean(ProtectedCallNotification.IS_CALL_NOTIFICATION_ENABLED, true).commit();
        logCall("+12025550111", CallLog.Calls.MISSED_TYPE);
        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        // The other caller's entry stays in the system call log.
        assertEquals(1, systemCallLogSize());
        // The protected caller's entry leaves the system log and is kept in the app's log as
        // private_log.
        assertEquals("private_log", appLogType(BLACK));
        // The unlisted caller gets no row in the app's calls table.
        assertNull(appLogType("+12025550111"));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The protected-call notification is posted under id 16777211.
        assertNotNull(shadowOf(nm).getNotification(16777211));
    }

    @Test
    public void callScreeningRejectsOnlyBlockedCalls() throws Exception {
        addNumber(BLACK, 0);
        // A blocked caller's call is disallowed.
        assertTrue(screen(BLACK).getDisallowCall());
        CallScreeningService.CallResponse other = screen("+12025550111");
        assertFalse(other.getDisallowCall());
        // An unlisted caller's call is neither disallowed nor rejected.
        assertFalse(other.getRejectCall());
    }

    CallScreeningService.CallResponse screen(String number) throws Exception {
        // Call.Details has no public setter for its intent extras, so the caller's address is put
        // into the hidden field by reflection.
        Call.Details details = CallDetailsBuilder.newBuilder().build();
        Bundle extras = new Bundle();
        // The number is given as a tel: URI under the incoming-call address key.
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", number, null));
        Field intentExtras = Call.Details.class.getDeclaredField("mIntentExtras");
        intentExtras.setAccessible(true);
        intentExtras.set(details, extras);
        CallFilteringService service = Robolectric.buildService(CallFilteringService.class).create().get();
        service.onScreenCall(details);
        // Reads back the response the service gave for the call through the shadow.
        return shadowOf(service).getLastRespondToCallInput().get().getCallResponse();
    }

    @Test
    public void blockedCallerGetsTheAutoReplyWithinTheDailyLimit() throws Exception {
        addNumber(BLACK, 0);
        // Allows one auto reply per caller per day.
        prefs().edit().putString(ParameterHelper.CALLER_SMS_LIMIT, "1").commit();
        ScenesContentValues rule = new ScenesContentValues();
        rule.putSmsresponsesetup(1).putSmsresponsecontent("In a meeting").putSmsresponsepeople(2);
        // Turns on the SMS response with the text "In a meeting" in the default rule.
        setDefaultRule(rule);
        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        // The first missed call from the blocked number sends one reply.
        assertEquals(1, replies(BLACK, "In a meeting"));

        // A second call is still blocked and logged, but the limit of 1 stops a second reply.
        logCall(BLACK, CallLog.Calls.MISSED_TYPE);
        assertEquals("blocked_log", appLogType(BLACK));
        assertEquals(1, replies(BLACK, "In a meeting"));
    }

    /** The outgoing messages with that text to the number in the messaging database. */
    static int replies(String number, String text) {
        // Joins messages to their text parts and, through the conversation's participants, to the
        // destination number.
        Cursor c = DataModel.get().getDatabase().rawQuery("SELECT m._id FROM messages m"
                + " JOIN parts p ON p.message_id = m._id"
                + " JOIN conversation_participants cp ON cp.conversation_id = m.conversation_id"
                + " JOIN participants pa ON pa._id = cp.participant_id"
                + " WHERE pa.normalized_destination = ? AND p.text = ?", new String[] { number, text });
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void masterSwitchOffStopsBlockingAndManualRules() throws Exception {
        addNumber(BLACK, 0);
        // Starts manual rule 4 now; the engine must put it in force, as the next line checks.
        startManualRule(4, System.currentTimeMillis());
        assertEquals(4, AFirewallApp.sCurrentAppliedRule.mId);
        // The service is created before the switch-off, so the test can check that the switch-off
        // stops it.
        MonitorCallStateService service = Robolectric.buildService(MonitorCallStateService.class).create().get();
        // Clears earlier starts so the next started service is one caused by the switch-off.
        shadowOf(mApp).clearStartedServices();

        // Turns off the master switch.
        prefs().edit().putBoolean("afirewall_setup", false).commit();
        settle();
        assertFalse(AFirewallApp.mAFirewallEnable);
        // No manual rule (type "1") is left enabled.
        assertEquals(0, new ScenesSelection().type("1").and().enabled(1).query(mApp.getContentResolver()).getCount());
        assertTrue(shadowOf(service).isForegroundStopped());
        // The widget's update service is started to show the new state.
        assertEquals(UpdateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring(BLACK);
        // Nothing is blocked, so the ringer stays normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void resetLetsTheOldListsRingAndPutsTheNewDefaultRuleInForce() throws Exception {
        addNumber(BLACK, 0);
        // Resets the preferences; the blacklisted number should ring afterwards.
        AFirewallSettingsUtils.resetAppPrefereces();
        settle();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring(BLACK);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // The rule in force after the reset must be the row marked systemdefault=1.
        ScenesCursor rule = new ScenesSelection().systemdefault(1).query(mApp.getContentResolver());
        rule.moveToFirst();
        assertEquals(rule.getId(), AFirewallApp.sCurrentAppliedRule.mId);
        rule.close();
        // A number-list import right after stores its numbers.
        addNumber(BLACK, 0);
        // The number is stored exactly once when added again after the reset.
        assertEquals(1, new NumberlistSelection().number(BLACK).query(mApp.getContentResolver()).getCount());
    }

    @Test
    public void widgetShowsTheStateTogglesAndOpensTheRuleChange() throws Exception {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Applies the widget's RemoteViews to a FrameLayout, giving real views whose text can be
        // read.
        View view = service.buildUpdate(mApp, 1).apply(mApp, new FrameLayout(mApp));
        assertEquals(mApp.getString(R.string.scheduled_rule_started), text(view, R.id.text));
        assertEquals(mApp.getString(R.string.default_rule_label), text(view, R.id.detail));

        // The active toggle switches the firewall off, and the rebuilt widget says so.
        click(UpdateService.ACTION_ACTIVE);
        assertFalse(AFirewallApp.mAFirewallEnable);
        view = service.buildUpdate(mApp, 1).apply(mApp, new FrameLayout(mApp));
        assertEquals(mApp.getString(R.string.afirewall_stopped), text(view, R.id.text));

        // Clears earlier activity starts so the next one is the widget's.
        shadowOf(mApp).clearNextStartedActivities();
        click(UpdateService.ACTION_UPDATE_RULE);
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // The rule-change click opens HomeActivity on the CHANGE_RULE page.
        assertEquals(HomeActivity.SubActivityType.CHANGE_RULE.ordinal(), opened.getIntExtra(HomeActivity.SUB_ACTIVITY_TYPE, -1));
    }

    /** Hands the click intent that the widget's views hold for the command to the widget's receiver. */
    void click(String command) throws Exception {
        // Builds the data URI of the widget's click intent for this command and widget id 1.
        Uri data = Uri.withAppendedPath(Uri.parse(aFirewallWidgetProvider.URI_SCHEME + "://widget/id/#" + command), "1");
        // FLAG_NO_CREATE only finds a pending intent that the widget already registered with the
        // same request code, action and data; none is created here.
        PendingIntent click = PendingIntent.getBroadcast(mApp, 1,
                new Intent(aFirewallWidgetProvider.ACTION_WIDGET_CONTROL).setData(data),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        // Delivers the intent directly to a new provider instance instead of broadcasting it.
        new aFirewallWidgetProvider().onReceive(mApp, shadowOf(click).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bootAndCallsStartTheFirewall() {
        // Both boot completion and a phone state change must start the call-state service.
        for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, TelephonyManager.ACTION_PHONE_STATE_CHANGED }) {
            shadowOf(mApp).clearStartedServices();
            mApp.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MonitorCallStateService.class.getName(),
                    shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void outgoingCallsOpenTheHiddenHomeOrAreStopped() throws Exception {
        prefs().edit().putString("number_for_simple_dialer", "#123").commit();
        // The simple-dialer code cancels the call, the result being null, and opens the hidden
        // home.
        assertNull(dial("#123"));
        assertEquals(AppHiddenActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // "00000" is also expected to cancel the call and open the hidden home.
        assertNull(dial("00000"));
        assertEquals(AppHiddenActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        addNumber(BLACK, 0);
        // Outgoing calls to a blacklisted number go through by default.
        assertEquals(BLACK, dial(BLACK));
        prefs().edit().putBoolean("block_outgoing_call", true).commit();
        // With outgoing blocking on, the call to the blacklisted number is cancelled, while other
        // numbers still go through.
        assertNull(dial(BLACK));
        assertEquals("+12025550111", dial("+12025550111"));
    }

    /** Dials the number: the ordered broadcast's result is the number the call goes to. */
    String dial(String number) {
        // The anonymous receiver fills the array, since a local variable captured in it must be
        // effectively final.
        final String[] result = new String[1];
        // The initial result data is the number; the final receiver reads what is left after the
        // app's receivers run, null when a receiver cancelled the call.
        mApp.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, 0, number, null);
        // Runs the main looper so the ordered broadcast completes before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void callFromANonContactOffersToBlockIt() throws Exception {
        // Setting "1" makes the app offer to block a caller who is not a contact.
        prefs().edit().putString("new_caller", "1").commit();
        String stranger = "+12025550177";
        ring(stranger);
        Intent offer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActionForNonContacts.class.getName(), offer.getComponent().getClassName());
        assertEquals(stranger, offer.getStringExtra(ActionForNonContacts.INCOMING_NUMBER));

        ActionForNonContacts screen = Robolectric.buildActivity(ActionForNonContacts.class, offer).setup().get();
        // The block button adds the stranger's number and closes the screen.
        screen.findViewById(R.id.blockit).performClick();
        settle();
        assertTrue(screen.isFinishing());
        // The stranger now has a block type in group 0.
        assertNotNull(NumberListCache.init().getNumberBlockType(stranger, 0, false));

        // A contact gets no offer, nor anyone when the setting says to do nothing.
        addContact(7, "Ann", "+12025550188");
        ring("+12025550188");
        // A contact's call starts no offer.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        prefs().edit().putString("new_caller", "0").commit();
        // With the setting at "0", even an unknown caller gets no offer.
        ring("+12025550199");
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    // ---- the rule in force ----

    /**
     * Makes it half a minute past the given time, local time, by moving the time zone; the local
     * date stays the UTC date, so that "today" does not change between two calls.
     */
    static void setTimeOfDay(int hour, int minute) {
        // One day in milliseconds, 86,400,000.
        long day = 24 * 3600 * 1000L;
        // Offset = target time of day + 30 s − current UTC time of day. At 09:00 UTC with a target
        // of 12:00, that is 43,200,000 + 30,000 − 32,400,000 = 10,830,000 ms, so local time reads
        // 12:00:30.
        long offset = (hour * 60 + minute) * 60 * 1000L + 30000 - System.currentTimeMillis() % day;
        // Local time is UTC plus this offset, which is the UTC day's start plus the target time,
        // so the local date stays the UTC date.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "EngineTest"));
    }

    /** Monday = 0 ... Sunday = 6, as DaysOfWeek counts. */
    static int today() {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7: Monday 2 gives (2+5)%7 = 0, Sunday 1 gives
        // 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    static void addScheduledRule(String label, int hour, int endHour, int days) throws Exception {
        ScenesContentValues rule = new ScenesContentValues();
        // Type "0" with systemdefault 0 is a scheduled rule; days is a bit mask with bit today()
        // for each day, so 127 sets all seven days.
        rule.putEnabled(1).putType("0").putSystemdefault(0).putHour(hour).putMinutes(0).putSceneendhours(endHour)
                .putSceneendminutes(0).putDaysofweek(days).putBlockmode(1).putHangupmode(0).putSmsblockmode(1)
                .putAdditional(label).putDuration(0).putRingtime(5000).putSmsresponsesetup(0).putSmsresponsecontent("")
                .putSmsresponsepeople(0).putSmssmsresponsesetup(0).putSmssmsresponsecontent("").putSmssmsresponsepeople(0);
        // Inserts through the provider, so the rule cache picks the new rule up during settle.
        rule.insert(AFirewallApp.mContext);
        settle();
    }

    /** What the manual-rule list does: records the start and enables the rule. */
    void startManualRule(int id, long startTime) throws Exception {
        // Records the start as "time#id", as the list does.
        ParameterHelper.setValue(SceneHelper.MANUAL_RULE_STARTED_TIME, startTime + "#" + id);
        SceneHelper.enableScene(id, true);
        settle();
    }

    static String ruleInForce() {
        return AFirewallApp.sCurrentAppliedRule.mSceneLabel;
    }

    @Test
    public void enabledManualRuleBeatsScheduledOnes() throws Exception {
        setTimeOfDay(12, 0);
        // A rule for every day from 11 to 13 is in force at 12:00.
        addScheduledRule("Noon", 11, 13, 127);
        assertEquals("Noon", ruleInForce());
        startManualRule(4, System.currentTimeMillis());
        // Enabling manual rule 4 takes precedence over the scheduled rule.
        assertEquals(mApp.getString(R.string.manual_interview_scene), ruleInForce());
        SceneHelper.enableScene(4, false);
        settle();
        // Disabling the manual rule brings the scheduled rule back into force.
        assertEquals("Noon", ruleInForce());
    }

    @Test
    public void scheduledRuleIsInForceOnItsDaysAndHours() throws Exception {
        setTimeOfDay(12, 0);
        // 127 with today's bit cleared covers every day but today.
        addScheduledRule("Not today", 11, 13, 127 & ~(1 << today()));
        // 13 to 14 has not started at 12:00.
        addScheduledRule("Later", 13, 14, 127);
        assertEquals(mApp.getString(R.string.default_rule_label), ruleInForce());
        // A rule whose only day is today, from 11 to 13, is in force.
        addScheduledRule("Today", 11, 13, 1 << today());
        assertEquals("Today", ruleInForce());
    }

    @Test
    public void overnightRuleCountsFromTheDayItStarts() throws Exception {
        setTimeOfDay(2, 0);
        // At 02:00, a 22-to-6 rule that starts today has not started yet.
        addScheduledRule("Tonight", 22, 6, 1 << today());
        assertEquals(mApp.getString(R.string.default_rule_label), ruleInForce());
        // (today() + 6) % 7 is yesterday, for example 6 (Sunday) when today is Monday 0; a rule
        // that started last night at 22 is still in force at 02:00.
        addScheduledRule("Last night", 22, 6, 1 << ((today() + 6) % 7));
        assertEquals("Last night", ruleInForce());
        setTimeOfDay(23, 0);
        // No alarm fires here, so the cache is refreshed directly to see the new time.
        ActiveRuleCache.getInstance(mApp).refreshMaps();
        // At 23:00 today's rule has started; the local date is unchanged, since setTimeOfDay keeps
        // the UTC date.
        assertEquals("Tonight", ruleInForce());
    }

    @Test
    public void scheduledRuleComesIntoForceAtItsStart() throws Exception {
        setTimeOfDay(12, 0);
        addScheduledRule("Afternoon", 13, 14, 127);
        assertEquals(mApp.getString(R.string.default_rule_label), ruleInForce());
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm switchAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Picks out the rule-switch alarm by its action among all scheduled alarms.
            if (ActiveRuleCache.SCENE_ALERT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                switchAlarm = alarm;
            }
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(switchAlarm.triggerAtTime);
        // The alarm is set for 13:00 local time, the rule's start.
        assertEquals(13, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        // Moves the clock to 13:00:30 before firing, so the rule is in its hours when the alarm is
        // handled.
        setTimeOfDay(13, 0);
        shadowOf(alarms).fireAlarm(switchAlarm);
        // Runs the looper, then settle, so the alarm's handling and the cache reload both finish.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals("Afternoon", ruleInForce());
    }

    @Test
    public void oamEndsAManualRuleWhoseTimeRanOut() throws Exception {
        // The 60 minutes of the rule run out 8 s from now.
        long end = System.currentTimeMillis() + 8000;
        startManualRule(4, end - 60 * 60 * 1000);
        assertEquals(mApp.getString(R.string.manual_interview_scene), ruleInForce());
        // Waits until half a second after the end, so the rule has run out when OAM runs.
        Thread.sleep(Math.max(0, end + 500 - System.currentTimeMillis()));
        // Running OAM once is expected to end the expired manual rule.
        Robolectric.buildService(OAM.class).create().startCommand(0, 1);
        settle();
        assertEquals(mApp.getString(R.string.default_rule_label), ruleInForce());
        // The manual rule is disabled as well as no longer in force.
        assertEquals(0, new ScenesSelection().type("1").and().enabled(1).query(mApp.getContentResolver()).getCount());
    }

    // ---- the blocking decision ----

    static void setModes(int callBlockMode, int hangupMode) throws Exception {
        ScenesContentValues rule = new ScenesContentValues();
        // Uses the same mode for calls and messages, and sets the hangup mode, in the default
        // rule.
        rule.putBlockmode(callBlockMode).putSmsblockmode(callBlockMode).putHangupmode(hangupMode);
        setDefaultRule(rule);
    }

    static boolean blocksCall(String number) {
        return Controller.isBlock(number, Controller.SupportedBlockType.CALL, null);
    }

    @Test
    public void numberListsDecideInBlockAndAcceptMode() throws Exception {
        addNumber(BLACK, 0);
        addNumber("+12025550144", 1);
        // With mode 1, group 0's number is blocked, group 1's and an unlisted one are not.
        setModes(1, 0);
        assertTrue(blocksCall(BLACK));
        assertFalse(blocksCall("+12025550144"));
        assertFalse(blocksCall("+12025550155"));
        // Accept list of group 1: only its numbers get through.
        setModes(0x40000002, 0);
        assertFalse(blocksCall("+12025550144"));
        assertTrue(blocksCall("+12025550155"));
        // Airplane mode blocks every call, "be silent, keep no log" none.
        setModes(0, 4);
        // Mode 0 with hangup mode 4 blocks even an unlisted number.
        assertTrue(blocksCall("+12025550155"));
        setModes(1, 5);
        // Mode 1 with hangup mode 5 lets even the blacklisted number through.
        assertFalse(blocksCall(BLACK));
    }

    @Test
    public void contactsNonContactsAndUnknownCallers() throws Exception {
        addContact(3, "Bob", "+12025550166");
        // With mode 0x10000 the contact is blocked and the stranger is not.
        setModes(0x10000, 0);
        assertTrue(blocksCall("+12025550166"));
        assertFalse(blocksCall("+12025550155"));
        // With mode 0x20000 it is the other way round.
        setModes(0x20000, 0);
        assertFalse(blocksCall("+12025550166"));
        assertTrue(blocksCall("+12025550155"));
        setModes(0x40000, 0);
        // With mode 0x40000 an empty number and "-2" are blocked as unknown callers, while a real
        // number is not.
        assertTrue(blocksCall(""));
        assertTrue(blocksCall("-2"));
        assertFalse(blocksCall("+12025550155"));
    }

    @Test
    public void protectedKeywordsAndTheMasterSwitch() throws Exception {
        addNumber(BLACK, 15);
        NumberListHelper.addKeyword("lottery");
        settle();
        // A protected number's call is not blocked.
        assertFalse(blocksCall(BLACK));
        // A message from the same number with text "hi" is expected to be blocked.
        assertTrue(Controller.isBlock(BLACK, Controller.SupportedBlockType.MESSAGE, "hi"));
        // Keyword matching ignores case: "lottery" matches "LOTTERY".
        assertTrue(Controller.isBlock("+12025550155", Controller.SupportedBlockType.MESSAGE, "You won the LOTTERY"));
        assertFalse(Controller.isBlock("+12025550155", Controller.SupportedBlockType.MESSAGE, "hello"));

        addNumber("+12025550144", 0);
        // With the master switch off, a group-0 number is not blocked.
        prefs().edit().putBoolean("afirewall_setup", false).commit();
        settle();
        assertFalse(blocksCall("+12025550144"));
    }

    @Test
    public void blankNumbers() {
        // Null, whitespace, "-1" and that text all count as blank; a digit string does not.
        assertTrue(Utils.isBlankNumber(null));
        assertTrue(Utils.isBlankNumber(" "));
        assertTrue(Utils.isBlankNumber("-1"));
        assertTrue(Utils.isBlankNumber("Unknown and private"));
        assertFalse(Utils.isBlankNumber("12345"));
    }

    @Test
    @Config(qualifiers = "mcc234")
    public void e164FormUsesTheHomeCountry() throws Exception {
        // The home country is found once a process: forget another test's.
        setStatic(CountryCode.class, "mMyCc", null);
        // The finally block clears the home country even if an assertion fails, so later tests
        // read their own.
        try {
            // A national number gets the home country's prefix, +44 here.
            assertEquals("+442079460018", MccTable.formatNumberToE164("020 7946 0018"));
            assertEquals("+12025550123", MccTable.formatNumberToE164("+1 202 555 0123"));
            // Text with no digits comes back unchanged, and null gives "".
            assertEquals("abc", MccTable.formatNumberToE164("abc"));
            assertEquals("", MccTable.formatNumberToE164(null));
        } finally {
            setStatic(CountryCode.class, "mMyCc", null);
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mApp);
    }
}
