/*
 * Lets the user pick one manual firewall rule from a single-choice list and apply it. onCreate
 * loads the manual rule strings. It keeps the raw list for the ids and a trimmed copy for display,
 * and preselects the row whose prefix matches the applied rule's id. Row clicks only move
 * mClickIndex and redraw the list, so the checkboxes follow that index. OK first clears the
 * enabled flag on every scene row whose type is 1. It then either refreshes the app's scene data
 * for row 0, or records and enables the chosen rule by its id.
 */
package com.zalvazo.afirewall.inapp.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;

public class UpdateRule extends Activity {
    InfoItemAdapter mAdapter;

    /**
     * Display copy of the rule strings with the leading id and its '#' removed; it stays parallel
     * to the raw list by index.
     */
    String[] mRuleInfoList = null;
    /**
     * Selected row; row 0 means no rule, and the adapter checks only the row equal to this index.
     */
    int mClickIndex = 0;
    private ViewHolder[] mViewHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_rule);
        ListView updateRuleView = (ListView) findViewById(android.R.id.list);
        updateRuleView.setClickable(true);
        updateRuleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
               mClickIndex = arg2;

               // Invalidating makes the list rebind its visible rows, so getView moves the check
               // mark to the new index.
               mAdapter.notifyDataSetInvalidated();
            }
        });
        // get rule list
        final String[] list = SceneHelper.getManualList(this);
        // Cloned so the raw list keeps the id prefix that the OK handler parses later, while this
        // copy gets trimmed.
        mRuleInfoList = list.clone();
        for(int i=0;i<list.length;i++){
            if(mRuleInfoList[i] != null){
                // Preselect the row of the rule now applied.
                if(mRuleInfoList[i].startsWith(AFirewallApp.sCurrentAppliedRule.mId + "#")){
                    mClickIndex = i;
                }
            }

            // Keeps only the text between the first and second '#'; for example, an entry of
            // 5#Home, a newline, then Quiet hours becomes Home, a newline, then Quiet hours.
            mRuleInfoList[i] = mRuleInfoList[i].split("#")[1];
       }
        mAdapter = new InfoItemAdapter(this);
        updateRuleView.setDivider(getResources().getDrawable(R.drawable.optimize_line));
        updateRuleView.setAdapter(mAdapter);

        // add listeners
        Button ok = (Button) findViewById(R.id.ok);
        Button cancel = (Button) findViewById(R.id.cancel);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues(1);
                values.put("enabled", "0");
                // Switches off every type 1 scene before the choice is applied, including when row
                // 0 is chosen.
                getContentResolver().update(ScenesColumns.CONTENT_URI, values, "type=?", new String[]{"1"});
                
             // change user-select rule
                if (mClickIndex == 0) {
                  // none rule
                    ((AFirewallApp) getApplicationContext()).refreshSceneData();
                    finish();
                } else {
                    // Reads the id from the raw entry's prefix, for example 5 from the entry
                    // above; the display copy no longer holds it.
                    int id = Integer.valueOf(list[mClickIndex].split("#")[0]);
                    SceneHelper.recordManualRuleStart(id);
                    SceneHelper.enableScene(id, true);
                    finish();
                }
            }
        });
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private class InfoItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public InfoItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // One holder slot per row, filled only when a row view is first inflated for that
            // position.
            mViewHolder = new ViewHolder[mRuleInfoList.length];
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mRuleInfoList.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.change_rule_list_item,
                        null);
                holder = new ViewHolder();
                holder.mPosition = position;
                holder.mCheckBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.mRuleLabelView = (TextView) convertView
                        .findViewById(R.id.rule_label);
                holder.mRuleDescView = (TextView) convertView
                        .findViewById(R.id.rule_description);
                mViewHolder[position] = holder;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Splits the display text at the newline into the label and the description, which is
            // the second piece.
            String[] info = mRuleInfoList[position].split("\n");
            holder.mRuleLabelView.setText(info[0].replace("\n", ""));
            holder.mRuleDescView.setText(info[1].replace("\n", ""));
            // Only the selected row is checked, which makes the list behave as single-choice.
            holder.mCheckBox.setChecked(position == mClickIndex);

            return convertView;
        }

    }

    /**
     * Holds a row's child views in the view tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        int mPosition;
        CheckBox mCheckBox;
        TextView mRuleLabelView;
        TextView mRuleDescView;
    }
}
