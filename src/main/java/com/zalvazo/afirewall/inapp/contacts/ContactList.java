/*
 * Lets the user tick contacts, either every contact with a phone number or the members of one
 * address-book group, narrowed by a display-name search, and hands their phone numbers to
 * NumberList for the list whose index arrives as the "_id" intent extra. Ticks and gathered
 * numbers live in the static mNumberStatus, which the static adapter reads when binding rows and
 * updates from each checkbox. Every filter request reruns getTotalContactsCursor with the current
 * group and search text. Select-all repeats that query on a background thread and reports its
 * progress to MyHandler, which updates the dialogs on the UI thread.
 */
package com.zalvazo.afirewall.inapp.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberList;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberSerializeStatus;
import com.zalvazo.afirewall.inapp.kernel.Utils;

import java.lang.ref.WeakReference;

public class ContactList extends AFirewallBaseAppCompatWithActionBarActivity {
    /**
     * Ids for the managed dialogs built in onCreateDialog.
     */
    private final static int DIALOG_PROGRESS_DIALOG = 1;
    private static final int SEARCH_DIALOG = 2;
    /**
     * Message codes for MyHandler: these three drive the select-all progress dialog, while
     * START_TO_SEARCH and FINISH_TO_SEARCH below drive the indeterminate loading dialog; the five
     * values 0 to 4 are distinct only among themselves, not from the menu or dialog ids.
     */
    protected static final int START_TO_ADD_TO_LIST = 0;
    protected static final int ADD_RATE = 2;
    protected static final int FINISH_TO_ADD_TO_LIST = 1;

    /**
     * Menu item ids, 0 to 3, shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    static final int  SELECTION_GROUPS = 0;
    final static int  UNSELECT_ALL     = SELECTION_GROUPS + 1;
    final static int  SELECT_ALL       = SELECTION_GROUPS + 2;
    final static int  SEARCH_CONTACT   = SELECTION_GROUPS + 3;
    protected static final int START_TO_SEARCH = 3;
    protected static final int FINISH_TO_SEARCH = START_TO_SEARCH + 1;
    // 联系人列表
    static ContactListAdapter       adapter;
    /**
     * Selection state shared with the static adapter, created only in onCreate when the intent
     * carries "_id"; being static it outlives the activity, so a launch without that extra keeps
     * the value an earlier instance set, or null if none did.
     */
    static NumberSerializeStatus    mNumberStatus;

    ProgressDialog mProgressDialog;
    ProgressDialog mSearchDialog;

    // 联系人查询列
    private String[] CONTACTS_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
    /**
     * Sentinel group id meaning no group filter; it sits at index 0 of the group dialog and makes
     * getTotalContactsCursor query all contacts instead of group membership rows.
     */
    static final int  default_all_groups_id = 65535;
    int               mCurrentGroupId       = default_all_groups_id;
    /**
     * Last filter text, kept so select-all applies the same name filter as the visible list.
     */
    String            mCurrentSearch        = "";
    /**
     * Index of the target list from the "_id" extra; stays 0 when the extra is absent.
     */
    int               groupId               = 0;
    private Handler   mHandler;

