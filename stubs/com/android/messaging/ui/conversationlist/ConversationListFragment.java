// Stand-in for the embedded messaging app's conversation list
// (com.android.messaging.ui.conversationlist.ConversationListFragment), which no registry serves: the
// stored conversations, newest first; the archived form lists the blocked ones. A long press starts the
// host's selection mode; a tap opens the conversation.
package com.android.messaging.ui.conversationlist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.messaging.BugleApplication;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.ui.ListEmptyView;
import com.android.messaging.ui.conversation.ConversationActivity;
import com.zalvazo.afirewall.inapp.R;

/**
 * Shows the stored conversations in a ListView through a SimpleCursorAdapter, with its cursor
 * queried straight from the database on each resume and closed when it is replaced or the view is
 * destroyed; the messaging app's own fragment uses a RecyclerView fed by a loader instead. A long
 * press here only switches the host into selection mode and marks no conversation as selected.
 */
public class ConversationListFragment extends Fragment {
    private static final String BUNDLE_ARCHIVED_MODE = "archived_mode";
    private ListView mListView;
    private SimpleCursorAdapter mAdapter;

    public static ConversationListFragment createArchivedConversationListFragment() {
        final ConversationListFragment fragment = new ConversationListFragment();
        final Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ARCHIVED_MODE, true);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isArchived() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_ARCHIVED_MODE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(getActivity());
        mListView = new ListView(getActivity());
        final ListEmptyView emptyView = new ListEmptyView(getActivity(), null);
        emptyView.setImageHint(R.drawable.ic_oobe_conv_list);
        emptyView.setTextHint(R.string.empty);
        emptyView.setIsVerticallyCentered(true);
        root.addView(mListView);
        root.addView(emptyView);
        mListView.setEmptyView(emptyView);
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"name", "snippet_text"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                startActivity(new Intent(getActivity(), ConversationActivity.class)
                        .putExtra(ConversationActivity.EXTRA_CONVERSATION_ID, String.valueOf(id)));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                final Activity host = getActivity();
                if (host instanceof AbstractConversationListActivity) {
                    ((AbstractConversationListActivity) host).startMultiSelectState();
                }
                return true;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String hostName = getActivity().getClass().getName();
        Cursor cursor = null;
        if (!BugleApplication.mAfirewallCallback.isShowEmptyForAfirewallMessageConversationList(hostName)) {
            cursor = DataModel.get().getDatabase().query("conversations",
                    new String[]{"_id", "name", "snippet_text"}, "archive_status=?",
                    new String[]{isArchived() ? "1" : "0"}, null, null, "sort_timestamp DESC");
        }
        final Cursor old = mAdapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
        if (isArchived()) {
            BugleApplication.mAfirewallCallback.clearAFirewallMessageNotification();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final Cursor old = mAdapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }
}
