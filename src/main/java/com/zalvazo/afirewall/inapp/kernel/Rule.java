/*
 * Holds one blocking scene as plain public fields: its time window, call and SMS block modes,
 * hangup mode and the two auto-reply settings. populateDateFromRuleTable loads a scene row by id
 * through the scenes content provider, first copying eight of the current values into the mLast*
 * fields so the previous scene stays available. getHangupMode and getRingTime interpret the stored
 * hangup int, and getRuleTime formats the scene's start and end timestamps.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.rules.DaysOfWeek;

import java.util.Calendar;

/**
 * Defaults describe a whole-day window from 0:00 to 23:59 with call and SMS block mode 1, which
 * Controller.isBlock reads as block mode checking number-list group 0 only.
 */
public class Rule {
    private static final String LOG_TAG = "aFirewall/Rule";
    private static final String M24 = "MMM dd, h:mmaa";
    public static final int REJECT_BLACKLIST = 1;
    public static final int WHITE_LIST_ONLY = 0;
    public static final int CONTACTS = 1;
    public static final int EVERYONE = 2;
    /**
     * Static, so it is shared by every Rule; this class only ever sets it to true, after a
     * successful load.
     */
    public static boolean isValidateRule = false;
    public static final int invalidateId = 0xFFFF;

    public int mId = 0;
    public boolean mEnabled = true;
    public int mHour = 0;
    public int mMinutes = 0;
    public int mEndHours = 23;
    public int mEndMinutes = 59;
    public long mManualRuleStartedTime = 0;
    public int mCallBlockMode = 1;
    public int mHangupMode = 0;
    public int mSystemDefault = 1;
    public int mSmsBlockMode = 1;
    public boolean mSmsResponseSetup = false;
    public String mSmsResponseContent = "";
    public int mSmsResponsePeople = 0;
    public boolean mSmsSmsResponseSetup = false;
    public String mSmsSmsResponseContent = "";
    public int mSmsSmsResponsePeople = 0;
    public String mSceneLabel = "";
    public int mSceneDuration = 0;
    public boolean mIsRegularList = true;

    public DaysOfWeek mDaysOfWeek;

    /**
     * Returned by getRingTime only when mHangupMode is 2.
     */
    public int mRingTime = 5000;
    public int mLastId = 0;
    public int mLastCallBlockMode = 1;
    public int mLastSceneDuration = 0;
    public boolean mLastIsRegularList = true;
    public String mLastSceneLabel = "";
    public long mLastManualRuleStartedTime = 0;
    public int mLastSmsBlockMode = 1;
    /**
     * Stored as an ordinal so that it can be compared with mHangupMode.
     */
    public int mLastHangupMode = SceneHelper.HangupMode.HANGUP_DIRECTLY.ordinal();

    //To record start time of a scene
    public long mRuleStartedTime = 0;
    //To record ended time of a scene
    public long mRuleEndTime = 0;

    public boolean populateDateFromRuleTable(final Context context, final int id) {
        boolean ret = false;

        // Ids of zero or below are rejected before any query is made.
        if(id <= 0) {
            Log.i(LOG_TAG, "Rule is invalid.");
            return ret;
        }

        ScenesSelection sceneSelection = new ScenesSelection();
        sceneSelection.id(id);
        ScenesCursor sceneCursor = sceneSelection.query(context.getContentResolver());
        if (null == sceneCursor) {
            return ret;
        }

        // An empty result is closed and reported as false, and the current fields are left
        // unchanged.
        if (sceneCursor.getCount() <= 0) {
            sceneCursor.close();
            return ret;
        }

        if (sceneCursor.moveToFirst()) {
            // The previous values are copied before being overwritten, so the mLast* fields always
            // hold the scene that was loaded before this one.
            mLastId = mId;
            mLastCallBlockMode = mCallBlockMode;
            mLastSmsBlockMode = mSmsBlockMode;
            mLastSceneDuration = mSceneDuration;
            mLastIsRegularList = mIsRegularList;
            mLastSceneLabel = mSceneLabel;
            mLastManualRuleStartedTime = mManualRuleStartedTime;
            mLastHangupMode = mHangupMode;

            mId = (int) sceneCursor.getId();
            mEnabled = sceneCursor.getEnabled() == 1;
            mHour = (int) sceneCursor.getHour();

            mMinutes = (int) sceneCursor.getMinutes();
            mEndHours = (int) sceneCursor.getSceneendhours();
            mEndMinutes = (int) sceneCursor.getSceneendminutes();
            mCallBlockMode = sceneCursor.getBlockmode();
            mSystemDefault = sceneCursor.getSystemdefault();
            mSmsResponseSetup = sceneCursor.getSmsresponsesetup() == 1;

            mSmsBlockMode = sceneCursor.getSmsblockmode();
            mSmsResponseContent = sceneCursor.getSmsresponsecontent();
            mSmsResponsePeople = (int) sceneCursor.getSmsresponsepeople();
            mSmsSmsResponseSetup = sceneCursor.getSmssmsresponsesetup() == 1;
            mSmsSmsResponseContent = sceneCursor.getSmssmsresponsecontent();
            mSmsSmsResponsePeople = (int) sceneCursor.getSmssmsresponsepeople();

            mSceneLabel = sceneCursor.getAdditional();
            mSceneDuration = (int) sceneCursor.getDuration();
            mHangupMode = (int) sceneCursor.getHangupmode();
            // Only a type of exactly "1" marks the scene as not regular; null or any other value
            // counts as regular.
            mIsRegularList = !("1".equals(sceneCursor.getType()));
            int daysOfWeekCode = sceneCursor.getDaysofweek();
            mDaysOfWeek = new DaysOfWeek(daysOfWeekCode);
            isValidateRule = true;
            mRingTime = (int) sceneCursor.getRingtime();
            ret = true;

            // The manual start time is reset only when a different scene id is loaded, so
            // reloading the same scene keeps its original start time.
            if (mLastId != mId) {
                mManualRuleStartedTime = System.currentTimeMillis();
            }
            sceneCursor.close();
        } else {
            sceneCursor.close();
        }

        return ret;
    }

    public SceneHelper.HangupMode getHangupMode() {
        // Ints 0 to 5 map in order to the six hangup modes, and any other value falls back to
        // HANGUP_DIRECTLY.
        return (mHangupMode == 0 ? SceneHelper.HangupMode.HANGUP_DIRECTLY : mHangupMode == 1 ? SceneHelper.HangupMode.ACCEPT_AND_HANGUP :
                    mHangupMode == 2 ? SceneHelper.HangupMode.RING_AND_HANGUP : mHangupMode == 3 ? SceneHelper.HangupMode.BE_SILENT :
                    mHangupMode == 4 ? SceneHelper.HangupMode.AIRPLANE_MODE : mHangupMode == 5 ? SceneHelper.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG : SceneHelper.HangupMode.HANGUP_DIRECTLY);
    }

    public int getRingTime() {
        if(mHangupMode == 2) {
            return mRingTime;
        }
        return 0;
    }

    /**
     * Both timestamps default to 0, so a rule whose times were never set formats as the epoch in
     * the local time zone. The pattern gives the abbreviated month, the day, and a 12-hour time
     * with an AM/PM marker.
     */
    public String getRuleTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mRuleStartedTime);
        Calendar endTimeC = Calendar.getInstance();
        endTimeC.setTimeInMillis(mRuleEndTime);
        CharSequence newTime  = DateFormat.format(M24, c);
        CharSequence endNewTime  = DateFormat.format(M24, endTimeC);
        return newTime + " ~ " + endNewTime;
    }
}
