/*
 * Caches the number-list table in memory. For each group it holds exact numbers and
 * prefix-wildcard entries in separate maps keyed by the normalized number, plus a flat list of
 * message keywords. init allocates the 16 map pairs and registers a content observer. Both the
 * posted first message and each change notification make the Handler run refreshMaps, which
 * rebuilds everything from one cursor. The lookups and refreshMaps are synchronized on the class,
 * so those lookups never run while a rebuild is in progress.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;
import com.zalvazo.afirewall.inapp.provider.NumberListColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class NumberListCache{
    /**
     * Indexed by group id 0 to 15; each slot is null until init fills it.
     */
    private static HashMap<String, NumberInfo>[] sGroupNumberMap = new HashMap[16];
    public static HashMap<String, NumberInfo>[] sGroupWildcardMap = new HashMap[16];
    /**
     * Entry count per group id, rebuilt by refreshMaps; it has 20 slots, so the keyword group 19
     * is counted too.
     */
    public static int[] sGroupNumberSize = new int[20];

    /**
     * Set to 80 when a rebuild starts, and to 100 only after a cursor with at least one row has
     * been read; a null or empty cursor leaves it at 80.
     */
    public static int identifier;

    static NumberListCache numberListCache = null;

	public static ArrayList<String> sMessageKeywordsList = new ArrayList<String>();

    static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            refreshMaps();
        }
    };

    private static NumberListObserver mNumberListObserver = null;

    /**
     * Scans the wildcard entries of group listMode and returns a BlockType built from the first
     * entry whose number is a prefix of phoneNumber. For a call from a contact, only entries with
     * a nonzero mIsApplyForContacts qualify. Returns null for an empty number or when nothing
     * matches. Example: an entry "0900" matches "0900123" but not "123".
     */
    public static synchronized BlockType isContainsWildcardPrefix(String phoneNumber, boolean isFromContact, int listMode){
    	BlockType result = null;

    	if (!TextUtils.isEmpty(phoneNumber)){
           	Collection<NumberInfo> numberInfoList = sGroupWildcardMap[listMode].values();

	      	for (NumberInfo numberInfo : numberInfoList){
	      		if ((!isFromContact || (numberInfo.mIsApplyForContacts != 0))
	      				&& phoneNumber.startsWith(numberInfo.mNumber)){
	      			result = new BlockType(numberInfo.mBlockType);
	      			break;
	      		}
	      	}
    	}

    	return result;
    }

    /**
     * Exact lookup. The key must equal the stored number, which for non-SIP entries has been
     * through PhoneNumber.Preprocess, so callers need to pass the same normalized form. Group ids
     * of 16 and above give null.
     */
    public static synchronized NumberInfo getMatchedNoWildcardNumberFromGroup(int group, String phoneNumber){
        NumberInfo numberInfo = null;

        if (group >= 16){
            return null;
        }

        numberInfo = sGroupNumberMap[group].get(phoneNumber);

        return numberInfo;
    }

    /**
     * With isPrefix the wildcard map is searched by its stored prefix string as a key, not by
     * prefix matching.
     */
    public static synchronized NumberInfo getNumberInfo(String phoneNumber, int group, boolean isPrefix){
        NumberInfo numberInfo = null;

        if (group >= 16){
            return null;
        }
        if (isPrefix){
            numberInfo = sGroupWildcardMap[group].get(phoneNumber);
        }else{
            numberInfo = sGroupNumberMap[group].get(phoneNumber);
        }

        if (numberInfo == null){
            numberInfo = null;
        }
        return numberInfo;
    }

    /**
     * init must have run first, because clear is called on every map.
     */
    public static synchronized void refreshMaps(){
        identifier = 80;
        
        for (int i = 0; i < 16; i++){
            sGroupNumberMap[i].clear();
            sGroupWildcardMap[i].clear();
            sGroupNumberSize[i] = 0;
        }

		sMessageKeywordsList.clear();

		// Column positions read below: 1 number, 2 group id, 3 block type, 4 number format, 5
		// apply-for-contacts flag, 6 label.
		Cursor cursor = NumberListColumns.getQueryCursor();

        if (cursor != null){
            if (cursor.moveToFirst()){
                do{
                    NumberInfo backNumberInfo = new NumberInfo();
                    backNumberInfo.mIdInDatabase = cursor.getInt(2);
                    backNumberInfo.mNumber = cursor.getString(1);
                    backNumberInfo.mBlockType = cursor.getInt(3);
                    backNumberInfo.mLabel = cursor.getString(6);
                    backNumberInfo.mGroupId = cursor.getInt(2);
                    backNumberInfo.mNumberFormat = cursor.getInt(4);
                    backNumberInfo.mIsApplyForContacts = cursor.getInt(5);
                    // SIP addresses are kept as written; other formats are normalized so that
                    // lookups compare one form.
                    if (backNumberInfo.mNumberFormat != NumberListColumns.NumberFormat.SIP.ordinal()){
                        backNumberInfo.mNumber = PhoneNumber.Preprocess(backNumberInfo.mNumber);
                    }

					// Entries of group 19 are message keywords, not numbers
					if (backNumberInfo.mIdInDatabase == 19){
						sMessageKeywordsList.add(backNumberInfo.mNumber);
					} else if (backNumberInfo.mNumberFormat == NumberListColumns.NumberFormat.PREFIX_WILDCARD.ordinal()){
                        // A repeated number in the same group replaces the earlier row, and the
                        // decrement here plus the increment below keep the count at one per
                        // distinct number. Example: two rows "555" in group 3 leave one entry and
                        // sGroupNumberSize[3] equal to 1.
                        if (sGroupWildcardMap[backNumberInfo.mGroupId].containsKey(backNumberInfo.mNumber)){
                            sGroupNumberSize[backNumberInfo.mGroupId] --;
                            sGroupWildcardMap[backNumberInfo.mGroupId].remove(backNumberInfo.mNumber);
                        }
                        sGroupWildcardMap[backNumberInfo.mGroupId].put(backNumberInfo.mNumber, backNumberInfo);
                    }else{
                        if (sGroupNumberMap[backNumberInfo.mGroupId].containsKey(backNumberInfo.mNumber)){
                            sGroupNumberSize[backNumberInfo.mGroupId] --;
                            sGroupNumberMap[backNumberInfo.mGroupId].remove(backNumberInfo.mNumber);
                        }
                        sGroupNumberMap[backNumberInfo.mGroupId].put(backNumberInfo.mNumber, backNumberInfo);
                    }
                    // Also runs for keyword rows, so group 19 is counted even though it has no
                    // map.
                    sGroupNumberSize[backNumberInfo.mGroupId] ++ ;
                }while(cursor.moveToNext());

                identifier = 100;
            }
            cursor.close();
        }
    }

    public static void init() {
        // Only the first call does anything; the maps are created here so that they exist before
        // the posted message reaches refreshMaps.
        if (numberListCache == null){
            for (int i = 0; i < 16; i++){
                sGroupNumberMap[i] = new HashMap<String, NumberInfo>();
                sGroupWildcardMap[i] = new HashMap<String, NumberInfo>();
            }
            Log.i("aFirewall", "Number list init...");
            numberListCache = new NumberListCache();

            if (mNumberListObserver == null)
                mNumberListObserver = new NumberListObserver(mHandler);
            // notifyForDescendants is true, so changes to URIs under the list URI are delivered as
            // well.
            AFirewallApp.mContext.getContentResolver().registerContentObserver(NumberListColumns.CONTENT_URI, true, mNumberListObserver);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Each change notification queues one full rebuild on the shared Handler.
     */
    public static class NumberListObserver extends ContentObserver{
        private Handler mHandler = null;

        public NumberListObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mHandler.sendEmptyMessage(0);
        }
    }
}
