/*
 * Caches the app's own group list, keyed by integer group id: the title, the int read from
 * group_account_type, and the account name plus title. init() creates the single instance, which
 * registers an observer on the group list URI and loads the maps in the background. refreshMaps
 * rebuilds all three maps from one query and swaps them together under mSyncObject. The
 * account-plus-title value has the same form as the keys ContactsCache uses for system contact
 * groups.
 */
package com.zalvazo.afirewall.inapp.cache;

import android.database.Cursor;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;

import java.util.HashMap;

public class GroupListCache extends CacheBase {
	private static HashMap<Integer, String> sGroupIdToGroupTitleMap = new HashMap<Integer, String>();

	private static HashMap<Integer, Integer> sGroupIdToGroupTypeMap = new HashMap<Integer, Integer>();

	private static HashMap<Integer, String> sGroupIdToAccountNamePlusTitleMap = new HashMap<Integer, String>();

	private static GroupListCache groupListCache = null;

	private GroupListCache() {
		mTableName = "Group list table";
		AFirewallApp.mContext.getContentResolver().registerContentObserver(GrouplistColumns.CONTENT_URI, true, new AFirewallObserver(null));
		cacheAsyncTask.executeOnExecutor(mCachedThreadPoolExecutor);
	}

	public static GroupListCache init() {
		if (groupListCache == null) {
			Log.i("aFirewall", "Group list init...");
			groupListCache = new GroupListCache();
		}

		return groupListCache;
	}

	@Override
	public synchronized void refreshMaps() {
		// Each row fills the same id in all three maps; a null cursor keeps the old maps.
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(GrouplistColumns.CONTENT_URI,
				new String[] { "_id", "group_title", "group_account_name", "group_account_type" }, null, null,
				"_id ASC");
		if (cursor != null) {
			HashMap<Integer, String> tempGroupIdToGroupTitleMap = new HashMap<Integer, String>();
			HashMap<Integer, Integer> tempGroupIdToGroupTypeMap = new HashMap<Integer, Integer>();
			HashMap<Integer, String> tempGroupIdToAccountNamePlusTitleMap = new HashMap<Integer, String>();

			while (cursor.moveToNext()) {
				tempGroupIdToGroupTitleMap.put(cursor.getInt(0), cursor.getString(1));
				tempGroupIdToGroupTypeMap.put(cursor.getInt(0), cursor.getInt(3));
				// The parts are joined with no separator, e.g. account "work" and title "Friends"
				// give "workFriends".
				tempGroupIdToAccountNamePlusTitleMap.put(cursor.getInt(0), cursor.getString(2) + cursor.getString(1));
			}

			cursor.close();

			synchronized (mSyncObject) {
				sGroupIdToGroupTitleMap.clear();
				sGroupIdToGroupTitleMap = tempGroupIdToGroupTitleMap;

				sGroupIdToGroupTypeMap.clear();
				sGroupIdToGroupTypeMap = tempGroupIdToGroupTypeMap;

				sGroupIdToAccountNamePlusTitleMap.clear();
				sGroupIdToAccountNamePlusTitleMap = tempGroupIdToAccountNamePlusTitleMap;
			}
		}
	}

	public String getGroupTitle(int groupId) {
		synchronized (mSyncObject) {
			return sGroupIdToGroupTitleMap.get(groupId);
		}
	}

	/**
	 * An id not in the map gives -1 rather than a null that would fail when unboxed to int.
	 */
	public int getGroupType(int groupId) {
		synchronized (mSyncObject) {
			return sGroupIdToGroupTypeMap.get(groupId) != null ? sGroupIdToGroupTypeMap.get(groupId) : -1;
		}
	}

	public String getGroupAccountNamePlusTitle(int groupId) {
		synchronized (mSyncObject) {
			return sGroupIdToAccountNamePlusTitleMap.get(groupId);
		}
	}
}
