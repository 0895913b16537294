/*
 * Re-evaluates which scene rule applies whenever a message arrives, loads it into
 * AFirewallApp.sCurrentAppliedRule and sets an RTC_WAKEUP alarm broadcast for when that rule
 * should end. An enabled manual rule takes priority. Only without one are the enabled scheduled
 * rules scanned for one whose time window contains now, with the system-default rule as a fallback
 * that lasts until the next scheduled start. Once the rule is chosen, the notification is
 * refreshed, and airplane mode and the ringer follow the rule's current and previous hang-up
 * modes. Both alarms share one action and request code, so each new alarm replaces the one
 * pending.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.provider.SceneColumns;
import com.zalvazo.afirewall.inapp.rules.DaysOfWeek;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

import java.util.Calendar;

public class RuleContentObserverHandler extends Handler {

    private Context mContext;
    /**
     * Equals 24 * 60 * 60 * 1000; the day arithmetic below adds whole multiples of it to a local
     * midnight.
     */
    public static final long ONE_DAY_TIME_IN_MILLISECOND = 86400000L;
    /**
     * Extra key under which both alarms carry their trigger time in epoch milliseconds.
     */
    public static final String TIME = "scene_time";
    public static final String SCENE_ALERT_ACTION = "com.zalvazo.afirewall.inapp.SCENE_ALERT";

    public RuleContentObserverHandler(Context context) {
        mContext = context;
    }

    /**
     * The message's contents are never read, so any message causes a full re-evaluation.
     */
    @Override
    public synchronized void handleMessage(Message msg) {

        Log.i("aFirewall", "Rule was updated.");

        if (!applyProperManualRule()) {
            applyProperScheduledRule();
        }

        AFirewallSettingsUtils.updateNotification(mContext);

        // Airplane mode is switched on while the applied rule uses the airplane hang-up mode, and
        // switched off only when the previous rule used it; otherwise the setting is left as it
        // is.
        if (AFirewallApp.sCurrentAppliedRule.mHangupMode == SceneColumns.HangupMode.AIRPLANE_MODE.ordinal()) {
            Log.i("aFirewall", "Airplane mode is on");

            Utils.setAirplaneModeOn(mContext, true);
        } else if (AFirewallApp.sCurrentAppliedRule.mLastHangupMode == SceneColumns.HangupMode.AIRPLANE_MODE
                .ordinal()) {
            Log.i("aFirewall", "Airplane mode is off");

            Utils.setAirplaneModeOn(mContext, false);
        }

        // The silent ringer follows the same pattern, and leaving that mode sets
        // RINGER_MODE_NORMAL rather than the ringer mode in effect before it.
        if (AFirewallApp.sCurrentAppliedRule.mHangupMode == SceneColumns.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG.ordinal()) {
            Log.i("aFirewall", "Silence mode is on");
            AudioManager audioManager = (AudioManager) AFirewallApp.mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (AFirewallApp.sCurrentAppliedRule.mLastHangupMode == SceneColumns.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG
                .ordinal()) {
            Log.i("aFirewall", "Silence mode is off");
            AudioManager audioManager = (AudioManager) AFirewallApp.mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Loads the first enabled manual rule (type 1, ordered by the additional column) and schedules
     * the alert for the minutes it has left. Returns false without any change when the query fails
     * or finds no row.
     */
    private boolean applyProperManualRule() {
        boolean isManualRuleLoaded = false;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(SceneColumns.CONTENT_URI,
                SceneColumns.SCENE_QUERY_COLUMNS,
                "type=? and enabled=?",
                new String[] {
                        "1",
                        "1"
                }, "additional ASC");

        if (cursor == null) {
            return isManualRuleLoaded;
        }

        if (cursor.getCount() <= 0) {
            cursor.close();
            return isManualRuleLoaded;
        }

        cursor.moveToFirst();
        int tempRuleId = cursor.getInt(0);
        AFirewallApp.sCurrentAppliedRule.populateDateFromRuleTable(
                mContext, tempRuleId);
        Log.i("aFirewall", "Refresh manual rule duration");
        // remaining minutes of the manual rule
        int duration = AFirewallApp.sCurrentAppliedRule.mSceneDuration - (int) ((System
                .currentTimeMillis()
                - AFirewallApp.sCurrentAppliedRule
                        .mLastManualRuleStartedTime) / 60000L);

        // Elapsed time is truncated to whole minutes. For example, a 60-minute rule started 25.5
        // minutes ago leaves 35 minutes, so the alarm fires 35 minutes from now; a negative
        // remainder gives a time already past.
        long offset = duration * 60 * 1000 + System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SCENE_ALERT_ACTION);
        intent.putExtra(TIME, offset);
        // FLAG_CANCEL_CURRENT with request code 0 cancels the pending broadcast from any earlier
        // alert of this action, so only the newest trigger time stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, offset,
                          pendingIntent);
        cursor.close();
        isManualRuleLoaded = true;

        return isManualRuleLoaded;
    }

    /**
     * Finds the enabled scheduled rule (type 0) that is active now, in the order of the additional
     * column, and schedules the alarm for the end of its window.
     */
    private synchronized void applyProperScheduledRule() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(SceneColumns.CONTENT_URI,
                SceneColumns.SCENE_QUERY_COLUMNS,
                "enabled=? and type=?",
                new String[] {
                        "1",
                        "0"
                }, "additional ASC");

        if (cursor == null) {
            return;
        } else if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        } else {

            long alertTime = -1;
            int alertRuleId = -1;
            int alertDayOfTheWeek = -1;
            int alertHour = -1;
            int alertMinute = -1;
            int alertSecond = -1;

            if (cursor.moveToFirst()) {
                do {
                    // Columns read: 0 is the id, 1 and 2 the start hour and minute, 3 the day
                    // mask, 7 the system-default flag, and 8 and 9 the stop hour and minute.
                    int tempRuleId = cursor.getInt(0);
                    int startHour = cursor
                            .getInt(1);
                    int startMinute = cursor
                            .getInt(2);
                    int stopHour = cursor
                            .getInt(8);
                    int stopMinute = cursor
                            .getInt(9);
                    int daysOfWeek = cursor
                            .getInt(3);
                    int systemDefault = cursor
                            .getInt(7);
                    // The first system-default row met while no rule is chosen is not tested but
                    // kept as the fallback. Every other row is chosen, ending the scan, as soon as
                    // getNextAlertTimeInMillis finds now inside its window, and alertTime then
                    // holds that window's end.
                    if (systemDefault != 1 || alertRuleId != -1) {
                        alertTime = getNextAlertTimeInMillis(startHour,
                                startMinute,
                                stopHour, stopMinute, daysOfWeek);
                        if (alertTime != -1) {
                            alertRuleId = tempRuleId;
                            break;
                        }
                    } else {
                        alertRuleId = tempRuleId;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Without an active rule, alertRuleId is the fallback default or -1 and alertTime is
            // -1; when populateDateFromRuleTable returns false, no alarm is set.
            if (AFirewallApp.sCurrentAppliedRule.populateDateFromRuleTable(
                    mContext, alertRuleId)) {
                // the default rule lasts until the next scheduled scene starts
                if (AFirewallApp.sCurrentAppliedRule.mSystemDefault == 1) {
                    // nextScene reports minutes after today's midnight, so 1080 gives 18:00 today
                    // and the no-scene value 1441 gives 00:01 tomorrow.
                    int nextSceneStartTimeInMinutes = nextScene(mContext);
                    alertTime = startTimeInMillisecondOfTheDay() +
                            nextSceneStartTimeInMinutes * 60 * 1000;
                }

                {
                    // These fields are broken down only for the log lines below.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(alertTime);
                    alertDayOfTheWeek = c.get(Calendar.DAY_OF_WEEK);
                    alertHour = c.get(Calendar.HOUR_OF_DAY);
                    alertMinute = c.get(Calendar.MINUTE);
                    alertSecond = c.get(Calendar.SECOND);
                }
                Log.i("aFirewall", "Alert time is as below:" + alertTime);
                Log.i("Rule Id", "" + alertRuleId);
                Log.i("alertDayOfTheWeek", "" + alertDayOfTheWeek);
                Log.i("alertHour", "" + alertHour);
                Log.i("alertMinute", "" + alertMinute);
                Log.i("alertSecond", "" + alertSecond);
                AlarmManager alarmManager = (AlarmManager) mContext
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(SCENE_ALERT_ACTION);
                intent.putExtra(TIME, alertTime);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        mContext, 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime,
                        pendingIntent);
            } else {
                return;
            }

        }
    }

    /**
     * Returns, in minutes since midnight, the earliest start time still ahead today (at or after
     * now) among enabled, non-default scheduled rules whose day mask includes today and whose
     * start and stop differ. The value 24 * 60 + 1 = 1441 means there is none, including when the
     * query fails or returns nothing. Example: at 09:30, with rules starting at 08:00 and 18:00,
     * 08:00 is already past, so 1080 is returned.
     */
    public static int nextScene(Context context) {
        int startTime = 24 * 60 + 1;

        {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(SceneColumns.CONTENT_URI,
                    SceneColumns.SCENE_QUERY_COLUMNS,
                    "enabled=? and type=?",
                    new String[] {
                            "1",
                            "0"
                    }, "additional ASC");

            if (cursor == null)
                return startTime;
            else if (cursor.getCount() <= 0) {
                cursor.close();
                return startTime;
            }

            if (cursor.moveToFirst()) {
                do {
                    int tempStartTime = 0, tmepStopTime = 0;
                    int startHour = cursor
                            .getInt(1);
                    int startMinute = cursor
                            .getInt(2);
                    int stopHour = cursor
                            .getInt(8);
                    int stopMinute = cursor
                            .getInt(9);
                    int daysOfWeek = cursor
                            .getInt(3);
                    int systemDefault = cursor
                            .getInt(7);
                    if (systemDefault != 1) {
                        tempStartTime = startHour * 60 + startMinute;

                        tmepStopTime = stopHour * 60 + stopMinute;
                        {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());
                            int nowHour = c.get(Calendar.HOUR_OF_DAY);
                            int nowMinute = c.get(Calendar.MINUTE);

                            int nowDayInWeek = c.get(Calendar.DAY_OF_WEEK);
                            int nowTime = nowHour * 60 + nowMinute;
                            DaysOfWeek daysOfWeekFromRule = new DaysOfWeek(daysOfWeek);

                            // DaysOfWeek counts from Monday = 0
                            if (daysOfWeekFromRule.isSet((nowDayInWeek + 5)
                                    % 7)) {
                                // With Calendar's Sunday = 1, (1 + 5) % 7 = 6 selects Sunday, and
                                // Monday = 2 selects 0. Rules whose start equals their stop are
                                // skipped, as in getNextAlertTimeInMillis.
                                if (tempStartTime != tmepStopTime) {
                                    if (nowTime <= tempStartTime
                                            && tempStartTime < startTime) {
                                        startTime = tempStartTime;
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return startTime;
    }

    /**
     * Returns the moment the rule's current window ends if now lies inside a window that started
     * on a set day between this week's Sunday and today, else -1. A rule whose start equals its
     * stop never matches, and a window whose start is after its stop runs past midnight.
     */
    long getNextAlertTimeInMillis(int startHour, int startMinute,
            int stopHour,
            int stopMinute, int daysOfWeek) {

        // Local midnight of this week's Sunday: on Wednesday (DAY_OF_WEEK 4), three days are
        // subtracted from today's midnight.
        long sundayInMills = startTimeInMillisecondOfTheDay()
                - (getNowDayOfTheWeek() - 1) * ONE_DAY_TIME_IN_MILLISECOND;

        DaysOfWeek daysOfWeekFromRule = new DaysOfWeek(
                daysOfWeek);

        int starTimeInMinutes = startHour * 60 + startMinute;
        int stopTimeInMinutes = stopHour * 60 + stopMinute;
        if (starTimeInMinutes != stopTimeInMinutes) {
            // The index i runs from Sunday through today only, since a window starting later this
            // week cannot contain now.
            for (int i = 0; i < 7 && i < getNowDayOfTheWeek(); i++) {
                // i counts from Sunday = 0, DaysOfWeek from Monday = 0
                if (daysOfWeekFromRule.isSet((i + 6) % 7)) {
                    long startTimeOfTheDay = sundayInMills + i *
                            ONE_DAY_TIME_IN_MILLISECOND;
                    long ruleStartTimeInMills = startTimeOfTheDay
                            + starTimeInMinutes * 60 * 1000;
                    long ruleEndTimeInMills;

                    // When the window crosses midnight and now falls between day i's midnight and
                    // its stop time, the window is treated as ending at that stop time.
                    if (starTimeInMinutes > stopTimeInMinutes
                            && System.currentTimeMillis() >= startTimeOfTheDay
                            && System.currentTimeMillis() < startTimeOfTheDay +
                                    stopTimeInMinutes * 60 * 1000) {
                        return startTimeOfTheDay + stopTimeInMinutes * 60 *
                                1000;
                    }

                    // An overnight window ends at the next day's stop time if the next day is also
                    // set, (i + 7) % 7 being that day's index; otherwise it ends at the next
                    // midnight. A same-day window ends at its stop time. Example: start 22:00,
                    // stop 06:00, Monday set, Tuesday not, now Monday 23:00, so the start is
                    // Monday 22:00 and Tuesday 00:00 is returned.
                    if ((starTimeInMinutes > stopTimeInMinutes) &&
                            daysOfWeekFromRule.isSet((i + 6 + 1) % 7)) {
                        ruleEndTimeInMills = startTimeOfTheDay + ONE_DAY_TIME_IN_MILLISECOND +
                                stopTimeInMinutes * 60 * 1000;
                    } else if (starTimeInMinutes > stopTimeInMinutes) {
                        ruleEndTimeInMills = startTimeOfTheDay
                                + ONE_DAY_TIME_IN_MILLISECOND;
                    } else {
                        ruleEndTimeInMills = startTimeOfTheDay + stopTimeInMinutes * 60 *
                                1000;
                    }

                    if (System.currentTimeMillis() >= ruleStartTimeInMills
                            && System.currentTimeMillis() < ruleEndTimeInMills) {
                        return ruleEndTimeInMills;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Local midnight today, found by subtracting the current hour, minute, second and millisecond
     * from now; at 14:30:15.250 that is 52,215,250 ms back.
     */
    long startTimeInMillisecondOfTheDay() {
        long currentTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        int nowSecond = c.get(Calendar.SECOND);
        int nowMilliSecond = c.get(Calendar.MILLISECOND);
        return currentTime - 3600 * 1000 * nowHour - 60 * 1000
                * nowMinute - 1000 * nowSecond
                - nowMilliSecond;
    }

    /**
     * Uses Calendar numbering, from Sunday = 1 through Saturday = 7.
     */
    int getNowDayOfTheWeek() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowDayInWeek = c.get(Calendar.DAY_OF_WEEK);
        return nowDayInWeek;
    }
}
