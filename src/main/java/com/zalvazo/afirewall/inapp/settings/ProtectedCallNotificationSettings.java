package com.zalvazo.afirewall.inapp.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.notification.ProtectedCallNotification;

/**
 * The class implements the settings of the protected call notification showing up in the notification bar.
 * 
 *
 */
public class ProtectedCallNotificationSettings extends AFirewallBaseAppCompatWithActionBarActivity {
	
	
	
	@Override
	protected void  onCreate(Bundle savedInstanceState) {		
		 super.onCreate(savedInstanceState);
		 // Replacing android.R.id.content makes the fragment fill the activity's content area.
		 getFragmentManager().beginTransaction().replace(android.R.id.content, new ProtectedCallNotificationSettingsFragment()).commit(); 
	}
	
    public static class ProtectedCallNotificationSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
		private Preference mTestNotificationPref;
		private ListPreference mNotificationIconPref;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 addPreferencesFromResource(R.xml.protected_call_notification); 	

			 // Gather references to all objects for the preferences in the preference screen.
			 mTestNotificationPref = (Preference)findPreference("test_protected_call_notification");			 
			 mTestNotificationPref.setOnPreferenceClickListener(this);
			 mNotificationIconPref = (ListPreference)findPreference("protectedCallNotificationIconList");
			 
			 // Display the notification icon list.
			 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( AFirewallApp.mContext );
			 // The summary shows the raw stored value, "9" when unset as the notification reads it, not the label of the list
			 // entry.
			 String icon = sharedPrefs.getString("protectedCallNotificationIconList", "9");
			 mNotificationIconPref.setSummary(String.valueOf(icon));  
			 mNotificationIconPref.setOnPreferenceChangeListener(this);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean result = false;
			if (preference == mNotificationIconPref) {
				// Returning true lets the new value be persisted. Returning false for any other
				// preference would reject its change.
				mNotificationIconPref.setSummary(String.valueOf((String)newValue));
				result = true;
			} 
			return result;
		}

		/**
		 * Registered on the test preference in onCreate, so the click is handled here rather than
		 * in onPreferenceTreeClick. "3333" is the number shown in the sample notification.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean result = false;
			if (preference == mTestNotificationPref) {
				// Show a sample notification.
				new ProtectedCallNotification(getActivity(), "3333");
				result = true;
			}
			
			return result;
		}		
	}
}
