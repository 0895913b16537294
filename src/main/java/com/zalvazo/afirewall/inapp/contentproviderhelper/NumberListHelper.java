/*
 * Keeps the app's number list in its content provider: blocked numbers, prefix wildcards, special
 * numbers and keywords, each stored as one row with number, group, block type, label, format and
 * apply-for-contacts flag. updateNumber is the single write path for numbers. It asks
 * NumberListCache whether a matching entry exists, then either updates that row or inserts a new
 * one. convertLineToString and addLineToDatabase write and read the same comma-separated line
 * layout, so an exported list can be added back into a chosen group. Every call goes through the
 * content resolver of AFirewallApp.mContext, so that context must be set first.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.kernel.MccTable;
import com.zalvazo.afirewall.inapp.numbers.group.NumberInfo;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;

public class NumberListHelper {
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	public static final int NEW_ID = 16777215;
	/**
	 * Group id that getQueryCursor treats as "every group", so no group filter is applied.
	 */
	public static final int ID_FOR_ALL_GROUP = 255;
	public static final String SPECIAL_NUMBER = 		"Special number";
	public static final String	COMMON_NUMBER = 		"Common number";
	public static final String IS_WILDCARD_PREFIX_STRING = "Wildcard prefix";
	public static final String UNKNOWN_AND_PRIVATE = "Unknown and private";
	public static final String NA = "N/A";
	public static final String APPLY_FOR_CONTACTS = 	"Apply for Contacts";
	/**
	 * The ordinal of each constant is what is stored in the numberformat column, so reordering or
	 * inserting constants would change the meaning of existing rows.
	 */
	public static enum NumberFormat {
		CLASSIC,
		PREFIX_WILDCARD,
		SIP
	};
	
	
	public static boolean updateNumber(String number, int groupId, BlockType blockType, String label, NumberFormat numberFormat, boolean isApplyForContact) {
		// The cache lookup matches wildcard entries only when the caller is saving a prefix
		// wildcard, so a classic number is not matched to a wildcard that happens to cover it.
		NumberInfo numberInfo = NumberListCache.init().getNumberInfo(number, groupId, numberFormat == NumberFormat.PREFIX_WILDCARD/*searchWildcard only for prefix wildcard*/);
		// An existing row is updated only when its stored format equals the requested one. For
		// example, saving "123" as PREFIX_WILDCARD while "123" is stored as CLASSIC fails this
		// test, so a second row is inserted.
		boolean isActionToUpdate = (numberInfo != null && numberInfo.mNumberFormat == numberFormat.ordinal());
		NumberlistContentValues values = new NumberlistContentValues();
        values.putIsapplyforcontacts(isApplyForContact? 1 : 0);
        values.putNumberformat(numberFormat.ordinal());
        values.putLabel(label);
        values.putGroupid(groupId);
        values.putNumber(number);
        values.putBlocktype(blockType.getValue());
        if (isActionToUpdate) {
        	if (AFirewallApp.mContext.getContentResolver().update(ContentUris.withAppendedId(NumberlistColumns.CONTENT_URI, numberInfo.mIdInDatabase), values.values(), null, null)>0) {
        		return true;
        	}
        } else {
	        if (AFirewallApp.mContext.getContentResolver().insert(NumberlistColumns.CONTENT_URI, values.values()) != null) {
	        	return true;
	        }
        }
        return false;
	}
	
	/**
	 * Deletes every row of one group and returns true only if at least one row went, so an already
	 * empty group gives false.
	 */
	public static boolean clearList(int listType) {
		NumberlistSelection where = new NumberlistSelection();
		where.groupid(listType);
    	return (where.delete(AFirewallApp.mContext.getContentResolver())>0);
	}
	
	/**
	 * Removes rows whose number text exactly equals the given string within one group. No E.164
	 * normalising is done here.
	 */
	public static boolean delete(String number, int listType) {
		NumberlistSelection where = new NumberlistSelection();
		where.groupid(listType).and().number(number);
    	return (where.delete(AFirewallApp.mContext.getContentResolver())>0);
	}
	
	public static NumberlistCursor getQueryCursor(int groudId) {
		NumberlistSelection where = new NumberlistSelection();
		if (groudId == ID_FOR_ALL_GROUP) {
			return where.query(AFirewallApp.mContext.getContentResolver());
		} else { //just get one group
			return where.groupid(groudId).query(AFirewallApp.mContext.getContentResolver());
		}
	}
	
    public static boolean isInNumberList(String number) {
    	// A null or empty caller number is looked up as the UNKNOWN_AND_PRIVATE text, so hidden
    	// callers match a row saved under that string. The search spans all groups.
    	if (TextUtils.isEmpty(number)) {
    		number = UNKNOWN_AND_PRIVATE;
    	}
    	NumberlistSelection where = new NumberlistSelection();
    	where.number(number);
    	NumberlistCursor c = where.query(AFirewallApp.mContext.getContentResolver());
    	if (c != null) {
    		int count = c.getCount();
    		if (count > 0) {
    			c.close(); //close the cursor
    			return true;
    		}
    		c.close();
    	} 
    	return false;
    }
    
    
    /**
     * One row held in memory. The field values map one-to-one onto the provider columns through
     * toContentValues.
     */
    public static class NumberMember implements Comparable<NumberMember>{
    	public String mNumber = "";
		public int mBlockType;
		public int mNumberId;
		public int mGroupId;
		Context mContext;
		public String mLabel = "";
		public int mIsApplyToContacts; // 0 means false; 1 means true
		public int mNumberFormat;// 0 means common number; 1 means wildcard
	
		/**
		 * Returns 1 when both numbers format to the same E.164 string and 0 otherwise;
		 * isSameAsOneOfDB treats 1 as a match. The method does not give a sort order.
		 */
		@Override
		public int compareTo(NumberMember another) {
			boolean result = (MccTable.formatNumberToE164(mNumber).equals(MccTable.formatNumberToE164(another.mNumber)));
			return result?1:0;
		}
		
		/**
		 * Only the six column fields are written. mNumberId and mContext are not part of the row
		 * values.
		 */
		public ContentValues toContentValues() {
			NumberlistContentValues toAdd = new NumberlistContentValues();
        	toAdd.putNumber(mNumber);
        	toAdd.putGroupid(mGroupId);
        	toAdd.putBlocktype(mBlockType);
        	toAdd.putNumberformat(mNumberFormat);
        	toAdd.putIsapplyforcontacts(mIsApplyToContacts);
        	toAdd.putLabel(mLabel);
        	return toAdd.values();
		}
    }
    
    public static NumberInfo getNumberInfoById(int id) {
    	// A negative id returns null without querying, and so does an id with no row. Otherwise
    	// the first matching row is copied into a fresh NumberInfo.
    	if (id >=0) {
			NumberlistSelection where = new NumberlistSelection();
	    	where.id(id);
	    	NumberlistCursor c = where.query(AFirewallApp.mContext.getContentResolver());
	    	if (c != null) {
	    		int count = c.getCount();
	    		if (count == 0) {
	    			c.close(); //close the cursor
	    			return null;
	    		}
	    		c.moveToFirst();
		    	NumberInfo tmpInfo = new NumberInfo();
				tmpInfo.mIdInDatabase = (int) c.getId();
				tmpInfo.mNumber = c.getNumber();
				tmpInfo.mBlockType = c.getBlocktype();
				tmpInfo.mLabel = c.getLabel();
				tmpInfo.mGroupId = c.getGroupid();
				tmpInfo.mNumberFormat = c.getNumberformat();
				tmpInfo.mIsApplyForContacts = c.getIsapplyforcontacts();
				c.close();
				return tmpInfo;
	    	}
    	}
    	return null;
    }
    
    /**
     * Produces "number,block type text,label or N/A,format text,N/A or Apply for Contacts,"
     * followed by a newline, which is the column order addLineToDatabase parses back.
     */
    public static String convertLineToString(int itemId) {
    	NumberInfo tmpInfo = getNumberInfoById(itemId);
    	String resultString = "";
    	resultString+=tmpInfo.mNumber +",";
    	resultString+=(new BlockType(tmpInfo.mBlockType).toString(AFirewallApp.mContext))+",";
    	resultString+= (TextUtils.isEmpty(tmpInfo.mLabel)?NA:tmpInfo.mLabel)+",";
    	
    	if (tmpInfo.mNumberFormat == NumberFormat.PREFIX_WILDCARD.ordinal()) {
    		resultString+=IS_WILDCARD_PREFIX_STRING+",";
    	} else if (tmpInfo.mNumberFormat == NumberFormat.CLASSIC.ordinal()) {
    		resultString+=COMMON_NUMBER +",";
    	} else if (tmpInfo.mNumberFormat == NumberFormat.SIP.ordinal()) {
    		resultString+=SPECIAL_NUMBER +",";
    	} else {
    		resultString+=NA+",";
    	}
    	if (tmpInfo.mIsApplyForContacts == 0) {
    		resultString+= NA+",";
    	} else {
    		resultString+= APPLY_FOR_CONTACTS+",";
    	}
    	resultString+="\n";
    	return resultString;
    }
    
    public static boolean addLineToDatabase(String line, int groupId) {
    	String number, label;
    	BlockType blockType;
    	NumberFormat numberFormat;
    	boolean isApplyForContact;
 
    	boolean resultIsSuccess = false;
    	if (TextUtils.isEmpty(line)) return false;
		// Fields are taken by position after splitting on every comma, and missing trailing fields
		// keep their defaults. For example, "555,X,N/A,Wildcard prefix" gives number "555", block
		// value 3 unless X matches a BlockType text, an empty label, PREFIX_WILDCARD and no
		// apply-for-contacts.
		String[] splitResult = line.split(",");
		number = "";
		if (splitResult.length>=1) {
			number = splitResult[0].trim();
		}
		int blockval = 3;
		if (splitResult.length>= 2) {
			// The second field is compared with the text of block values 3, 1 and 2 in turn. Any
			// other text, or no field at all, leaves the default of 3.
			if (new BlockType(3).toString().equals(splitResult[1].trim())) {
				blockval = 3;
			} else if (new BlockType(1).toString().equals(splitResult[1].trim())) {
				blockval = 1;
			} else if (new BlockType(2).toString().equals(splitResult[1].trim())) {
				blockval = 2;
			}
		}
		blockType = new BlockType(blockval);
		label = "";
		if (splitResult.length>= 3) {
			// N/A is the placeholder convertLineToString writes for an empty label, so it is
			// turned back into an empty label here.
			if (NA.equals(splitResult[2].trim())) {
				label = "";
			} else {
				label = splitResult[2].trim();
			}
		}
		
		numberFormat = NumberFormat.CLASSIC;
		if (splitResult.length >=4) {
			// Only the wildcard and special texts are recognised. "Common number", N/A or anything
			// else stays CLASSIC.
			if (IS_WILDCARD_PREFIX_STRING.equals(splitResult[3].trim())) {
				numberFormat = NumberFormat.PREFIX_WILDCARD;
			} else if (SPECIAL_NUMBER.equals(splitResult[3].trim())) {
				numberFormat = NumberFormat.SIP;
			}
		}
		isApplyForContact = false;
		if (splitResult.length >=5) {
			if (APPLY_FOR_CONTACTS.equals(splitResult[4].trim())) {
				isApplyForContact = true;
			}
		}
		
		
		resultIsSuccess = updateNumber(number, groupId, blockType, label, numberFormat, isApplyForContact);
		return resultIsSuccess;
    }
    
    /**
     * Scans the rows of listType (255 scans all groups) and returns the database id of the first
     * row whose number has the same E.164 form as newMember, or -1 when none does.
     */
    public static int isSameAsOneOfDB(NumberMember newMember, int listType) {
    	NumberMember member = new NumberMember();
    	NumberlistCursor cursor = getQueryCursor(listType);
    	int idTofind = -1;
    	if (cursor.getCount() > 0) {
	        // Only mNumber is refreshed on the reused member, since compareTo reads nothing else.
	        for (; cursor.moveToNext();) {
	        	idTofind = (int) cursor.getId();
	        	member.mNumber = cursor.getNumber();
	        	if (newMember.compareTo(member) == 1) {
	        		cursor.close();
	        		return idTofind;
	        	}
	        }
	        cursor.close();
    	} else {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
		return -1;
    }
    


    /**
     * Keywords live as rows in group 19, with format value 2 (the SIP ordinal), the label
     * "Keyword" and block value 3. It returns false both when the cache already holds the keyword
     * and when the insert fails.
     */
    public static boolean addKeyword(String keyword) {
    	boolean resultIsSuccess = false;
    	if (!NumberListCache.init().isKeywordInList(keyword)) {
    		NumberlistContentValues values = new NumberlistContentValues();
            values.putIsapplyforcontacts(0);
            values.putNumberformat(2);
            values.putLabel("Keyword");
            values.putGroupid(19);
            values.putNumber(keyword);
            values.putBlocktype(3);
            if (AFirewallApp.mContext.getContentResolver().insert(NumberlistColumns.CONTENT_URI, values.values()) != null) {
	        	resultIsSuccess = true;
	        }
    	}
    	return resultIsSuccess;
    }
    
    public static boolean removeKeyword(int keywordId) {
    	// Restricting the delete to group 19 means an id belonging to an ordinary number row
    	// deletes nothing.
    	NumberlistSelection where = new NumberlistSelection();
		where.groupid(19).and().id(keywordId);
    	return (where.delete(AFirewallApp.mContext.getContentResolver())>0);
    }
    
    /**
     * Only the number column of the row with this id is rewritten. The group is not checked and
     * the update count is not returned.
     */
    public static void updateKeyword(int keywordId, String newKeyword) {
    	ContentValues values = new ContentValues();
    	values.put("number", newKeyword);
    	AFirewallApp.mContext.getContentResolver().update(ContentUris.withAppendedId(NumberlistColumns.CONTENT_URI, keywordId), values, null, null);
    }
}
