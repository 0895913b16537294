/*
 * Lists the firewall's rules from a content provider and lets the user switch, add, edit, enable
 * and delete them, toggling between scheduled rules (type "0") and manual rules (type "1").
 * onCreate queries the rows for the current list type and hands the cursor to an inner
 * CursorAdapter, which binds each row's checkbox, time or duration, days and context menu. Adding
 * or tapping a rule starts an edit activity with the rule id as an extra. Several fields are
 * static and shared between the activity, the adapter and a static Handler, which shows a one-time
 * tip anchored on the default rule's row 300 ms after creation.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.ParameterColumns;
import com.zalvazo.afirewall.inapp.provider.SceneColumns;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;
import com.zalvazo.afirewall.inapp.utils.quickaction.ActionItem;
import com.zalvazo.afirewall.inapp.utils.quickaction.QuickAction;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen holding the rule list; the list type shown is kept in the static is_regular_list flag,
 * not in the saved instance state.
 */
public class SceneMode extends Activity {
    static final boolean DEBUG = false;
    /**
     * Created in the static initializer with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that loads the class, and handleMessage does not run on the
     * Timer thread that sends to it.
     */
    static Handler mHandler;
    // Menu item codes
    private static final int MENU_ITEM_CANCEL_SCENE = 1;
    /**
     * Intent extra key under which the rule id is passed to the edit activity.
     */
    public static final String ID = "rule_id";

    /**
     * Used as the Handler message code, the quick action item id and the options menu item id.
     */
    public static final int TIPS = 0;
    /**
     * Request code passed to startActivityForResult when opening the edit activity.
     */
    public static final int SET_SCENE = 1;
    /**
     * Set in onCreate and used by listeners, the options menu and the adapter.
     */
    private static Context context;
    private LayoutInflater mFactory;
    private ListView mScenesList;
    /**
     * Replaced by a new adapter each time the list type is toggled.
     */
    private static SceneTimeAdapter mAdapter;
    protected static RadioGroup mRadioGroup;
    /**
     * True shows type "0" rows and false shows type "1" rows; reset to true by every onCreate.
     */
    static boolean is_regular_list = true;
    private TextView rule_mode = null;
    private TextView rule_mode_description = null;
    private Cursor mCursor;
    /**
     * View of the first bound row whose systemDefault column is 1; it anchors the tip popup.
     */
    static View defaultRuleView;

    static QuickAction quickAction;

