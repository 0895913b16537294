/*
 * Lists the manual rules (scenes of type 1) on the shared rule-list screen and switches between
 * them. A click first clears every manual rule, then records the clicked one as started and sets
 * it to the new checked state. When a rule is being ticked, a toast first hints at what the switch
 * means.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;

public class ManualRulesFragment extends RuleBaseFragment {
    protected boolean onRuleChecked(long ruleId, boolean checked) {
        if(checked) {
            // The hint runs before the rules are cleared so it still sees which manual rules are
            // enabled at this moment.
            HintForSwitchingRule(getActivity(), (int)ruleId);
        }
        SceneHelper.disableAllManualRules();
        SceneHelper.recordManualRuleStart((int)ruleId);
        SceneHelper.enableScene((int)ruleId, checked);
        // Always true, so the base adapter never unticks the box afterwards.
        return true;
    }

    protected Cursor getRuleCursor() {
        return getActivity().getContentResolver().query(ScenesColumns.CONTENT_URI, null,
                "type=?", new String[]{"1"}, "_id ASC");
    }

    protected String getHeaderViewText() {
        return getResources().getString(R.string.manual_rule_list_description);
    }

    @Override
    protected boolean isScheduledRuleList() {
        return false;
    }

    private void HintForSwitchingRule(Context context, int updatedId) {

        Cursor query = context.getContentResolver().query(ScenesColumns.CONTENT_URI, null,
                "type=? and enabled= ?", new String[]{"1", "1"}, "_id ASC");

        if (query != null) {
            // A single enabled rule equal to the one ticked means it is being re-applied; none
            // enabled means the user is switching into manual mode.
            if (query.getCount() == 1) {
                query.moveToFirst();
                int id = query.getInt(query.getColumnIndex("_id"));
                if (updatedId == id) {
                    Toast.makeText(context, R.string.refreshing, Toast.LENGTH_LONG).show();
                }
            } else if (query.getCount() == 0) {
                Toast.makeText(context, R.string.switch_to_manual_rule, Toast.LENGTH_LONG).show();
            } else {
                Log.i("aFirewall", "Manual rule error, there are many manual rules were enabled in database.");
            }
            query.close();
        }
    }
}
