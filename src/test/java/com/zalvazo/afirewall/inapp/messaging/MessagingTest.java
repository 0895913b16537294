/*
 * Drives incoming SMS through the app from end to end. pdu() builds a GSM SMS-DELIVER PDU,
 * deliver() broadcasts it to the app's own package as an SMS_DELIVER intent, and lastMessage()
 * reads back status, block state, message type and text from the messaging database. Each test
 * first puts numbers into groups or keywords through NumberListHelper, then delivers. It then
 * checks stored rows, posted notifications, the auto-reply, the message tab, the import of older
 * logs, export and re-import, and the self-tests. setUp starts the app with an empty contacts
 * provider, and tearDown settles again before resetEngine.
 */
package com.zalvazo.afirewall.inapp.messaging;

import static org.junit.Assert.assertEquals;
import static com.zalvazo.afirewall.inapp.TestSupport.resetEngine;
import static com.zalvazo.afirewall.inapp.TestSupport.settle;
import static com.zalvazo.afirewall.inapp.TestSupport.startApp;
import static com.zalvazo.afirewall.inapp.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.MenuItem;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport.ContactsProvider;
import com.zalvazo.afirewall.inapp.exportimport.ExportMessagesModel;
import com.zalvazo.afirewall.inapp.exportimport.ImportBaseModel;
import com.zalvazo.afirewall.inapp.exportimport.ImportMessagesModel;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.numbers.group.NumberList;
import com.zalvazo.afirewall.inapp.test.InterfaceForGetSentMessageText;
import com.zalvazo.afirewall.inapp.test.TestcaseFragment;
import com.zalvazo.afirewall.inapp.test.TestcaseModelBase;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.ui.fragment.FragmentPageAdapter;
import java.time.Duration;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;
import com.android.messaging.datamodel.DataModel;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.notification.BlockedMessageNotification;
import com.zalvazo.afirewall.inapp.notification.ProtectedMessageNotification;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Message blocking through the messaging stand-in: an SMS_DELIVER broadcast goes through the app's
 * callback and lands in the messaging database as blocked, protected or normal.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    static final String BLACK = "+12025550123";
    static final String PROTECTED = "+12025550124";
    static final String OTHER = "+12025550125";

    AFirewallApp mApp;

    @Before
    public void setUp() throws Exception {
        mApp = startApp();
        // sContacts is static, so it is cleared before the provider is registered. Otherwise a
        // contact added by an earlier test (blockDecisionForMessages adds OTHER) would make a
        // sender a contact here.
        ContactsProvider.sContacts.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        settle();
    }

    @After
    public void tearDown() throws Exception {
        settle();
        resetEngine();
    }

    /** An SMS-DELIVER PDU from that number with that text (GSM 7-bit). */
    static byte[] pdu(String from, String text) throws Exception {
        // Builds the PDU byte by byte: an empty service-centre field, the first octet, the sender
        // address, the protocol id, the coding scheme, seven timestamp bytes, then the packed user
        // data.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no service centre
        out.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes, and leaves out the '+': 11 for BLACK.
        out.write(digits.length());
        // 0x91 marks an international number, so a leading '+' comes back when the PDU is decoded;
        // 0x81 is used for any other number.
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits go in pairs with swapped nibbles, and an odd last digit is padded with 0xF. For
        // example, 12025550123 becomes 0x21 0x20 0x55 0x05 0x21 0xF3.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0); // protocol
        out.write(0); // GSM 7-bit
        // Every PDU carries the same seven timestamp bytes, so they cannot tell messages apart.
        out.write(new byte[] {0x52, 0x21, 0x71, 0x21, 0x43, 0, 0}, 0, 7);
        // The packed array starts with the septet count, which serves as the user-data length
        // byte, so the array is written unchanged after the header.
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text);
        out.write(userData, 0, userData.length);
        return out.toByteArray();
    }

    /** What the network does: an SMS reaches the default SMS app. */
    static void deliver(Context context, String from, String text) throws Exception {
        // The broadcast is addressed to the app's own package, so only its receiver gets it. The
        // 'pdus' array and the 'format' extra are what the platform's SMS intent parsing reads.
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .setPackage(context.getPackageName())
                .putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp"));
        // Callers query the database as soon as deliver returns, so the app's handling has to be
        // finished once settle() returns.
        settle();
    }

    /** "status block_status afirewall_msg_type text" of the last message from or to the number. */
    static String lastMessage(String number) {
        // The query joins through the conversation's participants, so messages sent to the number
        // (such as an auto-reply) count as well as messages from it. The number must equal
        // normalized_destination exactly, for example '+12025550126'.
        Cursor c = DataModel.get().getDatabase().rawQuery("SELECT m.message_status, m.block_status,"
                + " m.afirewall_msg_type, p.text FROM messages m JOIN parts p ON p.message_id = m._id"
                + " JOIN conversation_participants cp ON cp.conversation_id = m.conversation_id"
                + " JOIN participants pa ON pa._id = cp.participant_id"
                + " WHERE pa.normalized_destination = ? ORDER BY m._id DESC", new String[] {number});
        try {
            // The highest _id is the last stored message. The result is null when the number has
            // no message at all.
            return c.moveToFirst() ? c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) : null;
        } finally {
            c.close();
        }
    }

    static void addToGroup(String number, int group) throws Exception {
        // Block type 3, label 'Test', classic format. The final flag is the one that NumbersTest
        // shows letting a wildcard entry match contacts as well.
        NumberListHelper.updateNumber(number, group, new BlockType(3), "Test", NumberListHelper.NumberFormat.CLASSIC, true);
        settle();
    }

    @Test
    public void smsFromBlacklistedSenderIsStoredBlockedNotifiedAndAnswered() throws Exception {
        // Group 0 is the black list, as NumbersTest.openGroupList shows by its title.
        addToGroup(BLACK, 0);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(BlockedMessageNotification.IS_MESSAGE_NOTIFICATION_ENABLED, true).commit();
        // These fields of the applied rule are set directly, after the app has started, to switch
        // the auto-reply on and give its text.
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseSetup = true;
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponseContent = "Busy now";
        AFirewallApp.sCurrentAppliedRule.mSmsSmsResponsePeople = 2;

        deliver(mApp, BLACK, "Hello there");

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the blocked-message one, and its text is the message
        // body.
        assertEquals("Hello there", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        // the auto-reply went out, and is stored after the blocked message as an outgoing blocked one
        assertEquals(BLACK, shadowOf(SmsManager.getSmsManagerForSubscriptionId(-1)).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // lastMessage returns the newest row of the conversation, which is the reply: status 1,
        // blocked, type 0.
        assertEquals("1 1 0 Busy now", lastMessage(BLACK));
        // Exactly one incoming (status 100) blocked row exists, so the reply did not add a second
        // incoming message.
        Cursor c = DataModel.get().getDatabase().query("messages", new String[] {"_id"},
                "block_status = 1 AND afirewall_msg_type = 0 AND message_status = 100", null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void blockDecisionForMessages() throws Exception {
        // Group 15 is the protected list. The keyword and the contact cover the two other ways a
        // message is judged.
        addToGroup(PROTECTED, 15);
        NumberListHelper.addKeyword("lottery");
        ContactsProvider.sContacts.add(new Object[] { 1L, "Other", OTHER });
        // refreshMaps reloads the cache from the contacts provider, so OTHER counts as a contact
        // before the first delivery.
        ContactsCache.getInstance().refreshMaps();
        settle();

        // An unlisted sender that is not a contact and sends no keyword: the message is stored
        // normal, with block_status 0.
        deliver(mApp, "+12025550126", "Hi, see you");
        assertEquals("100 0 0 Hi, see you", lastMessage("+12025550126"));
        // The keyword 'lottery' matches 'LOTTERY', so matching ignores case.
        deliver(mApp, "+12025550126", "You won the LOTTERY");
        assertEquals("100 1 0 You won the LOTTERY", lastMessage("+12025550126"));
        // a contact's message is blocked by keyword only with the apply-to-contacts switch on
        deliver(mApp, OTHER, "lottery tickets");
        assertEquals("100 0 0 lottery tickets", lastMessage(OTHER));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("apply_sms_keywords_blocking_for_contacts", true).commit();
        // The same contact sends keyword text again, now with the switch on, and the message is
        // blocked.
        deliver(mApp, OTHER, "lottery again");
        assertEquals("100 1 0 lottery again", lastMessage(OTHER));
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(ProtectedMessageNotification.IS_MESSAGE_NOTIFICATION_ENABLED, true).commit();
        deliver(mApp, PROTECTED, "Secret");
        // Protected messages are stored with block_status 1 and afirewall_msg_type 1; the type
        // value sets them apart from blocked ones.
        assertEquals("100 1 1 Secret", lastMessage(PROTECTED));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Secret", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
    }

    /** The test's clock moves on, so that each message gets its own time. */
    static void later() {
        // idleFor moves the main looper's clock on by one second and runs whatever falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void messageTabListsBlockedConversationsNewestFirst() throws Exception {
        // Three senders: BLACK is listed, OTHER is neither listed nor matched, and the third is
        // blocked by keyword only.
        addToGroup(BLACK, 0);
        NumberListHelper.addKeyword("lottery");
        settle();
        deliver(mApp, BLACK, "First");
        later();
        deliver(mApp, OTHER, "Hello");
        later();
        deliver(mApp, "+12025550126", "lottery win");

        // The activity is built only after the deliveries, so the tab loads data that is already
        // stored.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        pager.setCurrentItem(HomeActivity.MESSAGE_TAB_INDEX);
        settle();
        Fragment tab = ((FragmentPageAdapter) pager.getAdapter()).getItem(HomeActivity.MESSAGE_TAB_INDEX);
        ListView list = (ListView) ((ViewGroup) tab.getView()).getChildAt(0);
        // Only the two blocked conversations appear; OTHER's normal message is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Column 1 holds the number. The keyword conversation is the newest and comes first, which
        // depends on the distinct times that later() gives.
        assertEquals("+12025550126", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        assertEquals(BLACK, ((Cursor) list.getAdapter().getItem(1)).getString(1));
    }

    @Test
    public void importOldLogsMarksTheListsConversationsBlocked() throws Exception {
        // The message is stored before OTHER is listed, so it starts out normal.
        deliver(mApp, OTHER, "Before listing");
        assertEquals("100 0 0 Before listing", lastMessage(OTHER));
        addToGroup(OTHER, 0);

        // BaseColumns._ID is the '_id' extra that NumberList reads for its group; 0 opens the
        // black list.
        Intent intent = new Intent(mApp, NumberList.class).putExtra(BaseColumns._ID, 0);
        NumberList numberList = Robolectric.buildActivity(NumberList.class, intent).setup().get();
        // The more button opens a popup whose list rows are MenuItems; the loop clicks the row
        // with the import_old_log id.
        numberList.findViewById(R.id.more_functions).performClick();
        ListView menu = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.import_old_log) {
                menu.performItemClick(null, i, 0);
            }
        }
        settle();
        // The import runs only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor polls until the earlier message, stored normal, reads as blocked in place.
        waitFor(() -> "100 1 0 Before listing".equals(lastMessage(OTHER)));
        // The listed number's single conversation is also archived.
        Cursor c = DataModel.get().getDatabase().query("conversations", null, "archive_status = 1", null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void blockedAndProtectedMessagesAreExportedAndImportedBack() throws Exception {
        addToGroup(BLACK, 0);
        addToGroup(PROTECTED, 15);
        deliver(mApp, BLACK, "In one");
        later();
        // An outgoing message to the listed number. The expected '1 1 0 Out two' shows it is
        // stored as a blocked outgoing message.
        Controller.sendSmsToCaller(BLACK, "Out two");
        later();
        // Text with '&' and markup checks that export and import keep such characters verbatim.
        deliver(mApp, PROTECTED, "Tom & Jerry <b>bold</b>");
        Handler handler = new Handler(Looper.getMainLooper());
        // doInBackground runs on the test thread, so each export has finished when the call
        // returns. The two runs take different arguments.
        new ExportMessagesModel(mApp, handler, 0, true).doInBackground();
        new ExportMessagesModel(mApp, handler, 1, false).doInBackground();
        // Every message is deleted, so the rows read afterwards can come only from the import.
        DataModel.get().getDatabase().delete("messages", null, null);

        // ImportBaseModel.init() runs before either import model is used.
        ImportBaseModel.init();
        new ImportMessagesModel(mApp, handler, 0, true).doInBackground();
        new ImportMessagesModel(mApp, handler, 1, false).doInBackground();
        // Rows are ordered by received_timestamp, which later() keeps distinct, so the expected
        // string lists the messages in the order they were made.
        Cursor c = DataModel.get().getDatabase().rawQuery("SELECT m.message_status, m.block_status,"
                + " m.afirewall_msg_type, p.text FROM messages m JOIN parts p ON p.message_id = m._id"
                + " ORDER BY m.received_timestamp", null);
        StringBuilder messages = new StringBuilder();
        while (c.moveToNext()) {
            messages.append(c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) + ";");
        }
        c.close();
        assertEquals("100 1 0 In one;1 1 0 Out two;100 1 1 Tom & Jerry <b>bold</b>;", messages.toString());
    }

    @Test
    public void selfTestsSendBlockAndCall() throws Exception {
        // A plain Activity hosts the fragment, and commitNow attaches it synchronously so its
        // views can be found right away.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new TestcaseFragment()).commitNow();
        ((EditText) host.findViewById(R.id.my_own_number)).setText("+12025550199");
        // This button starts the self-tests. Keys 0, 1 and 2 of mTestCaseMap are read below as the
        // send, receive and call cases.
        host.findViewById(R.id.export_or_import).performClick();

        final TestcaseModelBase send = TestcaseModelBase.mTestCaseMap.get(0);
        // Statuses are compared with the app's own test_passed and test_failed strings.
        waitFor(() -> mApp.getString(R.string.test_passed).equals(send.getTestStatus()));
        // the network brings the message back to the own number
        deliver(mApp, "+12025550199", ((InterfaceForGetSentMessageText) send).getSentMessageText());
        waitFor(() -> mApp.getString(R.string.test_passed).equals(TestcaseModelBase.mTestCaseMap.get(1).getTestStatus()));
        // the call goes out
        final TestcaseModelBase call = TestcaseModelBase.mTestCaseMap.get(2);
        // The test waits until the call case's status is all digits before it changes the call
        // state.
        waitFor(() -> call.getTestStatus() != null && call.getTestStatus().matches("[0-9]+"));
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+12025550199");
        // After the off-hook state is set, the status stops being all digits.
        waitFor(() -> !call.getTestStatus().matches("[0-9]+"));
        // the host's telephony service has no end-call method, so the call was not ended
        assertEquals(mApp.getString(R.string.test_failed), call.getTestStatus());
    }
}
