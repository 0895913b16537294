/*
 * Static helpers that read and write rows of the scenes content provider, each row being one
 * blocking rule with start and end time, day bit set, call and SMS group masks, auto-reply
 * settings, label, duration and type. addScene inserts a row filled with defaults, setScene later
 * overwrites all its columns, and enableScene, disableAllManualRules, deleteScene and removeGroup
 * change narrower parts. getManualList and toString only read, building picker entries and a text
 * dump. The type column splits rows into regular ("0") and manual ("1") rules, and
 * recordManualRuleStart stores a manual rule's start through ParameterHelper. Most writers are
 * synchronized on the class, so those run one at a time.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.rules.DaysOfWeek;
import com.zalvazo.afirewall.inapp.rules.SceneLineView;

public class SceneHelper implements BaseColumns {

	/**
	 * Orders scene rows by row id, smallest first.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	/**
	 * Written as strings into the type column by setScene and addScene, and matched by
	 * getManualList, disableAllManualRules and toString.
	 */
	public static final String REGULAR_LIST = "0";// regular rule
	public static final String MANUAL_LIST = "1";// manual rule
	/**
	 * ParameterHelper key under which recordManualRuleStart stores its "<millis>#<ruleId>" value.
	 */
	public static final String MANUAL_RULE_STARTED_TIME = "manual_rule_start_time";

	/**
	 * Records that the manual rule starts now, stored as "<millis>#<ruleId>", for example
	 * "123456#4": the rule cache keeps a manual rule in force only with its start time recorded.
	 */
	public static void recordManualRuleStart(int ruleId) {
		ParameterHelper.setValue(MANUAL_RULE_STARTED_TIME, System.currentTimeMillis() + "#" + ruleId);
	}

	public enum HangupMode {
		HANGUP_DIRECTLY, ACCEPT_AND_HANGUP, RING_AND_HANGUP, BE_SILENT, AIRPLANE_MODE, BE_SILENT_AND_DO_NOT_MOVE_LOG
	}

	/**
	 * Plain in-memory mirror of one scene row with public mutable fields; toContentValues turns it
	 * back into column values.
	 */
	public static class Rule implements Comparable<Rule> {

		/**
		 * Start and end are kept as separate hour and minute pairs, matching the hour, minutes,
		 * sceneendhours and sceneendminutes columns.
		 */
		public int mStartHour;
		public int mStartMinute;
		public int mEndHour;
		public int mEndMinute;

		/**
		 * Days of the week encoded as a bit set.
		 */
		public int mDaysOfWeek;

		/**
		 * Whether the rule is enabled.
		 */
		public boolean mEnabled;

		/**
		 * Bit set of groups for calls: removeGroup clears bit 1 << groupId here, so group 3 turns
		 * 11 (binary 1011) into 3 (0011).
		 */
		public int mBlockMode;

		public int mHangupMode;

		/**
		 * Same group bit layout as mBlockMode, applied to SMS, and cleared the same way by
		 * removeGroup.
		 */
		public int mSmsBlockMode;

		/**
		 * Whether, what and to whom a text reply goes after a call; the three mSmsSms fields hold
		 * the same for incoming SMS.
		 */
		public int mCallSmsResponseSetup;

		public String mCallSmsResponseContent;

		public int mCallSmsResponsePeople;

		public int mSmsSmsResponseSetup;

		public String mSmsSmsResponseContent;

		public int mSmsSmsResponsePeople;

		public String mAdditional = ""; // user input (rule label)

		/**
		 * Minutes: getManualList and toString split it with / 60 and % 60, so 90 reads as 1 hour
		 * 30.
		 */
		public int mDuration;

		public String mType; // 0 - regular rule; 1 - manual rule

		/**
		 * New scenes from addScene start with 5000 here.
		 */
		public int mRingTime;

		public int mSystemDefault;

		/**
		 * Returns 1 when both labels are equal and 0 otherwise; no other field takes part.
		 */
		@Override
		public int compareTo(Rule rule) {
			if (mAdditional.equals(rule.mAdditional)) {
				return 1;
			} else {
				return 0;

			}
		}

		/**
		 * Keys are the literal column names; enabled is written as the string "1" or "0" and type
		 * as given.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put("enabled", mEnabled ? "1" : "0");
			values.put("hour", mStartHour);
			values.put("minutes", mStartMinute);
			values.put("sceneendhours", mEndHour);
			values.put("sceneendminutes", mEndMinute);
			values.put("daysofweek", mDaysOfWeek);
			values.put("blockMode", mBlockMode);
			values.put("hangupMode", mHangupMode);
			values.put("smsblockmode", mSmsBlockMode);
			values.put("smsresponsesetup", mCallSmsResponseSetup);
			values.put("smsresponsecontent", mCallSmsResponseContent);
			values.put("smsresponsepeople", mCallSmsResponsePeople);
			values.put("smssmsresponsesetup", mSmsSmsResponseSetup);
			values.put("smssmsresponsecontent", mSmsSmsResponseContent);
			values.put("smssmsresponsepeople", mSmsSmsResponsePeople);
			values.put("additional", mAdditional);
			values.put("duration", mDuration);
			values.put("type", mType);
			values.put("ringtime", mRingTime);
			return values;
		}

	}

	/**
	 * Writes every column of row id in one update through the row's own URI and returns the count
	 * of rows changed, 0 when no row has that id. is_regular_list picks "0" or "1" for the type
	 * column.
	 */
	public static synchronized int setScene(final Context context, final int id, boolean enabled, int hour,
			int minutes, int sceneEndHours, int sceneEndMinutes, DaysOfWeek daysOfWeek, int blockMode, int hangupMode,
			int basicFunctionDisabledOrEnabled, int smsblockmode, int smsresponsesetup, String smsresponsecontent,
			int smsresponsepeople, int smssmsresponsesetup, String smssmsresponsecontent, int smssmsresponsepeople,
			String additional, int duration, boolean is_regular_list, int ringtime) {
		final ScenesContentValues values = new ScenesContentValues();
		//set enablity 
		values.putEnabled(enabled ? 1 : 0);
		//set scene start time
		values.putHour(hour);
		values.putMinutes(minutes);
		//set scene end time
		values.putSceneendhours(sceneEndHours);
		values.putSceneendminutes(sceneEndMinutes);
		//set the enable days week
		values.putDaysofweek(daysOfWeek.getCoded());
		//set call block mode
		values.putBlockmode(blockMode);
		//set hangup mode
		values.putHangupmode(hangupMode);
		// basicFunctionDisabledOrEnabled is stored in the systemdefault column.
		values.putSystemdefault(basicFunctionDisabledOrEnabled);
		//set sms block mode
		values.putSmsblockmode(smsblockmode);
		//set the setings about sending msg to call back person
		values.putSmsresponsesetup(smsresponsesetup);
		//set what's in the text msg will send.
		values.putSmsresponsecontent(smsresponsecontent);
		//set the detail about who will be sent the text msg
		values.putSmsresponsepeople(smsresponsepeople);
		//set the setting about if we need send msg to the person who sent msg to me
		values.putSmssmsresponsesetup(smssmsresponsesetup);
		//set what's in the text msg
		values.putSmssmsresponsecontent(smssmsresponsecontent);
		//set who will be sent
		values.putSmssmsresponsepeople(smssmsresponsepeople);
		//set the additional info
		values.putAdditional(additional);
		//set the duration
		values.putDuration(duration);
		//set the type: manual rule or regular rule
		values.putType(is_regular_list ? REGULAR_LIST : MANUAL_LIST);
		//set the ring time
		values.putRingtime(ringtime);
		//update the scene row
		return AFirewallApp.mContext.getContentResolver()
				.update(ContentUris.withAppendedId(ScenesColumns.CONTENT_URI, id), values.values(), null, null);
	}

	/**
	 * Removes an existing scene
	 * 
	 * @param id
	 */
	public static synchronized void deleteScene(int id) {
		// Deletes the row whose id matches; nothing happens if none does.
		new ScenesSelection().id(id).delete(AFirewallApp.mContext);
	}

	/**
	 * Creates a new scene.
	 * 
	 * @param isRegulaList
	 * @return
	 */
	public static synchronized Uri addScene(boolean isRegulaList) {
		ScenesContentValues values = new ScenesContentValues();
		// 127 sets the low seven bits, one per weekday, so a new regular scene covers every day,
		// while a manual one gets no days.
		values.putDaysofweek(isRegulaList ? 127 : 0);
		values.putAdditional("Label");
		values.putType(isRegulaList ? REGULAR_LIST : MANUAL_LIST);
		// 1 sets only bit 0, so new scenes block the group with id 0 under removeGroup's bit
		// layout.
		values.putBlockmode(1);
		values.putSmsblockmode(1);
		values.putHangupmode(0);
		values.putDuration(0);
		values.putHour(0);
		values.putMinutes(0);
		values.putSceneendhours(0);
		values.putSceneendminutes(0);
		values.putSmsresponsesetup(0);
		values.putSmsresponsecontent("");
		values.putSmsresponsepeople(0);
		values.putSmssmsresponsesetup(0);
		values.putSmssmsresponsecontent("");
		values.putSmssmsresponsepeople(0);
		values.putRingtime(5000);
		// New scenes start disabled, and setScene or enableScene must turn them on.
		values.putEnabled(0);
		values.putSystemdefault(0);
		// Returns the Uri of the inserted row, whose id later calls take.
		return values.insert(AFirewallApp.mContext);
	}

	/**
	 * Changes only the enabled column of row id and leaves its other columns as they are.
	 */
	public static synchronized void enableScene(int id, boolean enabled) {
		ScenesContentValues values = new ScenesContentValues();
		ScenesSelection selections = new ScenesSelection();
		selections.id(id);
		values.putEnabled(enabled ? 1 : 0);
		values.update(AFirewallApp.mContext, selections);
	}

	/**
	 * Clears the bit of the given group from the call and sms block modes of
	 * every scene. Since an int is used as mask, only 32 groups are supported.
	 * 
	 * @param groupId
	 */
	public static synchronized void removeGroup(int groupId) {
		final ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
		// Reads only the id and the two mask columns of every scene.
		final Cursor c = resolver.query(ScenesColumns.CONTENT_URI, new String[] { "_id", "blockMode",
				"smsblockmode" }, null, null, null);

		// A null or empty cursor means nothing to change; a non-null one is still closed before
		// returning.
		if (c == null || c.getCount() <= 0) {
			if (c != null)
				c.close();
			return;
		}

		while (c.moveToNext()) {
			int orBit = 1 << groupId;
			int id = c.getInt(0);
			int block = c.getInt(1);
			int smsblock = c.getInt(2);

			// AND with the inverted bit clears only this group's bit and keeps the others: groupId
			// 2 turns 7 into 3.
			block = block & ~orBit;
			smsblock = smsblock & ~orBit;

			ScenesContentValues values = new ScenesContentValues();
			values.putBlockmode(block);
			values.putSmsblockmode(smsblock);
			// One update per row, issued even when the bit was already clear.
			AFirewallApp.mContext.getContentResolver().update(ContentUris.withAppendedId(ScenesColumns.CONTENT_URI, id),
					values.values(), null, null);
		}

		c.close();
	}

	/**
	 * Builds picker entries as "id#label\nsecond line": slot 0 always holds the scheduled-list
	 * entry with id 0 and text from resources, followed by one entry per manual scene.
	 */
	public static String[] getManualList(Context context) {
		String defaultList = "0#"
				+ context.getResources().getString(R.string.scheduled_rule_list)
				+ "\n"
				+ context
						.getResources()
						.getString(
								R.string.scheduled_rule_description);
		ScenesSelection selection = new ScenesSelection().type(SceneHelper.MANUAL_LIST).orderById(false);
		ScenesCursor cursorTemp = selection.query(AFirewallApp.mContext.getContentResolver());
		String[] manualList;
		if (cursorTemp == null) {
			manualList = new String[1];
			manualList[0] = defaultList;
		} else if (cursorTemp.getCount() == 0) {
			cursorTemp.close();
			manualList = new String[1];
			manualList[0] = defaultList;
		} else {
			// One slot more than the row count leaves index 0 for the default entry.
			manualList = new String[cursorTemp.getCount() + 1];
			manualList[0] = defaultList;

			if (cursorTemp.getCount() <= 0)
				return manualList;

			int i = 1;
			cursorTemp.moveToFirst();

			do {
				// A scene with id 4, label "Meeting" and duration 90 gives "4#Meeting\n" plus
				// formatDuration(1, 30).
				manualList[i++] = String.valueOf(cursorTemp.getId()) + "#" + cursorTemp.getAdditional() + "\n"
						+ SceneLineView.formatDuration(cursorTemp.getDuration() / 60, cursorTemp.getDuration() % 60);
			} while (cursorTemp.moveToNext());
			cursorTemp.close();

		}
		return manualList;
	}

	/**
	 * One update sets enabled to 0 on every manual row; regular rows keep their state.
	 */
	public static void disableAllManualRules() {
		ScenesContentValues values = new ScenesContentValues();
		values.putEnabled(0);
		ScenesSelection selections = new ScenesSelection().type(SceneHelper.MANUAL_LIST);
		values.update(AFirewallApp.mContext, selections);
	}

	/**
	 * Builds a multi-line text dump of one scene for display; a negative id or a missing row
	 * yields a one-line message instead.
	 */
	public static String toString(int id) {
		String string = "";
		if (id < 0) {
			string = "Invalid rule ID " + id;
		} else {

			ScenesSelection selection = new ScenesSelection().id(id);
			ScenesCursor cursor = selection.query(AFirewallApp.mContext.getContentResolver());
			if (cursor != null) {// some devices may return no cursor

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Hour and minute values are printed unpadded, so 9:05 shows as "9:5".
					string += "Start time: " + cursor.getHour() + ":" + cursor.getMinutes() + "\n";
					string += "End time: " + cursor.getSceneendhours() + ":" + cursor.getSceneendminutes() + "\n";
					string += "Days of week: "
							+ new DaysOfWeek(cursor.getDaysofweek()).toString(AFirewallApp.mContext, false) + "\n";
					string += "Is the rule enabled? " + (cursor.getEnabled().intValue() == 1) + "\n";
					string += "Call Sms response setup: " + cursor.getSmsresponsesetup() + "\n";
					string += "Call Sms response content: " + cursor.getSmsresponsecontent() + "\n";
					string += "Call Sms response people: " + cursor.getSmsresponsepeople() + "\n";
					string += "Sms Sms reponse setup: " + cursor.getSmssmsresponsesetup() + "\n";
					string += "Sms Sms repsonse content: " + cursor.getSmssmsresponsecontent() + "\n";
					string += "Sms Sms response people: " + cursor.getSmssmsresponsepeople() + "\n";
					int duration = cursor.getDuration();
					// Duration is split with / 60 and % 60, so 90 becomes "1:30".
					String hours = duration / 60 + "";
					String minutes = duration % 60 + "";
					string += "Manual duration: " + hours + ":" + minutes + "\n";
					string += "Is system default rule:" + cursor.getSystemdefault() + "\n";
					string += "Rule label is: " + cursor.getAdditional() + "\n";
					string += "Rule type is:" + (REGULAR_LIST.equals(cursor.getType()) ? "Regular rule" : "Manual rule")
							+ "\n";
					string += "Hangup mode is :" + cursor.getHangupmode() + "\n";
					string += "Ring time is : " + cursor.getRingtime() + "\n";
					int mode = cursor.getBlockmode().intValue();

					int smsblockmode = cursor.getSmsblockmode().intValue();

					// Both masks are rendered by Utils.getString together with the row's hangup
					// mode.
					string += "Call blocking mode: " + Utils.getString(cursor.getHangupmode(), cursor.getBlockmode(), true)
							+ "\n";
					string += "Sms blocking mode: " + Utils.getString(cursor.getHangupmode(), cursor.getSmsblockmode(), true)
							+ "\n";
					cursor.close();
				} else {
					cursor.close();
					string = "This rule ID does not exist " + id;
				}

			} else {
				string = "This rule ID does not exist " + id;
			}
		}

		return string;
	}
}
