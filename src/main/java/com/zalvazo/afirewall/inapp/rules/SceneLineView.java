/*
 * Renders one rule as a list row. After inflation onFinishInflate caches the child text views, and
 * init then fills in the rule number and label, the weekday text, the call and SMS block modes,
 * and either a start~end time span or a duration. The row handles its own clicks by opening
 * EditRuleActivity for the rule. It builds a remove context menu only for rules not marked as
 * system default. init must run after onFinishInflate, because it writes to the cached views.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

import java.util.Calendar;

public class SceneLineView extends LinearLayout implements View.OnCreateContextMenuListener, View.OnClickListener {

    private Calendar mStartCalendar;//calendar represents the start time of scene
    private Calendar mEndCalendar;//calendar represents the end time of scene

    /**
     * Kept after init for the context menu header and the edit intent; the id is narrowed to int
     * wherever it is handed on.
     */
    long mRuleId;
    /**
     * When true, onCreateContextMenu adds nothing, so such a rule gets no remove entry.
     */
    boolean mIsSystemDefault;
    String mRuleLabel;

    private TextView mTimeDisplay;
    private TextView mBlockDisplay;
    private TextView mSmsBlockDisplay;
    private TextView mDaysOfWeekTextView;
    private TextView mRuleIdTextView;
    private TextView mRuleLabelTextView;

    private Context mContext;

    /**
     * Used unless the preferred language is "ru"; for example, 17:30 shows as 5:30 PM.
     */
    private final static String M12 = "h:mm aa";
    /**
     * The 24-hour pattern, chosen only when the preferred language is "ru".
     */
    private final static String M24 = "k:mm";

    /**
     * Must run after onFinishInflate, since every text view it writes is cached there. The
     * duration is in minutes and is split into hours and minutes: 125 becomes 2 hours and 5
     * minutes. When notify is true, the start~end span is shown instead of the duration.
     */
    public void init(long ruleId, boolean isSystemDefault, String ruleLabel, int daysOfWeek, int duration, int blockMode
            , int smsBlockMode
            , int callActionMode, int startHours, int startMinutes, int endHours, int endMinutes, boolean notify) {
        mRuleId = ruleId;
        mIsSystemDefault = isSystemDefault;
        mRuleLabel = ruleLabel;
        // Prefixes the label with the id, e.g. "12. ".
        mRuleIdTextView.setText(String.valueOf(ruleId) + ". ");
        mRuleLabelTextView.setText(mRuleLabel);
        setDaysOfWeek(daysOfWeek);
        this.setOnCreateContextMenuListener(this);
        this.setOnClickListener(this);
        mBlockDisplay.setText(Utils.getString(callActionMode, blockMode, true));
        mSmsBlockDisplay.setText(Utils.getString(callActionMode, smsBlockMode, true));

        // Only hour and minute come from the rule; the other calendar fields keep the moment init
        // ran, which the h:mm patterns never show.
        mStartCalendar = Calendar.getInstance();
        mStartCalendar.set(Calendar.HOUR_OF_DAY, startHours);
        mStartCalendar.set(Calendar.MINUTE, startMinutes);
        mEndCalendar = Calendar.getInstance();
        mEndCalendar.set(Calendar.HOUR_OF_DAY, endHours);
        mEndCalendar.set(Calendar.MINUTE, endMinutes);

        //if it is set by time, then show sets the timer span
        if (notify) {
            updateTime();
        } else {
            //show the configured duration
            mTimeDisplay.setText(formatDuration(duration / 60, duration % 60));
        }

    }

    /**
     * Delegates with no attributes; the context is kept for building the weekday text and for
     * starting the editor.
     */
    public SceneLineView(Context context) {
        this(context, null);
        mContext = context;
    }

    public SceneLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The children exist only once the row's layout has been inflated, so the views are looked up
     * here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cache a bunch of views for performance.
        mTimeDisplay = (TextView)findViewById(R.id.timeDisplay);
        mBlockDisplay = (TextView)findViewById(R.id.block_mode);
        mSmsBlockDisplay = (TextView)findViewById(R.id.sms_block_mode);
        mRuleIdTextView = (TextView)findViewById(R.id.scene_id);
        mRuleLabelTextView = (TextView)findViewById(R.id.scene_label);
        mDaysOfWeekTextView = (TextView)findViewById(R.id.daysOfWeek);
    }

    /**
     * Formats both cached calendars with the same pattern: start 9:05 and end 17:30 give
     * "9:05~17:30" under "ru" and "9:05 AM~5:30 PM" otherwise.
     */
    private void updateTime() {
        CharSequence newTime, endNewTime;
        if ("ru".equals(AFirewallSettingsUtils.getPreferLanguage())) {
            newTime = DateFormat.format(M24, mStartCalendar);
            endNewTime = DateFormat.format(M24, mEndCalendar);
        } else {
            newTime = DateFormat.format(M12, mStartCalendar);
            endNewTime = DateFormat.format(M12, mEndCalendar);
        }
        mTimeDisplay.setText(newTime + "~" + endNewTime);
    }

    /** Shows a scheduled rule's start and end time. */
    public void updateTime(Context context, Calendar start, Calendar end) {
        // The passed calendars are stored by reference, not copied.
        mStartCalendar = start;
        mEndCalendar = end;
        updateTime();
    }

    /** Shows a manual rule's duration. */
    public void updateDuration(int hour, int minutes) {
        mTimeDisplay.setText(formatDuration(hour, minutes));
    }

    /** Shows the call and SMS block modes with the hang-up mode. */
    public void updateMode(int blockMode, int smsBlockMode, int hangupMode) {
        mBlockDisplay.setText(Utils.getString(hangupMode, blockMode, true));
        mSmsBlockDisplay.setText(Utils.getString(hangupMode, smsBlockMode, true));
    }

    /**
     * Formats a duration given in hours and minutes for display.
     */
    public static String formatDuration(int hour, int minutes) {
        String duration = "";
        if (hour == 1) {
            duration = "1 " + AFirewallApp.mContext.getString(R.string.time_hour);
        }
        if (hour > 1) {
            duration = "" + hour + " " + AFirewallApp.mContext.getString(R.string.time_hours);
        }
        if (minutes == 1) {
            duration += "1 " + AFirewallApp.mContext.getString(R.string.time_minute);
        }
        if (minutes > 1) {
            duration += minutes + " " + AFirewallApp.mContext.getString(R.string.time_minutes);
        }
        return AFirewallApp.mContext.getString(R.string.rule_duration) + ": " + duration;
    }

    private void setDaysOfWeek(int daysOfWeek) {
        //show the names of the days of week on the text,
        //or hide the text if there are none
        String daysOfWeekStr = new DaysOfWeek(daysOfWeek).toString(mContext, false);
        // GONE rather than INVISIBLE, so a rule with no days set takes no row space.
        if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
            mDaysOfWeekTextView.setText(daysOfWeekStr);
            mDaysOfWeekTextView.setVisibility(View.VISIBLE);
        } else {
            mDaysOfWeekTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only user rules get a menu. The remove item carries the rule id as its order value, with
        // group and item id both 0.
        if (!mIsSystemDefault) {
            menu.setHeaderTitle(mRuleId + ". " + mRuleLabel);
            menu.add(0, 0, (int) mRuleId, R.string.remove);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the id as an int extra under "rule_id".
        mContext.startActivity(new Intent(mContext, EditRuleActivity.class).putExtra("rule_id", (int) mRuleId));
    }

}
