/*
 * Checks how the blocked-call and blocked-message notifications come out of the preferences.
 * Constructing a BlockedCallNotification or BlockedMessageNotification posts it, and posted()
 * reads it back by id from the NotificationManager shadow. Icon, privacy mode, title and content,
 * the count of repeats, auto-cancel, vibration and the on/off switch are each set in the default
 * shared preferences before the notification is constructed. The count carries across
 * constructions, so clearNumber() and SettingsTest.resetStatics() bring it back to the start
 * between cases.
 */
package com.zalvazo.afirewall.inapp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.SettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notifications of blocked and protected calls and messages, as the settings of their screens
 * make them: icon, privacy, texts, count, auto-cancel and the on/off switch.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final String NUMBER = "5551234";
    private Application mApp;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // resetStatics runs both before and after each test, because
        // repeatedNotificationsCountAndOwnTextsWin needs the count to start fresh.
        SettingsTest.resetStatics();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // Both switches start on. autoCancelVibrateAndTheOnOffSwitch turns the call switch off to
        // check that nothing is posted.
        mPrefs.edit().putBoolean(BlockedCallNotification.IS_CALL_NOTIFICATION_ENABLED, true)
                .putBoolean(BlockedMessageNotification.IS_MESSAGE_NOTIFICATION_ENABLED, true).commit();
    }

    @After
    public void tearDown() throws Exception {
        SettingsTest.resetStatics();
    }

    Notification posted(int id) {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing is posted under that id, which the on/off checks rely on.
        return shadowOf(manager).getNotification(id);
    }

    static String title(Notification notification) {
        // Titles and texts are read from the notification's extras.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void iconChoiceAndItsFallback() {
        // Icon preferences are strings: '5' picks call5 and '3' picks message3.
        mPrefs.edit().putString(BlockedCallNotification.NOTIFICATION_ICON, "5")
                .putString(BlockedMessageNotification.NOTIFICATION_ICON, "3").commit();
        new BlockedCallNotification(mApp, NUMBER);
        new BlockedMessageNotification(mApp, NUMBER, "hello");
        assertEquals(R.drawable.call5, posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID).getSmallIcon().getResId());
        assertEquals(R.drawable.message3, posted(16777212).getSmallIcon().getResId());

        // An icon number that has no drawable, here '12', falls back to call1.
        mPrefs.edit().putString(BlockedCallNotification.NOTIFICATION_ICON, "12").commit();
        new BlockedCallNotification(mApp, NUMBER);
        assertEquals(R.drawable.call1, posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID).getSmallIcon().getResId());
    }

    @Test
    public void privacyHidesTheNameAndTheMessage() {
        new BlockedMessageNotification(mApp, NUMBER, "hello");
        Notification plain = posted(16777212);
        assertEquals(NUMBER, title(plain));
        assertEquals("hello", text(plain));
        // clearNumber resets the count, so the next message is again a single one and gets the
        // single-message privacy texts.
        BlockedMessageNotification.clearNumber();

        // Each kind of notification has its own privacy preference, and both are set here.
        mPrefs.edit().putBoolean(BlockedMessageNotification.PRIVACY_MODE, true)
                .putBoolean(BlockedCallNotification.PRIVACY_MODE, true).commit();
        new BlockedMessageNotification(mApp, NUMBER, "hello");
        new BlockedCallNotification(mApp, NUMBER);
        Notification message = posted(16777212);
        // In privacy mode the sender and the message are replaced by fixed resource strings.
        assertEquals(mApp.getString(R.string.single_blocked_message_title_for_privacy), title(message));
        assertEquals(mApp.getString(R.string.single_blocked_message_content_for_privacy), text(message));
        Notification call = posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID);
        assertEquals(mApp.getString(R.string.single_blocked_call_title_for_privacy), title(call));
        assertEquals(mApp.getString(R.string.single_blocked_call_content_for_privacy), text(call));
    }

    @Test
    public void repeatedNotificationsCountAndOwnTextsWin() {
        new BlockedCallNotification(mApp, NUMBER);
        new BlockedCallNotification(mApp, NUMBER);
        Notification counted = posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID);
        // After two blocked calls the notification's number is 2, and the texts switch to the
        // multiple-call forms.
        assertEquals(2, counted.number);
        assertEquals(mApp.getString(R.string.multiple_blocked_call_title), title(counted));
        // The content is the count followed by the resource string: '2' +
        // multiple_blocked_call_content.
        assertEquals("2" + mApp.getString(R.string.multiple_blocked_call_content), text(counted));

        // A custom title and content win even over the multiple-call texts, as the third call
        // shows.
        mPrefs.edit().putString(BlockedCallNotification.NOTIFICATION_TITLE, "Mine")
                .putString(BlockedCallNotification.NOTIFICATION_CONTENT, "My text").commit();
        new BlockedCallNotification(mApp, NUMBER);
        Notification own = posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID);
        assertEquals("Mine", title(own));
        assertEquals("My text", text(own));
    }

    @Test
    public void autoCancelVibrateAndTheOnOffSwitch() {
        mPrefs.edit().putBoolean(BlockedCallNotification.NOTIFICATION_AUTO_CANCEL, false)
                .putString(BlockedCallNotification.NOTIFICATION_VIBRATE, "never").commit();
        new BlockedCallNotification(mApp, NUMBER);
        Notification kept = posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID);
        // With auto-cancel off the flag is clear, and vibrate 'never' leaves DEFAULT_VIBRATE out
        // of the defaults.
        assertEquals(0, kept.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(0, kept.defaults & Notification.DEFAULT_VIBRATE);

        // 'notsilent' adds DEFAULT_VIBRATE, and auto-cancel on sets FLAG_AUTO_CANCEL.
        mPrefs.edit().putBoolean(BlockedCallNotification.NOTIFICATION_AUTO_CANCEL, true)
                .putString(BlockedCallNotification.NOTIFICATION_VIBRATE, "notsilent").commit();
        new BlockedCallNotification(mApp, NUMBER);
        Notification cancelled = posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID);
        assertTrue((cancelled.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((cancelled.defaults & Notification.DEFAULT_VIBRATE) != 0);

        // clearNumber also cancels the notification that was posted.
        BlockedCallNotification.clearNumber();
        assertNull(posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID));
        // With the switch off, constructing a notification posts nothing.
        mPrefs.edit().putBoolean(BlockedCallNotification.IS_CALL_NOTIFICATION_ENABLED, false).commit();
        new BlockedCallNotification(mApp, NUMBER);
        assertNull(posted(BlockedCallNotification.BLOCKED_CALL_NOTIFICATION_ID));
    }
}
