/*
 * Shows the blocked-call notification settings, keeps the icon list's summary equal to the chosen
 * icon number, and posts a test notification when the test entry is clicked.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

public class BlockedCallNotificationSettingsOld extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
    	
	private Preference mTestNotificationPref;
	private ListPreference mNotificationIconPref;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        addPreferencesFromResource(R.xml.blocked_call_notification);
        
        mTestNotificationPref = findPreference("test_blocked_call_notification");
        mTestNotificationPref.setOnPreferenceClickListener(this);
        
        mNotificationIconPref = (ListPreference) findPreference("blockedCallNotificationIconList");
        // The summary shows the stored icon number as text, read through
        // BlockedCallNotificationSettingsUtils, which falls back to 1 when nothing is stored.
        mNotificationIconPref.setSummary(String.valueOf(BlockedCallNotificationSettingsUtils.getNotificationIcon()));
        mNotificationIconPref.setOnPreferenceChangeListener(this);
        
        
    }
    
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the icon list change is accepted; returning false for any other preference would
		// reject its change.
		boolean success = false;
		
		if(preference == mNotificationIconPref) {
			mNotificationIconPref.setSummary(String.valueOf((String)newValue));
			success = true;
		}
		
		return success;
	}
	

	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		boolean success = false;
		
		if (preference == mTestNotificationPref){
			// Posts a test notification with fixed arguments; returning true marks the click as
			// handled.
			new AFirewallNotification("000000", true, "", true);
			success = true;
		}
		
		return success;
	}
}
