/*
 * Three init methods each follow the same order on the handed-in database: delete every row of a
 * table, insert the defaults, then notify the table's content URI. insertRule builds each rules
 * row, filling every column it does not take as a parameter with a fixed value.
 * moveOldBlockedMessageToNewDb reads the old smsblock and part tables and hands each message to
 * SaveMessageToLocalDb. It clears the old tables only after the whole read.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.mmsutils.SaveMessageToLocalDb;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;
import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistContentValues;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.provider.part.PartCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.provider.smsblock.SmsblockColumns;
import com.zalvazo.afirewall.inapp.provider.smsblock.SmsblockCursor;
import com.zalvazo.afirewall.inapp.provider.smsthread.SmsthreadColumns;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills the tables of a new database, and again on the settings' reset: the built-in groups, the
 * default rules and an empty number list. It writes through the database it is handed, since it
 * runs inside the open helper's onCreate, and clears a table before filling it; then it tells the
 * table's provider URI, so the caches that observe it reload.
 */
public class InitContentProvider {
	/**
	 * The built-in groups' ids, each a bit of the rules' block masks.
	 */
	private static final int[] GROUP_IDS = { 0, 1, 15, 16, 17, 18, 19 };
	/**
	 * This array is indexed in parallel with GROUP_IDS and GROUP_ACCOUNT_NAMES, so entry i of each
	 * describes the same group. All three arrays must keep the same length and order.
	 */
	private static final int[] GROUP_TITLES = { R.string.group_black_list, R.string.group_white_list,
			R.string.group_protected_list, R.string.group_contacts, R.string.group_non_contacts,
			R.string.block_unknown_private, R.string.sms_block_keywords };
	private static final int[] GROUP_ACCOUNT_NAMES = { R.string.app_name, R.string.app_name, R.string.app_name,
			R.string.contacts_type, R.string.contacts_type, R.string.contacts_type, R.string.app_name };

	public static void initGroupListTable(SQLiteDatabase db, Context context) {
		// Clearing first makes the method safe to rerun on a reset, because the fixed ids are
		// inserted again and would otherwise clash with the existing rows.
		db.delete(GrouplistColumns.TABLE_NAME, null, null);
		for (int i = 0; i < GROUP_IDS.length; i++) {
			GrouplistContentValues values = new GrouplistContentValues();
			values.putId(GROUP_IDS[i]);
			values.putGroupTitle(context.getString(GROUP_TITLES[i]));
			values.putGroupAccountName(context.getString(GROUP_ACCOUNT_NAMES[i]));
			// Every built-in group is typed AFIREWALL, including the contact-based ones. Only the
			// account name varies.
			values.putGroupAccountType(GrouplistHelper.GroupType.AFIREWALL.ordinal());
			db.insert(GrouplistColumns.TABLE_NAME, null, values.values());
		}
		// The change is signalled only after all rows are in, so observers reload once and see the
		// whole list.
		context.getContentResolver().notifyChange(GrouplistColumns.CONTENT_URI, null);
	}

	/**
	 * The number lists start empty.
	 */
	public static void initNumberListTable(SQLiteDatabase db, Context context) {
		// Nothing is inserted, so a reset leaves every group without numbers.
		db.delete(NumberlistColumns.TABLE_NAME, null, null);
		context.getContentResolver().notifyChange(NumberlistColumns.CONTENT_URI, null);
	}

	/**
	 * The enabled default rule, two scheduled rules and three manual ones.
	 */
	public static void initRulesTable(SQLiteDatabase db, Context context) {
		db.delete(ScenesColumns.TABLE_NAME, null, null);
		// The arguments are label, enabled, start hour, days of week, block mode, system default,
		// end hour, end minute, duration, and list type. Only this first rule is enabled and
		// marked as the system default.
		insertRule(db, context.getString(R.string.default_rule_label), 1, 0, 127, 1, 1, 23, 59, 0,
				SceneHelper.REGULAR_LIST);
		insertRule(db, context.getString(R.string.good_night), 0, 22, 31, 1073807360, 0, 7, 59, 0,
				SceneHelper.REGULAR_LIST);
		insertRule(db, context.getString(R.string.happy_weekends), 0, 22, 96, 1073807360, 0, 7, 59, 0,
				SceneHelper.REGULAR_LIST);
		// A manual rule has no schedule, so its hour, days and end time are 0. Its last number is
		// a duration, here 60, against 120 and 480 for the next two.
		insertRule(db, context.getString(R.string.manual_interview_scene), 0, 0, 0, NumberGroupColumns.ACCEPT_ACTION_MASK, 0, 0, 0, 60,
				SceneHelper.MANUAL_LIST);
		insertRule(db, context.getString(R.string.manual_meeting_scene), 0, 0, 0, -1073741822, 0, 0, 0, 120,
				SceneHelper.MANUAL_LIST);
		insertRule(db, context.getString(R.string.manual_sleeping_scene), 0, 0, 0, 1073807360, 0, 0, 0, 480,
				SceneHelper.MANUAL_LIST);
		context.getContentResolver().notifyChange(ScenesColumns.CONTENT_URI, null);
	}

