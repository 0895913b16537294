package com.zalvazo.afirewall.inapp.rules;

import android.database.Cursor;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;

/**
 * List of scheduled rules: scene rows whose type column is "0", sorted by ascending id.
 */
public class ScheduledRulesFragment extends RuleBaseFragment {

    /**
     * Returning false rejects turning a rule on when this scene's time span and days overlap
     * another scene, and RuleUtils' conflict text is shown as a toast. Turning off is not checked.
     */
    @Override
    protected boolean onRuleChecked(long ruleId, boolean checked) {
        //start check selected scene if it is conflicts or not
        //otherwise the scene won't be start or stop
        ScenesSelection selection = new ScenesSelection();
        selection.id(ruleId);
        ScenesCursor scenesCursor = selection.query(AFirewallApp.mContext.getContentResolver());
        if (scenesCursor != null) {
            if (checked && scenesCursor.moveToFirst()) {
                String conflictField = RuleUtils.isConflict((int) ruleId, scenesCursor.getHour(), scenesCursor.getMinutes()
                        , scenesCursor.getSceneendhours(), scenesCursor.getSceneendminutes(), new DaysOfWeek(scenesCursor.getDaysofweek().intValue()));
                if (conflictField != null) {
                    Toast.makeText(AFirewallApp.mContext, conflictField, Toast.LENGTH_LONG).show();
                    // The cursor is closed on both the reject path and the normal path.
                    scenesCursor.close();
                    return false;
                }
            }
            scenesCursor.close();
        }
        // This is also reached when the query returns null or no row, and then no conflict check
        // has taken place.
        SceneHelper.enableScene((int) ruleId, checked);
        return true;
    }

    @Override
    protected Cursor getRuleCursor() {
        return getActivity().getContentResolver().query(
                ScenesColumns.CONTENT_URI,
                null, // all columns
                "type=?",
                new String[]{"0"},
                "_id ASC"
        );
    }

    @Override
    protected String getHeaderViewText(){
        return getResources().getString(R.string.scene_prompt);
    }

    @Override
    protected boolean isScheduledRuleList() {
        return true;
    }

}
