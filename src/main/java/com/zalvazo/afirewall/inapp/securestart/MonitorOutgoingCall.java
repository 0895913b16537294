/*
 * Intercepts each outgoing-call broadcast and decides by the dialed number. The hidden-call code
 * or the configured simple-dialer number cancels the call and opens AppHiddenActivity. The test
 * code cancels the call and records that the feature works. A number the firewall blocks is
 * cancelled when outgoing blocking is on and no sanity test is running, and any other number
 * passes through unchanged. Cancelling clears the broadcast's result data and aborts it, so later
 * receivers don't get it.
 */
package com.zalvazo.afirewall.inapp.securestart;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.ui.activity.AppHiddenActivity;

import java.util.List;

public class MonitorOutgoingCall extends BroadcastReceiver {

    public static int showFlag = 0;
    public static String callNumberLocation = "";
    public static String outgoingCallNumber = "";
    public static AlarmManager alarmManager = null;
    public static PendingIntent mAlarmSender = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String outgoing_call_number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        Log.i("aFirewall", "Secure start...");

        // Checked before the blocking branch, so these numbers open the app even if a block rule
        // would match them.
        if ("00000".equals(outgoing_call_number) // hidden call
                || AFirewallSettingsUtils.getNumberForSimpleDialer(context).equals(outgoing_call_number)) {
            ActivityManager.RecentTaskInfo actTaskTop = null;

            try {
                // Clearing the result data cancels the call. If anything in this block throws, the
                // catch only logs and the app still opens.
                setResultData(null);
                abortBroadcast();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RecentTaskInfo> am_list = am.getRecentTasks(10, 0);
                actTaskTop = am_list.get(0);
                Log.i("getFlags", actTaskTop.baseIntent.getFlags() + "");
                Log.i("getClassName", "" + actTaskTop.baseIntent.getComponent().getClassName());
                // Index 0 is the most recent task. If it was relaunched from the recents list, the
                // call stays cancelled but the app isn't opened again.
                if ((actTaskTop.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
                    return;
                }
            } catch (Exception e) {
                Log.i("aFirewall/Secure_start", "AbortBroadcast failed.");
            }
            new Thread(new Runnable() {
                public void run() {
                    Log.i("aFirewall", "Secure start...");
                    // NEW_TASK is needed because the activity is started from a receiver's context
                    // rather than an activity.
                    context.startActivity(new Intent(context, AppHiddenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }).run();


        } else if ("*****".equals(outgoing_call_number)) {//this is for testing if safestart is available
            //not show any action
            try {
                setResultData(null);
                abortBroadcast();
            } catch (Exception e) {
                Log.i("aFirewall/Secure_start", "AbortBroadcast failed.");
            }
            // Records the outcome under "safe_login_available_test" as the string "true".
            ParameterHelper.setValue("safe_login_available_test", String.valueOf(true));
            Toast.makeText(context, "Test done. This option is available for you.", Toast.LENGTH_LONG).show();
        } else if (!SanityTest.isSanityTestEnabled
                && BlockedConversationSettingsUtils.getBlockOutgoingCall()
                && Controller.isBlock(outgoing_call_number, Controller.SupportedBlockType.CALL, null)) {
            //if the sanity test is on going, outgoing call must not be blocked since it may include test code

            setResultData(null);
            // The same cancel as the earlier branches, but nothing is opened.
            abortBroadcast();
        } else {

            // Handing the number back unchanged lets the call proceed as dialed.
            setResultData(outgoing_call_number);
        }

    }
}
