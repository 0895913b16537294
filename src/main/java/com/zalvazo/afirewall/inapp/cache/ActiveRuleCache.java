/*
 * Singleton that chooses the rule in force, stores it in AFirewallApp.sCurrentAppliedRule and
 * applies its side effects. Creating it registers a content observer on the scenes table and a
 * receiver for SCENE_ALERT_ACTION, and starts a first cache task; the receiver starts a new task
 * each time the alarm fires. refreshMaps first keeps an enabled manual rule that is still within
 * its duration; otherwise it takes a scheduled rule whose window contains now, or the system
 * default. It arms a single alarm for the moment that choice should change, then updates the
 * widget and notification and switches airplane or silent mode. All times of day are counted from
 * today's local midnight.
 */
package com.zalvazo.afirewall.inapp.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.rules.DaysOfWeek;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.widget.aFirewallWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActiveRuleCache  extends CacheBase {
	private static Context mContext;
	private static ActiveRuleCache sInstance;
	public static final String SCENE_ALERT_ACTION = "afirewall.switch.to.new.rule.action";
	/**
	 * 86400 seconds times 1000; added to a time of day to move it to the same time tomorrow.
	 */
	public static final long ONE_DAY_TIME_IN_MILLISECOND = 86400 * 1000;

	/**
	 * Only the first call creates the instance and records its context; later calls return the
	 * same instance whatever context they pass.
	 */
	public static ActiveRuleCache getInstance(Context context) {
		if (sInstance == null) {
			mContext = context;
			sInstance = new ActiveRuleCache();
		}
		return sInstance;
	}

	private ActiveRuleCache() {
		mTableName = mContext.getString(R.string.rules);
		// The true argument also reports changes to URIs below the scenes URI.
		AFirewallApp.mContext.getContentResolver().registerContentObserver(ScenesColumns.CONTENT_URI, true, new AFirewallObserver(null));
		// The first pass runs on the thread pool at once, without waiting for a change or an
		// alarm.
		cacheAsyncTask.executeOnExecutor(mCachedThreadPoolExecutor);
		// The alarm of startFutureAlarm: at a rule's start or end the rule in force is picked again.
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new CacheAsyncTask().executeOnExecutor(mCachedThreadPoolExecutor);
			}
		}, new IntentFilter(SCENE_ALERT_ACTION));
	}

	@Override
	public void refreshMaps() {
		Log.i("aFirewall", "Rule was updated.");
		// A running manual rule takes priority; the scheduled search runs only when
		// applyProperManualRule returns false.
		if (!applyProperManualRule()) {
			applyProperScheduledRule();
		}
		aFirewallWidgetProvider.updateWidget(mContext);
		AFirewallSettingsUtils.updateNotification(mContext);

		// Airplane mode is switched on when the new rule's hangup mode asks for it, and switched
		// off only when the stored last hangup mode (an ordinal) was airplane mode, so rules that
		// never used it leave the setting alone.
		if (AFirewallApp.sCurrentAppliedRule.getHangupMode() == SceneHelper.HangupMode.AIRPLANE_MODE) {
			Log.i("aFirewall", "Airplane mode is on");
			setAirplaneModeOn(true);
		} else if (AFirewallApp.sCurrentAppliedRule.mLastHangupMode == SceneHelper.HangupMode.AIRPLANE_MODE.ordinal()) {
			Log.i("aFirewall", "Airplane mode is off");
			setAirplaneModeOn(false);
		}
		
		// The ringer follows the same pattern: silent for this hangup mode, and back to normal
		// only when the last mode was this one.
		if (AFirewallApp.sCurrentAppliedRule.getHangupMode() == SceneHelper.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG) {
			Log.i("aFirewall", "Silence mode is on");
			((AudioManager)AFirewallApp.mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (AFirewallApp.sCurrentAppliedRule.mLastHangupMode == SceneHelper.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG.ordinal()) {
			Log.i("aFirewall", "Silence mode is off");
			((AudioManager)AFirewallApp.mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	private boolean applyProperManualRule() {
		boolean resultOfApplyProperRule = false;
		long manualRuleId = -10;
		int manualRuleDuration = 0;

		ScenesSelection selection = new ScenesSelection();
		// Enabled manual rules (type "1"); only the first row of this query is used.
		selection.enabled(1).and().type("1").orderById(false);
		ScenesCursor cursor = selection.query(mContext.getContentResolver());
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					manualRuleId = cursor.getId();
					manualRuleDuration = cursor.getDuration();
					cursor.close();
				} 
			} else {
				cursor.close();
				return resultOfApplyProperRule;
			}
		} else {
			return resultOfApplyProperRule;
		}

		// Stored as "<start time in millis>#<rule id>"
		String startedManualRuleInfo = ParameterHelper.getValue("manual_rule_start_time", "0#-1");
		// For example "5000#3" gives start time 5000 and rule id 3; the default "0#-1" gives start
		// time 0 and id -1.
		String[] splittedStartedManualRuleInfo = startedManualRuleInfo.split("#");
		long startedManualRuleTime = Long.valueOf(splittedStartedManualRuleInfo[0]);
		int startedManualRuleId = Integer.valueOf(splittedStartedManualRuleInfo[1]);

		// The rule stays in force only if it is the one that was started and its duration has not
		// run out; with 30 minutes the limit is 1,800,000 ms, so a start 600,000 ms ago still
		// passes.
		if ((startedManualRuleId == manualRuleId) && (System.currentTimeMillis() - startedManualRuleTime) < (manualRuleDuration * 60 * 1000)) {
			AFirewallApp.sCurrentAppliedRule.populateDateFromRuleTable(mContext, (int)manualRuleId);

			// The end is the start plus the duration of the loaded rule, and the alarm set for
			// that moment makes the choice run again when the rule expires.
			long atTimeInMillis = startedManualRuleTime + AFirewallApp.sCurrentAppliedRule.mSceneDuration * 60 * 1000;

			Log.i("aFirewallDebug", "atTimeInMillis" + atTimeInMillis + "=" + getDate(atTimeInMillis, "dd/MM/yyyy hh:mm:ss.SSS"));
			startFutureAlarm(atTimeInMillis);
			resultOfApplyProperRule = true;
			AFirewallApp.sCurrentAppliedRule.mRuleStartedTime = startedManualRuleTime;
			AFirewallApp.sCurrentAppliedRule.mManualRuleStartedTime = startedManualRuleTime;
			AFirewallApp.sCurrentAppliedRule.mRuleEndTime = atTimeInMillis;
		} else {
			// When the stored rule is different or has expired, all manual rules are disabled, and
			// false sends refreshMaps to the scheduled rules.
			SceneHelper.disableAllManualRules();
		}
		return resultOfApplyProperRule;
	}

	private void applyProperScheduledRule() {
		int latestAvailableRuleId=-1;
		long alertTime = -1;

		ScenesSelection selection = new ScenesSelection();
		// Enabled scheduled rules (type "0").
		selection.enabled(1).and().type("0").orderById(false);
		ScenesCursor cursor = selection.query(mContext.getContentResolver());
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The first system-default row is kept as a fallback; the first other row whose
				// window contains now replaces it and ends the loop, with its window end as the
				// alarm time.
				if ((cursor.getSystemdefault().intValue() == 1) && (latestAvailableRuleId == -1)) {
					latestAvailableRuleId = (int) cursor.getId();					
				} else {
					long tempAlertTime = getNextAlertTimeInMillis(cursor.getHour(), cursor.getMinutes(),
							cursor.getSceneendhours(), cursor.getSceneendminutes(), cursor.getDaysofweek());
					if (tempAlertTime != -1) {
						latestAvailableRuleId = (int) cursor.getId();
						alertTime = tempAlertTime;
						break;
					}
				}
			}
			cursor.close();

			// Nothing is armed or recorded unless populateDateFromRuleTable reports success for
			// the chosen id.
			if (AFirewallApp.sCurrentAppliedRule.populateDateFromRuleTable(mContext, latestAvailableRuleId)) {
				// The default rule has no end of its own, so it lasts until nextScene's next
				// scheduled start.
				if (AFirewallApp.sCurrentAppliedRule.mSystemDefault == 1) {
					alertTime = nextScene(mContext);
				}
				startFutureAlarm(alertTime);

				AFirewallApp.sCurrentAppliedRule.mRuleStartedTime = System.currentTimeMillis();
				AFirewallApp.sCurrentAppliedRule.mRuleEndTime = alertTime;


				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(alertTime);

				int alertDayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
				int alertHour = calendar.get(Calendar.HOUR_OF_DAY);
				int alertMinute = calendar.get(Calendar.MINUTE);
				int alertSecond = calendar.get(Calendar.SECOND);

				Log.i("aFirewall", "Alert time is as below:" + alertTime);
				Log.i("Rule Id",""+latestAvailableRuleId);
				Log.i("alertDayOfTheWeek",""+alertDayOfTheWeek);
				Log.i("alertHour",""+alertHour);
				Log.i("alertMinute",""+alertMinute);
				Log.i("alertSecond",""+alertSecond);
			}
		}
	}

	/**
	 * Returns the earliest start time today, at or after now, of an enabled scheduled non-default
	 * rule with a non-empty window that is set for today's weekday. If there is none, it returns
	 * 23:61, which is 1441 minutes after midnight, one minute into tomorrow.
	 */
	private long nextScene(Context context) {
		ScenesSelection selection = new ScenesSelection();
		selection.enabled(1).and().type("0").orderById(false);
		ScenesCursor cursor = selection.query(context.getContentResolver());
		// Upper bound just past the end of today
		long startTimeInMills = getTimeInMillsFrom1970(23, 61);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long sceneStartTimeInMills = getTimeInMillsFrom1970(cursor.getHour(), cursor.getMinutes());
				long sceneEndTimeInMills = getTimeInMillsFrom1970(cursor.getSceneendhours(), cursor.getSceneendminutes());
				// Equal start and end mean an empty window, which is skipped here as in
				// getNextAlertTimeInMillis.
				if ((cursor.getSystemdefault().intValue() != 1) && (sceneStartTimeInMills != sceneEndTimeInMills)) {
					long nowInMills = System.currentTimeMillis();

					DaysOfWeek daysOfWeek = new DaysOfWeek(cursor.getDaysofweek().intValue());					
					if (daysOfWeek.isSet(getWeekdayOfToday())) {
						if ((nowInMills <= sceneStartTimeInMills) && (sceneStartTimeInMills < startTimeInMills)) {
							startTimeInMills = sceneStartTimeInMills;
						}
					}
				}
			}
			cursor.close();
		}
		return startTimeInMills;
	}

	private void startFutureAlarm(long alarmTime) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(SCENE_ALERT_ACTION);
		// Request code 0 and the same action every time make this PendingIntent match the earlier
		// one, so set replaces any alarm already pending rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		// RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
	}

	/**
	 * Locale.US keeps the digits plain ASCII in the debug log output.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	private void setAirplaneModeOn(boolean enabling) {
		try{
			ContentResolver contentResolver = AFirewallApp.mContext.getContentResolver();
			// Any exception from writing the setting or sending the broadcast is caught and
			// ignored, so callers get no sign that the change did not happen.
			Settings.Global.putInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);

			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);  
			intent.putExtra("state", enabling);  
			AFirewallApp.mContext.sendBroadcast(intent);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns when the window that contains now ends, or -1 if now is in no window on a selected
	 * day. With 22:00 to 06:00: at 23:00 on a set day it gives 06:00 tomorrow, and at 03:00 it
	 * gives 06:00 today if yesterday is set. With 09:00 to 17:00: at 12:00 it gives 17:00, and at
	 * 18:00 it gives -1.
	 */
	long getNextAlertTimeInMillis(int hour, int minutes, int endHour, int endMinutes, int daysOfWeekBits) {  
		long startTimeInMillOfThisDay = startTimeInMillisecondOfTheDay();
		long sceneStartTimeInMillis = getTimeInMillsFrom1970(hour, minutes);
		long sceneEndTimeInMillis = getTimeInMillsFrom1970(endHour, endMinutes);

		// A window whose start equals its end is empty, so it never matches.
		if (sceneStartTimeInMillis == sceneEndTimeInMillis) {
			return -1;
		}
		
		DaysOfWeek daysOfWeek = new DaysOfWeek(daysOfWeekBits);
		// Before the end of an overnight window, the window started yesterday: its day decides.
		if (sceneStartTimeInMillis > sceneEndTimeInMillis && System.currentTimeMillis() < sceneEndTimeInMillis) {
			// Yesterday's Monday-based index: Monday (0) becomes (0 + 6) % 7 = 6, Sunday.
			return daysOfWeek.isSet((getWeekdayOfToday() + 6) % 7) ? sceneEndTimeInMillis : -1;
		}
		if (daysOfWeek.isSet(getWeekdayOfToday())) {	

			if (sceneStartTimeInMillis > sceneEndTimeInMillis) {
				if (System.currentTimeMillis() >=sceneStartTimeInMillis) {
					if (daysOfWeek.isSet(getWeekdayOfToday())) {
						return sceneEndTimeInMillis + ONE_DAY_TIME_IN_MILLISECOND;
					} else {
						return startTimeInMillOfThisDay + ONE_DAY_TIME_IN_MILLISECOND;
					}	
				}
			} else if (System.currentTimeMillis() < sceneEndTimeInMillis) {
				if (System.currentTimeMillis() >=sceneStartTimeInMillis) {
					return sceneEndTimeInMillis;
				}
			}
		}
		return -1;
	}

	// Maps Calendar.DAY_OF_WEEK to a Monday-based index (Monday = 0 ... Sunday = 6)
	private int getWeekdayOfToday() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if(2 == today) {
			return 0;
		} else if (3 == today) {
			return 1;
		} else if (4 == today) {
			return 2;
		} else if (5 == today) {
			return 3;
		} else if (6 == today) {
			return 4;
		} else if (7 == today) {
			return 5;
		} else if (1 == today) {
			return 6;
		} else {
			// Calendar only yields 1 to 7, so this branch is not reached with its values.
			return -1;
		}
	}

	/**
	 * Today's local midnight, found by subtracting the current hour, minute, second and
	 * millisecond from now.
	 */
	long startTimeInMillisecondOfTheDay() {
		long nowTimeInMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTimeInMillis);
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		int nowSecond = calendar.get(Calendar.SECOND);  
		int nowMilliSecond = calendar.get(Calendar.MILLISECOND);

		// At 14:30:15.250 this subtracts 50,400,000 + 1,800,000 + 15,000 + 250 = 52,215,250 ms.
		return nowTimeInMillis - nowHour * 60 * 60 * 1000 - nowMinute * 60 * 1000 - nowSecond * 1000 - nowMilliSecond;
	}

	/**
	 * Minutes past 59 carry into the next hour, so 23:61 means 00:01 tomorrow; 22:00 gives 1320
	 * minutes, that is 79,200,000 ms after midnight.
	 */
	private long getTimeInMillsFrom1970(int hour, int minutes) {
		int totalMinutes = hour * 60 + minutes;
		long totalMills = totalMinutes * 60 * 1000;
		return startTimeInMillisecondOfTheDay() + totalMills;
	}
}
