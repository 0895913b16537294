/*
 * A service whose start either does nothing, when the "afirewall_setup" preference is false, or
 * restarts the firewall and refreshes the active rules once a manual rule's duration has run out.
 * The nested handler, on any message while the application object is still reachable, schedules
 * this service on a repeating ten-minute elapsed-realtime alarm. The pending intent for that alarm
 * goes into the static AFirewallApp.mAFirewallOAM field. Each alarm tick then comes back through
 * onStart.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.autoStart.AutoStart;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.kernel.Rule;

import java.lang.ref.WeakReference;

public class OAM extends Service {

	/**
	 * Holds the application only through a weak reference, so a message still queued does not keep
	 * it alive; once it is collected, messages are ignored.
	 */
	public static class AsynchronizedInitHandler extends Handler {
		WeakReference<AFirewallApp> mActivity;

		public AsynchronizedInitHandler(AFirewallApp activity) {
			mActivity = new WeakReference<AFirewallApp>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AFirewallApp app = mActivity.get();
			if (app != null) {
				Log.i("aFirewall", "asynchronized.");
				AlarmManager am = (AlarmManager) AFirewallApp.mContext.getSystemService(ALARM_SERVICE);
				long firstTime = SystemClock.elapsedRealtime();
				Intent i = new Intent(AFirewallApp.mContext, OAM.class);
				// The same target intent, request code 0 and flags 0 give an equal PendingIntent
				// each time, so scheduling again replaces the earlier alarm instead of adding a
				// second one.
				AFirewallApp.mAFirewallOAM = PendingIntent.getService(AFirewallApp.mContext, 0, i, 0);
				// The interval is 1000 * 60 * 10 = 600000 ms, ten minutes, and the first fire is
				// now. The non-wakeup ELAPSED_REALTIME type does not wake a sleeping device.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 1000 * 60 * 10, AFirewallApp.mAFirewallOAM);
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OAM.this);
		boolean flag =
				preferences.getBoolean("afirewall_setup", true);
		// The default is true, so a missing preference still runs the firewall; only an explicit
		// false stops it.
		if (flag == false) {
			Log.i("aFirewall", "Be stopped.");
		} else {
			AutoStart.StartFirewall(getApplicationContext());
			// A manual rule whose duration has elapsed is dropped by refreshing the active rules
			if (AFirewallApp.sCurrentAppliedRule.mIsRegularList == false) {
				if (Rule.isValidateRule) {
					// The duration is in minutes. For example, 30 gives 1800000 ms, so a rule
					// started 31 minutes ago qualifies. When only the alarm starts the service,
					// expiry is noticed up to ten minutes late.
					if ((System.currentTimeMillis() - AFirewallApp.sCurrentAppliedRule.mManualRuleStartedTime) >= (AFirewallApp.sCurrentAppliedRule.mSceneDuration * 60 * 1000)) {
						Log.i("aFirewall", "Manual rule started alert failed.");

						ActiveRuleCache.getInstance(getApplicationContext()).refreshMaps();
					}
				}
			}
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
