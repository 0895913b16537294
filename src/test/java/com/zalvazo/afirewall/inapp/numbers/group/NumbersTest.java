/*
 * Works the number lists through their screens and helpers, always against a fresh
 * AfirewallProvider database and fresh number and group caches made in setUp. Screens are built
 * with Robolectric and driven through quick-action popups, support popup menus and dialogs. The
 * outcome is read straight from the provider, mostly through entries(), which prints a group as
 * 'number/blocktype/numberformat'. The caches read provider changes on their own, so tests call
 * waitForCaches() before opening a screen or calling Controller.isBlock on data they have just
 * written. The nested Contacts provider supplies two contacts and two contact groups for the
 * contact, wildcard and contact-group tests.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalvazo.afirewall.inapp.TestSupport.flush;
import static com.zalvazo.afirewall.inapp.TestSupport.idle;
import static com.zalvazo.afirewall.inapp.TestSupport.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.TestSupport;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contacts.ContactList;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.provider.AfirewallProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The groups tab of the home screen, the number lists, the keyword list and the ways of adding
 * numbers (contacts, call log, messages), each through its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The SIM country is fixed to us. The message-picker test expects a sender written as
        // 2125550155 to show as +12125550155.
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // The database and the caches are process-wide singletons: each test gets new ones.
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        // The provider is registered after the helper singleton is cleared, so it opens a new
        // database.
        Robolectric.setupContentProvider(AfirewallProvider.class, "com.zalvazo.afirewall.inapp");
        // The caches are cleared once the provider is in place, so waitForCaches below builds new
        // ones from the new database.
        setStatic(NumberListCache.class, "mNumberListCache", null);
        setStatic(GroupListCache.class, "groupListCache", null);
        // Contacts answers the contacts authority for every test in this class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        waitForCaches();
    }

    @After
    public void tearDown() throws Exception {
        // The next application starts on a new database and new caches.
        waitForCaches();
        // The statics are dropped only after waitForCaches has flushed the caches.
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        setStatic(NumberListCache.class, "mNumberListCache", null);
        setStatic(GroupListCache.class, "groupListCache", null);
        // The contacts cache is dropped as well, since resetContactsCache fills it from this
        // class's contacts.
        setStatic(com.zalvazo.afirewall.inapp.cache.ContactsCache.class, "sInstance", null);
    }

    // ---------------------------------------------------------------- the groups tab

    @Test
    public void addGroupIsRefusedAtTheLastId() throws Exception {
        ExpandableListView list = groupsTab();
        // The new group takes id 2, the first id after 0 and 1, the black and white lists.
        clickAndFill(list, R.id.add_group, "Family");
        assertEquals("Family", groupTitle(2));
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        // Every id from 3 up to MAX_USER_GROUP_ID is filled directly through the helper.
        for (int i = 3; i <= GrouplistHelper.MAX_USER_GROUP_ID; i++) {
            GrouplistHelper.addGroup("G" + i, "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        }
        // With no id left, the screen shows the max_group_number_reched toast and writes no row.
        clickAndFill(list, R.id.add_group, "One too many");
        assertEquals(mContext.getString(R.string.max_group_number_reched), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection().groupTitle("One too many")
                .query(mContext.getContentResolver()).getCount());
    }

    @Test
    public void addContactsGroup() throws Exception {
        ExpandableListView list = groupsTab();
        ((ViewGroup) list.getParent().getParent()).findViewById(R.id.more_functions).performClick();
        AlertDialog dialog = null;
        // The dialog appears only after background work, so this polls up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        ListView groups = dialog.getListView();
        // Ticks the second contact group by clicking its view; the assertions below show that it
        // is Friends.
        groups.getAdapter().getView(1, null, groups).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Friends", groupTitle(2));
        // The new group is stored with GroupType CONTACTS.
        assertEquals(GrouplistHelper.GroupType.CONTACTS.ordinal(), groupType(2));
    }

    @Test
    public void renameGroup() throws Exception {
        GrouplistHelper.addGroup("Work", "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        ExpandableListView list = groupsTab();
        // groupRow finds the row by the group id in its holder, not by its position.
        groupRow(list, 2).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.edit);
        fillDialog("Office");
        assertEquals("Office", groupTitle(2));
    }

    @Test
    public void deleteGroupTakesItsNumbersAndItsBitInTheRules() throws Exception {
        GrouplistHelper.addGroup("Work", "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        // A number in group 2, which deleting the group has to remove.
        NumberListHelper.updateNumber("2125550100", 2, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        ContentValues modes = new ContentValues();
        // Rules hold groups as bits, with group 2 as bit value 4, so blockMode 1|4 = 5 and
        // smsblockmode 4 both include it.
        modes.put("blockMode", 1 | 4);
        modes.put("smsblockmode", 4);
        mContext.getContentResolver().update(ScenesColumns.CONTENT_URI, modes, null, null);
        ExpandableListView list = groupsTab();
        groupRow(list, 2).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.delete);
        // Deleting a group asks for confirmation.
        confirm();
        assertNull(groupTitle(2));
        assertEquals(0, rows(2));
        Cursor scenes = mContext.getContentResolver().query(ScenesColumns.CONTENT_URI,
                new String[] { "blockMode", "smsblockmode" }, null, null, null);
        // Every scene loses only bit 4: blockMode 5 becomes 1 and smsblockmode 4 becomes 0.
        while (scenes.moveToNext()) {
            assertEquals(1, scenes.getInt(0));
            assertEquals(0, scenes.getInt(1));
        }
        scenes.close();
    }

    @Test
    public void expandGroupShowsItsMembers() throws Exception {
        NumberListHelper.updateNumber("800", 0, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        // The contacts cache has to read this class's contacts before a contact group can list its
        // members.
        resetContactsCache();
        GrouplistHelper.addGroup("Friends", "me@example.com", GrouplistHelper.GroupType.CONTACTS);
        ExpandableListView list = groupsTab();
        list.expandGroup(0);
        idle();
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // A prefix-wildcard entry is shown with a trailing '*', so '800' is listed as '800*'.
        assertEquals("800*", ((TextView) child.findViewById(R.id.text)).getText().toString());
        list.expandGroup(2);
        idle();
        // Only Alice belongs to Friends, so the group has one child.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(2));
        View member = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
        assertEquals("Alice", ((TextView) member.findViewById(R.id.text)).getText().toString());
        // The member's view button opens the contact by its _id, which is 1 for Alice.
        member.findViewById(R.id.view_contact).performClick();
        Intent contact = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/1", contact.getDataString());
    }

    @Test
    public void openGroupList() throws Exception {
        ExpandableListView list = groupsTab();
        Activity home = (Activity) list.getContext();
        // The edit button opens NumberList with the group's _id and title as extras.
        groupRow(list, 0).findViewById(R.id.edit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NumberList.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("_id", -1));
        assertEquals(mContext.getString(R.string.group_black_list), intent.getStringExtra("group_title"));
        // Row 19, the keyword group, opens KeywordList instead.
        groupRow(list, 19).findViewById(R.id.edit).performClick();
        assertEquals(KeywordList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }


    // ---------------------------------------------------------------- a number list

    @Test
    public void addNumberPrefixWildcardAndSipForm() throws Exception {
        NumberList list = numberList(0);
        list.findViewById(R.id.add_number_and_wildcard).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // The add button starts the editor with NEW_ID as '_id'.
        assertEquals(NumberListHelper.NEW_ID, add.getIntExtra("_id", 0));
        // Spinner position 1 stores block type 1, and without the wildcard box the format is 0.
        EditNumberActivity editor = save(add, "2125550100", false, 1);
        assertTrue(editor.isFinishing());
        // With the wildcard box ticked the entry gets format 1; spinner position 0 stores block
        // type 3.
        save(add, "800", true, 0);
        // 'abc123' is not a phone number, so saving asks for confirmation and then stores format
        // 2.
        save(add, "abc123", false, 0);
        confirm();
        assertEquals("2125550100/1/0 800/3/1 abc123/3/2", entries(0));
        idle();
        assertEquals(3, ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void editNumberChangesItsRow() throws Exception {
        // The label 'Shop' is checked below to be prefilled in the editor.
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(3), "Shop", NumberListHelper.NumberFormat.CLASSIC, false);
        // The caches catch up first, so the list screen shows the row.
        waitForCaches();
        NumberList list = numberList(0);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // Tapping a row opens the quick actions, and edit starts the editor for that row.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        quickAction(R.string.edit);
        EditNumberActivity editor = Robolectric.buildActivity(EditNumberActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Shop", ((EditText) editor.findViewById(R.id.number_label)).getText().toString());
        ((EditText) editor.findViewById(R.id.black_number)).setText("2125550199");
        editor.findViewById(R.id.btn_done).performClick();
        // The row is changed in place, and block type 3 and format 0 stay as they were.
        assertEquals("2125550199/3/0", entries(0));
    }

    @Test
    public void deleteNumber() throws Exception {
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        NumberList list = numberList(0);
        rowOf(list, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.delete);
        // Delete asks for no confirmation; the list is empty and the empty-state view shows.
        assertEquals("", entries(0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_for_blacklist).getVisibility());
    }

    @Test
    public void callOrTextAListedNumber() throws Exception {
        NumberListHelper.updateNumber("2125550100", 1, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        NumberList list = numberList(1);
        // The same quick-action popup offers call and message for the row's number.
        rowOf(list, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.call);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI unchanged, and into sms: below as well.
        assertEquals("tel:2125550100", call.getDataString());
        rowOf(list, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.message);
        Intent text = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("sms:2125550100", text.getDataString());
    }

    @Test
    public void unknownAndPrivateBox() throws Exception {
        // The unknown-call box starts unticked on an empty list.
        CheckBox box = (CheckBox) numberList(0).findViewById(R.id.unknown_call_checkbox);
        assertFalse(box.isChecked());
        box.setChecked(true);
        // Ticking the box stores a special entry with the text 'Unknown and private', block type 3
        // and format 2.
        assertEquals("Unknown and private/3/2", entries(0));
        // Once the caches have read it, a fresh screen shows the box ticked from that entry.
        waitForCaches();
        box = (CheckBox) numberList(0).findViewById(R.id.unknown_call_checkbox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Unticking the box deletes the entry.
        assertEquals("", entries(0));
    }

    @Test
    public void clearTheList() throws Exception {
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        NumberListHelper.updateNumber("800", 0, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        // The same number in group 1 must survive the clearing of group 0.
        NumberListHelper.updateNumber("2125550100", 1, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        NumberList list = numberList(0);
        // clear_the_list asks for confirmation.
        popupMenu(list, R.id.clear_the_list);
        confirm();
        assertEquals("", entries(0));
        assertEquals("2125550100/3/0", entries(1));
    }

    @Test
    public void listTipsAndSettings() throws Exception {
        NumberList list = numberList(0);
        // menu() builds the options menu, and its items are passed to onOptionsItemSelected
        // without any menu view on screen.
        list.onOptionsItemSelected(menu(list).findItem(NumberList.TIPS));
        AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Tips load the black list's help page from the app's assets into the dialog's WebView.
        assertEquals("file:///android_asset/black_list.html",
                shadowOf((android.webkit.WebView) tips.findViewById(R.id.about_content)).getLastLoadedUrl());
        list.onOptionsItemSelected(menu(list).findItem(NumberList.SETTINGS));
        assertEquals(com.zalvazo.afirewall.inapp.settings.BlockedConversationSettings.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The white list offers tips but has no settings item.
        NumberList white = numberList(1);
        assertNotNull(menu(white).findItem(NumberList.TIPS));
        assertNull(menu(white).findItem(NumberList.SETTINGS));
    }

    @Test
    public void protectedListIsOpenAsTheCodeHasIt() throws Exception {
        // The in-app billing switch is off (AFirewallApp.isInAppBillingVersion), so the protected
        // list needs no purchase, though the billing stand-in answers unpaid.
        NumberList list = numberList(15);
        assertTrue(list.findViewById(R.id.add_number_and_wildcard).isEnabled());
        assertTrue(list.findViewById(R.id.more_functions).isEnabled());
        // The protected list's settings item opens ProtectedConversationSettings.
        list.onOptionsItemSelected(menu(list).findItem(NumberList.SETTINGS));
        assertEquals(com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettings.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addFromMenusOpenThePickers() throws Exception {
        NumberList list = numberList(1);
        // Each add-from item starts its picker with the group id; the contacts and call-log
        // pickers get it as an int '_id'.
        popupMenu(list, R.id.add_from_contact);
        Intent contacts = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactList.class.getName(), contacts.getComponent().getClassName());
        assertEquals(1, contacts.getIntExtra("_id", -1));
        popupMenu(list, R.id.add_from_call_log);
        Intent calls = shadowOf(list).getNextStartedActivity();
        assertEquals(com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity.class.getName(),
                calls.getComponent().getClassName());
        // The call-log picker gets '0' as its intent type.
        assertEquals("0", calls.getType());
        assertEquals(1, calls.getIntExtra("_id", -1));
        popupMenu(list, R.id.add_from_sms_log);
        Intent messages = shadowOf(list).getNextStartedActivity();
        // The message picker instead gets the group id as the string '1', plus the button text it
        // shows: put_into followed by the group's name.
        assertEquals("1", messages.getStringExtra("group_id"));
        assertEquals(mContext.getString(R.string.put_into) + mContext.getString(R.string.group_white_list),
                messages.getStringExtra("add_to_list_text"));
    }


    // ---------------------------------------------------------------- adding from contacts, calls, messages

    @Test
    public void contactListPutsTickedContactsWithTheBlockTypeAsked() throws Exception {
        ContactList contacts = contactList(0);
        Button put = (Button) contacts.findViewById(R.id.add_to_list);
        // The button reads put_into followed by the group name, and both contacts are listed by
        // name.
        assertEquals(mContext.getString(R.string.put_into) + mContext.getString(R.string.group_black_list), put.getText());
        assertEquals("Alice Bob", contactNames(contacts));
        ((CheckBox) contactRow(contacts, "Bob").findViewById(R.id.is_checked)).setChecked(true);
        // Putting into group 0 asks for the block type, and item 1 stores block type 1.
        put.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Only the ticked contact's number is added, with format 0.
        assertEquals("2125550102/1/0", entries(0));
    }

    @Test
    public void contactListShowsOneContactGroupAndSearches() throws Exception {
        ContactList contacts = contactList(0);
        // Menu item 0 opens the contact-group chooser, whose rows are picked by position.
        android.view.Menu menu = menu(contacts);
        contacts.onOptionsItemSelected(menu.findItem(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Position 2 shows only Alice, the one member of Friends. The filter runs on its own
        // thread, hence waitForContacts.
        assertEquals("Alice", waitForContacts(contacts, "Alice"));
        contacts.onOptionsItemSelected(menu.findItem(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Position 0 shows all contacts again.
        assertEquals("Alice Bob", waitForContacts(contacts, "Alice Bob"));
        ((android.support.v7.widget.SearchView) menu.findItem(3).getActionView()).setQuery("bo", true);
        // The search 'bo' leaves only Bob, so matching ignores case.
        assertEquals("Bob", waitForContacts(contacts, "Bob"));
    }

    @Test
    public void contactListSelectsAll() throws Exception {
        ContactList contacts = contactList(1);
        // Menu item 2 ticks every contact behind a progress dialog. The loop waits up to 2 s for
        // that dialog to close.
        contacts.onOptionsItemSelected(menu(contacts).findItem(2));
        for (int i = 0; i < 200 && !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowAlertDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(((CheckBox) contactRow(contacts, "Alice").findViewById(R.id.is_checked)).isChecked());
        // No block-type choice is made here, and both numbers land in group 1 with block type 3,
        // in id order.
        contacts.findViewById(R.id.add_to_list).performClick();
        idle();
        assertEquals("2125550101/3/0 2125550102/3/0", entries(1));
    }

    @Test
    public void callLogPutsTheTappedCallIntoTheGroup() throws Exception {
        // One blocked-log call from 2125550177, which the picker lists.
        com.zalvazo.afirewall.inapp.contentproviderhelper.CallsHelper.addCall("2125550177", 1000L, 10, 1, 0, "Carol", 0,
                "", com.zalvazo.afirewall.inapp.provider.Calls.BLOCKED_LOG);
        // Type '0' and '_id' 1 are the extras that NumberList's call-log item sends.
        Activity calls = Robolectric.buildActivity(com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity.class,
                new Intent().setType("0").putExtra("_id", 1)).setup().get();
        idle();
        View row = rowOf(calls, 0);
        ((ListView) calls.findViewById(android.R.id.list)).performItemClick(row, 0, 0);
        // A single tap adds the call's number to group 1 with block type 3.
        assertEquals("2125550177/3/0", entries(1));
    }

    @Test
    public void messagesPutTheTickedSendersIntoTheGroup() throws Exception {
        // Two incoming messages are written straight into the messaging database, one for each
        // sender.
        com.android.messaging.datamodel.DatabaseWrapper db = com.android.messaging.datamodel.DataModel.get().getDatabase();
        for (String sender : new String[] { "2125550166", "2125550155" }) {
            com.android.messaging.datamodel.BugleDatabaseOperations.insertNewMessageInTransaction(db,
                    com.android.messaging.datamodel.BugleDatabaseOperations.createMessage(db, sender, -1, 0,
                            com.android.messaging.datamodel.data.MessageData.BUGLE_STATUS_INCOMING_COMPLETE, 1000L, null, "hi", 0, 0));
        }
        // The picker is started the way NumberList's messages item starts it, with the string
        // group id and the button text.
        Activity pick = Robolectric.buildActivity(com.zalvazo.afirewall.inapp.messaging.AFirewallNumberSelectionActivity.class,
                new Intent().setType("0").putExtra("group_id", "1").putExtra("add_to_list_text", "Put into W")).setup().get();
        Button put = (Button) pick.findViewById(R.id.add_to_list);
        assertEquals("Put into W", put.getText());
        ListView senders = (ListView) pick.findViewById(R.id.contact_list);
        // The row is titled '+12125550155', although the sender was written as '2125550155'.
        View row = contactRow(pick, "+12125550155");
        // Clicking the row ticks it; getPositionForView gives the position the click needs.
        senders.performItemClick(row, senders.getPositionForView(row), 0);
        put.performClick();
        // The stored number keeps the +1 form, and the picker closes after putting.
        assertEquals("+12125550155/3/0", entries(1));
        assertTrue(pick.isFinishing());
    }

    // ---------------------------------------------------------------- keywords

    @Test
    public void keywordsAddEditDeleteAndApplyToContacts() throws Exception {
        KeywordList keywords = Robolectric.buildActivity(KeywordList.class).setup().get();
        ((EditText) keywords.findViewById(R.id.edit_keyword)).setText("  FREE Gift ");
        // Keywords are stored trimmed and lower-cased in group 19 with format 2, so '  FREE Gift '
        // becomes 'free gift'.
        keywords.findViewById(R.id.plus_keyword).performClick();
        assertEquals("free gift/3/2", entries(19));
        rowOf(keywords, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.edit);
        fillDialog(" You WIN ");
        // Editing follows the same rules: ' You WIN ' became 'you win'.
        assertEquals("you win/3/2", entries(19));
        // a blank keyword would match every message
        rowOf(keywords, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.edit);
        fillDialog("   ");
        // An edit to blanks is refused, and the keyword stays as it was.
        assertEquals("you win/3/2", entries(19));
        rowOf(keywords, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.delete);
        assertEquals("", entries(19));
        // an empty keyword that an older version stored has its own row, and that row removes it
        new NumberlistContentValues().putNumber("").putGroupid(19).putBlocktype(3).putNumberformat(2)
                .putIsapplyforcontacts(0).putLabel("Keyword").insert(mContext);
        // The blank row written straight to the provider still gets a row on screen, and that
        // row's delete removes it.
        rowOf(keywords, 0).findViewById(R.id.context_menu).performClick();
        quickAction(R.string.delete);
        assertEquals("", entries(19));
        ((CheckBox) keywords.findViewById(R.id.apply_for_contacts_checkbox)).setChecked(true);
        // The apply-for-contacts box writes the same preference that
        // MessagingTest.blockDecisionForMessages sets.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("apply_sms_keywords_blocking_for_contacts", false));
    }

    @Test
    public void addedNumberAndKeywordBlockAtOnce() throws Exception {
        // The editor needs only '_id' NEW_ID and 'groupid' in its intent; spinner position 0 gives
        // block type 3.
        save(new Intent().putExtra("_id", NumberListHelper.NEW_ID).putExtra("groupid", 0), "2125550100", false, 0);
        KeywordList keywords = Robolectric.buildActivity(KeywordList.class).setup().get();
        ((EditText) keywords.findViewById(R.id.edit_keyword)).setText("Lottery");
        keywords.findViewById(R.id.plus_keyword).performClick();
        // Controller.isBlock is checked only after the caches have caught up.
        waitForCaches();
        assertTrue(Controller.isBlock("2125550100", Controller.SupportedBlockType.CALL, null));
        // The keyword blocks a message from an unlisted number whatever its case, but not a call
        // from that number.
        assertTrue(Controller.isBlock("2125550111", Controller.SupportedBlockType.MESSAGE, "You won the LOTTERY"));
        assertFalse(Controller.isBlock("2125550111", Controller.SupportedBlockType.CALL, null));
    }

    // ---------------------------------------------------------------- the rules under the lists

    @Test
    public void numbersAreKeyedByNumberAndFormat() throws Exception {
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        waitForCaches();
        // The same number and format update the existing row to block type 1 instead of adding a
        // second row.
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(1), "Shop", NumberListHelper.NumberFormat.CLASSIC, false);
        assertEquals("2125550100/1/0", entries(0));
        // A different format makes a second row for the same number.
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        assertEquals("2125550100/1/0 2125550100/3/1", entries(0));
        // delete by number and group removes both rows and returns true.
        assertTrue(NumberListHelper.delete("2125550100", 0));
        assertEquals("", entries(0));
        // Clearing a group that is already empty returns false.
        assertFalse(NumberListHelper.clearList(0));
    }

    @Test
    public void wildcardsMatchByPrefixAndSpareContactsUnlessAsked() throws Exception {
        // The cache has to know Alice (2125550101) as a contact for the contact cases below.
        resetContactsCache();
        // '+1800' is a prefix entry in group 0 with block type 2.
        NumberListHelper.updateNumber("+1800", 0, new BlockType(2), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        NumberListHelper.updateNumber("+1212555", 1, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, false);
        waitForCaches();
        NumberListCache cache = NumberListCache.init();
        // A national number matches the +1 prefix: 8005550123 gives block type 2, while 8015550123
        // gives none.
        assertEquals(2, cache.getNumberBlockType("8005550123", 0, false).getValue());
        assertNull(cache.getNumberBlockType("8015550123", 0, false));
        // Alice's number fits '+1212555' but, as a contact, is passed over while the last argument
        // is false. The non-contact 2125550199 matches.
        assertNull(cache.getNumberBlockType("2125550101", 1, false));
        assertNotNull(cache.getNumberBlockType("2125550199", 1, false));
        // With the last argument true, the contact matches as well.
        assertNotNull(cache.getNumberBlockType("2125550101", 1, true));
        // Updating the entry with its own apply-to-contacts flag set makes the contact match with
        // false too. The same cache object sees the change after waitForCaches.
        NumberListHelper.updateNumber("+1212555", 1, new BlockType(3), "", NumberListHelper.NumberFormat.PREFIX_WILDCARD, true);
        waitForCaches();
        assertNotNull(cache.getNumberBlockType("2125550101", 1, false));
    }

    @Test
    public void whatIsNoPhoneNumberIsSavedInSipForm() throws Exception {
        Intent add = new Intent().putExtra("_id", NumberListHelper.NEW_ID).putExtra("groupid", 1);
        // '#31#' is saved in format 2 without a dialog.
        save(add, "#31#", false, 0);
        assertEquals("#31#/3/2", entries(1));
        // 'bob' raises a dialog. Its negative button stores nothing and leaves the editor open.
        EditNumberActivity editor = save(add, "bob", false, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("#31#/3/2", entries(1));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void blockTypesDecideCallsAndMessages() throws Exception {
        NumberListHelper.updateNumber("2125550100", 0, new BlockType(BlockType.BLOCKTYPE_CALL), "",
                NumberListHelper.NumberFormat.CLASSIC, false);
        NumberListHelper.updateNumber("2125550200", 0, new BlockType(BlockType.BLOCKTYPE_MESSAGE), "",
                NumberListHelper.NumberFormat.CLASSIC, false);
        waitForCaches();
        // BLOCKTYPE_CALL blocks calls and not messages, and BLOCKTYPE_MESSAGE the reverse.
        assertTrue(Controller.isBlock("2125550100", Controller.SupportedBlockType.CALL, null));
        assertFalse(Controller.isBlock("2125550100", Controller.SupportedBlockType.MESSAGE, "hi"));
        assertFalse(Controller.isBlock("2125550200", Controller.SupportedBlockType.CALL, null));
        assertTrue(Controller.isBlock("2125550200", Controller.SupportedBlockType.MESSAGE, "hi"));
    }

    @Test
    public void groupsTakeTheLowestFreeIdUpToTheLast() throws Exception {
        // At the start only ids 0 and 1 exist.
        assertEquals(1, GrouplistHelper.getMaxGroupId(mContext));
        assertNotNull(GrouplistHelper.addGroup("A", "", GrouplistHelper.GroupType.DEFINED_BY_ME));
        // A second group with the same title is refused, and addGroup returns null.
        assertNull(GrouplistHelper.addGroup("A", "", GrouplistHelper.GroupType.DEFINED_BY_ME));
        assertNotNull(GrouplistHelper.addGroup("B", "", GrouplistHelper.GroupType.DEFINED_BY_ME));
        GrouplistHelper.deleteGroup(mContext, 2);
        // C takes the freed id 2 rather than 4, so the highest id stays 3.
        GrouplistHelper.addGroup("C", "", GrouplistHelper.GroupType.DEFINED_BY_ME);
        assertEquals("C", groupTitle(2));
        assertEquals(3, GrouplistHelper.getMaxGroupId(mContext));
        // Ids 4 up to MAX_USER_GROUP_ID are all free and accepted.
        for (int i = 4; i <= GrouplistHelper.MAX_USER_GROUP_ID; i++) {
            assertNotNull(GrouplistHelper.addGroup("G" + i, "", GrouplistHelper.GroupType.DEFINED_BY_ME));
        }
        // Past the last id, addGroup returns null and the highest id stays MAX_USER_GROUP_ID.
        assertNull(GrouplistHelper.addGroup("G15", "", GrouplistHelper.GroupType.DEFINED_BY_ME));
        assertEquals(GrouplistHelper.MAX_USER_GROUP_ID, GrouplistHelper.getMaxGroupId(mContext));
    }

    // ---------------------------------------------------------------- helpers

    private ContactList contactList(int groupId) {
        // ContactList takes type '0' and the group's '_id', as NumberList's add-from item sends
        // them.
        return Robolectric.buildActivity(ContactList.class, new Intent().setType("0").putExtra("_id", groupId)).setup().get();
    }

    private static View contactRow(Activity activity, String title) {
        ListView rows = (ListView) activity.findViewById(R.id.contact_list);
        // The list lays out no children until it is measured and laid out; a box 2000 pixels high
        // fits every row here.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test when no laid-out row has that title.
        throw new AssertionError("no row " + title);
    }

    private static String contactNames(Activity activity) {
        // The adapter's item 0 is its cursor moved to row 0. The loop then walks that same cursor
        // from first to last.
        Cursor c = (Cursor) ((ListView) activity.findViewById(R.id.contact_list)).getAdapter().getItem(0);
        StringBuilder names = new StringBuilder();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            names.append(names.length() > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow("display_name")));
        }
        return names.toString();
    }

    /** Waits for the contact filter, which runs on its own thread, to show those names. */
    private static String waitForContacts(Activity activity, String names) throws Exception {
        // Polls up to 200 times, 10 ms apart, running the main looper each time. It returns the
        // last names either way, so the caller's assertion reports them.
        for (int i = 0; i < 200 && !names.equals(contactNames(activity)); i++) {
            Thread.sleep(10);
            idle();
        }
        return contactNames(activity);
    }

    /** Lets the contacts cache read the phone's contacts of this test. */
    private static void resetContactsCache() throws Exception {
        // Dropping the singleton makes getInstance build a new cache, which is flushed before any
        // test reads it.
        setStatic(com.zalvazo.afirewall.inapp.cache.ContactsCache.class, "sInstance", null);
        flush(com.zalvazo.afirewall.inapp.cache.ContactsCache.getInstance());
    }

    private NumberList numberList(int groupId) {
        return Robolectric.buildActivity(NumberList.class,
                new Intent(mContext, NumberList.class).putExtra("_id", groupId)).setup().get();
    }

    /** Fills the number editor started by that intent and taps Done. */
    private static EditNumberActivity save(Intent intent, String number, boolean wildcard, int blockTypePosition) {
        // Each call builds a new editor from the intent, so one intent can add several numbers.
        EditNumberActivity editor = Robolectric.buildActivity(EditNumberActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.black_number)).setText(number);
        ((CheckBox) editor.findViewById(R.id.wildcard_checkbox)).setChecked(wildcard);
        ((android.widget.Spinner) editor.findViewById(R.id.block_type)).setSelection(blockTypePosition);
        // Done is pressed even when a confirmation dialog follows; the caller answers that dialog.
        editor.findViewById(R.id.btn_done).performClick();
        idle();
        // The editor is returned so callers can check whether it finished.
        return editor;
    }

    private static View rowOf(Activity activity, int position) {
        // idle runs first, so the list's adapter holds the latest rows.
        idle();
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        // Header views come before the data rows, so their count is added to the position.
        return rows.getChildAt(position + rows.getHeaderViewsCount());
    }

    /** The options menu that the activity makes. */
    private static android.view.Menu menu(Activity activity) {
        // onCreateOptionsMenu fills a MenuBuilder, and no menu is shown.
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Chooses the item of that id in the support popup menu opened by the "more" button. */
    private static void popupMenu(Activity activity, int itemId) {
        activity.findViewById(R.id.more_functions).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view wraps its list, so findList searches for the list inside it.
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Only the first item with that id is chosen.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches the children depth first. The loop does nothing for a view that is not a
        // ViewGroup, and null comes back when no ListView is found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The group's entries as "number/blocktype/numberformat", in id order. */
    private String entries(int groupId) {
        // Rows come back in the provider's order, and an empty group gives ''.
        NumberlistCursor c = new NumberlistSelection().groupid(groupId).query(mContext.getContentResolver());
        StringBuilder text = new StringBuilder();
        while (c.moveToNext()) {
            text.append(text.length() > 0 ? " " : "").append(c.getNumber()).append('/').append(c.getBlocktype())
                    .append('/').append(c.getNumberformat());
        }
        c.close();
        return text.toString();
    }

    private ExpandableListView groupsTab() {
        // Builds a new HomeActivity on each call, selects the groups tab and finds its fragment by
        // type.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(HomeActivity.GROUP_LIST_TAB_INDEX);
        idle();
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof NumberGroupList) {
                return (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no groups tab");
    }

    private static View groupRow(ExpandableListView list, int groupId) {
        // 4000 pixels is tall enough for every group row to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // The row is matched by the group id its ViewHolder carries, not by its position.
            if (tag instanceof NumberGroupList.ViewHolder && ((NumberGroupList.ViewHolder) tag).mId == groupId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of group " + groupId);
    }

    /** Taps the action of that title in the quick-action popup on screen. */
    private void quickAction(int title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The quick-action popup's content is a row of TextViews; the one whose text equals that
        // string resource is clicked.
        ViewGroup track = (ViewGroup) popup.getContentView();
        for (int i = 0; i < track.getChildCount(); i++) {
            if (((TextView) track.getChildAt(i)).getText().toString().equals(mContext.getString(title))) {
                track.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no action " + mContext.getString(title));
    }

    private void clickAndFill(View root, int button, String text) {
        ((ViewGroup) root.getParent().getParent()).findViewById(button).performClick();
        fillDialog(text);
    }

    /** Types into the edit_layout dialog on screen and confirms it. */
    private static void fillDialog(String text) {
        // The latest dialog has to be one built with the edit_text_id field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_id)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String groupTitle(int id) {
        Cursor c = mContext.getContentResolver().query(
                com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns.CONTENT_URI,
                new String[] { "group_title" }, "_id=?", new String[] { String.valueOf(id) }, null);
        // Returns null when no group has that id, which the delete checks rely on.
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    private int groupType(int id) {
        Cursor c = mContext.getContentResolver().query(
                com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns.CONTENT_URI,
                new String[] { "group_account_type" }, "_id=?", new String[] { String.valueOf(id) }, null);
        // The group has to exist.
        c.moveToFirst();
        int type = c.getInt(0);
        c.close();
        return type;
    }

    private int rows(int groupId) {
        NumberlistCursor c = new NumberlistSelection().groupid(groupId).query(mContext.getContentResolver());
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Waits until the number and group caches have read every change of the provider. */
    private static void waitForCaches() throws Exception {
        // init() makes each cache if it is missing, so after setStatic it builds new ones from the
        // current provider. Both caches are flushed, then the main looper runs.
        for (Object cache : new Object[] { NumberListCache.init(), GroupListCache.init() }) {
            flush(cache);
        }
        idle();
    }

    /**
     * The phone's contacts: Alice (212 555 0101, in the group Friends) and Bob (212 555 0102), and
     * the contact groups Family and Friends. Each path is a table, or the phones of the data table.
     */
    public static class Contacts extends TestSupport.HostProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // An in-memory database, new for each provider instance, so tests share no contact
            // rows.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER, lookup TEXT)");
            mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                    + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
            mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT)");
            // Alice is contact 1 and Bob contact 2, with lookup keys 'a' and 'b'.
            mDb.execSQL("INSERT INTO contacts VALUES (1, 'Alice', 1, 'a'), (2, 'Bob', 1, 'b')");
            mDb.execSQL("INSERT INTO groups VALUES (7, 'Family', 'me@example.com'), (8, 'Friends', 'me@example.com')");
            // Phone rows keep the number in data1, and Alice's membership row keeps the group id 8
            // (Friends) in data1.
            mDb.execSQL("INSERT INTO data VALUES (1, 1, 'Alice', 1, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "', '2125550101', 2, ''), (2, 2, 'Bob', 1, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    + "', '2125550102', 2, ''), (3, 1, 'Alice', 1, '"
                    + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "', '8', 0, '')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // '/data/phones' reads only the phone rows of data. Any other path names its table, so
            // '/groups' reads groups.
            String table = path.equals("/data/phones") ? "(SELECT * FROM data WHERE mimetype='"
                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "')" : path.substring(1);
            // The projection, selection, arguments and order pass straight to SQLite.
            return mDb.query(table, projection, selection, args, null, null, order);
        }
    }
}
