/*
 * Keeps in-memory copies of device contact data used for call and message filtering: canonical
 * phone number to contact, contact id to display name, account name plus group title to group id,
 * and group-membership pairs. Creating the instance registers an observer on the contacts URI and
 * starts the first load, so lookups return null or false until that load finishes. Each reload
 * builds fresh maps from the contacts provider without holding the lock, then swaps them in under
 * mSyncObject. Readers therefore see either the whole old map or the whole new one.
 */
package com.zalvazo.afirewall.inapp.cache;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.android.messaging.util.PhoneUtils;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contacts.Contact;

import java.util.HashMap;
import java.util.HashSet;

public class ContactsCache extends CacheBase {
	private static HashMap<String, Contact> mContactMapForBlock = new HashMap<String, Contact>();
	private static HashMap<String, String> mPersonIdToNameMap = new HashMap<String, String>();
	private static HashMap<String, String> mAccountPlusGroupTitleToIdMap = new HashMap<String, String>();
	private static HashSet<String> mGroupIdPlusContactIdMap = new HashSet<String>();

	private static ContactsCache sInstance;

	/**
	 * Creates the instance lazily; the first call also starts the initial background load.
	 */
	public static ContactsCache getInstance() {
		if (sInstance == null) {
			sInstance = new ContactsCache();
		}

		return sInstance;
	}

