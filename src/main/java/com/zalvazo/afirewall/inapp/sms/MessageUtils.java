/*
 * Turns a thread row's recipient_ids text into a list of address entries. On the system list each
 * space-separated id is looked up in the canonical-address provider; on aFirewall's own list the
 * whole text is a single address.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the recipients of a thread row.
 */
public class MessageUtils {
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-address");

    public static class Entry {
        public String number;

        Entry(String number) {
            this.number = number;
        }
    }

    /**
     * A system thread holds space-separated ids of canonical addresses; aFirewall's smsthread holds
     * the address itself.
     */
    public static List<Entry> getAddresses(Context context, String recipientIds) {
        List<Entry> entries = new ArrayList<Entry>();
        // Null or empty input gives an empty list without any query.
        if (TextUtils.isEmpty(recipientIds)) {
            return entries;
        }
        // The branch follows the fragment's static sms_log_type at the time of the call.
        if (ConversationList.ConversationListFragment.sms_log_type != ConversationList.ConversationListFragment.SYSTEM_SMS_LOG) {
            entries.add(new Entry(recipientIds));
            return entries;
        }
        for (String id : recipientIds.split(" ")) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CANONICAL_ADDRESSES_URI, Long.parseLong(id)),
                    null, null, null, null);
            if (c != null) {
                // An id with no row adds no entry, e.g. ids "3 7" with only 3 found give one
                // entry.
                if (c.moveToFirst()) {
                    entries.add(new Entry(c.getString(c.getColumnIndex("address"))));
                }
                c.close();
            }
        }
        return entries;
    }
}
