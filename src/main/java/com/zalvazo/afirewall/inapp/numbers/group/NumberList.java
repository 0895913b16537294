/*
 * Shows and edits the numbers stored for one group, whose id comes from the _ID intent extra and
 * is otherwise 0. onCreate queries a cursor through NumberListHelper, wraps it in
 * BlackListAdapter, and wires a header checkbox, the add button, a popup of import and clear
 * actions, and one QuickAction shared by all rows. Every count request from the adapter calls
 * setEmptyView, which swaps the list for an empty or upgrade view and enables or disables the
 * buttons. Importing old logs runs on a worker thread that signals MyHandler to show and dismiss a
 * progress dialog. NumberListFragment lists one group's numbers and labels on its own.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.messaging.datamodel.DataModel;
import com.android.messaging.ui.ListEmptyView;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.contacts.ContactList;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.hongkong.HkJunkcallBlackList;
import com.zalvazo.afirewall.inapp.iab.IabActivity;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.messaging.AFirewallNumberSelectionActivity;
import com.zalvazo.afirewall.inapp.mmsutils.BlockConversation;
import com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettings;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettings;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.GetLocationFromDatabase;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;
import com.zalvazo.afirewall.inapp.utils.quickaction.ActionItem;
import com.zalvazo.afirewall.inapp.utils.quickaction.QuickAction;

import java.lang.ref.WeakReference;

/**
 * Row taps arrive through onItemClick; billing state comes from the base class through
 * isPaidVersion and updateUiAfterBillingOperation.
 */
public class NumberList extends IabActivity implements AdapterView.OnItemClickListener {
    BlackListAdapter mAdapter;
    /**
     * Cursor for this group, opened in onCreate and closed in onDestroy; the adapter's getCount
     * reads its row count from this field.
     */
    Cursor mCursor;
    QuickAction mQuickAction;
    /**
     * Message codes for MyHandler: START_TO_IMPORT is sent on the main thread just before the
     * import thread starts, and FINISH_TO_IMPORT is sent by that thread once both imports return.
     */
    protected static final int START_TO_IMPORT = 0;
    protected static final int FINISH_TO_IMPORT = 1;
    Context mContext;
    /**
     * Action ids of the QuickAction items; the action click listener switches on them.
     */
    private static final int ID_EDIT = 1;
    private static final int ID_REMOVE = 2;
    private static final int ID_CALL = 3;
    private static final int ID_MESSAGE = 4;
    ListView mListView;
    /**
     * Group whose numbers are shown; stays 0 when the intent has no _ID extra, and is also used as
     * a bit position, as in 1 << mGroupId.
     */
    int mGroupId;
    private Handler mHandler;
    /**
     * Created by MyHandler on each START_TO_IMPORT and dismissed on FINISH_TO_IMPORT.
     */
    ProgressDialog mWaitDialog;
    ListEmptyView mEmptyView = null;

    /**
     * Menu item ids, shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    final static int TIPS = 0;

    final static int SETTINGS = 1;

    /**
     * Checked when the group holds the pseudo-number "Unknown and private"; toggling it adds or
     * removes that entry.
     */
    CheckBox mUnknownCallCheckbox;
    private Button mAddButton;
    private Button mMoreFunctionButton;
    /**
     * True only for group 15 when the version is not paid; setEmptyView uses it to show the
     * upgrade view and disable the buttons.
     */
    private boolean mIsShowUpgrade = false;

    @Override
    public void onActionBarHome() {

    }

    @Override
    public void onAfirewallAddToListClick() {

    }