    /**
     * Filtering happens only on submit; a text change acts only when the box is cleared,
     * refiltering with an empty string so every row shows again.
     */
    final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {
            if (TextUtils.isEmpty(newText)) {
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
            }
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            if (adapter != null) {
                adapter.getFilter().filter(query);

            }
            return true;
        }
    };

    /**
     * Holds the activity weakly so queued progress messages don't keep a destroyed activity alive;
     * messages arriving after it finishes are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<ContactList> mActivity;

        MyHandler(ContactList activity) {
            mActivity = new WeakReference<ContactList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactList theActivity = mActivity.get();
            if (theActivity == null || theActivity.isFinishing())
                return;
            switch (msg.what) {
                // Select-all start: arg1 carries the cursor's row count, used as the progress
                // maximum.
                case START_TO_ADD_TO_LIST:
                    theActivity.mSearchDialog = new ProgressDialog(theActivity);
                    theActivity.mSearchDialog.setIcon(android.R.drawable.ic_dialog_info);
                    theActivity.mSearchDialog.setTitle(R.string.in_progress);
                    theActivity.mSearchDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    theActivity.mSearchDialog.setMax(msg.arg1);
                    theActivity.mSearchDialog.show();
                    break;

                // arg1 is the cursor position counted from 0, so with 5 rows the bar reaches 4 of
                // 5 before FINISH_TO_ADD_TO_LIST dismisses it.
                case ADD_RATE:
                    // Main UI Thread
                    if (theActivity.mSearchDialog != null)
                        theActivity.mSearchDialog.setProgress(msg.arg1);
                    break;

                // Refreshing the adapter rebinds visible rows so their checkboxes show the
                // statuses the worker thread set.
                case FINISH_TO_ADD_TO_LIST:
                    // Main UI Thread
                    if (theActivity.mSearchDialog != null) {
                        theActivity.mSearchDialog.dismiss();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // Indeterminate, cancelable loading dialog; it reuses the mSearchDialog field,
                // replacing any select-all dialog reference held there.
                case START_TO_SEARCH:
                    theActivity.mSearchDialog = new ProgressDialog(theActivity);
                    theActivity.mSearchDialog.setMessage(theActivity.getString(R.string.contact_not_loaded));
                    theActivity.mSearchDialog.setIndeterminate(true);
                    theActivity.mSearchDialog.setCancelable(true);
                    theActivity.mSearchDialog.show();
                    break;

                case FINISH_TO_SEARCH:
                    // Main UI Thread
                    if (theActivity.mSearchDialog != null) {
                        theActivity.mSearchDialog.dismiss();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Before Honeycomb search is a plain menu item that opens a text dialog in
     * onOptionsItemSelected; from Honeycomb on it is a collapsible SearchView action view wired to
     * queryTextListener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem selectItem = menu.add(0, SELECTION_GROUPS, 0, R.string.select_group);
        selectItem.setIcon(R.drawable.ic_menu_allfriends);
        MenuItem uncheckItem = menu.add(0, UNSELECT_ALL, 0, R.string.check_none);
        uncheckItem.setIcon(R.drawable.ic_menu_deselect_all);
        MenuItem checkItem = menu.add(0, SELECT_ALL, 0, android.R.string.selectAll);
        checkItem.setIcon(R.drawable.ic_menu_select_all);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MenuItem searchItem = menu.add(0, SEARCH_CONTACT, 0, android.R.string.search_go);
            searchItem.setIcon(android.R.drawable.ic_menu_search);
        } else {
            SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            if (searchView != null) {
                searchView.setOnQueryTextListener(queryTextListener);
                searchView.setQueryHint(getString(R.string.group_contacts));
                MenuItem searchItem = menu.add(0, SEARCH_CONTACT, 0, android.R.string.search_go);
                searchItem.setIcon(android.R.drawable.ic_menu_search).setActionView(searchView)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        }
        return true;
    }

    /**
     * Items are handled only on Eclair or later, and true is returned for every item, handled or
     * not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            switch (item.getItemId()) {

                case SELECTION_GROUPS:
                    selectGroups();
                    break;

                // Calls init on the selection status, the same call made before every filter
                // query, then redraws so each checkbox rereads its status.
                case UNSELECT_ALL:
                    if (mNumberStatus != null) mNumberStatus.init();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;

                case SELECT_ALL:
                    // Runs off the UI thread because it queries the phone numbers of each matching
                    // contact one at a time; every progress step goes through mHandler instead of
                    // touching views here.
                    new Thread(new Runnable() {

                        public void run()
                        {
                            if (mNumberStatus != null)
                            {
                                // Same group and search text as the list, so only contacts the
                                // list can show get selected.
                                Cursor cursor = getTotalContactsCursor(mCurrentSearch);
                                Message message = new Message();
                                message.what = START_TO_ADD_TO_LIST;
                                message.arg1 = cursor.getCount();
                                if (mHandler != null)
                                    mHandler.sendMessage(message);
                                while (cursor.moveToNext()) {
                                    // Column 0 holds the contact id in both query forms of
                                    // getTotalContactsCursor.
                                    mNumberStatus.setCheckedStatusOfPos(cursor.getInt(0), true);
                                    // Splitting drops the trailing empty piece: "123%456%" gives
                                    // ["123", "456"], while a contact with no numbers gives "",
                                    // which splits to one empty string.
                                    String strings[] = getNumbers(String.valueOf(cursor.getInt(0))).split("%");
                                    mNumberStatus.addSelectedNumbers(strings);

                                    Message message2 = new Message();
                                    message2.what = ADD_RATE;
                                    message2.arg1 = cursor.getPosition();
                                    if (mHandler != null)
                                        mHandler.sendMessage(message2);
                                }
                                cursor.close();
                            }

                            // Sent whether or not mNumberStatus exists; the handler copes with a
                            // missing dialog.
                            Message message = new Message();
                            message.what = FINISH_TO_ADD_TO_LIST;
                            if (mHandler != null)
                                mHandler.sendMessage(message);
                        }
                    }).start();

                    break;

                case SEARCH_CONTACT:
                    // Pre-Honeycomb search dialog: OK filters by the typed text, or by an empty
                    // string when nothing was typed, and cancel filters by an empty string, so
                    // both of those show every row of the current group.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        LayoutInflater factory = LayoutInflater.from(this);
                        final View textEntryView = factory.inflate(R.layout.edit_layout, null);
                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(android.R.string.search_go)
                                .setView(textEntryView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        EditText editText = (EditText) textEntryView.findViewById(R.id.edit_text_id);
                                        String target = editText.getText().toString();
                                        if (!TextUtils.isEmpty(target)) {
                                            if (adapter != null) {
                                                adapter.getFilter().filter(target);
                                            }
                                        } else {
                                            if (adapter != null) {
                                                adapter.getFilter().filter("");
                                            }
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (adapter != null) {
                                            adapter.getFilter().filter("");
                                        }
                                    }
                                }).create();
                        dialog.show();
                    }
                    break;

            }
        }
        return true;
    }

    /**
     * Offers every contacts group plus an all-contacts entry at index 0, so both arrays are one
     * longer than the cursor; with two groups the dialog has three rows and picking row 2 stores
     * the second group's row id. Each label is the group title over its account name, or over a
     * default account label when the account name is empty.
     */
    private void selectGroups() {
        ContentResolver contentResolver = AFirewallApp.mContext.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] { ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME }, null, null, null);
        if (cursor == null)
            return;

        // add default groups list
        CharSequence[] grouplist = new CharSequence[cursor.getCount() + 1];
        int[] mGroupRowIds = new int[cursor.getCount() + 1];
        grouplist[0] = getResources().getString(R.string.default_all_groups);
        mGroupRowIds[0] = default_all_groups_id;

        // read all item elements
        int i = 1;
        while (cursor.moveToNext()) {
            grouplist[i] = cursor.getString(1);
            mGroupRowIds[i] = cursor.getInt(0);
            if (TextUtils.isEmpty(cursor.getString(2))) {
                grouplist[i] = grouplist[i] + "\n" + getResources().getString(R.string.default_account_name);
            } else {
                grouplist[i] = grouplist[i] + "\n" + cursor.getString(2);
            }
            i++;
        }
        cursor.close();

        new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.select_group)
                .setItems(grouplist, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Refiltering with an empty string reruns the query for the new group,
                        // drops any search text and, through the filter provider, calls init on
                        // the selection status.
                        mCurrentGroupId = mGroupRowIds[whichButton];
                        if (adapter != null) {
                            adapter.getFilter().filter("");
                        }
                    }
                }).create().show();
    }

    // 获取联系人列表
    private Cursor getTotalContactsCursor(String like) {

        Cursor cursor;
        // Without a group this lists contacts that have a phone number; with a group it lists that
        // group's membership data rows, which are not tested for a phone number. The name test
        // wraps the text in %, so "an" matches any name containing "an", an empty string matches
        // all, and a % or _ typed by the user acts as a LIKE wildcard. Both forms put the contact
        // id in column 0 and sort by display name.
        if (mCurrentGroupId == default_all_groups_id) {
            cursor = getContentResolver().query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts.HAS_PHONE_NUMBER + "=? and " + Contacts.DISPLAY_NAME + " like ?", new String[] { "1", "%" + like + "%" },
                    Phone.DISPLAY_NAME + " ASC");
        } else {
            // The _ID column here is the data row id, which is why bindView reads CONTACT_ID
            // first.
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID },
                    ContactsContract.Data.MIMETYPE + "=?" + " and "
                            + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?" + " and " + Contacts.DISPLAY_NAME
                            + " like ?", new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(mCurrentGroupId), "%" + like + "%" },
                    Phone.DISPLAY_NAME + " ASC");
        }
        return cursor;
    }

    // 某一ID的所有号码
    private static String getNumbers(String contactId) {
        Cursor phone = null;
        ContentResolver contentResolver = AFirewallApp.mContext.getContentResolver();
        String numberString = "";

        // 如果是多个号码，则继续循环获取下一个号码
        // 遍历所有的电话号码
        String phoneNumber;
        // Appends each non-empty number followed by %, so numbers 123 and 456 give "123%456%"; an
        // empty id, a null cursor or no rows give "". It runs on the caller's thread, both the
        // select-all worker and the UI thread.
        if (!TextUtils.isEmpty(contactId)) {
            phone = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
                    new String[] { contactId }, null);
            try {
                if (phone != null) {
                    if (phone.getCount() > 0) {
                        phone.moveToFirst();

                        do {
                            phoneNumber = phone.getString(0);
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                numberString += phoneNumber + "%";
                            }
                        } while (phone.moveToNext());
                    }
                }
            } finally {
                if (phone != null) phone.close();
            }
        }

        return numberString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        // The handler must exist before mNumberStatus is created below, since the status receives
        // it.
        mHandler = new MyHandler(this);
        ListView contactListView = (ListView) findViewById(R.id.contact_list);
        Button addtolistButton = (Button) findViewById(R.id.add_to_list);
        Button moreFunctionsButton = (Button) findViewById(R.id.more_functions);
        moreFunctionsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ContactList.this.openOptionsMenu();
            }
        });
        // The first cursor is unfiltered: every contact with a phone number, since mCurrentGroupId
        // starts at the sentinel.
        adapter = new ContactListAdapter(this, getTotalContactsCursor(""));
        contactListView.setAdapter(adapter);

        // 取得要加入的名单编号
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && extras.containsKey("_id")) {
            groupId = extras.getInt("_id");
            // The list index is passed to Utils.getString as a one-bit mask, so index 2 becomes 4.
            addtolistButton.setText(getResources().getString(R.string.put_into) + Utils.getString(-1, 1 << groupId, false));
            mNumberStatus = new NumberSerializeStatus(this, mHandler, groupId);
        }

        addtolistButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a selection status there is nothing to hand over.
                if (mNumberStatus == null)
                    return;
                NumberList numberList = new NumberList(ContactList.this, groupId, mNumberStatus.getSelectedNumber(), mNumberStatus);
                numberList.getNumberAttributeAndSerialize();
            }
        });

        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            // Every filter call, including the empty one used to clear, calls init on the
            // selection status before querying and records the text for select-all; CursorAdapter
            // runs this on its filter thread and swaps in the returned cursor afterwards.
            public Cursor runQuery(CharSequence constraint) {
                if (mNumberStatus != null) mNumberStatus.init();
                mCurrentSearch = constraint.toString();
                return getTotalContactsCursor(constraint.toString());

            }
        });

    }

    /**
     * Legacy managed dialogs; DIALOG_PROGRESS_DIALOG sizes its bar by the selected-number count,
     * so mNumberStatus must be non-null whenever that id is requested.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS_DIALOG:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
                mProgressDialog.setTitle(R.string.in_progress);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(mNumberStatus.getSelectedNumber().size());
                return mProgressDialog;

            case SEARCH_DIALOG:
                mSearchDialog = new ProgressDialog(this);
                mSearchDialog.setMessage(getResources().getString(R.string.contact_not_loaded));
                mSearchDialog.setIndeterminate(true);
                mSearchDialog.setCancelable(true);
                return mSearchDialog;

            default:
                break;
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here pins the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) detaches and closes the list's cursor; the static adapter is cleared
        // only if it belongs to this instance, so a newer ContactList that already replaced it
        // keeps its own.
        ListView contactListView = (ListView) findViewById(R.id.contact_list);
        CursorAdapter listAdapter = (CursorAdapter) contactListView.getAdapter();
        if (listAdapter != null) {
            listAdapter.changeCursor(null);
        }
        if (adapter == listAdapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    // 记载联系人列表
    private static class ContactListAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public ContactListAdapter(Context context, Cursor c) {
            // The true flag makes the adapter requery its cursor when the underlying content
            // changes.
            super(context, c, true);
            mInflater = LayoutInflater.from(context);

        }

        /**
         * A fresh holder is made on every bind and stored as the row tag, which the checkbox
         * listener reads back through the checkbox's parent, so the checkbox has to remain a
         * direct child of the row's root view.
         */
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = new ViewHolder();
            holder.isChecked = (CheckBox) view.findViewById(R.id.is_checked);
            holder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton arg0, boolean isSelected) {
                    View parentView = (View) arg0.getParent();
                    ViewHolder view = (ViewHolder) parentView.getTag();
                    // Returning when the stored status already matches keeps setChecked below, and
                    // rebinds of recycled rows, from adding or removing the same numbers again.
                    if (mNumberStatus == null || mNumberStatus.getCheckedStatusOfPos(Integer.valueOf(view.contactId)) == isSelected)
                        return;
                    mNumberStatus.setCheckedStatusOfPos(Integer.valueOf(view.contactId), isSelected);

                    // Checking adds all of this contact's numbers to the selection; unchecking
                    // removes all of them.
                    String[] strings = getNumbers(view.contactId).split("%");
                    if (isSelected) {
                        mNumberStatus.addSelectedNumbers(strings);
                    } else {
                        mNumberStatus.deleteUnSelectedNumbers(strings);
                    }
                }
            });
            holder.name = (TextView) view.findViewById(R.id.title);
            view.findViewById(R.id.summary).setVisibility(View.GONE);
            view.setTag(holder);

            // All-contacts cursors lack the contact_id column, so getColumnIndexOrThrow throws and
            // the row's _id, which there is the contact id, is used; group cursors have
            // contact_id, and their _id is only a data row id.
            try {
                holder.contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                holder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME)));
            } catch (Exception e) {
                holder.contactId = cursor.getString(cursor.getColumnIndexOrThrow(Phone._ID));
                holder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME)));
            }
            // Must come after the tag and contact id are set, because a state change here fires
            // the listener above, which reads them.
            holder.isChecked.setChecked(mNumberStatus != null && mNumberStatus.getCheckedStatusOfPos(Integer.valueOf(holder.contactId)));
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.multiple_select_list_item, null);
        }

        class ViewHolder {
            TextView name;
            CheckBox isChecked;
            String   contactId;
        }

    }

}
