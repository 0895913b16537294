/*
 * Robolectric tests drive the legacy SMS receiver, the MMS mover service and the conversation
 * screens, and check what ends up in the app's smsblock, smsthread and part tables. setUp reuses
 * MessagingTest's fixture and registers FakeTelephony for the sms, mms and mms-sms authorities, so
 * reads of the system store return fixed rows and deletions are recorded. Each test seeds numbers
 * or rows, then fires a broadcast, a content change or a UI click. It waits with
 * TestSupport.settle or waitFor for background work, then asserts on tables, notifications, the
 * SmsManager shadow or list adapters.
 */
package com.zalvazo.afirewall.inapp.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.ProtectedConversation;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.mms.MmsFireWallService;
import com.zalvazo.afirewall.inapp.notification.BlockedMessageNotification;
import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.provider.SmsThreadsColumns;
import com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity;
import com.zalvazo.afirewall.inapp.sms.ComposeMessageActivity;
import com.zalvazo.afirewall.inapp.sms.ConversationList;
import com.zalvazo.afirewall.inapp.sms.firewall.MessageService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/**
 * The other version's message path: the legacy SMS receiver and MMS mover that copy into aFirewall's
 * own smsblock/smsthread/part tables, and the screens over those tables.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMessagesTest {
    /**
     * These reuse MessagingTest's numbers, so its helpers addToGroup and pdu act on the same
     * values these tests assert on.
     */
    static final String BLACK = MessagingTest.BLACK;
    static final String PROTECTED = MessagingTest.PROTECTED;
    /**
     * FakeTelephony returns this address for canonical address 5, and the system-conversation test
     * expects it to become protected.
     */
    static final String SYSTEM_NUMBER = "+12025550130";

    /**
     * The fixture is held as a field rather than inherited: its setUp and tearDown run inside this
     * class's, and mApp is read from it only after its setUp.
     */
    final MessagingTest mMessaging = new MessagingTest();
    AFirewallApp mApp;

    @Before
    public void setUp() throws Exception {
        mMessaging.setUp();
        mApp = mMessaging.mApp;
        // sDeleted is static, so it is cleared here to keep a previous test's deletions from
        // satisfying the MMS delete assertion.
        FakeTelephony.sDeleted.clear();
        // One provider class serves all three authorities, and query tells them apart by authority
        // plus path.
        for (String authority : new String[] { "sms", "mms", "mms-sms" }) {
            Robolectric.setupContentProvider(FakeTelephony.class, authority);
        }
    }

    @After
    public void tearDown() throws Exception {
        mMessaging.tearDown();
    }

    /** The system's SMS and MMS store as these paths read it: one MMS, one thread. */
    public static class FakeTelephony extends TestSupport.HostProvider {
        /**
         * The list is static, so tests can inspect deletions without a handle on the provider
         * instance Robolectric creates.
         */
        static final ArrayList<Uri> sDeleted = new ArrayList<Uri>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getAuthority() + uri.getPath();
            MatrixCursor c;
            if (path.equals("mms")) {
                // This listing ignores the projection and uses its own columns: one message with
                // id 7, thread 1, subject "Photo" and a date in seconds, from currentTimeMillis /
                // 1000.
                c = new MatrixCursor(new String[] { "_id", "m_type", "msg_box", "resp_st", "date", "thread_id", "sub", "sub_cs" });
                c.addRow(new Object[] { 7, 132, 1, 0, System.currentTimeMillis() / 1000, 1, "Photo", 106 });
            } else if (path.equals("mms/7/addr")) {
                // The addr and part rows take the caller's projection, but their values are
                // positional, so the caller must request columns in the order these rows assume.
                c = new MatrixCursor(projection);
                c.addRow(new Object[] { BLACK, 137 });
                c.addRow(new Object[] { "+12025550199", 151 });
            } else if (path.equals("mms/7/part")) {
                c = new MatrixCursor(projection);
                // There are three parts: a smil part, a text part whose last column carries "Look
                // at this", and an image named photo.jpg. The MMS test expects the text to become
                // the body and only the image to be kept as a part row.
                c.addRow(new Object[] { 1, "application/smil", null, null, "smil.xml", null });
                c.addRow(new Object[] { 2, "text/plain", null, null, "text_0.txt", "Look at this" });
                c.addRow(new Object[] { 3, "image/jpeg", "photo.jpg", null, null, null });
            } else if (path.equals("mms-sms/conversations") && selection == null) {
                c = new MatrixCursor(projection);
                // The fourth value, "5", is the recipient id that the canonical-address branch
                // below resolves to SYSTEM_NUMBER.
                c.addRow(new Object[] { 3, System.currentTimeMillis(), 2, "5", "Hi", 0, 0, 0, 0 });
            } else if (path.equals("mms-sms/canonical-address/5")) {
                c = new MatrixCursor(new String[] { "_id", "address" });
                c.addRow(new Object[] { 5, SYSTEM_NUMBER });
            } else {
                // Any other path yields an empty cursor. A null projection falls back to a lone
                // _id column, because MatrixCursor needs column names.
                c = new MatrixCursor(projection != null ? projection : new String[] { "_id" });
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The uri is recorded and one deleted row is reported, but nothing is removed, so
            // later queries still return the same rows.
            sDeleted.add(uri);
            return 1;
        }
    }

    /**
     * The cursor is closed after counting, so callers must not use it again.
     */
    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void smsReceivedFromBlacklistedSenderIsStoredNotifiedAndAnsweredOnlyOffTheLivePath() throws Exception {
        // The group id 0 given here is the value later read back at SMSBLOCK_NUMBER_TYPE_INDEX.
        MessagingTest.addToGroup(BLACK, 0);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(BlockedMessageNotification.IS_MESSAGE_NOTIFICATION_ENABLED, true).commit();
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseSetup = true;
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseContent = "Busy now";
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponsePeople = 2;
        Robolectric.buildService(MessageService.class).create();
        // One PDU in 3gpp format. The same intent is broadcast twice, once under each
        // default-SMS-package setting.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] { MessagingTest.pdu(BLACK, "Hello there") }).putExtra("format", "3gpp");

        // As the default SMS app the live path gets the message (SMS_DELIVER): the old receiver leaves it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(mApp.getPackageName());
        mApp.sendOrderedBroadcast(sms, null);
        TestSupport.settle();
        assertEquals(0, count(SmsBlockColumns.QueryByNumber(mApp, BLACK)));

        // With another package as default SMS app, the same broadcast must store the row, add a
        // thread entry, post a notification with the body and send the auto-reply.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        mApp.sendOrderedBroadcast(sms, null);
        TestSupport.settle();
        Cursor c = SmsBlockColumns.QueryByNumber(mApp, BLACK);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Hello there", c.getString(SmsBlockColumns.SMSBLOCK_BODY_INDEX));
        assertEquals(0, c.getInt(SmsBlockColumns.SMSBLOCK_NUMBER_TYPE_INDEX));
        c.close();
        // isInThreadList yields a negative value when the number has no thread, so >= 0 means the
        // thread was added.
        assertTrue(SmsThreadsColumns.isInThreadList(BLACK) >= 0);
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Hello there", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        assertEquals(BLACK, shadowOf(SmsManager.getSmsManagerForSubscriptionId(-1)).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void blockedMmsIsMovedWithItsParts() throws Exception {
        MessagingTest.addToGroup(BLACK, 0);
        // This serves three bytes when part 3 is read, which is why the copied file's length must
        // be 3.
        shadowOf(mApp.getContentResolver()).registerInputStream(Uri.parse("content://mms/part/3"),
                new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        Robolectric.buildService(MmsFireWallService.class).create();

        // The move is triggered by a change notification on the conversations URI, not by a
        // broadcast.
        mApp.getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, null);
        TestSupport.settle();

        Cursor c = SmsBlockColumns.QueryByNumber(mApp, BLACK);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Look at this", c.getString(SmsBlockColumns.SMSBLOCK_BODY_INDEX));
        assertEquals("Photo", c.getString(SmsBlockColumns.SMSBLOCK_SUBJECT_INDEX));
        assertEquals("mms", c.getString(SmsBlockColumns.MMS_OR_SMS_INDEX));
        // Column 0 of the smsblock row is the id that the part table stores in mid.
        long rowId = c.getLong(0);
        c.close();
        Cursor parts = mApp.getContentResolver().query(PartColumns.CONTENT_URI, new String[] { "ct", "fn", "_data" },
                "mid=?", new String[] { String.valueOf(rowId) }, null);
        // Only one part row exists: of the three fake parts, just the image is saved as a part.
        assertEquals(1, parts.getCount());
        parts.moveToFirst();
        assertEquals("image/jpeg", parts.getString(0));
        assertEquals("photo.jpg", parts.getString(1));
        // The part's _data value is a path relative to aFirewall/.mms_parts under external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "aFirewall/.mms_parts/" + parts.getString(2));
        parts.close();
        assertEquals(3, file.length());
        // Once copied, the system's MMS 7 must have been deleted through the fake provider.
        assertTrue(FakeTelephony.sDeleted.contains(Uri.parse("content://mms/7")));
    }

    /**
     * This waits until the adapter holds exactly the given number of rows, then populates the
     * views so getChildAt returns real rows.
     */
    static ListView shownList(ListFragment fragment, int rows) throws Exception {
        TestSupport.waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == rows);
        shadowOf(fragment.getListView()).populateItems();
        return fragment.getListView();
    }

    @Test
    public void conversationOpensRepliesAndIsDeletedAfterConfirmation() throws Exception {
        // Two messages from BLACK, 2 s and 1 s ago, collapse into one thread row that shows the
        // count 2 and the newer body, "Second".
        SmsBlockColumns.addSms(BLACK, "First", "", System.currentTimeMillis() - 2000, 0, 1, "sms");
        SmsBlockColumns.addSms(BLACK, "Second", "", System.currentTimeMillis() - 1000, 0, 1, "sms");
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent().putExtra("call_log_type", 0)).setup().get();
        ListFragment fragment = (ListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView threads = shownList(fragment, 1);
        View row = threads.getChildAt(0);
        // The sender label is the number, the count in parentheses, and a trailing space.
        assertEquals(BLACK + " (2) ", ((TextView) row.findViewById(R.id.from)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.subject)).getText().toString());

        shadowOf(threads).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        ComposeMessageActivity conversation = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
        ListView history = conversation.findViewById(R.id.history);
        // The history first shows both stored messages. Reaching 3 after Send means the reply was
        // also stored in this conversation.
        TestSupport.waitFor(() -> history.getAdapter().getCount() == 2);
        ((EditText) conversation.findViewById(R.id.embedded_text_editor)).setText("Call me");
        conversation.findViewById(R.id.send_button).performClick();
        assertEquals(BLACK, shadowOf(SmsManager.getSmsManagerForSubscriptionId(-1)).getLastSentMultipartTextMessageParams().getDestinationAddress());
        TestSupport.waitFor(() -> history.getAdapter().getCount() == 3);

        // RoboMenuItem is subclassed because the fragment reads the group id and the menu info.
        // Position 0 in the menu info points at the single thread row.
        MenuItem delete = new RoboMenuItem(ConversationList.ConversationListFragment.MENU_DELETE) {
            @Override
            public int getGroupId() {
                return 2;
            }

            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
        fragment.onContextItemSelected(delete);
        // Deletion waits for the confirmation dialog. Only the positive button leads to the empty
        // list and the removed rows.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> fragment.getListAdapter().getCount() == 0);
        assertEquals(0, count(SmsBlockColumns.QueryByNumber(mApp, BLACK)));
    }

    /** The radio refuses every message. */
    @Implements(SmsManager.class)
    public static class ShadowRadioOff extends ShadowSmsManager {
        /**
         * Throwing here makes the compose screen's send step fail on every attempt.
         */
        @Implementation
        protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            throw new IllegalStateException("radio off");
        }
    }

    @Test
    @Config(shadows = ShadowRadioOff.class)
    public void replyThatCannotBeSentStaysInTheEditor() throws Exception {
        SmsBlockColumns.addSms(BLACK, "First", "", System.currentTimeMillis(), 0, 1, "sms");
        ComposeMessageActivity conversation = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(mApp, BLACK)).setup().get();
        EditText editor = conversation.findViewById(R.id.embedded_text_editor);
        editor.setText("Call me");
        conversation.findViewById(R.id.send_button).performClick();
        // On a failed send, a "failed" toast appears, the draft stays in the editor, and no row is
        // added: the count stays at the 1 seeded above.
        assertEquals(mApp.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Call me", editor.getText().toString());
        assertEquals(1, count(SmsBlockColumns.QueryByNumber(mApp, BLACK)));
    }

    @Test
    public void systemConversationsCheckedAreAddedToTheList() throws Exception {
        // The list shows the system's single fake thread, whose recipient resolves to
        // SYSTEM_NUMBER.
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent().putExtra("_id", 15)).setup().get();
        ListFragment fragment = (ListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView threads = shownList(fragment, 1);
        // Checking the row and pressing add_to_list must leave SYSTEM_NUMBER protected in
        // NumberListCache after settling.
        threads.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.findViewById(R.id.add_to_list).performClick();
        TestSupport.settle();
        assertTrue(NumberListCache.init().isProtected(SYSTEM_NUMBER));
    }

    @Test
    public void protectedConversationShowsProtectedNumbersCallsAndMessages() throws Exception {
        // PROTECTED joins group 15 and its message is stored with type 15. The BLACK message,
        // stored with type 0, must not appear in the protected lists checked below.
        MessagingTest.addToGroup(PROTECTED, 15);
        SmsBlockColumns.addSms(PROTECTED, "Secret", "", System.currentTimeMillis(), 15, 1, "sms");
        SmsBlockColumns.addSms(BLACK, "Spam", "", System.currentTimeMillis(), 0, 1, "sms");
        ProtectedConversation screen = Robolectric.buildActivity(ProtectedConversation.class,
                new Intent().putExtra("current_tab", ProtectedConversation.sms_rejection_record_tab)).setup().get();
        TabHost tabs = screen.findViewById(android.R.id.tabhost);
        ViewPager pager = screen.findViewById(R.id.pager);
        TestSupport.settle();
        // The current_tab extra selects the protected-SMS tab, and the pager follows to page 2.
        assertEquals(screen.getString(R.string.protected_sms), shadowOf(tabs).getCurrentTabSpec().getTag());
        assertEquals(2, pager.getCurrentItem());
        // Pager fragments are found by tags of the form "tab:<pager id>:<page>". Page 2 must show
        // one row, labelled "Test".
        ListView messages = shownList((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("tab:" + R.id.pager + ":2"), 1);
        assertEquals("Test", ((TextView) messages.getChildAt(0).findViewById(R.id.from)).getText().toString());
        // Page 0 must also show exactly one row.
        shownList((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("tab:" + R.id.pager + ":0"), 1);

        // Switching tabs must move the pager to page 1. Its fragment is a recent-calls fragment,
        // looked up through getFragmentManager rather than the support manager.
        tabs.setCurrentTab(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.getFragmentManager().findFragmentByTag("tab:" + R.id.pager + ":1")
                instanceof RecentCallsListActivity.RecentCallsListFragment);
    }
}
