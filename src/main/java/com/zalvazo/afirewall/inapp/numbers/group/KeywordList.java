/*
 * Shows the blocked SMS keywords stored in keyword group 19 and lets the user add, edit and remove
 * them. Adding uses the text field and plus button; editing and removing use one shared
 * QuickAction popup, opened from each row's menu button. A header above the list holds a checkbox
 * saved in default shared preferences and a description that a ViewFlipper scrolls line by line.
 * The static text and flipper views are assigned in addHeadView, animated in selected() and
 * cleared in onDestroy, so addHeadView must run before selected(). The adapter's getCount also
 * decides whether the empty-state view replaces the list.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.messaging.ui.ListEmptyView;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.utils.ScrollTextView;
import com.zalvazo.afirewall.inapp.utils.quickaction.ActionItem;
import com.zalvazo.afirewall.inapp.utils.quickaction.QuickAction;

import java.util.Locale;

public class KeywordList extends AFirewallBaseAppCompatWithActionBarActivity {

    /**
     * Action ids given to the two ActionItems and matched against actionId in the popup's click
     * switch.
     */
    private static final int ID_EDIT = 1;
    private static final int ID_REMOVE = 2;

    BlackListAdapter mAdapter;
    Cursor mCursor;
    Context mContext;
    ListView mListView;
    EditText mKeywordView = null;
    ListEmptyView emptyView = null;
    QuickAction mQuickAction;

    /**
     * Builds the list header and assigns the static mTextView and mScrollView, which selected()
     * reads afterwards. The checkbox starts from the stored preference (false when the key is
     * absent), and each toggle is written back with commit, which saves synchronously.
     */
    private void addHeadView(ListView listView) {
        View headView = LayoutInflater.from(this).inflate(R.layout.blocked_keywords_list_header_view, null);

        CheckBox checkbox = (CheckBox) headView.findViewById(R.id.apply_for_contacts_checkbox);
        checkbox.setChecked(PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext).getBoolean(
                "apply_sms_keywords_blocking_for_contacts", false));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("apply_sms_keywords_blocking_for_contacts", isChecked);
                edit.commit();
            }
        });

        mTextView = (ScrollTextView) headView.findViewById(R.id.scrolltextview);
        mTextView.setScrollText(getString(R.string.sms_block_keywords_description));
        // The height of 40 is in pixels, because LayoutParams sizes are pixel values.
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40));
        mScrollView = (ViewFlipper) headView.findViewById(R.id.flipper);

        listView.addHeaderView(headView);
    }

    /**
     * A fresh holder is made on every bind and stored as the row's tag; the popup handler reads
     * mId from it to choose the row to update or delete.
     */
    static class ViewHolder {
        TextView mKeywordView;
        ImageButton mContextMenu;
        int mId;
        String mKeyword;
    }

    static final int TIPS = 0;

    /**
     * Static, so they outlive the activity instance until onDestroy sets them back to null.
     */
    static ScrollTextView mTextView;
    static ViewFlipper mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_keywords_list);
        emptyView = (ListEmptyView) findViewById(R.id.empty_view_id);

        mContext = KeywordList.this;
        ImageButton mPlusKeywordButton = (ImageButton) findViewById(R.id.plus_keyword);
        mKeywordView = (EditText) findViewById(R.id.edit_keyword);
        mPlusKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is lowercased and trimmed before it is stored, so "  Spam " is saved
                // as "spam", while "   " trims to empty and only shows a toast.
                String keywordString = mKeywordView.getText().toString().toLowerCase(Locale.getDefault()).trim();
                if (keywordString != null) {
                    if (keywordString.length() > 0) {
                        NumberListHelper.addKeyword(keywordString);
                        mKeywordView.setText("");
                    } else {
                        Toast.makeText(KeywordList.this, R.string.empty, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mListView = (ListView) findViewById(android.R.id.list);
        // 19 selects the keyword group
        mCursor = NumberListHelper.getQueryCursor(19);
        mAdapter = new BlackListAdapter(this, mCursor);
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        addHeadView(mListView);
        mListView.setAdapter(mAdapter);

        /**
         * To initialize QuickAction
         */
        initQuickAction();
        // Must follow addHeadView, because it needs the static views that addHeadView assigns.
        selected();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifying makes the list call getCount again, which rechecks the empty state when the
        // activity returns to the foreground.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one TextView to the flipper for each line held in mTextView.lineStrings, then hides the
     * plain text and starts flipping with push-up animations. If any step throws, for example a
     * null lineStrings raising NullPointerException in the loop, the plain text is shown and the
     * flipper is hidden.
     */
    private void selected() {
        if (mScrollView != null && mTextView != null) {
            try {
                for (String text : mTextView.lineStrings) {
                    TextView textView = new TextView(this);
                    textView.setText(text);
                    textView.setTextSize(18);
                    textView.setGravity(Gravity.LEFT);
                    mScrollView.addView(textView);
                }

                mScrollView.setInAnimation(AnimationUtils.loadAnimation(AFirewallApp.mContext, R.anim.push_up_in));
                mScrollView.setOutAnimation(AnimationUtils.loadAnimation(AFirewallApp.mContext, R.anim.push_up_out));

                mTextView.setVisibility(View.GONE);
                mScrollView.startFlipping();
            } catch (Exception e) {
                mTextView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor belongs to this activity and is closed here; the statics are cleared so they
        // no longer hold this activity's views.
        if (mCursor != null) {
            mCursor.close();
        }
        mTextView = null;
        mScrollView = null;
    }

    private class BlackListAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public BlackListAdapter(Context context, Cursor c) {
            // The third argument turns on autoRequery, so the adapter requeries the cursor when
            // its content observer reports a change.
            super(context, c, true);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.keyword_list_item, null);
            return view;
        }

        /**
         * Applies the image and text hints on every call. The empty view is made visible first,
         * then the final line picks its real visibility, and the list always takes the opposite
         * visibility.
         */
        private void setEmptyView(boolean isShowEmptyView) {
            emptyView.setImageHint(R.drawable.keyword_box);
            emptyView.setTextHint(R.string.empty);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setIsImageVisible(true);
            emptyView.setIsVerticallyCentered(true);
            emptyView.setVisibility(isShowEmptyView ? View.VISIBLE : View.GONE);
            if (mListView != null) {
                mListView.setVisibility(isShowEmptyView ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            // getCount runs whenever the list lays out or is notified, so the empty-state check
            // happens here. The empty view is shown when there is no cursor, when the cursor has
            // zero rows, or when the app started with the fake password. In the last case the list
            // is hidden although the real row count is still returned.
            setEmptyView((mCursor == null || 0 == mCursor.getCount()) || AFirewallApp.isStartedWithFakePassword());
            return mCursor != null ? mCursor.getCount() : 0;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // A row whose keyword is empty is bound like any other, so a recycled view shows and
            // acts on this row's keyword id, and the empty keyword can be removed.
            final String keyword = cursor.getString(cursor.getColumnIndex("number"));

            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

            ViewHolder holder = new ViewHolder();
            holder.mKeywordView = (TextView) view.findViewById(R.id.keyword);
            holder.mContextMenu = (ImageButton) view.findViewById(R.id.context_menu);
            holder.mId = id;

            holder.mKeywordView.setText(keyword);
            holder.mKeyword = keyword;

            holder.mContextMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuickAction.setAnimStyle(3);
                    mQuickAction.show((View) v);
                }
            });

            // onItemClick finds this tag through the parent of the anchor button, so the
            // context_menu button has to stay a direct child of the row's root view.
            view.setTag(holder);
        }
    }

    /**
     * Builds the one popup that every row shares, with Edit and Delete actions. The row it applies
     * to is worked out again on each click from the anchor view.
     */
    private void initQuickAction() {
        mQuickAction = new QuickAction(AFirewallApp.mContext, 0);

        ActionItem edit = new ActionItem(ID_EDIT, getString(R.string.edit), getResources().getDrawable(
                R.drawable.edit));
        ActionItem delete = new ActionItem(ID_REMOVE, getString(R.string.delete), getResources().getDrawable(
                R.drawable.remove));

        mQuickAction.addActionItem(edit);
        mQuickAction.addActionItem(delete);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.dismiss();
                // The anchor is the row's menu button, so its parent is the row view that carries
                // the ViewHolder tag.
                final View parentView = (View) source.getAnchorView().getParent();
                ViewHolder tag = (ViewHolder) parentView.getTag();
                switch (actionId) {
                    case ID_EDIT: {
                        View view = LayoutInflater.from(KeywordList.this).inflate(R.layout.edit_layout, null);
                        final EditText keywordView = (EditText) view.findViewById(R.id.edit_text_id);
                        // The dialog is prefilled with the keyword text the row currently shows.
                        keywordView.setText(tag.mKeywordView.getText().toString());
                        final ViewHolder selectedHolder = tag;
                        AlertDialog editDialog = new AlertDialog.Builder(KeywordList.this)
                                .setTitle(R.string.keyword)
                                .setView(view)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Lowercased and trimmed like an added keyword, since
                                        // matching lowercases only the message.
                                        String newKeyword = keywordView.getText().toString().toLowerCase(Locale.getDefault()).trim();
                                        if (newKeyword.length() > 0) {
                                            // The update targets the id captured from the holder
                                            // when the popup was used; blank input leaves the
                                            // stored keyword unchanged.
                                            NumberListHelper.updateKeyword(selectedHolder.mId, newKeyword);
                                        } else {
                                            Toast.makeText(KeywordList.this, R.string.empty, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    // The handler does nothing; the dialog closes on its own when
                                    // a button is pressed.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        // Asks for the soft keyboard to open as soon as the dialog appears, so the
                        // keyword can be typed right away.
                        editDialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        editDialog.show();
                        break;
                    }
                    case ID_REMOVE: {
                        // The row is removed by id, and the adapter is notified so that getCount
                        // reruns and the empty view appears once the last keyword is gone.
                        NumberListHelper.removeKeyword(tag.mId);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        break;
                    }
                    default: {
                        break;
                    }

                }
            }
        });

    }
}
