/*
 * Edits one stored scene rule, whose row ID comes from the launching intent, as a preference
 * screen. reportScene reads the row into fields and preference widgets, then snapshots those
 * fields with backUpForComparing. Time-picker listeners, the repeat observer, onPreferenceChange
 * and group-list results then change the fields, and the start time, end time and repeat days are
 * checked for conflicts with RuleUtils.isConflict while the scene is enabled. onDestroy calls
 * saveAlarmOnExit, which compares the fields with the snapshot and writes them back through
 * SceneColumns.setScene only when something changed. Deleting from the menu removes the row and
 * re-snapshots, so the later save finds no change and does not write it again.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.Main;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.SceneColumns;
import com.zalvazo.afirewall.inapp.settings.CallForwardingWhenBusy;
import com.zalvazo.afirewall.inapp.utils.LocalizationForHtml;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

import java.util.Calendar;

/**
 * Keeps every editable value twice: once as the current field and once as an mLast copy. All edits
 * go into the fields, and isUpdated decides on exit whether a write is needed.
 */
public class EditRuleOld extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Request codes for the block-mode group list; onPreferenceTreeClick passes the literals 0 and
	 * 1, which match these values, and onActivityResult tells the two results apart by them.
	 */
	public static final int CALL_BLOCKING_LIST_SETUP = 0;
	public static final int SMS_BLOCKING_LIST_SETUP = 1;
	/**
	 * Read from column 7 of the scene row. When it is 1, start time, end time and repeat are
	 * disabled and their clicks only show a note, the delete menu item is not added, and the
	 * conflict check on save is skipped.
	 */
	private int systemDefault = 0;
	private Preference mTimePref;
	private Preference mEndTimePref;

	private RepeatPreference mRepeatPref;

	private CheckBoxPreference mSmsReponseSetupPref;

	private EditTextPreference mSmsReponseContentPref;

	private ListPreference mSmsResponsePeoplePref;

	private CheckBoxPreference mSmsSmsReponseSetupPref;

	private EditTextPreference mSmsSmsReponseContentPref;

	private ListPreference mSmsSmsResponsePeoplePref;
	/**
	 * Read from column 4. While true, a new start time, end time or set of repeat days is accepted
	 * only when RuleUtils.isConflict returns null.
	 */
	private boolean mIsTheSceneEnabled;
	private EditTextPreference mLabelPref;
	/**
	 * Set directly from the result code of the group-list activity, so the child activity carries
	 * the chosen mode in its result code, not in its intent.
	 */
	private int mBlockMode = 0;
	private int mSmsBlockMode = 0;

	private int mSmsReponseSetup = 0;
	private String mSmsReponseContent = "";
	private int mSmsResponsePeople = 0;
	private int mSmsSmsReponseSetup = 0;
	private String mSmsSmsReponseContent = "";
	private int mSmsSmsResponsePeople = 0;

	private int mHour, mMinutes;
	private int mEndHour, mEndMinutes;
	private int mDurationHour, mDurationMinutes;
	private String mLabel = "";
	/**
	 * "1" marks a duration-based scene, which shows only the duration picker; any other value
	 * shows the start time, end time and repeat instead.
	 */
	private String mType = "0";

	/**
	 * Integer copy of mDaysOfWeek.mDays, kept so isUpdated can compare days with a plain !=
	 * against mLastDaysOfWeekOfValue.
	 */
	private int mDaysOfWeekOfValue = 0;

	private DaysOfWeek mDaysOfWeek = new DaysOfWeek();

	private static final int DIALOG_TIMEPICKER = 0;
	private static final int DIALOG_ENDTIMEPICKER = 1;
	private static final int DIALOG_DURATIONPICKER = 3;
	/**
	 * Applies a picked start time. A pick equal to the current time does nothing, and a
	 * conflicting pick is shown in a toast and dropped, leaving the old time in place.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			if (hour == mHour && minute == mMinutes) {
				return;
			}
			if (mIsTheSceneEnabled) {
				// The check pairs the candidate start with the current end time and repeat days,
				// so the whole proposed range is tested before any field changes.
				String return_value = RuleUtils.isConflict(context, mId, hour,
						minute, mEndHour, mEndMinutes, mDaysOfWeek);
				if (return_value != null) {
					Toast.makeText(context, return_value, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			mHour = hour;
			mMinutes = minute;
			updateTime();
			// Exactly 0:00 or 12:00 brings up an extra hint toast after the time is stored; 12:01
			// does not.
			if ((mHour == 0 && mMinutes == 0) || (mHour == 12 && mMinutes == 0))
				Toast.makeText(context, R.string.hit_for_mid_night,
						Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Same flow as the start-time listener, but the candidate end time is checked against the
	 * current start time.
	 */
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			if (hour == mEndHour && minute == mEndMinutes) {
				return;
			}
			if (mIsTheSceneEnabled) {
				String return_value = RuleUtils.isConflict(context, mId, mHour,
						mMinutes, hour, minute, mDaysOfWeek);
				if (return_value != null) {
					Toast.makeText(context, return_value, Toast.LENGTH_LONG)
							.show();
					return;
				}
			}
			mEndHour = hour;
			mEndMinutes = minute;
			updateEndTime();
			if ((mEndHour == 0 && mEndMinutes == 0)
					|| (mEndHour == 12 && mEndMinutes == 0))
				Toast.makeText(context, R.string.hit_for_mid_night,
						Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * The duration picker's hour and minute stand for a length of time, not a clock time;
	 * saveAlarmOnExit turns them into minutes, so 1 h 30 min is stored as 90.
	 */
	private TimePickerDialog.OnTimeSetListener mDurationTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			if (hour != mDurationHour || minute != mDurationMinutes) {
				mDurationHour = hour;
				mDurationMinutes = minute;
			}
			// Runs even when the pick is unchanged, so the summary is refreshed on every confirm.
			updateSceneDuration();
		}
	};

	/**
	 * Snapshot filled by backUpForComparing; isUpdated compares each of these with its current
	 * counterpart.
	 */
	private String mLastLabel = "";
	private int mLastHour, mLastMinutes;
	private int mLastEndHour, mLastEndMinutes;
	private int mLastDurationHour, mLastDurationMinutes;
	private int mLastBlockMode = 0;
	private int mLastSmsBlockMode = 0;

	private int mLastSmsReponseSetup = 0;
	private String mLastSmsReponseContent = "";
	private int mLastSmsResponsePeople = 0;
	private int mLastSmsSmsReponseSetup = 0;
	private String mLastSmsSmsReponseContent = "";
	private int mLastSmsSmsResponsePeople = 0;
	private int mLastDaysOfWeekOfValue = 0;

	/**
	 * -1 when the intent has no ID extra; reportScene ignores negative IDs, so every field then
	 * keeps its initial value.
	 */
	private int mId;
	/**
	 * Assigned after reportScene in onCreate; the listeners and callbacks that use it run only on
	 * later user actions.
	 */
	private Context context;
	private EditTextPreference mHangupRingTimePref;
	private ListPreference mHangupModePref;
	private EditTextPreference mAnswerTimePref;
	private Preference mForwardWhenBusyPref;
	/**
	 * Start and end summaries use this 12-hour pattern with an am/pm marker whatever the device
	 * setting is, for example 14:05 shows as "2:05 PM".
	 */
	private final static String M12 = "h:mm aa";
	/**
	 * The duration summary uses this 24-hour pattern with seconds, which updateSceneDuration
	 * forces to zero, for example 1 h 30 min shows as "1:30:00".
	 */
	private final static String M24 = "k:mm:ss";
	/**
	 * Key of the forward-when-busy preference; updateHangupMode shows it only while the hang-up
	 * mode value is "0".
	 */
	public static final String FORWARD_WHEN_BUSY = "hangup_mode";
	private int mLastHangupMode = 0;
	private int mHangupMode = 0;
	/**
	 * Ring time in seconds before hang-up, loaded from column 20 and saved as the last argument of
	 * setScene.
	 */
	private int mRingTime = 5;
	private int mLastRingTime = 0;
	private Preference mBlockPref;
	private Preference mSmsBlockPref;
	private Preference mSceneDurationPref;
	private MenuItem mDeleteSceneItem;
	/**
	 * Answer hold time in milliseconds; onPreferenceChange keeps it between 0 and 1000. It is not
	 * part of the scene row: onCreate reads it from the default shared preferences.
	 */
	private int mAnswerTime = 50;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// That key's EditTextPreference persists to these same default preferences. The settings
		// screen stores it unchecked, so a non-numeric value is ignored.
		String holdTime = PreferenceManager.getDefaultSharedPreferences(this).getString("answer_hold_time", "50");
		if (Mathmatics.isInteger(holdTime))
			mAnswerTime = Integer.valueOf(holdTime);
		// Must come before the findPreference calls below, which return null until the XML screen
		// is inflated.
		addPreferencesFromResource(R.xml.scene_prefs);

		mTimePref = findPreference("time");
		mSceneDurationPref = findPreference("sceneduration");
		mEndTimePref = findPreference("sceneendtime");
		mBlockPref = findPreference("call_block_mode");
		mHangupModePref = (ListPreference) findPreference("rule_hangup_mode");
		mForwardWhenBusyPref = findPreference(FORWARD_WHEN_BUSY);
		mForwardWhenBusyPref.setOnPreferenceClickListener(this);
		mForwardWhenBusyPref.setOnPreferenceChangeListener(this);
		mForwardWhenBusyPref.getView(getCurrentFocus(), getListView()).setVisibility(View.GONE);
		// Without the paid version this item stays visible but cannot be clicked; updateHangupMode
		// applies the same rule each time it adds the item back.
		if (!Main.isPaidVersion())
			mForwardWhenBusyPref.setEnabled(false);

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
		mHangupRingTimePref.setOnPreferenceChangeListener(this);
		EditText hangupRingTimeEditText = mHangupRingTimePref.getEditText();
		// The keyboard accepts only unsigned digits and a decimal point; onPreferenceChange then
		// rejects anything that is not an integer.
		hangupRingTimeEditText.setKeyListener(DigitsKeyListener.getInstance(
				false, true));

		Intent intent = getIntent();
		mId = intent.getIntExtra(SceneMode.ID, -1);
		mSmsReponseSetupPref.setOnPreferenceChangeListener(this);
		mSmsReponseContentPref.setOnPreferenceChangeListener(this);
		mRepeatPref.setOnRepeatChangedObserver(new OnRepeatChangedObserver());
		mSmsResponsePeoplePref.setOnPreferenceChangeListener(this);
		mSmsSmsReponseSetupPref.setOnPreferenceChangeListener(this);
		mSmsSmsReponseContentPref.setOnPreferenceChangeListener(this);
		mSmsSmsResponsePeoplePref.setOnPreferenceChangeListener(this);
		mHangupModePref.setOnPreferenceChangeListener(this);
		mLabelPref.setOnPreferenceChangeListener(this);
		mAnswerTimePref = (EditTextPreference) findPreference("answer_hold_time") ;
		mAnswerTimePref.setOnPreferenceChangeListener(this);
		EditText answerTimeEditText = mAnswerTimePref.getEditText();
		answerTimeEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
		// Runs after every listener above is attached, so the later setValue and setText calls
		// find the preferences already wired.
		reportScene(mId);
		context = this;
		if (!Main.isPaidVersion())
			mHangupModePref.setEnabled(false);
	}


	/**
	 * Pickers are created at 0:00; onPrepareDialog sets the real time each time one is shown.
	 * Start and end follow the device's 24-hour setting, while the duration picker is always
	 * 24-hour so that it reads as a length of time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_TIMEPICKER: {
			d = new TimePickerDialog(this, mTimeSetListener, 0, 0,
					DateFormat.is24HourFormat(this));
			break;
		}
		case DIALOG_ENDTIMEPICKER: {
			d = new TimePickerDialog(this, mEndTimeSetListener, 0, 0,
					DateFormat.is24HourFormat(this));
			break;
		}
		case DIALOG_DURATIONPICKER: {
			d = new TimePickerDialog(this, mDurationTimeSetListener, 0, 0, true);
			break;
		}
		default: {
			d = null;
			break;
		}
		}
		return d;
	}

	/**
	 * Called before every display of a dialog that showDialog has cached, so a reopened picker
	 * shows the current field and not its last pick.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TIMEPICKER: {
			TimePickerDialog timePicker = (TimePickerDialog) dialog;
			timePicker.updateTime(mHour, mMinutes);
			break;
		}
		case DIALOG_ENDTIMEPICKER: {
			TimePickerDialog endTimePicker = (TimePickerDialog) dialog;
			endTimePicker.updateTime(mEndHour, mEndMinutes);
			break;
		}
		case DIALOG_DURATIONPICKER: {
			TimePickerDialog durationPicker = (TimePickerDialog) dialog;
			durationPicker.updateTime(mDurationHour, mDurationMinutes);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == CALL_BLOCKING_LIST_SETUP) {
			mBlockMode = resultCode;
		} else if (SMS_BLOCKING_LIST_SETUP == requestCode) {
			mSmsBlockMode = resultCode;
		}
	}

	/**
	 * The two block-mode items open ExpandableGroupList with the current mode preselected. For a
	 * system-defined scene, clicks on time, end time and repeat show a note and return false
	 * before any picker opens.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		boolean flag = false;
		if (preference == mBlockPref) {
			Intent blockIntent = new Intent(context, ExpandableGroupList.class);
			startActivityForResult(
					blockIntent.setType("0").putExtra("default_selection",
							mBlockMode).putExtra("TITLE",
							getString(R.string.block_mode)), 0);
		}
		if (preference == mSmsBlockPref) {
			Intent blockIntent = new Intent(context, ExpandableGroupList.class);
			startActivityForResult(
					blockIntent.setType("0").putExtra("default_selection",
							mSmsBlockMode).putExtra("TITLE",
							getString(R.string.scene_sms_block_mode)), 1);
		}

		if((preference == mTimePref || preference == mEndTimePref || preference== mRepeatPref)&& 1 == systemDefault){
			new AlertDialog.Builder(context).setIcon(
					R.drawable.icon).setTitle(R.string.default_rule_label)
					.setMessage(R.string.default_block_mode_notes).create().show();
			return flag;
		}
		if (preference == mTimePref)
			showDialog(DIALOG_TIMEPICKER);
		else if (preference == mEndTimePref)
			showDialog(DIALOG_ENDTIMEPICKER);
		else if (preference == mSceneDurationPref)
			showDialog(DIALOG_DURATIONPICKER);

		// Clicks not handled above, such as the repeat item, are passed to the default handling.
		flag = super.onPreferenceTreeClick(preferenceScreen, preference);
		return flag;
	}

	/**
	 * Each branch validates the new value and copies it into its field. Returning false keeps the
	 * old value in the preference, and the final true lets the widget store the new one.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {

		if (preference == mAnswerTimePref){
			if(Mathmatics.isInteger((String) objValue))
			{
				int  hangup_time_value = Integer.valueOf((String) objValue);
				// The bounds are inclusive: "1000" and "0" are accepted, "1001" brings up a toast
				// and is rejected.
				if(!(hangup_time_value>=0&&hangup_time_value<=1000))
				{
					Toast.makeText(context, R.string.input_integer, Toast.LENGTH_LONG).show();
					return false;
				}
				mAnswerTime = hangup_time_value;
				updateHangupMode();
				return true;
			}else{
				Toast.makeText(context, R.string.input_integer, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if (preference == mHangupRingTimePref) {
			String hangup_time = (String) objValue;
			// A null value is rejected with no toast.
			if (hangup_time == null) {
				return false;
			}
			if (!Mathmatics.isInteger(hangup_time)) {
				Toast.makeText(context, R.string.input_integer,
						Toast.LENGTH_LONG).show();
				return false;
			}
			int hangup_time_value = Integer.parseInt(hangup_time);
			// A new value refreshes the summaries and returns at once. The same value refreshes
			// them and falls through to the final return true.
			if (hangup_time_value != this.mRingTime) {
				this.mRingTime = hangup_time_value;
				updateHangupMode();
				return true;
			} else {
				updateHangupMode();
			}
		}
		// setValue runs before updateHangupMode so that it shows and hides the dependent items
		// according to the new mode. Mode "2" opens an HTML help page, and mode "1" opens a help
		// dialog whose OK leads to a second tips dialog.
		if (preference == mHangupModePref) {
			String value = (String) objValue;
			if (value != null) {
				mHangupModePref.setValue(value);
				int newHangupMode = Integer.parseInt(value);
				if (newHangupMode != mHangupMode) {
					mHangupMode = newHangupMode;
				}
				if ("2".equals(value)) {
					ShowInformation.showWebview(context, "ring_and_hangup.html",
							"ring_and_hangup", false, false);
				}
				if ("1".equals(value)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCustomTitle(null);
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									TextView tv = new TextView(context);
									tv.setPadding(10, 5, 5, 10);
									tv.setText(R.string.answer_hold_time_message);
									new AlertDialog.Builder(context).setIcon(
											null).setView(tv).setTitle(R.string.tips).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}})
											.create()
											.show();
								}
							});
					builder.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});

					LayoutInflater factory = ((Activity) context)
							.getLayoutInflater();
					View view = factory.inflate(R.layout.about_dialog, null,
							false);

					WebView wv = (WebView) view.findViewById(R.id.about_content);
					wv.setScrollBarStyle(0x02000000);
					String child_fix = LocalizationForHtml.getLocalize();
					wv.loadUrl("file:///android_asset/" + child_fix
							+ "accept_and_hangup.html");
					builder.setView(view);
					builder.create().show();
				}
				// Sets the value again after the help dialogs, so the list and mHangupMode hold
				// the same number when the summary is rebuilt.
				mHangupModePref.setValue(mHangupMode + "");
				updateHangupMode();
			}
		}
		if (preference == mSmsResponsePeoplePref) {
			String value = (String) objValue;
			if (value != null) {
				mSmsResponsePeoplePref.setValue(value);
				int newSmsResponsePeople = Integer.parseInt(value);
				if (newSmsResponsePeople != mSmsResponsePeople) {
					mSmsResponsePeople = newSmsResponsePeople;
				}
				updateSmsResponsePeopleSummary();
			}
		}
		if (preference == mSmsReponseSetupPref) {
			Boolean value = (Boolean) objValue;
			if (value != null) {
				// Only the field is used on save; setDefaultValue does not change the box, which
				// the widget toggles itself after this method returns true.
				mSmsReponseSetupPref.setDefaultValue(value);
				int newValue = value ? 1 : 0;
				if (newValue != mSmsReponseSetup) {
					mSmsReponseSetup = newValue;
				}
			}
		}
		if (preference == mLabelPref) {
			String value = (String) objValue;
			// An empty label is not applied to the field, so on save mLabel keeps its earlier
			// value; the method still returns true.
			if (value != null && value.length() != 0) {
				mLabelPref.setDefaultValue(value);
				this.mLabelPref.setSummary(value);
				mLabel = value;
			}
		}
		if (preference == mSmsReponseContentPref) {
			String value = (String) objValue;
			if (value != null) {
				mSmsReponseContentPref.setDefaultValue(value);
				mSmsReponseContent = value;
			}
		}
		if (preference == mSmsSmsResponsePeoplePref) {
			String value = (String) objValue;
			if (value != null) {
				mSmsSmsResponsePeoplePref.setValue(value);
				int newSmsSmsResponsePeople = Integer.parseInt(value);
				if (newSmsSmsResponsePeople != mSmsSmsResponsePeople) {
					mSmsSmsResponsePeople = newSmsSmsResponsePeople;
				}
				updateSmsSmsResponsePeopleSummary();
			}
		}
		if (preference == mSmsSmsReponseSetupPref) {
			Boolean value = (Boolean) objValue;
			if (value != null) {
				mSmsSmsReponseSetupPref.setDefaultValue(value);
				int newValue = value ? 1 : 0;
				if (newValue != mSmsSmsReponseSetup) {
					mSmsSmsReponseSetup = newValue;
				}
			}
		}
		if (preference == mSmsSmsReponseContentPref) {
			String value = (String) objValue;
			if (value != null) {
				mSmsSmsReponseContentPref.setDefaultValue(value);
				mSmsSmsReponseContent = value;
			}
		}
		return true;
	}

	/**
	 * Loads the scene row by ID, reading columns by their position in SCENE_QUERY_COLUMNS. If
	 * nothing matches, the cursor is closed and every field keeps its default.
	 */
	public void reportScene(int ID) {
		if (ID >= 0) {
			Cursor mCursor = getApplicationContext().getContentResolver()
					.query(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, ID),
							SceneColumns.SCENE_QUERY_COLUMNS, null,
							null, "additional ASC");
			int counter = mCursor.getCount();
			if (counter <= 0) {
				mCursor.close();
				return;
			}
			mCursor.moveToFirst();
			mHour = mCursor.getInt(1);
			mMinutes = mCursor.getInt(2);
			mEndHour = mCursor.getInt(8);
			mEndMinutes = mCursor.getInt(9);
			mDaysOfWeekOfValue = mCursor.getInt(3);

			mIsTheSceneEnabled = (mCursor.getInt(4) == 1);
			mBlockMode = mCursor.getInt(5);
			mSmsBlockMode = mCursor.getInt(10);
			mSmsReponseSetup = mCursor.getInt(11);

			mSmsReponseContent = mCursor.getString(12);
			mSmsResponsePeople = mCursor.getInt(13);
			mSmsSmsReponseSetup = mCursor.getInt(14);

			mSmsSmsReponseContent = mCursor.getString(15);
			mSmsSmsResponsePeople = mCursor.getInt(16);
			// Duration is stored in minutes
			int tempSceneDuration = mCursor.getInt(18);
			// Column 18 holds minutes, so 90 gives 1 hour and 30 minutes.
			mDurationHour = tempSceneDuration / 60;
			mDurationMinutes = tempSceneDuration % 60;
			systemDefault = mCursor.getInt(7);
			mLabel = mCursor.getString(17);
			mType = mCursor.getString(19);
			if (!TextUtils.isEmpty(mLabel)) {
				setTitle(mLabel);
			}
			mHangupMode = mCursor.getInt(6);
			mRingTime = mCursor.getInt(20);

			// A system-defined scene keeps fixed timing, so its time and repeat items are disabled
			// as well as blocked in onPreferenceTreeClick.
			if (systemDefault == 1){
				mTimePref.setEnabled(false);
				mEndTimePref.setEnabled(false);
				mRepeatPref.setEnabled(false);
			}

			mDaysOfWeek.set(new DaysOfWeek(mDaysOfWeekOfValue));
			// A duration scene removes the start, end and repeat items; any other type removes the
			// duration item, so only one timing model is on screen.
			if ("1".equals(mType)) {
				updateSceneDuration();
				this.getPreferenceScreen().removePreference(mTimePref);
				this.getPreferenceScreen().removePreference(mEndTimePref);
				this.getPreferenceScreen().removePreference(mRepeatPref);
			} else {
				updateTime();
				updateEndTime();
				updateRepeat();
				this.getPreferenceScreen().removePreference(mSceneDurationPref);
			}

			mSmsReponseSetupPref.setChecked(mSmsReponseSetup == 1);
			mSmsReponseContentPref.setText(mSmsReponseContent);
			mSmsResponsePeoplePref.setValue(String.valueOf(mSmsResponsePeople));

			mSmsSmsReponseSetupPref.setChecked(mSmsSmsReponseSetup == 1);
			mSmsSmsReponseContentPref.setText(mSmsSmsReponseContent);
			mSmsSmsResponsePeoplePref.setValue(String
					.valueOf(mSmsSmsResponsePeople));
			mLabelPref.setText(mLabel);
			// The label goes into the summary only when it differs from the default label string,
			// so a default label leaves the XML summary in place.
			if (!TextUtils.isEmpty(mLabel)
							&& !getResources().getString(R.string.label).equals(
									mLabel)) {
				mLabelPref.setSummary(mLabel);
			}
			updateSmsSmsResponsePeopleSummary();
			updateSmsResponsePeopleSummary();
			mCursor.close();
			// Snapshots after every field is loaded, so loading is not seen as an edit; later
			// changes are measured against this point.
			backUpForComparing();

			mHangupModePref.setValue(String.valueOf(this.mHangupMode));
			updateHangupMode();
		}
	}

	/**
	 * Builds the ring-time and answer-time summaries, for example a ring time of 1 gets the
	 * singular unit and 5 gets the plural. Exactly one of the forward-when-busy, answer-time and
	 * ring-time items stays on screen, chosen by the mode "0", "1" or "2".
	 */
	private void updateHangupMode() {
		mHangupRingTimePref.setSummary(mRingTime
				+ getResources().getString(
						mRingTime == 1 ? R.string.second
								: R.string.seconds));
		mAnswerTimePref.setSummary(mAnswerTime+getResources().getString(mAnswerTime==1?R.string.millisecond:R.string.milliseconds));
		if ("0".equals(mHangupModePref.getValue())) {
			getPreferenceScreen().addPreference(mForwardWhenBusyPref);
			if (!Main.isPaidVersion())
				mForwardWhenBusyPref.setEnabled(false);
		} else {
			getPreferenceScreen().removePreference(mForwardWhenBusyPref);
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
		// getEntry is the label that matches the current value, so this summary follows the list
		// selection.
		mHangupModePref.setSummary(mHangupModePref.getEntry().toString());
	}

	/**
	 * Gives RepeatPreference the current days and receives the new set; days that conflict are
	 * shown in a toast and dropped, leaving mDaysOfWeek unchanged.
	 */
	private class OnRepeatChangedObserver implements RepeatPreference.OnRepeatChangedObserver {
		@Override
		public DaysOfWeek getDaysOfWeek() {
			return EditRuleOld.this.mDaysOfWeek;
		}
		@Override
		public void onRepeatChanged(DaysOfWeek daysOfWeek) {
			// Compares the bitmasks, so a confirm with the same days does nothing.
			if (EditRuleOld.this.mDaysOfWeek.mDays != daysOfWeek.mDays) {
				if (mIsTheSceneEnabled) {
					String return_value = RuleUtils.isConflict(context, mId,
							mHour, mMinutes, mEndHour, mEndMinutes, daysOfWeek);
					if (return_value != null) {
						Toast.makeText(context, return_value, Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
				// Copies into the existing object, not a new reference, so the value that
				// getDaysOfWeek returns stays in step.
				EditRuleOld.this.mDaysOfWeek.set(daysOfWeek);
				mDaysOfWeekOfValue = mDaysOfWeek.mDays;
				updateRepeat();
			}
		}
	}

	/**
	 * Only the hour and minute of today's date are set, and only they appear in the summary.
	 */
	private void updateEndTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, mEndHour);
		c.set(Calendar.MINUTE, mEndMinutes);
		mEndTimePref.setSummary(DateFormat.format(M12, c));
	}

	private void updateSceneDuration() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, mDurationHour);
		c.set(Calendar.MINUTE, mDurationMinutes);
		c.set(Calendar.SECOND, 0);
		mSceneDurationPref.setSummary(DateFormat.format(M24, c));
	}

	private void updateTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, mHour);
		c.set(Calendar.MINUTE, mMinutes);
		mTimePref.setSummary(DateFormat.format(M12, c));
	}

	private void updateSmsSmsResponsePeopleSummary() {
		mSmsSmsResponsePeoplePref.setSummary(mSmsSmsResponsePeoplePref
				.getEntry().toString());
	}

	private void updateSmsResponsePeopleSummary() {
		mSmsResponsePeoplePref.setSummary(mSmsResponsePeoplePref.getEntry()
				.toString());
	}

	private void updateRepeat() {
		mRepeatPref.setSummary(mDaysOfWeek.toString(this, true));
	}

	/**
	 * Also called after a delete, so that onDestroy finds no difference and does not write the
	 * deleted row back.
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
		mLastDaysOfWeekOfValue = this.mDaysOfWeekOfValue;
		mLastHangupMode  =  mHangupMode;
		mLastRingTime = mRingTime;
	}

	/**
	 * Compares every field that setScene writes, apart from the scene-enabled flag and the
	 * system-default flag, and uses equals for the text fields.
	 */
	boolean isUpdated() {
		boolean updated = mLastHour != mHour || mLastMinutes != mMinutes
				|| mLastEndHour != mEndHour || mLastEndMinutes != mEndMinutes
				|| mLastDurationHour != mDurationHour
				|| mLastDurationMinutes != mDurationMinutes
				|| mLastBlockMode != mBlockMode
				|| mLastSmsBlockMode != mSmsBlockMode
				|| mLastSmsReponseSetup != mSmsReponseSetup
				|| (!mLastSmsReponseContent.equals(mSmsReponseContent))
				|| mLastSmsResponsePeople != mSmsResponsePeople
				|| mLastSmsSmsReponseSetup != mSmsSmsReponseSetup
				|| (!mLastSmsSmsReponseContent.equals(mSmsSmsReponseContent))
				|| mLastSmsSmsResponsePeople != mSmsSmsResponsePeople
				|| mLastDaysOfWeekOfValue != mDaysOfWeekOfValue
				|| !mLastLabel.equals(mLabel) || this.mLastHangupMode!=this.mHangupMode
				|| (this.mLastRingTime!=this.mRingTime);
		return updated;
	}

	/**
	 * Returns true only after a write. It returns false when nothing changed, or when a
	 * user-defined, enabled scene conflicts while SceneMode.is_regular_list is set; in that case
	 * the toast joins the conflict text to the scene_conflict string.
	 */
	private boolean saveAlarmOnExit() {
		boolean changed = false;
		if (!isUpdated()) {
			return changed;
		}
		/*
		 * 0 == systemDefault The User Defined Scene 1 == systemDefault The
		 * SystemDefined Scene
		 */
		if (0 == systemDefault && mIsTheSceneEnabled
				&& SceneMode.is_regular_list) {
			String return_value = RuleUtils.isConflict(context, mId, mHour,
					mMinutes, mEndHour, mEndMinutes, mDaysOfWeek);
			if (return_value != null) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.scene_conflict)
								+ return_value, Toast.LENGTH_LONG).show();
				return changed;
			}
		}

		// Duration is joined back into minutes, for example 1 h 30 min is saved as 90.
		SceneColumns.setScene(this, mId, mIsTheSceneEnabled, mHour, mMinutes,
				mEndHour, mEndMinutes, mDaysOfWeek, mBlockMode, mHangupMode,
				systemDefault, mSmsBlockMode, mSmsReponseSetup,
				mSmsReponseContent, mSmsResponsePeople, mSmsSmsReponseSetup,
				mSmsSmsReponseContent, mSmsSmsResponsePeople, mLabel,
				mDurationHour * 60 + mDurationMinutes,
				SceneMode.is_regular_list, this.mRingTime);
		changed = true;
		Toast.makeText(
				context,
				context.getResources().getString(R.string.save_scene_data),
				Toast.LENGTH_LONG).show();
		return changed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only user-defined scenes get the remove item; system-defined scenes have no delete
		// action here.
		if (systemDefault == 0) {
			mDeleteSceneItem = menu.add(0, 0, 0, R.string.remove);
			mDeleteSceneItem.setIcon(android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		if (item == mDeleteSceneItem) {
			// Deletes first, then snapshots the current values so the save in onDestroy sees no
			// change.
			SceneColumns.deleteScene(this, mId);
			backUpForComparing();
			finish();
			processed = true;
		}
		return processed;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saving on destroy means every way of leaving the screen, including back, stores the
		// edits.
		saveAlarmOnExit();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the call-forwarding screen and reports the click as handled; any other preference
		// returns false.
		if (mForwardWhenBusyPref == preference) {
			startActivity(new Intent(AFirewallApp.mContext,CallForwardingWhenBusy.class));
			return true;
		}
		return false;
	}
}
