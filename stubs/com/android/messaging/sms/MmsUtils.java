// Stand-in for the embedded messaging app's SMS/MMS helper (com.android.messaging.sms.MmsUtils), which no
// registry serves: the calls on the system's telephony store that the app makes.
package com.android.messaging.sms;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.android.messaging.Factory;

public class MmsUtils {
    /** The telephony thread of that recipient, made when there is none. */
    public static long getOrCreateSmsThreadId(final Context context, final String dest) {
        return Telephony.Threads.getOrCreateThreadId(context, dest);
    }

    /** Deletes a telephony message; the count of rows deleted. */
    public static int deleteMessage(final Uri messageUri) {
        return Factory.get().getApplicationContext().getContentResolver()
                .delete(messageUri, null, null);
    }
}
