/*
 * Hosts the preference screen for the blocked-message notification inside the app's action-bar
 * activity. onCreate swaps a PreferenceFragment into the content view. The fragment loads the
 * screen from XML, shows the stored icon choice as the list summary and keeps that summary current
 * when it changes. Tapping the test entry posts a sample blocked-message notification.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.notification.BlockedMessageNotification;

/**
 * The class implements the settings of the blocked message notification showing up in the notification bar.
 * 
 *
 */
public class BlockedMessageNotificationSettings  extends AFirewallBaseAppCompatWithActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		 super.onCreate(savedInstanceState);
		 getFragmentManager().beginTransaction().replace(android.R.id.content, new BlockedMessageNotificationSettingsFragment()).commit(); 
	}
	
	public static class BlockedMessageNotificationSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{
		private Preference mTestNotificationPref;
		private ListPreference mNotificationIconPref;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 // This must run before the findPreference calls, because they look up the preferences
			 // it inflates.
			 addPreferencesFromResource(R.xml.blocked_message_notification); 	

			 // Gather references to all objects for the preferences in the preference screen.
			 mTestNotificationPref = (Preference)findPreference("test_blocked_message_notification");			 
			 mNotificationIconPref = (ListPreference)findPreference("blockedMessageNotificationIconList");
			 
			 // Display the notification icon list.
			 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
			 // The summary shows the raw stored value, "1" when unset, and not the label of the
			 // list entry.
			 String icon = sharedPrefs.getString("blockedMessageNotificationIconList", "1");
			 mNotificationIconPref.setSummary(String.valueOf(icon));  
			 mNotificationIconPref.setOnPreferenceChangeListener(this);
		}
		
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			boolean result = false;
			// The test entry has no click listener of its own, so its tap arrives here through the
			// tree-click callback.
			if (preference == mTestNotificationPref) {
				// Show a sample notification.
				new BlockedMessageNotification(getActivity(), "2222", getString(R.string.empty));
				result = true;
			}
			
			return result;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean result = false;
			if (preference == mNotificationIconPref) {
				mNotificationIconPref.setSummary(String.valueOf((String)newValue));
				// Returning true lets the ListPreference store the new value; a change to any
				// other preference returns false and is rejected.
				result = true;
			} 
			return result;
		}		
	}
}