    /**
     * Sets up views that already exist in the layout: the unknown-caller checkbox, whose state is
     * read from NumberListCache, and the HK junk call entry, shown only under the condition below
     * and hidden otherwise.
     */
    private void addHeadView(ListView lv) {
        mUnknownCallCheckbox = (CheckBox) findViewById(R.id.unknown_call_checkbox);
        mUnknownCallCheckbox.setChecked(NumberListCache.init()
                .getNumberInfo("Unknown and private", mGroupId,
                        false) != null);
        mUnknownCallCheckbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            // Stores the pseudo-number with block type 3, an empty label and SIP
                            // format; unchecking deletes it from the same group.
                            NumberListHelper
                                    .updateNumber(
                                            "Unknown and private",
                                            mGroupId, new BlockType(3),
                                            "", NumberListHelper.NumberFormat.SIP, false);
                        } else {
                            NumberListHelper.delete(
                                    "Unknown and private",
                                    mGroupId);
                        }

                    }
                });
        TextView hkjunkcallTextView = (TextView) findViewById(R.id.hk_junkcall_introduction);
        View hkjunkcallLine = findViewById(R.id.hkjunk_call_line);
        ImageButton hkjunkcallViewButton = (ImageButton) findViewById(R.id.view_junkcall_blacklist);
        // The HK junk call entry is only offered on the black list
        if (AFirewallApp.isHongKong() && android.os.Build.VERSION.SDK_INT > 8 && mGroupId == 0) {
            // Picks a Chinese text variant by preferred language; any other language keeps the
            // text set in the layout.
            if ("zh-rtw".equals(AFirewallSettingsUtils.getPreferLanguage())) {
                hkjunkcallTextView.setText(R.string.get_blacklist_from_hkjunkcall_cn_rtw);
            } else if ("zh-rcn".equals(AFirewallSettingsUtils.getPreferLanguage())) {
                hkjunkcallTextView.setText(R.string.get_blacklist_from_hkjunkcall_cn_rcn);
            }
            hkjunkcallViewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NumberList.this,
                            HkJunkcallBlackList.class));
                }
            });

        } else {
            // Hides the text, divider line, button and their enclosing layout together.
            hkjunkcallTextView.setVisibility(View.GONE);
            hkjunkcallLine.setVisibility(View.GONE);
            hkjunkcallViewButton.setVisibility(View.GONE);
            findViewById(R.id.hkjunkcalllayout).setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class creates
        // itself.
        mIsWithActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list);
        mEmptyView = (ListEmptyView) findViewById(R.id.empty_for_blacklist);
        mContext = this;
        mHandler = new MyHandler(this);
        // Each extra is optional: without _ID the group stays 0, and without group_title the
        // default title is kept.
        Bundle savedState = getIntent().getExtras();
        if (savedState != null) {
            if (savedState.containsKey(BaseColumns._ID)) {
                mGroupId = (savedState.getInt(BaseColumns._ID));
            }
            if (savedState.containsKey("group_title")) {
                String group_title = savedState
                        .getString("group_title");
                this.setTitle(group_title);
            }
        }

        mAddButton = (Button) findViewById(R.id.add_number_and_wildcard);
        mMoreFunctionButton = (Button) findViewById(R.id.more_functions);
        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the editor with the fixed _ID value 16777215 in place of a row id, plus
                // the group under "groupid"; the edit action of the QuickAction passes a real row
                // id instead.
                startActivity(new Intent(NumberList.this,
                        EditNumberActivity.class)
                        .setType("0")
                        .putExtra(
                                BaseColumns._ID,
                                16777215)
                        .putExtra("groupid", mGroupId));
            }
        });
        mMoreFunctionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps the activity in AppLightTheme so the popup is drawn with that theme rather
                // than the activity's own.
                Context wrapper = new ContextThemeWrapper(NumberList.this, R.style.AppLightTheme);
                final PopupMenu popup = new PopupMenu(wrapper, v);
                // This of course inflates a menu resource.
                // (Not the menu instance)
                popup.getMenuInflater().inflate(R.menu.menu_numberlist,
                        popup.getMenu());

                // Assign what should happen
                // when a user selects a menu item.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                        case R.id.add_from_contact:
                            // The contact and call-log pickers receive the group as an int under
                            // _ID.
                            startActivity(new Intent(NumberList.this,
                                    ContactList.class)
                                    .setType("0")
                                    .putExtra(BaseColumns._ID, mGroupId));
                            break;
                        case R.id.add_from_call_log:
                            startActivity(new Intent(NumberList.this,
                                    RecentCallsListActivity.class)
                                    .setType("0")
                                    .putExtra(BaseColumns._ID, mGroupId));
                            break;
                        case R.id.add_from_sms_log:
                            // The SMS picker receives the group as a String under "group_id", plus
                            // a prompt built from the put_into text and the group's bit: group 0
                            // passes mask 1, group 1 passes 2, group 15 passes 32768.
                            String add_to_list_text = NumberList.this
                                    .getResources().getString(R.string.put_into)
                                    + Utils.getString(-1, 1 << mGroupId, false);
                            startActivity(new Intent(NumberList.this,
                                    AFirewallNumberSelectionActivity.class)
                                    .setType("0")
                                    .putExtra("group_id",
                                            Integer.toString(mGroupId))
                                    .putExtra("add_to_list_text",
                                            add_to_list_text));
                            break;
                        case R.id.import_old_log:
                            new AlertDialog.Builder(NumberList.this)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.import_old_logs_message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    
                                    // Queues the show-dialog message before the worker starts, so
                                    // the dialog is created on the main thread.
                                    Message startToImportMessage = new Message();
                                    startToImportMessage.what = START_TO_IMPORT;
                                    mHandler.sendMessage(startToImportMessage);
                                    
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Gives the worker thread a Looper; loop() is never
                                            // called, so the thread ends once the imports return.
                                            Looper.prepare();
                                            // Runs the message import and then the call-log move,
                                            // both for this group, and only after both return asks
                                            // the handler to dismiss the dialog.
                                            moveGroupsNumbersMessageToAFirewall(mGroupId); 
                                            RecentCallsListActivity.RecentCallsListFragment
                                            .moveCalllogFromSystemToaFirewall(mGroupId);
                                            Message stopMessage = new Message();
                                            stopMessage.what = FINISH_TO_IMPORT;
                                            mHandler.sendMessage(stopMessage);
                                        }                                        
                                    }).start();
                                    
                                  
                                }

                            })
                            .setNegativeButton(
                                    android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).create().show();
                            break;
                            case R.id.clear_the_list:
                                new AlertDialog.Builder(NumberList.this)
                                .setTitle(R.string.warning)
                                .setMessage(
                                        R.string.clear_the_list_warning)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Removes the group's entries after confirmation; the list
                                        // refreshes through the auto-requery adapter, and the
                                        // toast shows without checking any result.
                                        NumberListHelper.clearList(mGroupId);
                                        Toast.makeText(mContext,
                                                R.string.done,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }

                                })
                                .setNegativeButton(
                                        android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                            }
                                        }).create().show();
                                break;
                        }
                        
                        
                        
                        // Reports every item as handled, including ids not listed above.
                        return true;
                    }
                });
                
            
                popup.show();
            }
            
        });

        // Row taps go to onItemClick, which filters out header positions.
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(this);
        // The activity owns this cursor; the adapter reads it and onDestroy closes it. mAddButton
        // and mMoreFunctionButton are already set before setAdapter, as setEmptyView needs them
        // once the list asks the adapter for its count.
        mCursor = NumberListHelper.getQueryCursor(mGroupId);
        addHeadView(mListView);
        mAdapter = new BlackListAdapter(this, mCursor);
        mListView.setAdapter(mAdapter);
        
        // Recomputed after billing operations in updateUiAfterBillingOperation.
        mIsShowUpgrade = ((!isPaidVersion()) && mGroupId == 15);

        initQuickAction();

    }
    
    @Override
    protected void updateUiAfterBillingOperation() {
        // Billing state may have changed, so the upgrade flag and the empty view are refreshed at
        // once rather than on the next count request.
        mIsShowUpgrade = ((!isPaidVersion()) && mGroupId == 15);
        setEmptyView();
    }

    /**
     * One popup serves every row: show() anchors it to the tapped view, and the listener reads
     * that view's ViewHolder tag to learn which entry to act on.
     */
    private void initQuickAction() {
        mQuickAction = new QuickAction(AFirewallApp.mContext, 0);
        ActionItem editItem = new ActionItem(ID_EDIT, getString(R.string.edit),
                this.getResources().getDrawable(R.drawable.edit));
        ActionItem removeItem = new ActionItem(ID_REMOVE,
                getString(R.string.delete), this.getResources().getDrawable(
                        R.drawable.remove));
        ActionItem callItem = new ActionItem(ID_CALL, getString(R.string.call),
                this.getResources().getDrawable(R.drawable.call));
        ActionItem messageItem = new ActionItem(ID_MESSAGE,
                getString(R.string.message), this.getResources().getDrawable(
                        R.drawable.message));

        mQuickAction.addActionItem(editItem);
        mQuickAction.addActionItem(removeItem);
        mQuickAction.addActionItem(callItem);
        mQuickAction.addActionItem(messageItem);

        mQuickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                            int actionId) {
                        source.dismiss();
                        // Both anchors passed to show(), a row view and its context-menu button,
                        // carry the same ViewHolder as tag, set in bindView.
                        ViewHolder view = (ViewHolder) source.getAnchorView()
                                .getTag();
                        switch (actionId) {
                        case ID_EDIT:
                            mContext.startActivity(new Intent(mContext,
                                    EditNumberActivity.class)
                                    .setType("0")
                                    .putExtra("number",
                                            view.mNumber)
                                    .putExtra(BaseColumns._ID, view.mId)
                                    .putExtra("numberformat",
                                            view.mNumberFormat)
                                    .putExtra("groupid", view.mGroupId));
                            break;
                        case ID_REMOVE:
                            // delete reports success by its return value; either way the adapter
                            // is notified so the count and empty view are refreshed.
                            if (NumberListHelper.delete(view.mNumber,
                                    view.mGroupId)) {
                                Toast.makeText(mContext,
                                        R.string.done,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext,
                                        R.string.failure, Toast.LENGTH_LONG)
                                        .show();
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case ID_CALL:
                            // ACTION_CALL dials the number directly, while ACTION_SENDTO with an
                            // sms URI opens a composer addressed to it.
                            Intent callIntent = new Intent(
                                    Intent.ACTION_CALL, Uri.fromParts("tel",
                                            view.mNumber, null));
                            mContext.startActivity(callIntent);
                            break;
                        case ID_MESSAGE:
                            Intent smsIntent = new Intent(
                                    Intent.ACTION_SENDTO, Uri.fromParts("sms",
                                            view.mNumber, null));
                            mContext.startActivity(smsIntent);
                            break;
                        }
                    }

                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 15 on an unpaid version gets no menu items but still returns true. Otherwise Tips
        // is added for groups 0, 1 and 15 and Settings for groups 0 and 15; any other group gets
        // an empty menu.
        if (mGroupId == 15) {
            boolean isPaidVersion = HomeActivity.isPaidVersion();
            if (!isPaidVersion) {
                return true;
            }
        }
        
        if (mGroupId == 0
                || mGroupId == 1 || mGroupId == 15) {
            menu.add(0, TIPS, 0, R.string.tips).setIcon(R.drawable.menu_tips);

        }
        if (mGroupId == 0 ||
                mGroupId == 15) {

            menu.add(0, SETTINGS, 0, R.string.settings).setIcon(
                    R.drawable.menu_settings);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the cursor the activity queried in onCreate.
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Opens the help page that matches the group; neverShow is passed through unchanged, and
     * groups other than 0, 1 and 15 only log an error.
     */
    private void showIntroduction(boolean neverShow) {

        if (mGroupId == 0) {
            ShowInformation.showWebview(NumberList.this,
                    "black_list.html", "black_list", neverShow, false);
        } else if (mGroupId == 1) {
            ShowInformation.showWebview(NumberList.this,
                    "white_list.html", "white_list", neverShow, false);
        } else if (mGroupId == 15) {
            ShowInformation.showWebview(NumberList.this,
                    "protected_conversation.html", "protected_conversation", neverShow, false);    
        }
        else {
            Log.e("aFirewall/BlackList", "Invalid group type");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases fall through to super, whose result is returned.
        switch (item.getItemId()) {

        case TIPS:
            showIntroduction(false);
            break;
        case SETTINGS: {
            // Group 15 opens the protected conversation settings; every other group opens the
            // blocked conversation settings.
            if (mGroupId == 15) {
                startActivity(new Intent(this, ProtectedConversationSettings.class));    
            } else {
                startActivity(new Intent(this, BlockedConversationSettings.class));
            }
            
        }
            break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count belong to header views and open no menu; any other row
        // opens the shared QuickAction.
        if (position < mListView.getHeaderViewsCount()) {
            Log.i("aFirewall", "Head view clicked...");
        } else {
            showMenu(view);
        }
    }

    private void showMenu(View v) {
        mQuickAction.setAnimStyle(3);
        mQuickAction.show(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change handled here locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * Created afresh in each bindView and set as tag on the row and its menu button; the
     * quick-action listener reads number, id, number format and group from it.
     */
    static class ViewHolder {
        TextView mText;
        TextView mLocation;
        TextView mBlockType;
        TextView mName;
        String mNumber;
        String mLabel;
        int mId;
        int mGroupId;
        int mNumberFormat;
        ImageButton mContextMenuImageView;
        ImageView mIcon;
        TextView mApplyForContacts;

    }

    private class BlackListAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public BlackListAdapter(Context context, Cursor c) {
            // The true argument asks CursorAdapter to requery automatically when the cursor's
            // content changes, which is how deletes and clears reach the list.
            super(context, c, true);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so the root layout parameters of the item layout are not
            // applied here.
            View view = mInflater.inflate(R.layout.black_list_item, null);
            return view;
        }

        /**
         * Calls setEmptyView on every count request, so the empty view, list visibility and
         * buttons follow the data whenever the list refreshes. The count comes from the activity's
         * mCursor, and a null cursor gives 0.
         */
        @Override
        public int getCount() {
        	
        	setEmptyView();
        	
            return (mCursor == null ? 0 : mCursor.getCount());        	
        }

        /**
         * Reads each column by name and builds a new ViewHolder on every bind instead of reusing
         * the row's previous tag.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String number = cursor.getString(cursor
                    .getColumnIndex("number"));
            int blocktype = cursor.getInt(cursor
                    .getColumnIndex("blocktype"));
            String label = cursor.getString(cursor
                    .getColumnIndex("label"));
            int id = cursor
                    .getInt(cursor.getColumnIndex(BaseColumns._ID));
            int groupId = cursor.getInt(cursor
                    .getColumnIndex("groupid"));
            int isapplyforcontacts = cursor.getInt(cursor
                    .getColumnIndex("isapplyforcontacts"));
            int numberformat = cursor.getInt(cursor
                    .getColumnIndex("numberformat"));

            // Only used to render the block type text for group 0 rows.
            BlockType mBlockType = new BlockType(blocktype);
            Context lineContext = context;

            ViewHolder holder = new ViewHolder();

            holder.mText = (TextView) view.findViewById(R.id.text);
            holder.mLocation = (TextView) view.findViewById(R.id.location);
            holder.mBlockType = (TextView) view
                    .findViewById(R.id.intercept_type);
            holder.mName = (TextView) view.findViewById(R.id.name);
            holder.mContextMenuImageView = (ImageButton) view
                    .findViewById(R.id.context_menu);
            holder.mContextMenuImageView.setTag(holder);
            holder.mApplyForContacts = (TextView) view
                    .findViewById(R.id.apply_for_contacts);
            holder.mContextMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });

            holder.mId = id;
            holder.mGroupId = groupId;
            // Prefix wildcard entries are shown with a trailing "*"
            holder.mText
                    .setText(number
                            + (numberformat == NumberListHelper.NumberFormat.PREFIX_WILDCARD
                                    .ordinal() ? "*" : ""));
            holder.mNumber = number;
            holder.mLabel = label;
            holder.mNumberFormat = numberformat;

            // A null or empty location hides the field and clears its old text, since row views
            // are recycled.
            String locationForNumber = GetLocationFromDatabase.getLocation(
                    number, context);
            if (TextUtils.isEmpty(locationForNumber)) {
                holder.mLocation.setVisibility(TextView.GONE);
                holder.mLocation.setText("");
            } else {
                holder.mLocation.setVisibility(TextView.VISIBLE);
                holder.mLocation.setText(locationForNumber);
            }

            // The apply-for-contacts note appears only for prefix wildcard entries whose flag is
            // non-zero; all other rows hide it.
            if ((numberformat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal())
                    && (isapplyforcontacts != 0)) {
                holder.mApplyForContacts.setVisibility(TextView.VISIBLE);
                holder.mApplyForContacts.setText(context.getResources()
                        .getText(R.string.apply_for_contacts));
            } else {
                holder.mApplyForContacts.setVisibility(TextView.GONE);
            }

            // The block type text is shown only for group 0 rows.
            if (groupId != 0) {
                holder.mBlockType.setText("");
                holder.mBlockType.setVisibility(TextView.GONE);
            } else {
                holder.mBlockType.setVisibility(TextView.VISIBLE);
                holder.mBlockType.setText(mBlockType.toString(lineContext));
            }

            // The name shown is the trimmed label if it is not empty, else the cached name of the
            // matching contact, else nothing. For example, a label of two spaces trims to empty,
            // so a number with a known contact shows that contact's name.
            Contact contact =
                ContactsCache.getInstance()
                        .getContactInfoForBlocking(number);

            view.setTag(holder);

            if(label!=null) label = label.trim();
            
            if (contact==null && TextUtils.isEmpty(label)) {
              holder.mName.setText("");
              holder.mName.setVisibility(TextView.GONE);
            } else {
              holder.mName.setVisibility(TextView.VISIBLE);

              if (!TextUtils.isEmpty(label)) {
              	holder.mName.setText(label);
              } else {
                if(contact != null) {
                      if (!TextUtils.isEmpty(ContactsCache.getInstance().getName(
                              String.valueOf(contact.mPersonId)))) {
                          holder.mName.setText(ContactsCache.getInstance()
                                  .getName(String.valueOf(contact.mPersonId)));
                      } else {
                          holder.mName.setText("");
                          holder.mName.setVisibility(TextView.GONE);
                      }    

                } else {
                  holder.mName.setText("");
                  holder.mName.setVisibility(TextView.GONE);
                }

              }
            }
        }

    }

    /**
     * Notifying the adapter makes the list ask for its count again, which reruns setEmptyView with
     * current data and billing state.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
  
    /**
     * The empty view replaces the list in three cases: the upgrade prompt is active for group 15,
     * the cursor is null or has no rows, or the app was started with the fake password. The
     * upgrade and fake-password cases also disable both buttons.
     */
    private void setEmptyView() {
    	
    	boolean isShowEmptyView = false;
    	
    	if (mGroupId == 15) {
    		if (mIsShowUpgrade) {
    			isShowEmptyView = true;	
    		}
    	}
    	
    	if (mAdapter != null && mAdapter.getCursor() == null || mAdapter.getCursor().getCount() == 0) {
    		isShowEmptyView = true;
    	}
    	
    	if (AFirewallApp.isStartedWithFakePassword()) {
    		isShowEmptyView = true;
    	}
    	
    	// Nothing is changed until all four views exist.
    	if (mEmptyView != null && mListView != null && mAddButton != null && mMoreFunctionButton != null) {
	    	// With the upgrade prompt the hint is a lock image with the upgrade text, and tapping
	    	// the empty view starts the upgrade; otherwise the plain empty hint is shown.
	    	mEmptyView.setImageHint(mIsShowUpgrade ? R.drawable.ic_lock_outline_24dp : R.drawable.ic_oobe_conv_list);
	    	mEmptyView.setTextHint(mIsShowUpgrade ? R.string.upgrade_to_premium : R.string.empty);
	    	mEmptyView.setIsImageVisible(true);
	    	mEmptyView.setIsVerticallyCentered(true);
	    	
	        if (mIsShowUpgrade) {
	        	mEmptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpgradeAppButtonClicked();
                    }
	        	});    
	        }
	        
	    	// The list and the empty view are always set to opposite visibility.
	    	mEmptyView.setVisibility(isShowEmptyView ? View.VISIBLE : View.GONE);
	    	mListView.setVisibility(isShowEmptyView ? View.GONE : View.VISIBLE);
	        
	        boolean isEnableButtons = true;
	        if (AFirewallApp.isStartedWithFakePassword()) {
	        	isEnableButtons = false;
	        }
	        if (mGroupId == 15) {
	        	if (mIsShowUpgrade) {
	        		isEnableButtons = false;
	        	}
	        }
	        mAddButton.setEnabled(isEnableButtons);
	        mMoreFunctionButton.setEnabled(isEnableButtons);
    	}
    }

    /**
     * Holds the activity through a weak reference so queued messages do not keep it alive, and
     * drops messages once it is gone or finishing. Built in onCreate with the no-argument Handler
     * constructor, it handles messages on the main thread's Looper, so the worker thread never
     * touches the dialog itself.
     */
    static class MyHandler extends Handler {
        WeakReference<NumberList> mActivity;

        MyHandler(NumberList activity) {
            mActivity = new WeakReference<NumberList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NumberList theActivity = mActivity.get();
            if (theActivity != null) {
                if (!theActivity.isFinishing()) {
                    switch (msg.what) {
                    case START_TO_IMPORT:
                        // A new dialog is built for each start message; it is cancelable, so the
                        // user may close it before the finish message arrives.
                        theActivity.mWaitDialog = new ProgressDialog(
                                theActivity);
                        theActivity.mWaitDialog
                                .setMessage(AFirewallApp.mContext
                                        .getString(R.string.please_wait));
                        theActivity.mWaitDialog.setIndeterminate(true);
                        theActivity.mWaitDialog.setCancelable(true);
                        theActivity.mWaitDialog.show();
                        break;
                    case FINISH_TO_IMPORT:
                        // Dismisses the most recently created dialog, if there is one.
                        if (theActivity.mWaitDialog != null) {
                            theActivity.mWaitDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Runs on the import worker thread. Each number from the group's cached list gets its own
     * transaction on the messaging database, so numbers handled earlier are already committed when
     * a later one is processed.
     */
    private void moveGroupsNumbersMessageToAFirewall(
        final int groupsId)
    {
        for (String number : NumberListCache.init().getNumberList(groupsId))
        {
            DataModel.get().getDatabase().beginTransaction();
            BlockConversation.blockCanonialDestionation(number);
            DataModel.get().getDatabase().
            setTransactionSuccessful();
            DataModel.get().getDatabase().endTransaction();
        }    
    }

    /**
     * The numbers of one group (argument _id) with their labels, as a tab of another screen.
     * Opened with the fake password, it shows an empty list.
     */
    public static class NumberListFragment extends android.support.v4.app.ListFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Missing arguments become an empty bundle, so a missing _ID queries group 0. With
            // is_fake_password set, no adapter is attached and only the empty text shows.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            setEmptyText(getString(R.string.empty));
            if (args.getBoolean("is_fake_password")) {
                return;
            }
            // Maps number to the first text line and label to the second;
            // FLAG_REGISTER_CONTENT_OBSERVER keeps the list in step with data changes, and the
            // adapter owns the cursor.
            setListAdapter(new android.widget.SimpleCursorAdapter(getActivity(),
                    android.R.layout.simple_list_item_2,
                    NumberListHelper.getQueryCursor(args.getInt(BaseColumns._ID)),
                    new String[] { "number", "label" },
                    new int[] { android.R.id.text1, android.R.id.text2 },
                    android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER));
        }

        @Override
        public void onDestroyView() {
            // changeCursor(null) closes the cursor it replaces, so the group cursor is released
            // with the view.
            if (getListAdapter() instanceof android.widget.CursorAdapter) {
                ((android.widget.CursorAdapter) getListAdapter()).changeCursor(null);
            }
            super.onDestroyView();
        }
    }
}
