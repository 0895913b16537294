/*
 * Edits one blocking rule (a scene row) on a preference screen; the activity only installs the
 * nested fragment, which does all the work. The fragment reads the rule id from the launching
 * intent, loads that row into plain fields through reportScene, then snapshots those fields with
 * backUpForComparing. Most preference listeners, the time-picker callbacks, the repeat observer
 * and the group-list results change only the fields and the summaries. The row is written back
 * once, from onDestroy, by saveAlarmOnExit, and only when isUpdated finds a difference and no
 * schedule conflict is reported. The hang-up mode decides which follow-up preferences are on
 * screen, and the SMS reply limits are stored at once through ParameterHelper instead of on exit.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.settings.CallForwardingWhenBusy;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.LocalizationForHtml;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

import java.util.Calendar;

/**
 * Hosts EditRuleFragment as its whole content view; the fragment finds the rule to edit through
 * the RULE_ID extra of this activity's intent.
 */
public class EditRuleActivity extends AFirewallBaseAppCompatWithActionBarActivity {
    /**
     * Holds the rule being edited in the m* fields below and a matching mLast* snapshot. The
     * fragment is the change listener and click listener for most of its preferences and tells
     * them apart by identity comparison against these fields.
     */
    public static class EditRuleFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private ListPreference mHangupModePref; // Hangup mode
        private EditTextPreference mHangupRingTimePref;
        private Preference mForwardWhenBusyPref;
        private ListPreference mChinaForwardWhenBusyPref;
        private RepeatPreference mRepeatPref;
        private EditTextPreference mLabelPref;
        private CheckBoxPreference mSmsReponseSetupPref;
        private EditTextPreference mSmsReponseContentPref;
        private ListPreference mSmsResponsePeoplePref;
        private EditTextPreference mSmsReponseNumberForCallerPref;
        private EditTextPreference mSmsReponseNumberForTexterPref;
        private CheckBoxPreference mSmsSmsReponseSetupPref;
        private EditTextPreference mSmsSmsReponseContentPref;
        private ListPreference mSmsSmsResponsePeoplePref;
        private EditTextPreference mAnswerTimePref;
        private Preference mTimePref;
        private Preference mBlockPref;
        private Preference mSmsBlockPref;
        private Preference mEndTimePref;
        private Preference mSceneDurationPref;
        /**
         * 1 when the loaded row is the built-in default rule; the start time, end time and repeat
         * preferences are then disabled, and clicks on them show a note instead of a picker.
         */
        private int systemDefault = 0;

        /**
         * Row id from the RULE_ID extra, or -1 when the extra is absent; a negative id skips
         * loading, and the id is passed to RuleUtils.isConflict and SceneHelper.setScene.
         */
        private int mId;
        /**
         * Both block modes are read from the row and then replaced by the result code that
         * ExpandableGroupList returns.
         */
        private int mBlockMode = 0;
        private int mSmsBlockMode = 0;
        private int mSmsReponseSetup = 0;
        private String mSmsReponseContent = "";
        private int mSmsResponsePeople = 0;
        private int mSmsSmsReponseSetup = 0;
        private String mSmsSmsReponseContent = "";
        private int mSmsSmsResponsePeople = 0;
        private String mLabel = "";
        /**
         * "0" for a rule with start and end times and weekdays, "1" for one shown with a duration
         * instead; only "0" rules get the conflict check in saveAlarmOnExit.
         */
        private String mType = "0";

        /**
         * Request codes for the two group-list screens; onActivityResult uses them to tell which
         * block mode the returned result code belongs to.
         */
        public static final int CALL_BLOCKING_LIST_SETUP = 0;
        public static final int SMS_BLOCKING_LIST_SETUP = 1;

        /**
         * Integer form of mDaysOfWeek (its mDays). isUpdated compares this value, so the repeat
         * observer updates both together.
         */
        private int mDaysOfWeekOfValue = 0;
        private int mHour, mMinutes;
        private int mEndHour, mEndMinutes;
        /**
         * Duration split into hours and minutes for the picker; the row stores total minutes, e.g.
         * 135 becomes 2 and 15 on load and 2*60+15=135 on save.
         */
        private int mDurationHour, mDurationMinutes;
        private DaysOfWeek mDaysOfWeek = new DaysOfWeek();
        /**
         * Copied from the row's enabled column; only when it is true do the pickers and the repeat
         * observer check for conflicts before accepting a change.
         */
        private boolean mIsTheSceneEnabled;
        private int mHangupMode = 0;
        /**
         * Milliseconds, 5000 only until a row is loaded. mAnswerTime is replaced in onCreate by
         * the stored answer_hold_time setting when that setting is an integer.
         */
        private int mRingTime = 5000;
        private int mAnswerTime = 50;
        /**
         * Set in onCreate only after reportScene has run; reportScene itself uses getActivity()
         * and getResources() instead of this field.
         */
        private Context context;

        public static final String RULE_ID = "rule_id";
        /**
         * Key of the non-China forward-when-busy entry. It is distinct from rule_hangup_mode, the
         * key of the hang-up mode list.
         */
        public static final String FORWARD_WHEN_BUSY = "hangup_mode";