    /**
     * With one header row, 10 rules give a count of 11 and adding is allowed (giving 11 rules); 11
     * rules give 12 and adding is refused.
     */
    static final int MAX_SCENE_COUNT = 12;
    static {
        // Builds a fresh QuickAction on every message; if no default row has been bound yet,
        // nothing is shown and the tip flag stays set, so the tip can appear on a later visit.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) 
            {
                ActionItem nextItem = new ActionItem(TIPS, AFirewallApp.mContext.
                        getString(R.string.default_block_mode_notes), null);
                quickAction = new QuickAction(AFirewallApp.mContext, 1);
                quickAction.addActionItem(nextItem);
                if (defaultRuleView != null) {
                    // The flag is cleared right after showing, so the tip appears at most once
                    // while the stored parameter stays disabled.
                    if (ParameterColumns.isShowTips("show_tips_for_default_rule")) {
                        quickAction.show(defaultRuleView);
                        ParameterColumns.disableToShowTips("show_tips_for_default_rule");
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Cleared so the anchor comes from this instance's list rather than a view left over from
        // an earlier activity.
        defaultRuleView = null;
        AFirewallSettingsUtils.updateLanguage();

        // All setup, including the layout, is skipped when no content resolver is available.
        if (getContentResolver() != null) {
            context = this;
            setContentView(R.layout.scene_mode_old);
            mFactory = LayoutInflater.from(this);
            mScenesList = (ListView) findViewById(R.id.alarms_list);
            is_regular_list = true;
            // Scheduled rules only, matching is_regular_list being true, sorted by the
            // "additional" column.
            mCursor = getContentResolver().query(SceneColumns.CONTENT_URI,
                    SceneColumns.SCENE_QUERY_COLUMNS,"type=?",new String[] { "0"},"additional ASC");
            mAdapter = new SceneTimeAdapter(this,mCursor);
            View scene_head_view = LayoutInflater.from(this).inflate(
                    R.layout.scene_mode_header_view, null);
            rule_mode = (TextView) scene_head_view.findViewById(R.id.rule_list);
            rule_mode_description = (TextView) scene_head_view.findViewById(R.id.rule_list_description);
            rule_mode.setText(is_regular_list ? context.getResources().getString(R.string.scheduled_rule_list) : context.getResources()
                    .getString(R.string.manual_rule_list));
            rule_mode_description.setText(is_regular_list? context.getResources().getString(R.string.scene_prompt)
                            : context.getResources().getString(R.string.manual_rule_list_description));
            // The header is added before setAdapter is called, which older ListView versions
            // require.
            mScenesList.addHeaderView(scene_head_view);
            Button addNewRule = (Button) findViewById(R.id.add_new_rule);
            final Button addManualRule = (Button) findViewById(R.id.rule_mode);
            addManualRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the list type, closes the old cursor, queries the other type and
                    // installs a new adapter, then updates both header texts and the button label.
                    is_regular_list = !is_regular_list;                    
                    if(mCursor!=null){
                        mCursor.close();
                    }
                    mCursor = getContentResolver().query(SceneColumns.CONTENT_URI,
                    	SceneColumns.SCENE_QUERY_COLUMNS,"type=? ", new String[] { is_regular_list ? "0" : "1"},"additional ASC");
                    mAdapter = new SceneTimeAdapter(context,mCursor);                  
                    mScenesList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    rule_mode.setText(is_regular_list ? context.getResources().getString(R.string.scheduled_rule_list) : context.getResources()
                            .getString(R.string.manual_rule_list));
                    rule_mode_description.setText(is_regular_list? context.getResources().getString(R.string.scene_prompt)
                            : context.getResources().getString(R.string.manual_rule_list_description));
                    // The button names the view the user would switch to next, not the current
                    // one.
                    addManualRule.setText(context.getResources().getString((is_regular_list ? R.string.manual_view : R.string.regular_view)));
                    // Shows its warning only when the switch has landed on the regular list.
                    manualRuleEnabled(context);
                }
            });
            scene_head_view.setClickable(false);
            addNewRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The limit is compared against the list's item count, header row included.
                    if (mScenesList.getCount() < MAX_SCENE_COUNT) {
                        // Inserts a new rule of the current list type; the second path segment of
                        // the returned URI is parsed as the new row id, and a non-numeric segment
                        // would throw NumberFormatException.
                        Uri uri = SceneColumns.addScene(context,
                                getContentResolver(), is_regular_list);
                        String segment = uri.getPathSegments().get(1);
                        int newId = Integer.parseInt(segment);
                        Intent intentSetTimer ;
                        Log.i("ClipBoard","Sdk is:" + Build.VERSION.SDK_INT);
                        // Devices below Ice Cream Sandwich get the older edit screen.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                            intentSetTimer = new Intent(SceneMode.this,EditRuleOld.class);
                        }
                        else{
                            intentSetTimer = new Intent(SceneMode.this,EditRuleActivity.class);
                        }
                        
                        intentSetTimer.putExtra(SceneMode.ID, newId);                        
                        startActivityForResult(intentSetTimer,SceneMode.SET_SCENE);
                    } else {
                        Toast toast = Toast.makeText(SceneMode.this,
                                R.string.max_scenes, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
            mScenesList.setAdapter(mAdapter);
            mScenesList.setVerticalScrollBarEnabled(true);
            mScenesList.setItemsCanFocus(true);
            // Warn if a manual rule is applied while the regular list is shown
            manualRuleEnabled(context);
            // One-shot timer: after 300 ms it posts TIPS to mHandler and cancels itself, giving
            // the list time to bind rows and set defaultRuleView.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {                
                @Override
                public void run() {
                   mHandler.sendEmptyMessage(TIPS);                
                   timer.cancel();
                }
            }, 300);
 
        }
    }

    /**
     * Shows a warning when the regular rule list is displayed while the currently applied rule is a manual one.
     */
    public void manualRuleEnabled(Context context) {
        // Warns only when the regular list is on screen while the rule currently applied by the
        // app is a manual one.
        if (is_regular_list && !AFirewallApp.sCurrentAppliedRule.mIsRegularList) {
            TextView text = new TextView(context);
            text.setPadding(10, 5, 5, 10);
            text.setText(R.string.switch_to_manual_rule);

            // The OK listener is empty; the dialog only informs and is dismissed by the button.
            new AlertDialog.Builder(context).setIcon(null).setView(text)
                    .setTitle(R.string.warning).setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Closes the cursor in use at destruction; cursors replaced by toggling are closed in the
     * toggle handler.
     */
    protected void onDestroy() {
        super.onDestroy();
        if(mCursor!=null){
            mCursor.close();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single tips option.
            menu.add(0, TIPS, 0, R.string.tips)
                    .setIcon(R.drawable.about_small);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case TIPS:
            // Opens a bundled HTML help page for this screen.
            ShowInformation.showWebview(context, "warning_for_switching_to_manual_rule.html",
                "rule_tips_for_sceneMode", false, false);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // The rule id is read from the item's order, because the context menu stores the id there
        // when it adds the Remove item; deletion runs only after the user confirms.
        case MENU_ITEM_CANCEL_SCENE: {
            new AlertDialog.Builder(this).setTitle(
                    getString(R.string.remove)).setMessage(
                    getString(R.string.delete_scene_confirm)).setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int w) {
                            int id = item.getOrder();
                            SceneColumns.deleteScene(SceneMode.this, id);
                        }
                    }).setNegativeButton(
                    android.R.string.cancel, null).show();
        }
            break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs before the other manual rules are disabled, so it sees the enabled manual rules as they
     * were: one with the same id gives an "updated" toast, one with another id a switching
     * warning, none a "switched" toast, and more than one is only logged.
     */
    private void HintForSwitchingRule(Context context,int updatedId) {
        Cursor cursor = context.getContentResolver().query(
                SceneColumns.CONTENT_URI,
                SceneColumns.SCENE_QUERY_COLUMNS, 
                "type=? and enabled= ?",
                new String[] { "1", "1" }, "additional ASC");
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Column 0 holds the rule id.
                int id = cursor.getInt(0);
                if(updatedId == id){
                	Toast.makeText(context, R.string.update_activated_manual_rule, Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(context, R.string.warning_for_manual_rule_switching, Toast.LENGTH_LONG).show();
                }
            }
            else if(cursor.getCount() == 0){
                Toast.makeText(context, R.string.switch_to_manual_rule, Toast.LENGTH_LONG).show();
            }
            else {
                Log.i("aFirewall","Manual rule error, there are many manual rules were enabled in database.");
            }
            cursor.close();
        }
    }
  
    /**
     * Built with autoRequery true, so the cursor is requeried when the provider's content changes,
     * which refreshes the list after enabling or deleting a rule.
     */
    private class SceneTimeAdapter extends CursorAdapter {
        public SceneTimeAdapter(Context context, Cursor cursor) {
            super(context, cursor,true);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.scene_mode_list_item, parent, false);
            return ret;
        }

        @Override
        synchronized
        public void bindView(View view, Context context, Cursor cursor) {
            // Column indexes are positions in SCENE_QUERY_COLUMNS; reordering that projection
            // would bind the wrong values here.
            final int id = cursor.getInt(0);
            final boolean enabled = (cursor
                    .getInt(4) == 1);
            final int hour = cursor.getInt(1);
            final int minutes = cursor.getInt(2);
            final int endHour = cursor.getInt(8);
            final int endMinutes = cursor.getInt(9);
            final DaysOfWeek daysOfWeek = new DaysOfWeek(cursor
                    .getInt(3));
            final int smsBlockMode = cursor.getInt(10);
            final int blockMode = cursor.getInt(5);
            final int hangupMode =cursor.getInt(6);
            final int systemDefault =cursor.getInt(7);
            final String additional =cursor.getString(17);
            final int sceneDuration = cursor.getInt(18);
            final String type = cursor.getString(19);
            // Rule on/off switch
            final CheckBox onButton = (CheckBox) view
                    .findViewById(R.id.scencButton);
            // The system default rule's checkbox is shown but cannot be toggled.
            onButton.setEnabled(systemDefault != 1);
            onButton.setClickable(systemDefault != 1);
            onButton.setChecked(enabled);
            onButton.setOnClickListener(new View.OnClickListener(){
                @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox)v).isChecked();
                // Scheduled rule: enabling first asks RuleUtils for a conflict reason with the
                // rule's time span and days; a non-null reason is shown, the box is unchecked and
                // nothing is written.
                if("0".equals(type)){
                    if (isChecked){
                        String conflictReason = RuleUtils.isConflict(context, id, hour, minutes, endHour, endMinutes, daysOfWeek);
                        if (conflictReason != null) {
                            Toast.makeText(context, conflictReason, Toast.LENGTH_LONG).show();
                            ((CheckBox)v).setChecked(false);
                            return;
                        }
                    }
                    SceneColumns.enableScene(SceneMode.this, id, isChecked);
                } else {
                    // for manual rules,must disable others before enabling.
                    if(isChecked) {
                        // The hint must run before the bulk update below so it counts the
                        // previously enabled manual rules.
                        HintForSwitchingRule(context,id);
                        SceneHelper.recordManualRuleStart(id);
                    }
                    ContentValues values = new ContentValues(1);
                    values.put("enabled", "0");
                    // Disables every manual rule, then sets only this one, so at most one manual
                    // rule ends up enabled; unchecking leaves all of them disabled.
                    context.getContentResolver().update(SceneColumns.CONTENT_URI, values, "type=?", new String[] { "1" });
                    SceneColumns.enableScene(SceneMode.this, id, isChecked);
                }                        
            }
        });

        SceneLineView digitalClock = (SceneLineView) view
                .findViewById(R.id.digitalClock);
        TextView idView = (TextView)digitalClock.findViewById(R.id.scene_id);
        TextView sceneLabelView = (TextView)view.findViewById(R.id.scene_label);
        // Shows the id with a trailing dot, e.g. id 7 becomes "7. ".
        idView.setText(String.valueOf(id)+". ");
        sceneLabelView.setText(additional);       

        digitalClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetTimer = null;                
                Log.i("ClipBoard","Sdk is:" + Build.VERSION.SDK_INT);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    intentSetTimer = new Intent(SceneMode.this,EditRuleOld.class);
                }
                else{
                    intentSetTimer = new Intent(SceneMode.this,EditRuleActivity.class);
                }
                intentSetTimer.putExtra(SceneMode.ID, id);
                startActivityForResult(intentSetTimer, SceneMode.SET_SCENE);
            }
        });
        // Scheduled rows show start and end times taken from hour and minute columns on today's
        // date.
        if("0".equals(type)){
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minutes);     
            final Calendar endTimeC = Calendar.getInstance();
            endTimeC.set(Calendar.HOUR_OF_DAY, endHour);
            endTimeC.set(Calendar.MINUTE, endMinutes);
            digitalClock.updateTime(context, c, endTimeC);
        }
        else{
             Calendar c = Calendar.getInstance();
             c.set(Calendar.HOUR_OF_DAY, sceneDuration/60);
             c.set(Calendar.MINUTE, sceneDuration%60);             
             // Manual rows store a duration in minutes, split into hours and minutes, e.g. 90
             // gives 1 and 30.
             digitalClock.updateDuration(sceneDuration/60, sceneDuration%60);
        }
        digitalClock.updateMode(blockMode, smsBlockMode,hangupMode);
        // Set the repeat text or leave it blank if it does not repeat.
        TextView daysOfWeekView = (TextView) digitalClock
                .findViewById(R.id.daysOfWeek);
        final String daysOfWeekStr = daysOfWeek.toString(SceneMode.this, false);
        // A null or empty days string hides the view, so the row takes no space for it.
        if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
            daysOfWeekView.setText(daysOfWeekStr);
            daysOfWeekView.setVisibility(View.VISIBLE);
        } else {
            daysOfWeekView.setVisibility(View.GONE);
        }
        // Context menu for removing non-default rules
        digitalClock.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
            	// Only non-default rules get a Remove item, and the rule id is placed in the
            	// item's order for onContextItemSelected to read.
            	if(systemDefault==0){
                menu.setHeaderTitle(id+". "+(additional));
                menu.add(0, MENU_ITEM_CANCEL_SCENE, id,R.string.remove);
                }
            }
            });
        // Only the first default row bound after onCreate is kept as the tip anchor.
        if ((systemDefault == 1) && (defaultRuleView == null))
        {
            defaultRuleView = view;            
        }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
