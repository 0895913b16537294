/*
 * Caches the app's number list for blocking decisions. Rows are split by group id into 16 slots,
 * each with an exact-number map and a prefix-wildcard map keyed by canonical number. Rows in group
 * 19 form a list of message keywords. init() fills the slots and creates the single instance,
 * which registers an observer and starts the first load. refreshMaps builds new maps in staging
 * arrays and swaps them in under mSyncObject, and getNumberBlockType combines them with
 * GroupListCache, ContactsCache and the Hong Kong junk call list.
 */
package com.zalvazo.afirewall.inapp.cache;

import android.text.TextUtils;
import android.util.Log;

import com.android.messaging.util.PhoneUtils;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.hongkong.HKJunkcallListCache;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.numbers.group.NumberInfo;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class NumberListCache extends CacheBase {
	// GroupId, <NumberInfo>
	private static HashMap<String, NumberInfo>[] sGroupNumberMap = new HashMap[16];

	// GroupId, <NumberInfo>
	private static HashMap<String, NumberInfo>[] sGroupWildcardMap = new HashMap[16];

	// Temp groupId, <NumberInfo>
	private static HashMap<String, NumberInfo>[] sTempGroupNumberMap = new HashMap[16];

	// Temp groupId, <NumberInfo>
	private static HashMap<String, NumberInfo>[] sTempGroupWildcardMap = new HashMap[16];

	// Message keywords
	private static ArrayList<String> sMessageKeywordsList = new ArrayList<String>();

	static NumberListCache mNumberListCache = null;

	private NumberListCache() {
		mTableName = "Number list table";
		AFirewallApp.mContext.getContentResolver().registerContentObserver(NumberlistColumns.CONTENT_URI, true, new AFirewallObserver(null));
		cacheAsyncTask.executeOnExecutor(mCachedThreadPoolExecutor);
	}

	public static NumberListCache init() {
		if (mNumberListCache == null) {
			Log.i("aFirewall", "Number list init...");
			// The slots must exist before the first reload finishes, because every lookup indexes
			// them directly.
			for (int i = 0; i < 16; i++) {
				sGroupNumberMap[i] = new HashMap<String, NumberInfo>();
				sGroupWildcardMap[i] = new HashMap<String, NumberInfo>();
			}

			mNumberListCache = new NumberListCache();
		}

		return mNumberListCache;
	}

	/**
	 * Copies the wildcard entries under the lock and scans the copy without it. For a contact,
	 * entries whose mIsApplyForContacts is 0 are skipped. The first stored prefix the canonical
	 * number starts with decides the result, e.g. "0800" matches "08001234". HashMap order picks
	 * among several matching prefixes, and null means no match.
	 */
	private BlockType isContainsWildcardPrefix(String phone, boolean isContact, int groupId) {
		String canonical = PhoneUtils.getDefault().getCanonicalBySimLocale(phone);
		Collection<NumberInfo> wildcardList;
		synchronized (mSyncObject) {
			wildcardList = new ArrayList<NumberInfo>(sGroupWildcardMap[groupId].values());
		}
		for (NumberInfo info : wildcardList) {// TODO accelerate query
			if (isContact && info.mIsApplyForContacts == 0)
				continue;

			if (canonical.startsWith(info.mNumber))
				return new BlockType(info.mBlockType);
		}

		return null;
	}

	public boolean isProtected(String number) {
		synchronized (mSyncObject) {
			// Only slot 15 is consulted here.
			return sGroupNumberMap[15].get(PhoneUtils.getDefault().getCanonicalBySimLocale(number)) != null;
		}
	}

	public String getNumberLabel(String number) {
		String canonical = PhoneUtils.getDefault().getCanonicalBySimLocale(number);
		synchronized (mSyncObject) {
			// Groups are tried from 0 upward, and the first non-empty label wins.
			for (int i = 0; i < 16; i++) {
				NumberInfo numberInfo = sGroupNumberMap[i].get(canonical);
				if (numberInfo != null && !TextUtils.isEmpty(numberInfo.mLabel)) {
					return numberInfo.mLabel;
				}
			}

			return null;
		}
	}

	// Checks whether the number is in the exact number list of any group.
	public boolean isNumberInNumberList(String phoneNumber) {
		synchronized (mSyncObject) {
			String canonical = PhoneUtils.getDefault().getCanonicalBySimLocale(phoneNumber);
			// We don't care of group type.
			for (int i = 0; i < 16; i++) {
				NumberInfo info = sGroupNumberMap[i].get(canonical);
				if (info != null) {
					return true;
				}
			}

			return false;
		}
	}

	public boolean isBlockByKeywords(String phoneNumber, String messageContent) {
		if (TextUtils.isEmpty(messageContent)) {
			return false;
		}

		// Contacts are exempt from keyword blocking unless isApplyContactForSmsKeywordsBlocking is
		// set.
		if (!AFirewallApp.isApplyContactForSmsKeywordsBlocking && ContactsCache.getInstance().isContact(phoneNumber)) {
			return false;
		} else {
			// Line breaks are removed and the text lowercased before a plain substring test, so
			// "fr\nee" matches the keyword "free"; the first keyword found returns true.
			String tempContent = messageContent.replace("\r", "").replace("\n", "");
			tempContent = tempContent.toLowerCase();

			synchronized (mSyncObject) {
				for (int i = 0; i < sMessageKeywordsList.size(); i++) {
					if (tempContent.contains(sMessageKeywordsList.get(i))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean isKeywordInList(String Keyword) {
		synchronized (mSyncObject) {
			return sMessageKeywordsList.contains(Keyword);
		}
	}

	public String getAllKeywords() {
		String result = "";
		synchronized (mSyncObject) {
			for (String str : sMessageKeywordsList) {
				// Each keyword goes in front, so ["a", "b"] gives "b#a#", with the list reversed
				// and a trailing "#". An empty list gives "".
				result = str + "#" + result;
			}
		}
		return result;
	}

	public BlockType getNumberBlockType(String number, int groupId, boolean isAccept) {
		// For a group of CONTACTS type, membership in the matching system contact group gives
		// block type 3. Other groups try the exact number, then the Hong Kong list for group 0
		// only, then wildcard prefixes. Null means nothing matched.
		if (GroupListCache.init().getGroupType(groupId) == GrouplistHelper.GroupType.CONTACTS.ordinal()) {
			if (ContactsCache.getInstance().isNumberInAccountPlusGroupTitle(number, GroupListCache.init().getGroupAccountNamePlusTitle(groupId))) {
				return new BlockType(3);
			}
		} else { // TODO uses of HashMap, it may lack efficient.
			NumberInfo info = getNumberInfo(number, groupId, false);
			if (info != null) {
				return new BlockType(info.mBlockType);
			}

			if (AFirewallApp.isHongKong() && AFirewallApp.mIsBlockHkjunkcallList && groupId == 0
					&& HKJunkcallListCache.isInHKJunkcallList(number, AFirewallApp.mHKJunkcallBlockingLevel)) {
				return new BlockType(3);
			}

			// With isAccept true the number is treated as no contact, so entries not applied to
			// contacts still count.
			BlockType blockType = isContainsWildcardPrefix(number, (!isAccept && ContactsCache.getInstance().isContact(number)), groupId);
			return blockType;
		}

		return null;
	}

	// get number info from list, it maybe result in duplicate, pay attention for numbers in different group.
	public NumberInfo getNumberInfo(String phone, int groupId, boolean isWildcard) {
		// Ids outside the 16 slots give null instead of an array index error.
		if (groupId >= 16 || groupId < 0) {
			return null;
		}

		NumberInfo numberInfo = null;
		String canonical = PhoneUtils.getDefault().getCanonicalBySimLocale(phone);

		synchronized (mSyncObject) {
			if (isWildcard) {
				numberInfo = sGroupWildcardMap[groupId].get(canonical);
			} else {
				numberInfo = sGroupNumberMap[groupId].get(canonical);
			}
		}

		return numberInfo;
	}

	// get number list from group, it maybe result in duplicate, pay attention for numbers in different group.
	public ArrayList<String> getNumberList(int groupdId) {
		ArrayList<String> numberList = new ArrayList<String>();
		// An out-of-range id yields an empty list. Keys are copied, so the returned list is
		// separate from the live map.
		if (groupdId >= 0 && groupdId < 16) {
			synchronized (mSyncObject) {
				for (String number : sGroupNumberMap[groupdId].keySet()) {
					numberList.add(number);
				}
			}
		}

		return numberList;
	}

	/**
	 * Synchronised on the instance so overlapping reloads cannot share the static staging arrays.
	 * A null cursor still reaches the swap, which leaves every slot and the keyword list empty.
	 */
	@Override
	public synchronized void refreshMaps() {
		for (int i = 0; i < 16; i++) {
			sTempGroupNumberMap[i] = new HashMap<String, NumberInfo>();
			sTempGroupWildcardMap[i] = new HashMap<String, NumberInfo>();
		}

		NumberlistSelection selection = new NumberlistSelection();
		NumberlistCursor cursor = selection.query(AFirewallApp.mContext.getContentResolver());
		ArrayList<String> tempMessageKeywordsList = new ArrayList<String>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				NumberInfo info = new NumberInfo();
				info.mIdInDatabase = (int) cursor.getId();
				info.mNumber = PhoneUtils.getDefault().getCanonicalBySimLocale(cursor.getNumber());
				info.mBlockType = cursor.getBlocktype();
				info.mLabel = cursor.getLabel();
				info.mGroupId = cursor.getGroupid();
				info.mNumberFormat = cursor.getNumberformat();
				info.mIsApplyForContacts = cursor.getIsapplyforcontacts();

				// Apart from keyword rows, each row's group id indexes the 16-slot arrays
				// directly, so it must be from 0 to 15.
				if (info.mGroupId == 19) { // message
					tempMessageKeywordsList.add(info.mNumber);
				} else {
					if (info.mNumberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal()) {
						// Within one slot, a repeated canonical number keeps the last row.
						sTempGroupWildcardMap[info.mGroupId].put(info.mNumber, info);
					} else {
						sTempGroupNumberMap[info.mGroupId].put(info.mNumber, info);
					}
				}
			}

			cursor.close();
		}

		synchronized (mSyncObject) {
			for (int i = 0; i < 16; i++) {
				sGroupNumberMap[i].clear();
				sGroupWildcardMap[i].clear();
				sGroupNumberMap[i] = sTempGroupNumberMap[i];
				sGroupWildcardMap[i] = sTempGroupWildcardMap[i];
			}

			sMessageKeywordsList.clear();
			sMessageKeywordsList = tempMessageKeywordsList;
		}
	}
}