        /**
         * Start and end times are always shown in 12-hour form with this pattern, whatever the
         * device setting; M24 is used only for the duration summary.
         */
        private static final String M12 = "h:mm aa";
        private static final String M24 = "k:mm:ss";

        // Dialog ids for onCreateDialog.
        private static final int DIALOG_TIMEPICKER = 0;
        private static final int DIALOG_ENDTIMEPICKER = 1;
        /**
         * onCreateDialog returns null for any id other than these three.
         */
        private static final int DIALOG_DURATIONPICKER = 3;

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);

            // This reads the same key that mAnswerTimePref saves to. The settings screen stores it
            // unchecked, so a non-numeric value is ignored.
            String holdTime = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext)
                    .getString("answer_hold_time", "50");
            if (Mathmatics.isInteger(holdTime))
                mAnswerTime = Integer.valueOf(holdTime);

            // The XML must contain every key looked up below, and each cast assumes that the
            // preference with that key has the matching type.
            addPreferencesFromResource(R.xml.scene_prefs);

            mTimePref = findPreference("time");
            mSceneDurationPref = findPreference("sceneduration");
            mEndTimePref = findPreference("sceneendtime");
            mBlockPref = findPreference("call_block_mode");
            mHangupModePref = (ListPreference) findPreference("rule_hangup_mode");
            mForwardWhenBusyPref = findPreference(FORWARD_WHEN_BUSY);
            mForwardWhenBusyPref.setOnPreferenceClickListener(this);
            mForwardWhenBusyPref.setOnPreferenceChangeListener(this);
            // Both forward-when-busy entries start off screen; updateHangupMode adds back the one
            // that suits the configured country when the hang-up mode is "0".
            getPreferenceScreen().removePreference(mForwardWhenBusyPref);
            mChinaForwardWhenBusyPref = (ListPreference) findPreference("china_forward_when_busy");
            mChinaForwardWhenBusyPref.setOnPreferenceClickListener(this);
            mChinaForwardWhenBusyPref.setOnPreferenceChangeListener(this);
            getPreferenceScreen().removePreference(mChinaForwardWhenBusyPref);

            // Check the InApp
            if(!HomeActivity.isPaidVersion()){
                // Unpaid builds keep the entry but disable it; updateHangupMode repeats this after
                // re-adding the entry.
                mForwardWhenBusyPref.setEnabled(false);
            }

            mSmsBlockPref = findPreference("scene_sms_block_mode");

            mSmsReponseSetupPref = (CheckBoxPreference) findPreference("sms_response_setup");
            mSmsReponseContentPref = (EditTextPreference) findPreference("sms_response_content_preference");
            mSmsResponsePeoplePref = (ListPreference) findPreference("sms_response_people_preference");
            mRepeatPref = (RepeatPreference) findPreference("group_repeat_week");

            mSmsSmsReponseSetupPref = (CheckBoxPreference) findPreference("blocked_sms_response_setup");
            mSmsSmsReponseContentPref = (EditTextPreference) findPreference("blocked_sms_response_content_preference");
            mSmsSmsResponsePeoplePref = (ListPreference) findPreference("blocked_sms_response_people_preference");
            mLabelPref = (EditTextPreference) findPreference("scene_label");
            mHangupRingTimePref = (EditTextPreference) findPreference("hangup_mode_ring_time");
            mSmsReponseNumberForCallerPref = (EditTextPreference) findPreference("response_times_to_call_blocker");
            mSmsReponseNumberForTexterPref = (EditTextPreference) findPreference("response_times_to_message_blocker");

            mSmsReponseNumberForCallerPref.setOnPreferenceChangeListener(this);
            mSmsReponseNumberForTexterPref.setOnPreferenceChangeListener(this);

            mHangupRingTimePref.setOnPreferenceChangeListener(this);
            EditText etNumbers = mHangupRingTimePref.getEditText();
            // The key listener allows digits only, with no sign and no decimal point;
            // onPreferenceChange still checks the text with Mathmatics.isInteger.
            etNumbers.setKeyListener(DigitsKeyListener.getInstance(false, true));

            Intent i = getActivity().getIntent();
            // -1 means no rule was given; reportScene then loads nothing and the fields keep their
            // defaults.
            mId = i.getIntExtra(RULE_ID, -1);
            mSmsReponseSetupPref.setOnPreferenceChangeListener(this);
            mSmsReponseContentPref.setOnPreferenceChangeListener(this);
            // The observer checks a new weekday set for conflicts before storing it.
            mRepeatPref.setOnRepeatChangedObserver(new OnRepeatChangedObserver());
            mSmsResponsePeoplePref.setOnPreferenceChangeListener(this);

            mSmsSmsReponseSetupPref.setOnPreferenceChangeListener(this);
            mSmsSmsReponseContentPref.setOnPreferenceChangeListener(this);
            mSmsSmsResponsePeoplePref.setOnPreferenceChangeListener(this);
            mHangupModePref.setOnPreferenceChangeListener(this);
            mLabelPref.setOnPreferenceChangeListener(this);
            // answer time
            mAnswerTimePref = (EditTextPreference) findPreference("answer_hold_time");
            mAnswerTimePref.setOnPreferenceChangeListener(this);
            EditText answerTimeEdit = mAnswerTimePref.getEditText();
            answerTimeEdit.setKeyListener(DigitsKeyListener.getInstance(false, true));

            // Loads the row and snapshots it before any listener can fire, so the first isUpdated
            // check compares against the stored values.
            reportScene(mId);
            context = getActivity();

            // Check the InApp
            if(!HomeActivity.isPaidVersion()){
                mHangupModePref.setEnabled(false);
            }
        }

        /**
         * Builds a fresh picker on each call. The dialog is created at 0:00 and updateTime then
         * moves it to the current field values. The start and end pickers follow the device
         * 24-hour setting, while the duration picker is always 24-hour, so hours up to 23 can be
         * picked as a length. Callers call show() on the result, so they pass only the three known
         * ids.
         */
        Dialog onCreateDialog(int id) {
            Dialog d = null;

            switch (id) {
                case DIALOG_TIMEPICKER: {
                    d = new TimePickerDialog(getActivity(), mTimeSetListener, 0, 0,
                            DateFormat.is24HourFormat(getActivity()));
                    TimePickerDialog timePicker = ((TimePickerDialog) d);
                    timePicker.updateTime(mHour, mMinutes);
                    break;
                }
                case DIALOG_ENDTIMEPICKER: {
                    d = new TimePickerDialog(getActivity(), mEndTimeSetListener, 0, 0,
                            DateFormat.is24HourFormat(getActivity()));
                    TimePickerDialog timePicker = ((TimePickerDialog) d);
                    timePicker.updateTime(mEndHour, mEndMinutes);
                    break;
                }
                case DIALOG_DURATIONPICKER: {
                    d = new TimePickerDialog(getActivity(), mDurationTimeSetListener, 0, 0,
                            true);
                    TimePickerDialog timePicker = ((TimePickerDialog) d);
                    timePicker.updateTime(mDurationHour, mDurationMinutes);
                    break;
                }
                default:
                    break;
            }
            return d;
        }

        /**
         * Accepts a new start time only when it differs from the current one. For an enabled rule,
         * RuleUtils.isConflict is asked about the new start with the current end and weekdays; a
         * non-null result is its message, which is shown while the old time is kept.
         */
        private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (hourOfDay != mHour || mMinutes != minute) {
                    if (mIsTheSceneEnabled) {
                        String return_value = RuleUtils.isConflict(mId, hourOfDay, minute,
                                mEndHour, mEndMinutes, mDaysOfWeek);
                        if (return_value != null) {
                            Toast.makeText(context, return_value, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    mHour = hourOfDay;
                    mMinutes = minute;
                    updateTime();
                    // Warns only on exactly 0:00 or 12:00, e.g. 12:00 shows hit_for_mid_night
                    // while 12:01 does not.
                    if ((mHour == 0 && mMinutes == 0) || (mHour == 12 && mMinutes == 0)) {
                        Toast.makeText(context, R.string.hit_for_mid_night,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        /**
         * Works like the start listener, but checks the current start time against the new end
         * time.
         */
        private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (hourOfDay != mEndHour || mEndMinutes != minute) {
                    if (mIsTheSceneEnabled) {
                        String return_value = RuleUtils.isConflict(mId, mHour, mMinutes,
                                hourOfDay, minute, mDaysOfWeek);
                        if (return_value != null) {
                            Toast.makeText(context, return_value, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    mEndHour = hourOfDay;
                    mEndMinutes = minute;
                    updateEndTime();
                    if ((mEndHour == 0 && mEndMinutes == 0) || (mEndHour == 12 && mEndMinutes == 0)) {
                        Toast.makeText(context, R.string.hit_for_mid_night,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        /**
         * No conflict check is made here, and the summary is refreshed even when the picked value
         * is unchanged.
         */
        private TimePickerDialog.OnTimeSetListener mDurationTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (hourOfDay != mDurationHour || mDurationMinutes != minute) {
                    mDurationHour = hourOfDay;
                    mDurationMinutes = minute;
                }
                updateSceneDuration();
            }
        };

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The group list returns the chosen block mode as its result code.
            if (requestCode == CALL_BLOCKING_LIST_SETUP) {
                // For example, a result code of 2 sets mBlockMode to 2; results for any other
                // request code are ignored.
                mBlockMode = resultCode;
            } else if (SMS_BLOCKING_LIST_SETUP == requestCode) {
                mSmsBlockMode = resultCode;
            }
        }

        /**
         * Each block-mode entry opens ExpandableGroupList for a result and passes the current mode
         * as default_selection; the rule changes only when onActivityResult stores the returned
         * mode. For the default rule, clicks on start, end or repeat show only a note and return
         * false. Every other click opens the matching picker, if there is one, and then goes on to
         * the superclass, whose result is returned.
         */
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            boolean handled = false;
            if (preference == mBlockPref) {
                startActivityForResult(
                        new Intent(context, ExpandableGroupList.class).setType("0")
                                .putExtra("default_selection", mBlockMode)
                                .putExtra("TITLE", getString(R.string.block_mode)),
                        CALL_BLOCKING_LIST_SETUP);
            }
            if (preference == mSmsBlockPref) {
                startActivityForResult(
                        new Intent(context, ExpandableGroupList.class).setType("0")
                                .putExtra("default_selection", mSmsBlockMode)
                                .putExtra("TITLE", getString(R.string.scene_sms_block_mode)),
                        SMS_BLOCKING_LIST_SETUP);
            }

            if ((preference == mTimePref || preference == mEndTimePref || preference == mRepeatPref)
                    && systemDefault == 1) {
                new AlertDialog.Builder(context).setIcon(R.drawable.icon)
                        .setTitle(R.string.default_rule_label)
                        .setMessage(R.string.default_block_mode_notes).create().show();
            } else {
                if (preference == mTimePref) {
                    Dialog d = onCreateDialog(DIALOG_TIMEPICKER);
                    d.show();
                } else if (preference == mEndTimePref) {
                    Dialog d = onCreateDialog(DIALOG_ENDTIMEPICKER);
                    d.show();
                } else if (preference == mSceneDurationPref) {
                    Dialog d = onCreateDialog(DIALOG_DURATIONPICKER);
                    d.show();
                }
                // The picker dialogs above are shown whatever the superclass returns here.
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            }

            return handled;
        }

        /**
         * Returning false keeps the old stored value; only invalid answer-time or ring-time input
         * is refused, and every other path ends at the final return true. Several branches are
         * separate if blocks rather than else-if, so a preference also passes through the later
         * tests, which simply do not match it.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {

            // Applies the chosen China forwarding value at once through CallForwardingWhenBusy and
            // shows it in the summary; the rule row is not involved.
            if (preference == mChinaForwardWhenBusyPref) {
                String val = (String) objValue;
                CallForwardingWhenBusy.ForwardWhenBusyForChina(getActivity(), val);
                CallForwardingWhenBusy.setSummary(getActivity(), mChinaForwardWhenBusyPref, val);
            } else if (preference == mAnswerTimePref) {
                String value = (String) objValue;
                if (Mathmatics.isInteger(value)) {
                    int answerTime = Integer.valueOf((String) objValue);
                    // reject out of range values
                    if (answerTime >= 0 && answerTime <= 1000) {
                        mAnswerTime = answerTime;
                        updateHangupMode();
                        return true;
                    }
                    Toast.makeText(context,
                            R.string.input_integer,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                Toast.makeText(context,
                        R.string.input_integer,
                        Toast.LENGTH_LONG).show();
                return false;
            }
            // A null value is refused without a message. An unchanged value still refreshes the
            // summaries and then reaches the return true at the end.
            if (preference == mHangupRingTimePref) {
                String val = (String) objValue;
                if (val == null) {
                    return false;
                }
                if (!Mathmatics.isInteger(val)) {
                    Toast.makeText(context,
                            R.string.input_integer,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                int ringTime = Integer.parseInt(val);
                if (ringTime != mRingTime) {
                    mRingTime = ringTime;
                    updateHangupMode();
                    return true;
                }
                updateHangupMode();
            }

            // setValue runs before this method returns so that updateHangupMode, which reads
            // mHangupModePref.getValue(), sees the new mode. Mode "2" opens the ring_and_hangup
            // help page. Mode "1" opens a dialog with the localized accept_and_hangup page, and
            // its OK button leads to a second tips dialog.
            if (preference == mHangupModePref) {
                String val = (String) objValue;
                if (val != null) {
                    mHangupModePref.setValue(val);
                    int hangupMode = Integer.parseInt(val);
                    if (hangupMode != mHangupMode) {
                        mHangupMode = hangupMode;
                    }
                    if ("2".equals(val)) {
                        ShowInformation.showWebview(context, "ring_and_hangup.html",
                                "ring_and_hangup", false, false);
                    }
                    if ("1".equals(val)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setCustomTitle(null);
                        alert.setInverseBackgroundForced(true);
                        alert.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        TextView textView = new TextView(context);
                                        textView.setPadding(10, 5, 5, 10);
                                        textView.setText(R.string.answer_hold_time_message);
                                        new AlertDialog.Builder(context).setIcon(null)
                                                .setView(textView).setTitle(R.string.tips)
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {
                                                            }
                                                        })
                                                .create().show();
                                    }
                                });
                        alert.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Do nothing.
                                    }
                                });

                        // The cast needs context to be an Activity, which it is because it was set
                        // from getActivity(). The page path is the asset folder plus the prefix
                        // from LocalizationForHtml.
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        View about = inflater.inflate(R.layout.about_dialog, null, false);
                        WebView web = (WebView) about.findViewById(R.id.about_content);
                        web.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
                        web.loadUrl("file:///android_asset/" + LocalizationForHtml.getLocalize()
                                + "accept_and_hangup.html");
                        alert.setView(about);
                        alert.create().show();
                    }
                    // Writes back the value just parsed, then shows or hides the follow-up
                    // preferences for the new mode.
                    mHangupModePref.setValue(String.valueOf(mHangupMode));
                    updateHangupMode();
                }
            }

            // Stores the list value as an int; the summary shows the matching entry text.
            if (preference == mSmsResponsePeoplePref) {
                String val = (String) objValue;
                if (val != null) {
                    mSmsResponsePeoplePref.setValue(val);
                    int responsePeople = Integer.parseInt(val);
                    if (responsePeople != mSmsResponsePeople) {
                        mSmsResponsePeople = responsePeople;
                    }
                    updateSmsResponsePeopleSummary();
                }
            }

            // The checkbox value is kept as 1 or 0, the form that isUpdated compares and that is
            // saved to the row.
            if (preference == mSmsReponseSetupPref) {
                Boolean val = (Boolean) objValue;
                if (val != null) {
                    mSmsReponseSetupPref.setDefaultValue(val);
                    int responseSetup = val ? 1 : 0;
                    if (responseSetup != mSmsReponseSetup) {
                        mSmsReponseSetup = responseSetup;
                    }
                }
            }

            // An empty label is ignored here: mLabel and the summary keep their old text, yet the
            // final return true still lets the preference store the empty string.
            if (preference == mLabelPref) {
                String val = (String) objValue;
                if (val != null && val.length() != 0) {
                    mLabelPref.setDefaultValue(val);
                    mLabelPref.setSummary(val);
                    mLabel = val;
                }
            }

            if (preference == mSmsReponseContentPref) {
                String val = (String) objValue;
                if (val != null) {
                    mSmsReponseContentPref.setDefaultValue(val);
                    mSmsReponseContent = val;
                }
            }

            if (preference == mSmsSmsResponsePeoplePref) {
                String val = (String) objValue;
                if (val != null) {
                    mSmsSmsResponsePeoplePref.setValue(val);
                    int responsePeople = Integer.parseInt(val);
                    if (responsePeople != mSmsSmsResponsePeople) {
                        mSmsSmsResponsePeople = responsePeople;
                    }
                    updateSmsSmsResponsePeopleSummary();
                }
            }

            if (preference == mSmsSmsReponseSetupPref) {
                Boolean val = (Boolean) objValue;
                if (val != null) {
                    mSmsSmsReponseSetupPref.setDefaultValue(val);
                    int responseSetup = val ? 1 : 0;
                    if (responseSetup != mSmsSmsReponseSetup) {
                        mSmsSmsReponseSetup = responseSetup;
                    }
                }
            }

            if (preference == mSmsSmsReponseContentPref) {
                String val = (String) objValue;
                if (val != null) {
                    mSmsSmsReponseContentPref.setDefaultValue(val);
                    mSmsSmsReponseContent = val;
                }
            }

            // These two limits bypass the rule row and isUpdated. Each is written to
            // ParameterHelper under callersmslimit or textersmslimit as soon as an integer is
            // entered, and neither key depends on mId. Non-integer text is not written, but the
            // preference still accepts it.
            if (preference == mSmsReponseNumberForCallerPref) {
                String value = (String) objValue;
                if (Mathmatics.isInteger(value)) {
                    int i = Integer.valueOf((String) objValue);
                    ParameterHelper.setValue("callersmslimit", String.valueOf(i));
                    updateSmsReponseNumberForCallerSummary(i);
                }
            } else if (preference == mSmsReponseNumberForTexterPref) {
                String value = (String) objValue;
                if (Mathmatics.isInteger(value)) {
                    int i = Integer.valueOf((String) objValue);
                    ParameterHelper.setValue("textersmslimit", String.valueOf(i));
                    updateSmsReponseNumberForTexterSummary(i);
                }
            }

            // Always let the preference setting proceed.
            return true;

        }

        /**
         * Fills the fields and preferences from the scene row with the given id; a negative id, or
         * an id with no row, leaves everything at its defaults. All compared fields are read
         * before backUpForComparing takes its snapshot. The hang-up list and its follow-ups are
         * set up after the snapshot; those calls change no compared field.
         */
        public void reportScene(int id) {
            if (id >= 0) {

                ScenesSelection where = new ScenesSelection();
                where.id(id);
                ScenesCursor cursor = where.query(AFirewallApp.mContext.getContentResolver());

                if (cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }

                cursor.moveToFirst();

                mHour = cursor.getHour();
                mMinutes = cursor.getMinutes();
                mEndHour = cursor.getSceneendhours();
                mEndMinutes = cursor.getSceneendminutes();
                mDaysOfWeekOfValue = cursor.getDaysofweek();
                mIsTheSceneEnabled = cursor.getEnabled() == 1;

                mBlockMode = cursor.getBlockmode();
                mSmsBlockMode = cursor.getSmsblockmode();
                mSmsReponseSetup = cursor.getSmsresponsesetup();
                mSmsReponseContent = cursor.getSmsresponsecontent();
                mSmsResponsePeople = cursor.getSmsresponsepeople();
                mSmsSmsReponseSetup = cursor.getSmssmsresponsesetup();
                mSmsSmsReponseContent = cursor.getSmssmsresponsecontent();
                mSmsSmsResponsePeople = cursor.getSmssmsresponsepeople();
                // response number
                String responseNumberForCallerFromUI
                        = String.valueOf(ParameterHelper.getValue(
                        "callersmslimit", String.valueOf(10)));
                mSmsReponseNumberForCallerPref.setText("" + responseNumberForCallerFromUI);
                updateSmsReponseNumberForCallerSummary(Integer.valueOf(responseNumberForCallerFromUI));

                String responseNumberForTexterFromUI
                        = String.valueOf(ParameterHelper.getValue(
                        "textersmslimit", String.valueOf(10)));
                mSmsReponseNumberForTexterPref.setText("" + responseNumberForTexterFromUI);
                updateSmsReponseNumberForTexterSummary(Integer.valueOf(responseNumberForTexterFromUI));
                // Total minutes, e.g. 90 gives mDurationHour 1 and mDurationMinutes 30.
                int duration = cursor.getDuration();
                mDurationHour = duration / 60;
                mDurationMinutes = duration % 60;
                systemDefault = cursor.getSystemdefault();
                mLabel = cursor.getAdditional();
                mType = cursor.getType();

                // A non-empty label also becomes the screen title.
                if (!TextUtils.isEmpty(mLabel)) {
                    getActivity().setTitle(mLabel);
                }
                mHangupMode = cursor.getHangupmode();
                mRingTime = cursor.getRingtime();
                // The default rule keeps its schedule: the three schedule preferences are disabled
                // here, and their clicks are also intercepted in onPreferenceTreeClick.
                if (systemDefault == 1) {
                    mTimePref.setEnabled(false);
                    mEndTimePref.setEnabled(false);
                    mRepeatPref.setEnabled(false);
                }
                // Copies the weekday bits into the existing DaysOfWeek object, which getDaysOfWeek
                // returns to the repeat preference.
                mDaysOfWeek.set(new DaysOfWeek(mDaysOfWeekOfValue));

                // Type "1" rules show only the duration; every other type shows start, end and
                // repeat and hides the duration.
                if ("1".equals(mType)) {
                    updateSceneDuration();
                    getPreferenceScreen().removePreference(mTimePref);
                    getPreferenceScreen().removePreference(mEndTimePref);
                    getPreferenceScreen().removePreference(mRepeatPref);
                } else {
                    updateTime();
                    updateEndTime();
                    updateRepeat();
                    getPreferenceScreen().removePreference(mSceneDurationPref);
                }

                mSmsReponseSetupPref.setChecked(mSmsReponseSetup == 1);
                mSmsReponseContentPref.setText(mSmsReponseContent);
                mSmsResponsePeoplePref.setValue(String.valueOf(mSmsResponsePeople));

                mSmsSmsReponseSetupPref.setChecked(mSmsSmsReponseSetup == 1);
                mSmsSmsReponseContentPref.setText(mSmsSmsReponseContent);
                mSmsSmsResponsePeoplePref.setValue(String.valueOf(mSmsSmsResponsePeople));

                mLabelPref.setText(mLabel);

                // The summary shows the label only when it differs from the generic label string,
                // so a rule still carrying that name keeps the summary from the XML.
                if (!TextUtils.isEmpty(mLabel)
                        && !getResources().getString(R.string.label).equals(mLabel)) {
                    mLabelPref.setSummary(mLabel);
                }
                updateSmsSmsResponsePeopleSummary();
                updateSmsResponsePeopleSummary();

                cursor.close();
                // Taken after every compared field is filled, so a screen closed without edits
                // saves nothing on exit.
                backUpForComparing();

                mHangupModePref.setValue(String.valueOf(mHangupMode));
                updateHangupMode();
            }
        }

        /**
         * Shows the ring and answer times with a singular or plural unit, e.g. 5000 followed by
         * the milliseconds string, or 1 followed by millisecond. Then, from the list's current
         * value, "0" adds one forward-when-busy entry picked by the configuration's mobile country
         * code, "1" adds the answer-time entry and "2" the ring-time entry. The entries that do
         * not match the mode are removed. This runs on load and after every mode, ring-time or
         * answer-time change.
         */
        private void updateHangupMode() {
            mHangupRingTimePref.setSummary(mRingTime
                    + getResources().getString(
                    mRingTime == 1 ? R.string.millisecond : R.string.milliseconds));
            mAnswerTimePref
                    .setSummary(mAnswerTime
                            + getResources().getString(
                            mAnswerTime == 1 ? R.string.millisecond : R.string.milliseconds));
            if ("0".equals(mHangupModePref.getValue())) {
                // 460 is the mobile country code of China
                if (460 != AFirewallApp.mContext.getResources().getConfiguration().mcc) {
                    getPreferenceScreen().addPreference(mForwardWhenBusyPref);
                    // Check InApp
                    if(!HomeActivity.isPaidVersion()){
                        mForwardWhenBusyPref.setEnabled(false);
                    }
                }
                else {
                    getPreferenceScreen().addPreference(mChinaForwardWhenBusyPref);
                    // Check InApp
                    if(!HomeActivity.isPaidVersion()){
                        mChinaForwardWhenBusyPref.setEnabled(false);
                    }
                    CallForwardingWhenBusy.setSummary(getActivity(),
                            mChinaForwardWhenBusyPref,
                            CallForwardingWhenBusy.getValueOfForwardWhenBusyForChina());
                }

            } else {
                getPreferenceScreen().removePreference(mForwardWhenBusyPref);
                getPreferenceScreen().removePreference(mChinaForwardWhenBusyPref);
            }

            if ("1".equals(mHangupModePref.getValue())) {
                getPreferenceScreen().addPreference(mAnswerTimePref);
            } else {
                getPreferenceScreen().removePreference(mAnswerTimePref);
            }

            if ("2".equals(mHangupModePref.getValue())) {
                getPreferenceScreen().addPreference(mHangupRingTimePref);
            } else {
                getPreferenceScreen().removePreference(mHangupRingTimePref);
            }
            // The summary is the display text of the selected entry, so getValue must match one of
            // the list's values.
            mHangupModePref.setSummary(mHangupModePref.getEntry().toString());
        }

        /**
         * Only hour and minute are set on a Calendar for the current moment; with M12, e.g. 18 and
         * 5 show as 6:05 followed by the PM marker.
         */
        private void updateEndTime() {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, mEndHour);
            c.set(Calendar.MINUTE, mEndMinutes);
            mEndTimePref.setSummary(DateFormat.format(M12, c));
        }

        /**
         * The hour and minute fields carry the duration, e.g. 2 and 15 appear as 2:15:00. Seconds
         * are zeroed because the M24 pattern prints them.
         */
        private void updateSceneDuration() {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, mDurationHour);
            c.set(Calendar.MINUTE, mDurationMinutes);
            c.set(Calendar.SECOND, 0);
            mSceneDurationPref.setSummary(DateFormat.format(M24, c));
        }

        /**
         * Formats the start time the same way updateEndTime formats the end time.
         */
        private void updateTime() {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, mHour);
            c.set(Calendar.MINUTE, mMinutes);
            mTimePref.setSummary(DateFormat.format(M12, c));
        }

        /**
         * Both people summaries read getEntry(), which follows the value set with setValue in
         * reportScene or in the change handler.
         */
        private void updateSmsSmsResponsePeopleSummary() {
            mSmsSmsResponsePeoplePref.setSummary(mSmsSmsResponsePeoplePref.getEntry().toString());
        }

        private void updateSmsResponsePeopleSummary() {
            mSmsResponsePeoplePref.setSummary(mSmsResponsePeoplePref.getEntry().toString());
        }

        private void updateSmsReponseNumberForCallerSummary(int intValue) {
            mSmsReponseNumberForCallerPref.setSummary(String.valueOf(intValue));
        }

        private void updateSmsReponseNumberForTexterSummary(int intValue) {
            mSmsReponseNumberForTexterPref.setSummary(String.valueOf(intValue));
        }

        /**
         * Renders the shared weekday set as text for the repeat summary.
         */
        private void updateRepeat() {
            mRepeatPref.setSummary(mDaysOfWeek.toString(getActivity(), true));
        }

        /**
         * True when any editable field differs from the snapshot taken by backUpForComparing.
         * mType, the enabled flag, systemDefault and the two SMS reply limits are not compared.
         * Weekdays are compared through mDaysOfWeekOfValue, and strings with equals called on the
         * snapshot strings.
         */
        boolean isUpdated() {
            return mLastHour != mHour || mLastMinutes != mMinutes || mLastEndHour != mEndHour
                    || mLastEndMinutes != mEndMinutes || mLastDurationHour != mDurationHour
                    || mLastDurationMinutes != mDurationMinutes || mLastBlockMode != mBlockMode
                    || mLastSmsBlockMode != mSmsBlockMode
                    || mLastSmsReponseSetup != mSmsReponseSetup
                    || !mLastSmsReponseContent.equals(mSmsReponseContent)
                    || mLastSmsResponsePeople != mSmsResponsePeople
                    || mLastSmsSmsReponseSetup != mSmsSmsReponseSetup
                    || !mLastSmsSmsReponseContent.equals(mSmsSmsReponseContent)
                    || mLastSmsSmsResponsePeople != mSmsSmsResponsePeople
                    || mLastDaysOfWeekOfValue != mDaysOfWeekOfValue
                    || !mLastLabel.equals(mLabel)
                    || mLastHangupMode != mHangupMode
                    || mLastRingTime != mRingTime;
        }

        /**
         * Returns true only after writing the row. Nothing is written when isUpdated is false. For
         * an enabled, non-default type "0" rule, a conflict reported by RuleUtils.isConflict
         * cancels the save with a toast, so those edits are dropped when the screen closes.
         */
        private boolean saveAlarmOnExit() {
            // If nothing's changed, take the easy way out
            if (!isUpdated()) {
                return false;
            }

            // Refuse to save a schedule that overlaps another enabled scene.
            if (systemDefault == 0 && mIsTheSceneEnabled
                    && "0".equals(mType)) {
                String return_value = RuleUtils.isConflict(mId, mHour, mMinutes, mEndHour,
                        mEndMinutes, mDaysOfWeek);
                if (return_value != null) {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.scene_conflict) + return_value,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // The duration goes back as total minutes, e.g. 1 hour 30 minutes as 90, and the type
            // is passed as a boolean that is true for "0".
            SceneHelper.setScene(AFirewallApp.mContext, mId, mIsTheSceneEnabled,
                    mHour, mMinutes, mEndHour, mEndMinutes, mDaysOfWeek, mBlockMode, mHangupMode,
                    systemDefault, mSmsBlockMode, mSmsReponseSetup, mSmsReponseContent,
                    mSmsResponsePeople, mSmsSmsReponseSetup, mSmsSmsReponseContent,
                    mSmsSmsResponsePeople, mLabel,
                    (mDurationHour * 60 + mDurationMinutes),
                    "0".equals(mType),
                    mRingTime);
            Toast.makeText(context, context.getResources().getString(R.string.done),
                    Toast.LENGTH_LONG).show();
            return true;
        }

        /**
         * Snapshot of the editable fields, filled by backUpForComparing. The strings start empty
         * so isUpdated can call equals on them even when no row was loaded.
         */
        private int mLastHour;
        private int mLastMinutes;
        private int mLastEndHour;
        private int mLastEndMinutes;
        private int mLastDurationHour;
        private int mLastDurationMinutes;
        private String mLastLabel = "";
        private int mLastBlockMode = 0;
        private int mLastSmsBlockMode = 0;
        private int mLastSmsReponseSetup = 0;
        private String mLastSmsReponseContent = "";
        private int mLastSmsResponsePeople = 0;
        private int mLastSmsSmsReponseSetup = 0;
        private String mLastSmsSmsReponseContent = "";
        private int mLastSmsSmsResponsePeople = 0;
        private int mLastDaysOfWeekOfValue = 0;
        private int mLastHangupMode = 0;
        private int mLastRingTime = 0;

        /**
         * Must run after every compared field has been set from the row; later edits to the m*
         * fields are then measured against these copies.
         */
        void backUpForComparing() {
            mLastLabel = mLabel;
            mLastHour = mHour;
            mLastMinutes = mMinutes;
            mLastEndHour = mEndHour;
            mLastEndMinutes = mEndMinutes;
            mLastDurationHour = mDurationHour;
            mLastDurationMinutes = mDurationMinutes;
            mLastBlockMode = mBlockMode;
            mLastSmsBlockMode = mSmsBlockMode;
            mLastSmsReponseSetup = mSmsReponseSetup;
            mLastSmsReponseContent = mSmsReponseContent;
            mLastSmsResponsePeople = mSmsResponsePeople;
            mLastSmsSmsReponseSetup = mSmsSmsReponseSetup;
            mLastSmsSmsReponseContent = mSmsSmsReponseContent;
            mLastSmsSmsResponsePeople = mSmsSmsResponsePeople;
            mLastDaysOfWeekOfValue = mDaysOfWeekOfValue;
            mLastHangupMode = mHangupMode;
            mLastRingTime = mRingTime;
        }

        /**
         * The rule is written only here, when the fragment is destroyed; the result of
         * saveAlarmOnExit is not used.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            saveAlarmOnExit();
        }

        /**
         * Only the non-China forward-when-busy entry is consumed; it opens CallForwardingWhenBusy
         * as a separate screen. Every other preference, including the China list, gets false.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean handled = false;
            if (mForwardWhenBusyPref == preference) {
                Intent intent = new Intent(AFirewallApp.mContext, CallForwardingWhenBusy.class);
                startActivity(intent);
                handled = true;
            }
            return handled;
        }

        /**
         * Stores a new weekday set only when its bitmask differs from the current one. For an
         * enabled rule the candidate days are conflict-checked first, and the set is rejected with
         * the returned message.
         */
        private class OnRepeatChangedObserver implements RepeatPreference.OnRepeatChangedObserver {
            @Override
            public void onRepeatChanged(DaysOfWeek value) {
                if (mDaysOfWeek.mDays != value.mDays) {
                    if (mIsTheSceneEnabled) {
                        String return_value = RuleUtils.isConflict(mId, mHour, mMinutes, mEndHour,
                                mEndMinutes, value);
                        if (return_value != null) {
                            Toast.makeText(context, return_value, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // set copies into the shared object, and mDaysOfWeekOfValue follows so that
                    // isUpdated sees the change.
                    mDaysOfWeek.set(value);
                    mDaysOfWeekOfValue = mDaysOfWeek.mDays;
                    updateRepeat();
                }
            }

            @Override
            public DaysOfWeek getDaysOfWeek() {
                return mDaysOfWeek;
            }
        }
    }

    /**
     * Puts a new EditRuleFragment in the content area; the fragment reads its rule id from this
     * activity's intent rather than from fragment arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new EditRuleFragment()).commit();
    }

}
