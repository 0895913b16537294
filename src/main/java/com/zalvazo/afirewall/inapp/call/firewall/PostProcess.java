/*
 * Restores audio settings carried in its start intent, then clears the missed-call notification.
 * The ringer mode comes as a decimal string in the intent's MIME type. The two vibrate settings
 * come from extras and default to 2, VIBRATE_SETTING_ONLY_SILENT.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import com.zalvazo.afirewall.inapp.tracker.Tracker;

public class PostProcess extends Service {
	public void onStart(Intent intent, int startId) {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (intent == null || am == null) {
			return;
		}
		Log.i("aFirewall", "Postprocess."+intent.getType());
		// The type must parse as an integer, for example "2" for RINGER_MODE_NORMAL. A null or
		// non-numeric type throws NumberFormatException, which nothing here catches.
		am.setRingerMode(Integer.valueOf(intent.getType()).intValue());
		
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, intent.getIntExtra("system_ringer_vibrate", 2));
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, intent.getIntExtra("system_notification_vibrate", 2));
		
		Tracker.writeToFile();
		try {
		    PhoneUtils.cancelMissedCallsNotification();
		} catch (Exception ex) {
		    Log.e("Dial", "Failed to clear missed calls notification due to remote excetpion");
		}
	}
	public IBinder onBind(Intent intent) {
		return null;
	}
}
