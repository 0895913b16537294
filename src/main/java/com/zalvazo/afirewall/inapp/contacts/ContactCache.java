package com.zalvazo.afirewall.inapp.contacts;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Base class for SDK-specific contact caches. All the maps are static, so every instance shares
 * them.
 */
public abstract class ContactCache {

   // Map to hold the mapping <PersonId, DisplayName> 
   public static HashMap<Integer, String> mPersonIdToNameMap = new HashMap<Integer, String>();

   public static HashMap<Integer, String> mPeopleNumberMap = new HashMap<Integer, String>();
   
   // Contact Cache
   public static ContactCache contactCache = null;

   // Map to hold a copy of <phone_number, Contact> pair from the phone book for blocking
   public static HashMap<String, Contact> mContactMapForBlock = new HashMap<String, Contact>();
   
   //Map to hold a copy of <GroupId, GroupMember> pair from the phone book
   public static HashMap<Integer, GroupMember> mContactGroupMap = new HashMap<Integer, GroupMember>();
   
   //Map to hold a copy of <RawContactId, GroupRowIds> pair from the phone book.That makes contact member map to its group ids
   public static HashMap<Integer, HashSet<Integer>> mRawContactIdToGroupRowIdMap = new HashMap<Integer, HashSet<Integer>>();
   
   // Instance of singleton class
   private static ContactCache sInstance;
   
   /**
    * Set to 100 when a blocking-cache pass finishes.
    */
   public static int identifier = 0;
   
   /**
    * Holds 0 while the person-id pass runs, and 100 once a non-null cursor has been read.
    */
   public static int mIdentifierForPersonIdCaching = 0;
	
   public abstract String getNumbers(Context context,String contactId);
   
   public abstract String getGroup(Context context,int selectGroupRowId);
   
   public abstract void getGroups(Context context);
   
   public abstract void cacheRawContactIdToGroupRowId(Context context);
   
   public abstract boolean isNumberInGroup(Context context,String number,int groupId);
   
   public abstract String cacheAllNames(Context context);
   
   public abstract void init();
   
   public abstract void cacheAllPersonIdToMap();
   
   public abstract void cacheContactsForBlocking(boolean triggerFromInit);
   
   public static ContactCache getInstance() {
       if (sInstance == null) {
           final String className;
           // The class is named as a string, so the ContactsContract-based class is only loaded on
           // SDK 5 and above.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
               className = "com.zalvazo.afirewall.inapp.contacts.ContactCacheForEclair";
           } else {
               className = "com.zalvazo.afirewall.inapp.contacts.ContactCacheForNonEclair";
           }

           // Forcefully instantiate the concrete implementation of
           // ContactCache that we've chosen based on SDK level.
           try {
        	   Log.i("aFirewall","New Contact Instance.");
        	   Class<? extends ContactCache> clazz = Class.forName(className)
                       .asSubclass(ContactCache.class);
               sInstance = clazz.newInstance();

           } catch (Exception e) {
               // Any reflection failure, such as a missing class or a missing public no-argument
               // constructor, is rethrown wrapped in an IllegalStateException.
               throw new IllegalStateException(e);
           }
       }
       return sInstance;
   }
}
