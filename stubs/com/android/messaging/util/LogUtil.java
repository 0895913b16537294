// Stand-in for the embedded messaging app's log helper (com.android.messaging.util.LogUtil), which no
// registry serves: hands on to android.util.Log.
package com.android.messaging.util;

import android.util.Log;

public class LogUtil {
    public static boolean isLoggable(final String tag, final int level) {
        return Log.isLoggable(tag, level);
    }

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    public static void e(final String tag, final String msg, final Throwable t) {
        Log.e(tag, msg, t);
    }
}
