/*
 * Starts MonitorCallStateService on each received broadcast unless monitoring services are
 * disabled in settings.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class CallServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("aFirewall", "Incoming call");
		if (!AFirewallSettingsUtils.isMonitoringServicesEnabled()) {
			Log.i("aFirewall", "aFirewall monitoring services are disabled.");
			return;
		} else {
			// startService returns null when the service cannot be found, which is only logged
			// here.
			if (context.startService(new Intent(context, MonitorCallStateService.class)) == null) {
				Log.e("Monitor Call State", "Fail to start monitor call state service.");
			}
		}
	}
}
