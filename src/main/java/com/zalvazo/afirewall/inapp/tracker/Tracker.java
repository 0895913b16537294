/*
 * Decides whether the app logs and writes the buffered log text to a file. Logging is on during a
 * sanity test or when debug logging is set. writeToFile appends the buffer to SanityTest.txt
 * during a test, or to aFirewallLog.txt otherwise, and then empties the buffer.
 */
package com.zalvazo.afirewall.inapp.tracker;

import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

public class Tracker {

    public static final String SANITY_TEST_FILE = "SanityTest.txt";
    private static String mLogLines = "";

    public static boolean isAfirewallLogEnabled() {
        return (SanityTest.isSanityTestEnabled || AFirewallApp.mIsLogDebugLog);
    }

    // log lines are currently discarded
    public static void addALine(String logLine) {
    }

    /**
     * Write once current logs, and clear the buffer
     */
    public static void writeToFile() {
        if (!TextUtils.isEmpty(mLogLines) && isAfirewallLogEnabled()) {
            if (!SanityTest.isSanityTestEnabled) {
                // Outside a test, the entry is framed with the app version and the scene text for
                // the currently applied rule.
                mLogLines = AFirewallApp.getVersionName() + "\n" + mLogLines + SceneHelper.toString(AFirewallApp.sCurrentAppliedRule.mId) + "\n";
            }
            BackupAndRestore.addStringToFile("Log", SanityTest.isSanityTestEnabled ? Tracker.SANITY_TEST_FILE : "aFirewallLog.txt", mLogLines);
            mLogLines = "";
        }
    }

}
