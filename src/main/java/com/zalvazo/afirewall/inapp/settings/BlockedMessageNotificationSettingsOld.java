/*
 * Shows the blocked-message notification settings, keeps the icon list's summary equal to the
 * chosen icon number, and posts a test notification when the test entry is clicked. Unlike the
 * call screen, this one catches the test click through onPreferenceTreeClick rather than a click
 * listener.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

public class BlockedMessageNotificationSettingsOld extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    
	private Preference mTestNotificationPref;
	private ListPreference mNotificationIconPref;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        addPreferencesFromResource(R.xml.blocked_message_notification);
        
        mTestNotificationPref = findPreference("test_blocked_message_notification");
        
        mNotificationIconPref = (ListPreference) findPreference("blockedMessageNotificationIconList");
        mNotificationIconPref.setSummary(String.valueOf(BlockedMessageNotificationSettingsUtils.getNotificationIcon()));
        mNotificationIconPref.setOnPreferenceChangeListener(this);

    }
    
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		
		boolean success = false;
		
		if (preference == mTestNotificationPref){
			// Uses the same test arguments as the call screen, except the second is false and the
			// third comes from the empty string resource; returning true marks the click as
			// handled.
			new AFirewallNotification("000000",
					false,
					getString(R.string.empty),
					true);
			
			success = true;
		}
		
		return success;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the icon list change is accepted, and its summary shows the new value string as it
		// is.
		boolean success = false;
		
		if(preference == mNotificationIconPref) {
			mNotificationIconPref.setSummary(String.valueOf((String)newValue));
			success = true;
		}
		return success;
	}
}
