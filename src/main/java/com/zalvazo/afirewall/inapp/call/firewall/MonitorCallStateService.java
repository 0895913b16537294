/*
 * Background service that records its running instance in a static field on creation, so static
 * helpers can promote it to the foreground with a status bar notification or drop that
 * notification. Both helpers also start UpdateService on every call.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.notification.StatusBarNotification;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.widget.UpdateService;

public class MonitorCallStateService extends Service {

	public static MonitorCallStateService sCallServices = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Replaces the static reference whenever a new instance is created; onBind returns null,
		// so the service is only started, never bound.
		if (sCallServices != MonitorCallStateService.this) {
			Log.i("aFirewall", "Start service");
			sCallServices = MonitorCallStateService.this;
		}

		AFirewallSettingsUtils.updateNotification(this);
	}

	public static void setForeground(Context context) {
		setForeground(context, sCallServices);
	}

	public static void setForeground(Context context, MonitorCallStateService service) {
		Log.i("aFirewall", "Set.");

		if (service != null) {
			// The integer of the R.xml.afirewall_settings resource serves as the foreground
			// notification id; with a null service only UpdateService is started.
			service.startForeground(R.xml.afirewall_settings, new StatusBarNotification(
					context).getNotification());
		}

		context.startService(new Intent(context, UpdateService.class));
	}

	public static void stopNotification(Context context) {
		stopNotification(context, sCallServices);
	}

	public static void stopNotification(Context context, MonitorCallStateService service) {

		if (service != null) {
			// Passing true removes the foreground notification as well as the foreground status.
			service.stopForeground(true);
		}

		context.startService(new Intent(context, UpdateService.class));

	}
}
