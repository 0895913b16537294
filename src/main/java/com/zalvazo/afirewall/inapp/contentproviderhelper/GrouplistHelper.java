package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistContentValues;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistCursor;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection;

/**
 * Static helpers over the group list content provider; the reads, renames, deletes and the
 * largest id are NumberGroupColumns'. A group's id is its bit in the rules' block
 * masks: 0, 1 and 15 to 19 are the built-in groups, the others take the lowest free id up to
 * MAX_USER_GROUP_ID.
 */
public class GrouplistHelper {
	public static final int MAX_USER_GROUP_ID = 14;

	/**
	 * The ordinal is stored in grouplist.group_account_type.
	 */
	public static enum GroupType {
		CONTACTS,
		DEFINED_BY_ME,
		AFIREWALL
	};

	public static class NumberGroup implements Comparable<NumberGroup> {
		public String mGroupTitle = "";
		public String mGroupAccountName;
		public int mGroupType;

		/**
		 * Only flags equality: 1 when the titles are the same, else 0.
		 */
		@Override
		public int compareTo(NumberGroup group) {
			return mGroupTitle.equals(group.mGroupTitle) ? 1 : 0;
		}
	}

	public static Cursor getQueryCursor() {
		return NumberGroupColumns.getQueryCursor(AFirewallApp.mContext);
	}

	/**
	 * All groups but the protected list and the message keywords.
	 */
	public static Cursor getBlockingGroupWithoutKeywordlistCursor() {
		return NumberGroupColumns.getBlockingGroupWithoutKeywordlistCursor(AFirewallApp.mContext);
	}

	/**
	 * Adds a group under the lowest free id, unless a group has that title already or every id up
	 * to MAX_USER_GROUP_ID is taken; returns the new row's URI, or null.
	 */
	public static Uri addGroup(String groupTitle, String groupAccountName, GroupType groupType) {
		GrouplistCursor cursor = new GrouplistSelection().groupTitle(groupTitle)
				.query(AFirewallApp.mContext.getContentResolver());
		if (cursor == null) {
			return null;
		}
		boolean titleExists = cursor.getCount() > 0;
		cursor.close();
		if (titleExists) {
			return null;
		}
		int groupId = 0;
		cursor = new GrouplistSelection().orderById().query(AFirewallApp.mContext.getContentResolver());
		// The ids come in ascending order, so the first gap is the lowest free id.
		while (cursor.moveToNext() && cursor.getId() == groupId) {
			groupId++;
		}
		cursor.close();
		if (groupId > MAX_USER_GROUP_ID) {
			return null;
		}
		GrouplistContentValues values = new GrouplistContentValues();
		values.putId(groupId);
		values.putGroupTitle(groupTitle);
		values.putGroupAccountName(groupAccountName);
		values.putGroupAccountType(groupType.ordinal());
		return values.insert(AFirewallApp.mContext);
	}

	public static void updateGroup(Context context, int groupId, String groupTitle) {
		NumberGroupColumns.updateGroup(context, groupId, groupTitle);
	}

	public static void deleteGroup(Context context, int groupId) {
		NumberGroupColumns.deleteGroup(context, groupId);
	}

	/**
	 * The largest id below the protected list's.
	 */
	public static int getMaxGroupId(Context context) {
		return NumberGroupColumns.getMaxGroupId(context);
	}
}
