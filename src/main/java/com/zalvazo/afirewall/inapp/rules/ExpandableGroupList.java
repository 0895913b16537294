/*
 * Lets the user pick which number groups a rule covers, and whether matching calls are accepted or
 * blocked, and hands the choice back to the caller as the activity's integer result code. The
 * choice lives in the static bitmask mSelectedGroups, with one bit (1 << _id) per group plus the
 * accept-mode mask for the radio choice. onCreate seeds the mask from saved state or the intent,
 * the header reads it to preset the radio, and the adapter reads it to tick each row while the row
 * checkboxes flip its bits. Done merges the radio choice in before returning the mask, while
 * Revert and Back return the untouched default.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;

public class ExpandableGroupList extends AFirewallBaseAppCompatWithActionBarActivity {
    private RadioGroup mRadioGroup;
    AFirwallExpandableListView mListview;
    /**
     * Intent extra key for the starting mask, which is also what Revert and Back hand back.
     */
    public static final String DEFAULT_SELECTION = "default_selection";

    /**
     * Starting mask from the intent, or 0 when the extra is missing; nothing changes it after
     * onCreate, so it is the result whenever the user leaves without Done.
     */
    int mDefaultSelection = 0;
    private Cursor mGroupCursor;
    ExpandableListAdapter mAdapter;
    private LayoutInflater mInflater;

    CheckBox mUnknownCallCheckbox;
    public static final String TITLE = "TITLE";
    int blockingSetupType = 0;
    /**
     * Static, so one mask is shared by every instance of this activity in the process; it holds
     * group bits plus the accept-mode mask.
     */
    static int mSelectedGroups = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_group_list);
        mListview = (AFirwallExpandableListView) findViewById(android.R.id.list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(DEFAULT_SELECTION)) {
                mDefaultSelection = extras.getInt(DEFAULT_SELECTION);
            }
            if (extras.containsKey(TITLE)) {
                setTitle(extras.getString(TITLE));
            }
        }
        // Saved state wins over the intent so a recreated activity keeps the ticks made so far;
        // the key matches onSaveInstanceState.
        mSelectedGroups = savedInstanceState != null
                ? savedInstanceState.getInt("selected_groups", mDefaultSelection) : mDefaultSelection;

        // The cursor stays open while the activity lives because getGroupView reads rows from it
        // on demand; Done, Revert, Back or onDestroy close it.
        mGroupCursor = GrouplistHelper.getBlockingGroupWithoutKeywordlistCursor();
        mAdapter = new GroupExpandableListAdapter();
        // Must run after mSelectedGroups is set because it presets the radio from that mask, and
        // before setAdapter so the header is in place when the adapter is attached.
        addHeadView();
        mListview.setAdapter(mAdapter);
        registerForContextMenu(mListview);
        // getGroupView inflates every row with this, so it has to be assigned before the list
        // first asks for a row.
        mInflater = LayoutInflater.from(this);


        Button doneButton = (Button) findViewById(R.id.done);
        Button resetToDefaultButton = (Button) findViewById(R.id.revert);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Bit 30 marks "accept" mode, the lower bits are the selected group ids
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.accept) {
                    mSelectedGroups |= NumberGroupColumns.ACCEPT_ACTION_MASK;
                } else {
                    mSelectedGroups &= (~NumberGroupColumns.ACCEPT_ACTION_MASK);
                }
                // The mask goes back as the result code itself, not inside an Intent; for example
                // groups 1 and 3 give 2 | 8 = 10, with the accept mask ORed in when Accept is
                // chosen.
                setResult(mSelectedGroups);
                if (mGroupCursor != null) {
                    // Once the cursor is closed, getGroupCount reports 0; onDestroy checks
                    // isClosed so it is not closed a second time.
                    mGroupCursor.close();
                }
                finish();
            }
        });
        resetToDefaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns the starting mask, dropping any ticks and the radio choice made on this
                // screen.
                setResult(mDefaultSelection);
                if (mGroupCursor != null) {
                    mGroupCursor.close();
                }
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets the default result here as well as in onBackPressed, which also closes the
            // cursor.
            setResult(mDefaultSelection);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        setResult(mDefaultSelection);
        if (mGroupCursor != null) {
            mGroupCursor.close();
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_groups", mSelectedGroups);
    }

    @Override
    protected void onDestroy() {
        // Guarded by isClosed because Done, Revert or Back may already have closed the cursor.
        if (mGroupCursor != null && !mGroupCursor.isClosed()) {
            mGroupCursor.close();
        }
        super.onDestroy();
    }

    private void addHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.blocking_mode_select_view, null);
        mRadioGroup = (RadioGroup) headView.findViewById(R.id.action_to_be_taken);
        // Accept is preselected only when the incoming mask has the accept-mode bit set; otherwise
        // Block is checked.
        if ((mSelectedGroups & NumberGroupColumns.ACCEPT_ACTION_MASK) > 0) {
            mRadioGroup.check(R.id.accept);
        } else {
            mRadioGroup.check(R.id.block);
        }
        mListview.addHeaderView(headView);
    }

    static class ViewHolder {
        TextView mGroupTitle;
        TextView mAccountName;
        int mId;
        int mGroupSize;
        int mAccountType;
    }


    /**
     * One group row per cursor row and no children, so each row shows just a title, an account
     * name and a checkbox.
     */
    public class GroupExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            return null;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Reports 0 once the cursor is closed, which empties the list while the activity
            // finishes.
            if (mGroupCursor != null && !mGroupCursor.isClosed()) {
                return mGroupCursor.getCount();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row gets
            // its own holder and listener.
            View itemView = mInflater.inflate(R.layout.rule_group_list_item, null);
            if (mGroupCursor == null) return null;
            if (mGroupCursor.isClosed()) return null;
            // moveToPosition fails for an out-of-range position, and the row is then null.
            if (mGroupCursor.moveToPosition(groupPosition)) {
                ViewHolder holder = new ViewHolder();
                String title = mGroupCursor.getString(mGroupCursor.getColumnIndex("group_title"));
                String accountName = mGroupCursor.getString(mGroupCursor.getColumnIndex("group_account_name"));
                holder.mGroupTitle = (TextView) itemView.findViewById(R.id.group_title);
                holder.mAccountName = (TextView) itemView.findViewById(R.id.group_account_name);
                holder.mGroupTitle.setText(title);
                holder.mAccountName.setText(accountName);
                // The row's _id is the bit index for this group; _id 3, for example, maps to mask
                // bit 8.
                holder.mId = mGroupCursor.getInt(mGroupCursor.getColumnIndex("_id"));
                itemView.setTag(holder);

                CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.is_enable);
                // Ticked when the group's bit is set; the listener is attached after setChecked,
                // so this initial state does not touch the mask.
                checkbox.setChecked((1 << holder.mId & mSelectedGroups) > 0);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                        // The holder is found through the checkbox's parent, so the checkbox must
                        // stay a direct child of the tagged row root.
                        View layout = (View) arg0.getParent();
                        ViewHolder view = (ViewHolder) layout.getTag();
                        if (isChecked) {
                            // Example: with mask 2 and _id 3, ticking gives 10 and unticking
                            // brings it back to 2.
                            mSelectedGroups |= (1 << view.mId);
                        } else {
                            mSelectedGroups &= (~(1 << view.mId));
                        }
                    }
                });
            } else {
                return null;
            }

            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