	private ContactsCache() {
		mTableName = "Contacts table";
		AFirewallApp.mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new AFirewallObserver(null));
		cacheAsyncTask.executeOnExecutor(mCachedThreadPoolExecutor);
	}

	public String getGroupIdByAccountNameAndGroupTitle(String accountNameAndGroupTitle) {
		synchronized (mSyncObject) {
			return mAccountPlusGroupTitleToIdMap.get(accountNameAndGroupTitle);
		}
	}
	
	public String getName(String personId) {
		synchronized (mSyncObject) {
			return mPersonIdToNameMap.get(personId);
		}
	}

	/**
	 * The lookup key goes through the same getCanonicalBySimLocale call that built the map, so two
	 * spellings match only if they convert to the same string.
	 */
	public Contact getContactInfoForBlocking(String number) {
		synchronized (mSyncObject) {
			return mContactMapForBlock.get(PhoneUtils.getDefault().getCanonicalBySimLocale(number));
		}
	}

	public boolean isContact(String number) {
		synchronized (mSyncObject) {
			return mContactMapForBlock.get(PhoneUtils.getDefault().getCanonicalBySimLocale(number)) == null ? false : true;
		}
	}

	/**
	 * The key is the account name directly followed by the group title, as built in
	 * cacheGroupTitlePlusAccountToId. An unknown key gives false without consulting the membership
	 * set.
	 */
	public boolean isNumberInAccountPlusGroupTitle(String number, String accountPlusGroupTitle) {
		synchronized (mSyncObject) {
			boolean isNumberInGroup = false;
			String groupId = null;
			if (mAccountPlusGroupTitleToIdMap.get(accountPlusGroupTitle) != null) {
				groupId = mAccountPlusGroupTitleToIdMap.get(accountPlusGroupTitle);
				isNumberInGroup = isNumberInGroup(number, groupId);
			}
			return isNumberInGroup;
		}
	}

	/**
	 * Resolves the number to a contact id first, so a number that is no contact gives false. When
	 * called from isNumberInAccountPlusGroupTitle the lock is already held, and taking it again
	 * works because Java monitors are reentrant.
	 */
	public boolean isNumberInGroup(String number, String groupId) {
		boolean isNumberInGroup = false;
		Contact contact = getContactInfoForBlocking(number);
		if (contact != null) {
			synchronized (mSyncObject) {
				// Entries are the group row id and the contact id joined by ":", e.g. "12:3".
				isNumberInGroup = mGroupIdPlusContactIdMap.contains(groupId + ":" + String.valueOf(contact.mPersonId));
			}
		}

		return isNumberInGroup;
	}

	// @formatter:off
	private static String[] PHONE_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // person id
			ContactsContract.CommonDataKinds.Phone.NUMBER, // phone number
			ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE };
	
	private static String[] CONTACTS_PROJECTION = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY };
	// @formatter:on

	@Override
	public synchronized void refreshMaps() {
		// Rows with a null number are skipped. When two contacts share a canonical number, the
		// later row replaces the earlier one. A null cursor leaves the current number map in
		// place.
		Cursor phoneCursor = AFirewallApp.mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION,
				null, null, null);
		if (phoneCursor != null) {
			HashMap<String, Contact> tempContactMapForBlock = new HashMap<String, Contact>(); // just
																								// for
																								// blocking,
																								// not
																								// protected
			while (phoneCursor.moveToNext()) {
				if (phoneCursor.getString(1) != null) {
					String number = PhoneUtils.getDefault().getCanonicalBySimLocale(phoneCursor.getString(1));
					Integer person_id = phoneCursor.getInt(0);
					Contact entry = new Contact();
					entry.mNumber = number;
					entry.mPersonId = person_id;
					entry.mLabel = phoneCursor.getString(2);
					entry.mType = phoneCursor.getInt(3);
					tempContactMapForBlock.put(entry.mNumber, entry);
				}
			}

			phoneCursor.close();

			// Only the reference swap happens under the lock, so lookups never wait on the
			// provider query.
			synchronized (mSyncObject) {
				mContactMapForBlock.clear();
				mContactMapForBlock = tempContactMapForBlock;
			}
		}

		// These three run even when the phone query returned null; each keeps its own old map when
		// its own query returns null.
		cacheGroupTitlePlusAccountToId();
		cacheGroupIdPlusContactId();
		cacheAllPersonIdToMap();
	}
	
	private void cacheAllPersonIdToMap() {
		// Only contacts with at least one phone number are loaded, and rows with an empty name are
		// left out, so getName returns null for them.
		final String CONTACTS_SELECTION = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1";
		final String CONTACTS_ORDER = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
		
		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
				CONTACTS_PROJECTION, CONTACTS_SELECTION, null, CONTACTS_ORDER);
		if (cursor != null) {
			HashMap<String, String> tempPersonIdToNameMap = new HashMap<String, String>();

			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				if (!TextUtils.isEmpty(name)) {
					tempPersonIdToNameMap.put(id, name);
				}
			}

			cursor.close();

			synchronized (mSyncObject) {
				mPersonIdToNameMap.clear();
				mPersonIdToNameMap = tempPersonIdToNameMap;
			}
		}
	}
	
	// @formatter:off
	private void cacheGroupTitlePlusAccountToId() {
		final String[] GROUP_PROJECTION = 
        	{ ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME
        };
		final Uri GROUP_URI = ContactsContract.Groups.CONTENT_URI;	
        // @formatter:on

		Cursor cursor = AFirewallApp.mContext.getContentResolver().query(GROUP_URI, 
				GROUP_PROJECTION, null, null, null);
		
		if (cursor != null) {
			HashMap<String, String> tempAccountPlusGroupTitleToIdMap = new HashMap<String, String>();

			// Example: account "work" and title "Family" give the key "workFamily". A null account
			// becomes the text "null" in front of the title, and a repeated key keeps the last
			// row's id.
			while (cursor != null && cursor.moveToNext()) {
				// Key is account name followed by group title.
				tempAccountPlusGroupTitleToIdMap.put(cursor.getString(2) + cursor.getString(1), cursor.getString(0));
			}

			cursor.close();

			synchronized (mSyncObject) {
				mAccountPlusGroupTitleToIdMap.clear();
				mAccountPlusGroupTitleToIdMap = tempAccountPlusGroupTitleToIdMap;
			}
		}

	}

	// @formatter:off
	private void cacheGroupIdPlusContactId() {
        final String [] projection = { GroupMembership.GROUP_ROW_ID, Data.CONTACT_ID };

        // Limits the rows to group-membership data of contacts that have a phone number; the MIME
        // type and "1" are bound as arguments.
        String selection = ContactsContract.Data.MIMETYPE + "=? and " + Data.HAS_PHONE_NUMBER + "=? ";
        String []selectionArgs = { GroupMembership.CONTENT_ITEM_TYPE, "1" };
        Uri data_contentUri = ContactsContract.Data.CONTENT_URI;
        // @formatter:on
        
        Cursor tempCursor = AFirewallApp.mContext.getContentResolver().query(data_contentUri, projection, selection,  selectionArgs, null);
        
		if (tempCursor != null) {
			HashSet<String> tempGroupIdPlusContactIdMap = new HashSet<String>();

			while (tempCursor.moveToNext()) {
				int groupRowId = tempCursor.getInt(0);
				int contactId = tempCursor.getInt(1);

				// Same format that isNumberInGroup builds, e.g. group row 7 and contact 40 give
				// "7:40".
				tempGroupIdPlusContactIdMap.add((String.valueOf(groupRowId) + ":" + String.valueOf(contactId)));
			}

			tempCursor.close();

			synchronized (mSyncObject) {
				mGroupIdPlusContactIdMap.clear();
				mGroupIdPlusContactIdMap = tempGroupIdPlusContactIdMap;
			}
		}
	}
}
