/*
 * Resets the contact counters of every contact matching a phone number, so the contact drops out
 * of the frequently called ranking.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.zalvazo.afirewall.inapp.AFirewallApp;

/**
 * This class is a single static helper that uses the application context from AFirewallApp.
 */
public class UtilsForFrequentlyCalled {

    /**
     * Takes the contacts with this number off the "frequently called" list by clearing the
     * contact counters of their raw contacts.
     */
    public static void clearNumberFromFrequentlyCalled(String number) {
        ContentResolver resolver = AFirewallApp.mContext.getContentResolver();
        // PhoneLookup matches by phone number, and its _ID column is the contact id, which is then
        // used to select that contact's raw contacts.
        Cursor cursor = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] { PhoneLookup._ID }, null, null, null);
        if (cursor == null) {
            return;
        }
        // The finally block closes the cursor even if an update throws partway through the
        // matches.
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(RawContacts.TIMES_CONTACTED, 0);
                values.put(RawContacts.LAST_TIME_CONTACTED, 0);
                resolver.update(RawContacts.CONTENT_URI, values, RawContacts.CONTACT_ID + "=?",
                        new String[] { String.valueOf(cursor.getLong(0)) });
            }
        } finally {
            cursor.close();
        }
    }
}
