package com.zalvazo.afirewall.inapp.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;
import com.android.messaging.datamodel.DataModel;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.about.LifecycleCallback;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.cache.CacheBase;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.call.firewall.CallLogReceiver;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.notification.BlockedMessageNotification;
import com.zalvazo.afirewall.inapp.notification.FirewallNotification;
import com.zalvazo.afirewall.inapp.provider.AfirewallProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Message blocking through the messaging stand-in: an SMS_DELIVER broadcast goes through the app's
 * callback and lands in the messaging database as blocked, protected or normal.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    static final String BLACK = "+12025550123";
    static final String PROTECTED = "+12025550124";
    static final String OTHER = "+12025550125";
    static final ArrayList<String> sContactNumbers = new ArrayList<String>();

    AFirewallApp mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (AFirewallApp) RuntimeEnvironment.getApplication();
        // The engine's singletons outlive an application: an earlier test leaves them bound to its
        // own, so the app is started again on this one.
        if (getStatic(ActiveRuleCache.class, "mContext") != mApp) {
            resetEngine();
            Robolectric.setupContentProvider(AfirewallProvider.class, "com.zalvazo.afirewall.inapp");
            mApp.onCreate();
        }
        sContactNumbers.clear();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        settle();
        resetEngine();
    }

    void resetEngine() throws Exception {
        if (AFirewallApp.sPhoneListener != null) {
            ((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).listen(AFirewallApp.sPhoneListener, 0);
        }
        for (String name : new String[] { "sCountryCode", "sNumberList", "sGroupList", "sHKJunkcallList",
                "sCallLogReceiver", "sPhoneListener", "sCurrentAppliedRule", "mContactsCache" }) {
            setStatic(AFirewallApp.class, name, null);
        }
        setStatic(CallLogReceiver.class, "sInstance", null);
        setStatic(ContactsCache.class, "sInstance", null);
        setStatic(NumberListCache.class, "mNumberListCache", null);
        setStatic(GroupListCache.class, "groupListCache", null);
        setStatic(ActiveRuleCache.class, "sInstance", null);
        setStatic(ActiveRuleCache.class, "mContext", null);
        setStatic(LifecycleCallback.class, "sInstance", null);
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        setStatic(FirewallNotification.class, "mNotificationManager", null);
        setStatic(FirewallNotification.class, "mPrefs", null);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits until the caches have run their queued reloads and the main looper is idle. */
    static void settle() throws Exception {
        Field executor = CacheBase.class.getDeclaredField("mCachedThreadPoolExecutor");
        executor.setAccessible(true);
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object cache : new Object[] { getStatic(ContactsCache.class, "sInstance"),
                    getStatic(NumberListCache.class, "mNumberListCache"), getStatic(ActiveRuleCache.class, "sInstance") }) {
                if (cache != null) {
                    ((ExecutorService) executor.get(cache)).submit(() -> { }).get();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads may be under way). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** An SMS-DELIVER PDU from that number with that text (GSM 7-bit). */
    static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no service centre
        out.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0); // protocol
        out.write(0); // GSM 7-bit
        out.write(new byte[] {0x52, 0x21, 0x71, 0x21, 0x43, 0, 0}, 0, 7);
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);
        out.write(userData, 0, userData.length);
        return out.toByteArray();
    }

    /** What the network does: an SMS reaches the default SMS app. */
    static void deliver(Context context, String from, String text) throws Exception {
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .setPackage(context.getPackageName())
                .putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp"));
        settle();
    }

    /** "status block_status afirewall_msg_type text" of the last message from or to the number. */
    static String lastMessage(String number) {
        Cursor c = DataModel.get().getDatabase().rawQuery("SELECT m.message_status, m.block_status,"
                + " m.afirewall_msg_type, p.text FROM messages m JOIN parts p ON p.message_id = m._id"
                + " JOIN conversation_participants cp ON cp.conversation_id = m.conversation_id"
                + " JOIN participants pa ON pa._id = cp.participant_id"
                + " WHERE pa.normalized_destination = ? ORDER BY m._id DESC", new String[] {number});
        try {
            return c.moveToFirst() ? c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) : null;
        } finally {
            c.close();
        }
    }

    static void addToGroup(String number, int group) throws Exception {
        NumberListHelper.updateNumber(number, group, new BlockType(3), "Test", NumberListHelper.NumberFormat.CLASSIC, true);
        settle();
    }

    @Test
    public void smsFromBlacklistedSenderIsStoredBlockedNotifiedAndAnswered() throws Exception {
        addToGroup(BLACK, 0);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(BlockedMessageNotification.IS_MESSAGE_NOTIFICATION_ENABLED, true).commit();
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseSetup = true;
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseContent = "Busy now";
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponsePeople = 2;

        deliver(mApp, BLACK, "Hello there");

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Hello there", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        // the auto-reply went out, and is stored after the blocked message as an outgoing blocked one
        assertEquals(BLACK, shadowOf(SmsManager.getSmsManagerForSubscriptionId(-1)).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("1 1 0 Busy now", lastMessage(BLACK));
        Cursor c = DataModel.get().getDatabase().query("messages", new String[] {"_id"},
                "block_status = 1 AND afirewall_msg_type = 0 AND message_status = 100", null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void blockDecisionForMessages() throws Exception {
        addToGroup(PROTECTED, 15);
        NumberListHelper.addKeyword("lottery");
        sContactNumbers.add(OTHER);
        ContactsCache.getInstance().refreshMaps();
        settle();

        deliver(mApp, "+12025550126", "Hi, see you");
        assertEquals("100 0 0 Hi, see you", lastMessage("+12025550126"));
        deliver(mApp, "+12025550126", "You won the LOTTERY");
        assertEquals("100 1 0 You won the LOTTERY", lastMessage("+12025550126"));
        // a contact's message is blocked by keyword only with the apply-to-contacts switch on
        deliver(mApp, OTHER, "lottery tickets");
        assertEquals("100 0 0 lottery tickets", lastMessage(OTHER));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("apply_sms_keywords_blocking_for_contacts", true).commit();
        deliver(mApp, OTHER, "lottery again");
        assertEquals("100 1 0 lottery again", lastMessage(OTHER));
        deliver(mApp, PROTECTED, "Secret");
        assertEquals("100 1 1 Secret", lastMessage(PROTECTED));
    }

    /** The device's contacts: one per number in sContactNumbers. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/data/phones")) {
                for (int i = 0; i < sContactNumbers.size(); i++) {
                    Object[] row = new Object[projection.length];
                    row[0] = i + 1;
                    row[1] = sContactNumbers.get(i);
                    cursor.addRow(row);
                }
            }
            return cursor;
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

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
