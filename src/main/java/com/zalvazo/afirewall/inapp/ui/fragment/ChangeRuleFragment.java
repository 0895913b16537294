/*
 * Lists the manual rules for a single choice, holds the checked row in mClickIndex, and changes
 * the enabled rules only on OK. onCreateView reads the list and finds the row of the rule in
 * force, and the adapter's checkboxes follow mClickIndex. A row tap moves that index, OK rewrites
 * the rules through SceneHelper, and Cancel keeps them as they were.
 */
package com.zalvazo.afirewall.inapp.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;

/**
 * Switches to one manual rule, or back to the scheduled rules (row 0), as a dialog. The rows are
 * SceneHelper.getManualList entries "id#label\nduration"; the rule in force is preselected.
 */
public class ChangeRuleFragment extends DialogFragment {
    /**
     * The rows as given by getManualList; on OK, the text before a row's first '#' is taken as its
     * rule id.
     */
    private String[] mList;
    /**
     * The checked row. It stays 0, the scheduled rules, when no row matches the rule in force.
     */
    private int mClickIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the app's themes leave the window title out: this dialog's theme shows it
        setStyle(STYLE_NORMAL, R.style.AppDialogWithTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.change_rule);
        View view = inflater.inflate(R.layout.change_rule, container, false);
        mList = SceneHelper.getManualList(getActivity());
        // The search starts at 1, so row 0 is never matched. The '#' after the id keeps rule 1
        // from matching a row "12#...", since "1#" is no prefix of it. When several rows match,
        // the last one wins.
        for (int i = 1; i < mList.length; i++) {
            if (AFirewallApp.sCurrentAppliedRule != null
                    && mList[i].startsWith(AFirewallApp.sCurrentAppliedRule.mId + "#")) {
                mClickIndex = i;
            }
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.change_rule_list_item, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row still shows the check of the position it had before, which is why
                // the checkbox is set again on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.change_rule_list_item, parent, false);
                }
                // The limit 2 keeps any further '#' inside the label. The text after the first
                // newline is the description, or empty when there is none.
                String[] info = getItem(position).split("#", 2)[1].split("\n");
                ((TextView) convertView.findViewById(R.id.rule_label)).setText(info[0]);
                ((TextView) convertView.findViewById(R.id.rule_description)).setText(info.length > 1 ? info[1] : "");
                ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(position == mClickIndex);
                return convertView;
            }
        };
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(getResources().getDrawable(R.drawable.optimize_line));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap only moves the choice, and nothing is stored until OK. Redrawing every row
                // clears the former check, so the list works as a radio group.
                mClickIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // at most one manual rule is enabled; none means the scheduled rules apply
                SceneHelper.disableAllManualRules();
                if (mClickIndex != 0) {
                    // The id is the text before the first '#', so "5#Night\n8h" gives 5.
                    int ruleId = Integer.parseInt(mList[mClickIndex].split("#")[0]);
                    SceneHelper.recordManualRuleStart(ruleId);
                    SceneHelper.enableScene(ruleId, true);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
