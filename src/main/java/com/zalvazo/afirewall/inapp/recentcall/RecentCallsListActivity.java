/*
 * Hosts a ListFragment that queries aFirewall's Calls provider and shows each call's number and
 * date. A tap adds the number to a group: the group given in the arguments, or one the user picks
 * from a dialog. The fragment reads its arguments in onActivityCreated. In onResume it queries
 * again, swaps in the new cursor and closes the old one. It clears the call notifications whenever
 * it is both resumed and visible. A static helper moves matching calls from the system call log
 * into aFirewall's own log.
 */
package com.zalvazo.afirewall.inapp.recentcall;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.messaging.util.PhoneUtils;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.CallsHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.notification.BlockedCallNotification;
import com.zalvazo.afirewall.inapp.notification.ProtectedCallNotification;
import com.zalvazo.afirewall.inapp.provider.Calls;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;

import java.util.ArrayList;

/**
 * aFirewall's own call log: the blocked calls (call_log_type 0) or the protected ones (1), newest
 * first. Started with an "_id" extra it picks calls: a tapped call's number goes into that group.
 */
public class RecentCallsListActivity extends AFirewallBaseAppCompatWithActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding happens only on first creation. After a recreation the fragment manager restores
        // the existing fragment, and adding another would show two lists.
        if (savedInstanceState == null) {
            RecentCallsListFragment fragment = new RecentCallsListFragment();
            // The extras may be null; onActivityCreated handles that by using an empty Bundle.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public static class RecentCallsListFragment extends ListFragment {
        /**
         * A value of -1 means there is no target group, so a tap opens the group chooser instead.
         */
        private int mGroupId = -1;
        /**
         * The single placeholder is bound to Calls.PRIVATE_LOG in onResume. By default the list
         * shows every log type except the private one. A call_log_type of 1 switches it to the
         * private rows only.
         */
        private String mSelection = "logtype<>?";
        private boolean mIsFakePassword;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            mGroupId = args.getInt(BaseColumns._ID, -1);
            if (args.getInt("call_log_type", 0) == 1) {
                mSelection = "logtype=?";
            }
            // When this is true, onResume sets a null cursor, and the list shows only the empty
            // text.
            mIsFakePassword = args.getBoolean("is_fake_password", AFirewallApp.isStartedWithFakePassword());
            setEmptyText(getString(R.string.empty));
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                    new String[]{Calls.NUMBER, Calls.DATE}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    // The date column is shown as a formatted date and time. Any other bound
                    // column shows its value with the name column in front, followed by two
                    // spaces, when the name is not empty.
                    if (columnIndex == Calls.CALLBLOG_DATE_INDEX) {
                        ((TextView) view).setText(DateUtils.formatDateTime(getActivity(), cursor.getLong(columnIndex),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                        return true;
                    }
                    String name = cursor.getString(Calls.CALLBLOG_NAME_INDEX);
                    ((TextView) view).setText(TextUtils.isEmpty(name) ? cursor.getString(columnIndex)
                            : name + "  " + cursor.getString(columnIndex));
                    return true;
                }
            });
            setListAdapter(adapter);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The query runs on every resume, so calls logged while the screen was away appear on
            // return.
            Cursor cursor = mIsFakePassword ? null : getActivity().getContentResolver().query(Calls.CONTENT_URI, null,
                    mSelection, new String[]{Calls.PRIVATE_LOG}, Calls.DEFAULT_SORT_ORDER);
            // swapCursor hands back the previous cursor without closing it, so it has to be closed
            // here.
            Cursor old = ((SimpleCursorAdapter) getListAdapter()).swapCursor(cursor);
            if (old != null) {
                old.close();
            }
            // Clearing happens only when the fragment is visible to the user. If it becomes
            // visible later, setUserVisibleHint does the clearing.
            if (getUserVisibleHint()) {
                clearCallNotifications();
            }
        }

        @Override
        public void onDestroy() {
            // changeCursor closes the current cursor, unlike swapCursor.
            if (getListAdapter() != null) {
                ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
            }
            super.onDestroy();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The hint can arrive before the fragment is resumed. In that case this check skips,
            // and onResume clears the notifications instead.
            if (isVisibleToUser && isResumed()) {
                clearCallNotifications();
            }
        }

        /** The call log is shown: the call notifications go and count again from none. */
        private static void clearCallNotifications() {
            BlockedCallNotification.clearNumber();
            ProtectedCallNotification.clearNumber();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Cursor cursor = (Cursor) getListAdapter().getItem(position);
            final String number = cursor.getString(Calls.CALLBLOG_NUMBER_INDEX);
            final String name = cursor.getString(Calls.CALLBLOG_NAME_INDEX);
            // With a preset group the number is added directly, and no dialog is shown.
            if (mGroupId >= 0) {
                addToGroup(number, name, mGroupId);
                return;
            }
            // from the tab: choose the list
            final Cursor groups = getActivity().getContentResolver().query(GrouplistColumns.CONTENT_URI,
                    new String[]{GrouplistColumns._ID, GrouplistColumns.GROUP_TITLE}, "_id<>?",
                    new String[]{String.valueOf(NumberGroupColumns.MESSAGE_KEYWORDS_FOR_BLOCKING_GROUP_ID)}, "_id ASC");
            // The dialog lists every group except the message-keywords group, ordered by id. A
            // choice at position which moves the cursor to that row and reads column 0, which is
            // _id. The cursor is closed on dismiss rather than in onClick, because the dialog
            // reads it until it is gone.
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.put_into) + number)
                    .setCursor(groups, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            groups.moveToPosition(which);
                            addToGroup(number, name, groups.getInt(0));
                        }
                    }, GrouplistColumns.GROUP_TITLE).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    if (groups != null) {
                        groups.close();
                    }
                }
            });
            dialog.show();
        }

        private void addToGroup(String number, String name, int groupId) {
            // The number is added with the call-and-message block type and CLASSIC format. A null
            // name is stored as an empty string.
            NumberListHelper.updateNumber(number, groupId, new BlockType(BlockType.BLOCKTYPE_CALL_AND_MESSAGE),
                    name == null ? "" : name, NumberListHelper.NumberFormat.CLASSIC, false);
            Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
        }

        /**
         * Moves the system call log's calls of the group's numbers into aFirewall's call log
         * (protected log for the protected list, else blocked log).
         */
        public static void moveCalllogFromSystemToaFirewall(int groupId) {
            ArrayList<String> numbers = NumberListCache.init().getNumberList(groupId);
            ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
            Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                    CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL}, null, null, null);
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                String number = c.getString(1);
                // Each call's number is made canonical by the SIM locale before it is looked up in
                // the group's list. A row with a null number is skipped.
                if (number != null && numbers.contains(PhoneUtils.getDefault().getCanonicalBySimLocale(number))) {
                    // The column indexes follow the projection: 1 is the number, 2 the date, 3 the
                    // duration, 4 the type, 5 the cached name, 6 the cached number type and 7 the
                    // label. Calls of the protected list go to the private log, and calls of any
                    // other group go to the blocked log.
                    CallsHelper.addCall(number, c.getLong(2), c.getInt(3), c.getInt(4), 0, c.getString(5),
                            c.getInt(6), c.getString(7), groupId == NumberGroupColumns.PROTECTED_LIST ? Calls.PRIVATE_LOG : Calls.BLOCKED_LOG);
                    // The copied row is deleted from the system log by its _id, so running this
                    // again does not copy the same call twice.
                    resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{c.getString(0)});
                }
            }
            // The cursor is closed only after the loop ends normally.
            c.close();
        }
    }
}