	/**
	 * This writes straight into the database rather than going through the provider, because the
	 * caller may be inside the open helper, where the provider is not usable yet.
	 */
	private static void insertRule(SQLiteDatabase db, String label, int enabled, int hour, int daysOfWeek,
			int blockMode, int systemDefault, int endHour, int endMinute, int duration, String type) {
		ScenesContentValues values = new ScenesContentValues();
		values.putEnabled(enabled);
		values.putHour(hour);
		// Every rule starts on the hour. The ring time of 5000 and the other response columns are
		// the same for all six defaults.
		values.putMinutes(0);
		values.putDaysofweek(daysOfWeek);
		values.putBlockmode(blockMode);
		values.putHangupmode(0);
		values.putSystemdefault(systemDefault);
		values.putSceneendhours(endHour);
		values.putSceneendminutes(endMinute);
		values.putSmsblockmode(1);
		values.putSmsresponsesetup(0);
		values.putSmsresponsecontent("");
		values.putSmsresponsepeople(0);
		values.putSmssmsresponsesetup(0);
		values.putSmssmsresponsecontent("");
		values.putSmssmsresponsepeople(0);
		values.putAdditional(label);
		values.putDuration(duration);
		values.putType(type);
		values.putRingtime(5000);
		db.insert(ScenesColumns.TABLE_NAME, null, values.values());
	}

	/**
	 * Moves the blocked and protected messages of the version 19 tables (smsblock, with the MMS
	 * parts' files in part) into the messaging database, then empties those tables.
	 */
	public static void moveOldBlockedMessageToNewDb(SQLiteDatabase db) {
		// These are the folder names the old tables' part file names are relative to.
		// MmsPart.writeParts stores its files under the same path.
		String partsDir = Environment.getExternalStorageDirectory() + File.separator + "aFirewall" + File.separator
				+ ".mms_parts" + File.separator;
		// Reading in TIME order hands the messages to the new store from oldest to newest.
		SmsblockCursor messages = new SmsblockCursor(db.query(SmsblockColumns.TABLE_NAME, null, null, null, null,
				null, SmsblockColumns.TIME));
		while (messages.moveToNext()) {
			// The old table keeps the time as text, so it is parsed back to milliseconds here.
			long time = Long.parseLong(messages.getTime());
			// Comparing through Integer.valueOf(...).equals treats a null column as not outgoing
			// and not protected, without unboxing a null.
			boolean isOutgoing = Integer.valueOf(SmsBlockColumns.outgoing_message_type).equals(messages.getMessagetype());
			// Messages from the protected list get type 1 and all others 0, which is the log split
			// the new store keeps.
			int type = Integer.valueOf(NumberGroupColumns.PROTECTED_LIST).equals(messages.getNumbertype()) ? 1 : 0;
			if ("mms".equals(messages.getMmsorsms())) {
				ArrayList<SaveMessageToLocalDb.ContentTypeAndFileName> parts =
						new ArrayList<SaveMessageToLocalDb.ContentTypeAndFileName>();
				// This fetches this message's parts in SEQ order, so the new message gets its
				// attachments in their original order.
				PartCursor partCursor = new PartCursor(db.query(PartColumns.table_name, null, PartColumns.MSG_ID + "=?",
						new String[] { String.valueOf(messages.getId()) }, null, null, PartColumns.SEQ));
				while (partCursor.moveToNext()) {
					// Parts without a stored file name are left out, since there is no file to
					// pass on.
					if (!TextUtils.isEmpty(partCursor.getData())) {
						parts.add(new SaveMessageToLocalDb.ContentTypeAndFileName(partCursor.getCt(),
								partsDir + partCursor.getData()));
					}
				}
				partCursor.close();
				SaveMessageToLocalDb.storeMmsMessage(messages.getPhone(), messages.getSubject(), messages.getBody(),
						time, isOutgoing, parts, type);
			} else {
				SaveMessageToLocalDb.storeSms(messages.getPhone(), messages.getBody(), time, isOutgoing, type);
			}
		}
		messages.close();
		// All three old tables are emptied only after the cursor is closed and every message has
		// been stored. If storing fails midway, the old rows are still there.
		db.delete(SmsblockColumns.TABLE_NAME, null, null);
		db.delete(PartColumns.table_name, null, null);
		db.delete(SmsthreadColumns.TABLE_NAME, null, null);
	}
}
