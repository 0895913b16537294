/*
 * Lists the senders of the messaging module's conversations, one row each, and lets the user tick
 * several of them. Taps toggle numbers in mSelectedNumbers, and the adapter reads that list when
 * binding rows so the check boxes follow it. The add button passes each ticked number with
 * mGroupId to BugleApplication.mAfirewallCallback and then finishes. The query cursor stays open
 * for the activity's life and is closed in onDestroy.
 */
package com.zalvazo.afirewall.inapp.messaging;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.DataModel;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;

import java.util.ArrayList;

/**
 * Lists the senders of the stored conversations. The ticked ones go into the group whose id comes
 * in the "group_id" extra, through the messaging module's callback; the button shows the
 * "add_to_list_text" extra.
 */
public class AFirewallNumberSelectionActivity extends AFirewallBaseAppCompatWithActionBarActivity {
    /**
     * This is the target group id as a string. It stays "0" when the intent carries no "group_id"
     * extra.
     */
    String mGroupId = "0";
    /**
     * This holds normalized numbers in tap order, with no duplicates, because a second tap removes
     * the number.
     */
    ArrayList<String> mSelectedNumbers = new ArrayList<String>();
    /**
     * This cursor is kept as a field so that onDestroy can close it. The adapter does not close
     * it.
     */
    Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        // The extras may be null when the screen is started without any, so both keys are
        // optional.
        Bundle extras = getIntent().getExtras();
        Button addToListButton = (Button) findViewById(R.id.add_to_list);
        if (extras != null) {
            if (extras.containsKey("group_id")) {
                mGroupId = extras.getString("group_id");
            }
            if (extras.containsKey("add_to_list_text")) {
                addToListButton.setText(extras.getString("add_to_list_text"));
            }
        }
        // This shared layout has a functions area that does not apply to choosing senders.
        findViewById(R.id.more_functions).setVisibility(View.GONE);

        // One row per sender, with the latest conversation first.
        mCursor = DataModel.get().getDatabase().rawQuery("SELECT p._id, p.normalized_destination, p.full_name"
                + " FROM participants p JOIN conversation_participants cp ON cp.participant_id = p._id"
                + " JOIN conversations c ON c._id = cp.conversation_id"
                + " GROUP BY p._id ORDER BY MAX(c.sort_timestamp) DESC", null);
        final SenderAdapter adapter = new SenderAdapter(this, mCursor);
        ListView listView = (ListView) findViewById(R.id.contact_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the number set by bindView, so the tapped row is identified by its
                // number and not by its position.
                String number = (String) view.getTag();
                // remove returns false when the number was not ticked, so one tap toggles it in or
                // out.
                if (!mSelectedNumbers.remove(number)) {
                    mSelectedNumbers.add(number);
                }
                // Rebinding the visible rows refreshes their check boxes from mSelectedNumbers.
                adapter.notifyDataSetChanged();
            }
        });

        addToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a hint and keeps the screen open.
                if (mSelectedNumbers.size() == 0) {
                    Toast.makeText(AFirewallNumberSelectionActivity.this, R.string.please_select_number,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                for (String number : mSelectedNumbers) {
                    // Each number is added to the group separately, in the order it was ticked.
                    BugleApplication.mAfirewallCallback.addNumberToGroup(number, mGroupId);
                }
                Toast.makeText(AFirewallNumberSelectionActivity.this, R.string.done, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is created in onCreate, so it can be null here only if onCreate failed before
        // the query.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    private class SenderAdapter extends CursorAdapter {
        SenderAdapter(Context context, Cursor c) {
            // Passing false turns off automatic requery, so the list stays a snapshot taken when
            // the screen opened.
            super(context, c, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.multiple_select_list_item, parent, false);
            // The row takes the tap, so the box only shows the state.
            view.findViewById(R.id.is_checked).setClickable(false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Indexes 1 and 2 follow the SELECT column order: normalized_destination, then
            // full_name.
            String number = cursor.getString(1);
            String name = cursor.getString(2);
            ((TextView) view.findViewById(R.id.title)).setText(name == null || name.length() == 0 ? number : name);
            ((TextView) view.findViewById(R.id.summary)).setText(number);
            ((CheckBox) view.findViewById(R.id.is_checked)).setChecked(mSelectedNumbers.contains(number));
            view.setTag(number);
        }
    }
}
