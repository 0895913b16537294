/*
 * Keeps static contact caches filled from the ContactsContract provider: a number-to-Contact map
 * for blocking, a contact-id-to-name map, group metadata and raw-contact group memberships. init
 * registers a content observer on Contacts once. Each change bumps a counter and posts to a
 * handler, which starts a background thread that rebuilds the blocking map and then the name map.
 * A rebuild waits one second and skips its work if more changes arrived, so a burst of edits
 * causes one pass. Group data is loaded lazily by isNumberInGroup, and other methods return
 * newline-separated "name,id" strings.
 */
package com.zalvazo.afirewall.inapp.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ContactCacheForEclair extends ContactCache {

	/**
	 * Count of contact-change notifications not yet covered by a blocking-cache pass. The observer
	 * increments it and cacheContactsForBlocking subtracts what it handled.
	 */
	private static int observerNumber=0;
	
	/**
	 * Column order fixes the cursor indices read in cacheContactsForBlocking: 0 is the contact id,
	 * 1 the number, 2 the label and 3 the type.
	 */
	private static String PHONE_PROJECTION[] = {
		    Phone.CONTACT_ID,
		    Phone.NUMBER,
		    Phone.LABEL,
		    Phone.TYPE,
		};

	// Projection array for people contacts
	private static String CONTACTS_PROJECTION[] = new String[] {
		Contacts._ID,
		Contacts.DISPLAY_NAME,
		Contacts.LOOKUP_KEY
	};
	
	// rebuild
	private Object mCacheRebuildLock = new Object();
	
	/**
	 * Runs on the looper of the thread that created this cache. The lock guards only the thread
	 * start, not the rebuild itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized(mCacheRebuildLock) {
				startCacheRebuilder(false);
			}
		}
	};
	
	@Override
	public void init() {
		// contactCache doubles as the initialized flag, so only the first call registers the
		// observer and builds the caches.
		if(null == contactCache) {
			this.contactCache = this;
			final ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
			
			resolver.registerContentObserver(Contacts.CONTENT_URI, true, new ContentObserver(new Handler()) {
				public void onChange(boolean selfChange) {
					// The counter is bumped before posting so that a waiting rebuild thread can
					// tell whether more changes followed it.
					observerNumber++;
					super.onChange(selfChange);
					mHandler.sendEmptyMessage(0);
				}
			});
			
			// Build the caches.
			startCacheRebuilder(true);
		}
		
	}
	
	@Override
	public String getNumbers(Context context,String contactId) {
		String numberList = "";
		if(!TextUtils.isEmpty(contactId)){
			Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
		            new String[] { contactId }, null);
			try {
	
				if(null != cursor && cursor.getCount() > 0) {
					cursor.moveToFirst();
						
					do {
						String number = cursor.getString(0);
						if( !TextUtils.isEmpty(number)) {
							numberList = numberList + number + "%";
						}
					}while (cursor.moveToNext());
				}
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return numberList;
	}
	
	/**
	 * Runs both rebuilds in sequence on a new thread. Both methods are synchronized on this
	 * instance, so concurrent rebuild threads queue instead of overlapping.
	 */
	private void startCacheRebuilder(final boolean triggerFromInit) {
		new Thread(new Runnable() {
			public void run() {
				cacheContactsForBlocking(triggerFromInit);
				cacheAllPersonIdToMap();
			}
		}).start();
	}

	synchronized public void cacheContactsForBlocking(boolean triggerFromInit) {
		if (!triggerFromInit) {
			int observerNumberBefore = observerNumber;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Example: the counter was 1, and a second change during the sleep made it 2, so this
			// thread returns and the later thread does the work. A counter of 0 means an earlier
			// pass already covered the change.
			if (observerNumberBefore != observerNumber || observerNumber == 0) {
				return;
			}
		}
		// The pass timestamp marks each refreshed entry, so any entry still holding an older
		// version is purged below.
		long currentVersion = System.currentTimeMillis();
		// Snapshot of the changes this pass covers, taken before the query so that later
		// notifications stay counted.
		int observerNumberHandled = observerNumber;
		Cursor phonesCursor = AFirewallApp.mContext.getContentResolver().query(
				Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);

		if (null != phonesCursor) {
			int count = phonesCursor.getCount();
			if (count > 0) {
				phonesCursor.moveToFirst();
				String number = null;
				Integer person_id = null;

				do {
					number = phonesCursor.getString(1);
					if (null != number) {

						// Numbers are normalized before being used as keys, so formatting variants
						// of one number share an entry and the last row read wins.
						number 	= PhoneNumber.Preprocess(number);
						person_id = phonesCursor.getInt(0);
						
						// An existing Contact is updated in place, which keeps any fields this
						// loop does not set.
						Contact contact = mContactMapForBlock.get(number);
						if(contact == null) {
							contact = new Contact();
						}
						contact.mNumber = number;
						contact.mPersonId = person_id;
						contact.mLabel = phonesCursor.getString(2);
						contact.mType = phonesCursor.getInt(3);
						contact.version = currentVersion;
						mContactMapForBlock.put(contact.mNumber, contact);
					}
				} while (phonesCursor.moveToNext());
			}
			phonesCursor.close();
		}
		
		// Drop entries that were not refreshed by this pass
		Set<String> numberSet = mContactMapForBlock.keySet();
		Iterator<String> i = numberSet.iterator();
		while (i.hasNext()) {
			String number = i.next();
			Contact contact = mContactMapForBlock.get(number);
			if(contact != null) {
				if(contact.version != currentVersion) {
					i.remove();
					mContactMapForBlock.remove(number);
				}
			} else {
				i.remove();
				mContactMapForBlock.remove(number);
			}
		}
		// Subtracting the changes covered by this pass makes rebuild threads still waiting on this
		// lock return early, unless more changes arrived during the pass.
		observerNumber -= observerNumberHandled;
		// identifier becomes 100 once a full blocking pass has completed.
		identifier = 100;
	}
    
	synchronized public void cacheAllPersonIdToMap() {
		// The flag stays 0 while the name map loads and becomes 100 only after a cursor was read.
		// Entries are added or overwritten here but never removed.
		mIdentifierForPersonIdCaching = 0;
		ContentResolver mResolver = AFirewallApp.mContext.getContentResolver();

		// Query the phone book to get the contact id and display name of
		// contacts that have a phone number
		Cursor peopleCursor = mResolver.query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, "has_phone_number = 1", null, "display_name ASC");
		if (peopleCursor != null) {
			int count = peopleCursor.getCount();
			if (count > 0) {
				peopleCursor.moveToFirst();

				do {
					Integer id = peopleCursor.getInt(0);
					String name = peopleCursor.getString(1);
					if (!TextUtils.isEmpty(name)) {
						mPersonIdToNameMap.put(id, name);

					}
				} while (peopleCursor.moveToNext());
			}

			peopleCursor.close();
			mIdentifierForPersonIdCaching = 100;
		}

	}
	
	@Override
	public synchronized String cacheAllNames(Context context) {
		ContentResolver mResolver = context.getContentResolver();

		// Query the phone book to get the contact id and display name of
		// contacts that have a phone number
		Cursor peopleCursor = mResolver.query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, "has_phone_number = 1", null, "display_name ASC");
		if (peopleCursor == null)
		{
				return null;
		}
		
		String contactList = "";
		if (peopleCursor.getCount() > 0) {
			peopleCursor.moveToFirst();

			do {
				Integer id = peopleCursor.getInt(0);
				String name = peopleCursor.getString(1);
				contactList = contactList + name + "," + String.valueOf(id) + "\n";
			} while (peopleCursor.moveToNext());
		}
		peopleCursor.close();
		
		return contactList;
	}

	@Override
	public String getGroup(Context context, int selectGroupRowId) {
		String contactList="";
		
		// Matches group-membership data rows for the given group row id and emits one
		// "displayName,contactId" line per row.
		String groupSelection = GroupMembership.MIMETYPE + "=? and " + GroupMembership.GROUP_ROW_ID + "=?";
		Cursor tempCursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] {GroupMembership.GROUP_ROW_ID, GroupMembership.GROUP_SOURCE_ID, Data.DISPLAY_NAME, Data.RAW_CONTACT_ID, Data.CONTACT_ID},
				groupSelection, new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(selectGroupRowId)}, null);
		
			while (tempCursor.moveToNext()) {
				String displayName = tempCursor.getString(2);
				Long contactId = tempCursor.getLong(4);
				contactList = contactList + displayName + "," + String.valueOf(contactId) + "\n";
		}
			tempCursor.close();
		return contactList;
	}
	
	/*
	 * return boolean : Whether number is in the group
	 */
	@Override
	public  boolean isNumberInGroup(Context context,String number,int groupId) {
		// Reloads group metadata once if the group is unknown. A group still missing after that is
		// treated as containing no number.
		if (mContactGroupMap.get(groupId) == null) {
			getGroups(context);
			if (mContactGroupMap.get(groupId) == null) {
				return false;
			}
		}
		
		Contact contact = NumberProcess.getContactInfoForBlocking(number);
		if (contact != null) {
			ArrayList<Integer> rawContactSet = contact.rawContactSet;
			// Checks every raw contact of the number's blocking entry. A raw contact missing from
			// the membership map triggers a full reload of that map before the lookup.
			for (int rawContactId : rawContactSet) {
				if (mRawContactIdToGroupRowIdMap.get(rawContactId) == null) {
					cacheRawContactIdToGroupRowId(context);
				}
				HashSet<Integer> groupRowIds = mRawContactIdToGroupRowIdMap.get(rawContactId);
				if (groupRowIds != null && groupRowIds.contains(groupId)) {
					return true;
				}
			}
		}
		
		return false;
	}
	@Override
	public void getGroups(Context context) {
		// Clearing first drops groups that no longer exist in the provider.
		mContactGroupMap.clear();
		
		String[] GROUP_PROJECTION = {Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE};
		Cursor groupCursor = context.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups.TITLE+" ASC");
		if (groupCursor == null) {
			return;
		}
		
		if (groupCursor.getCount() <= 0) {
			groupCursor.close();
		}
		else {
			groupCursor.moveToFirst();
			do {
				GroupMember groupMember = mContactGroupMap.get(groupCursor.getInt(0));
				if (groupMember == null) {
					groupMember = new GroupMember();
				}
				groupMember.groupId = groupCursor.getInt(0);
				groupMember.groupTitle = groupCursor.getString(1);
				groupMember.accountName = groupCursor.getString(2);
				groupMember.accountType = groupCursor.getString(3);
				mContactGroupMap.put(groupMember.groupId, groupMember);
			}while(groupCursor.moveToNext());
			
			groupCursor.close();
		}
	}
	
	@Override
	public void cacheRawContactIdToGroupRowId(Context context) {
		// Reads every group-membership row without a group filter, and keeps every group of each
		// raw contact.
		mRawContactIdToGroupRowIdMap.clear();
		String groupSelection = GroupMembership.MIMETYPE + "=? ";
		Cursor tempCursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] {GroupMembership.GROUP_ROW_ID, GroupMembership.RAW_CONTACT_ID, GroupMembership.GROUP_SOURCE_ID, Data.DISPLAY_NAME, Data.CONTACT_ID},
				groupSelection, new String[] {GroupMembership.CONTENT_ITEM_TYPE}, null);
		
			while (tempCursor.moveToNext()) {
				int groupRowId = tempCursor.getInt(0);
				int rowContactId = tempCursor.getInt(1);
				if (mRawContactIdToGroupRowIdMap.get(rowContactId) == null) {
					mRawContactIdToGroupRowIdMap.put(rowContactId, new HashSet<Integer>());
				}
				// A raw contact in several groups collects all of their row ids in one set.
				mRawContactIdToGroupRowIdMap.get(rowContactId).add(groupRowId);
		}
			tempCursor.close();
		return;
	}
	
}
