/*
 * Broadcast receiver that starts the call-state monitoring service for any intent it receives;
 * StartFirewall is static, so other code can start the same service with only a context.
 */
package com.zalvazo.afirewall.inapp.autoStart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;

public class AutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("aFirewall", "aFirewall monitoring services started.");
		StartFirewall(context);
	}
	
	public static void StartFirewall(Context context)
	{
		// startService returns null when the service cannot be found, and that case is only
		// logged.
		if(context.startService(new Intent(context, MonitorCallStateService.class))==null)
		{
			Log.e("AutoStart","Fail to start monitor call state service.");
		}
	}
}
