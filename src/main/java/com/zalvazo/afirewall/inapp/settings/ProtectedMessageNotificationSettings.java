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
import com.zalvazo.afirewall.inapp.notification.ProtectedMessageNotification;

/**
 * The class implements the settings of the protected message notification showing up in the notification bar.
 * 
 *
 */
public class ProtectedMessageNotificationSettings extends AFirewallBaseAppCompatWithActionBarActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		 super.onCreate(savedInstanceState);
		 // Replacing android.R.id.content makes the fragment fill the activity's content area.
		 getFragmentManager().beginTransaction().replace(android.R.id.content, new ProtectedMessageNotificationSettingsFragment()).commit();
	}
	
	public static class ProtectedMessageNotificationSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
		private Preference mTestNotificationPref;
		private ListPreference mNotificationIconPref;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 addPreferencesFromResource(R.xml.protected_message_notification); 	

			 // Gather references to all objects for the preferences in the preference screen.
			 mTestNotificationPref = (Preference)findPreference("test_protected_message_notification");			 
			 mTestNotificationPref.setOnPreferenceClickListener(this);
			 mNotificationIconPref = (ListPreference)findPreference("protectedMessageNotificationIconList");
			 
			 // Display the notification icon list.
			 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
			 // The summary shows the raw stored value, "2" when unset as the notification reads it, not the label of the list
			 // entry.
			 String icon = sharedPrefs.getString("protectedMessageNotificationIconList", "2");
			 mNotificationIconPref.setSummary(String.valueOf(icon));  
			 mNotificationIconPref.setOnPreferenceChangeListener(this);
		}

		/**
		 * Reached because onPreferenceClick returns false. Returning true consumes the click once
		 * the sample with number "4444" is posted.
		 */
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			boolean result = false;
			if (preference == mTestNotificationPref) {
				// Show a sample notification.
				new ProtectedMessageNotification(getActivity(), "4444", getString(R.string.empty));
				result = true;
			}
			
			return result;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean result = false;
			if (preference == mNotificationIconPref) {
				// Returning true lets the new value be persisted. Other preferences are rejected.
				mNotificationIconPref.setSummary(String.valueOf((String)newValue));
				result = true;
			} 
			return result;
		}

		/**
		 * This must keep returning false. Otherwise onPreferenceTreeClick never sees the test
		 * click and no sample notification is shown.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Let the click fall through to onPreferenceTreeClick.
			return false;
		}				
	}

}
