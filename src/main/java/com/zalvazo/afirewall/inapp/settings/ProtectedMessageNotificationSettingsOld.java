/*
 * Preference screen for the protected-message notification. It shows the chosen icon number as the
 * icon list's summary, updates that summary as the user picks a new one, and fires a sample
 * notification from the test entry.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

public class ProtectedMessageNotificationSettingsOld extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference mNotificationIconPref;
	private Preference mTestNotificationPref;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.addPreferencesFromResource(R.xml.protected_message_notification);
		// Both keys must exist in the protected_message_notification layout, or findPreference
		// returns null and the following call throws.
		mTestNotificationPref = findPreference(ProtectedMessageNotificationSettingsUtils.TEST_PROTECTED_MESSAGE_NOTIFICATION);
		mTestNotificationPref.setOnPreferenceClickListener(this);
		mNotificationIconPref = (ListPreference) findPreference(ProtectedMessageNotificationSettingsUtils.NOTIFICATION_ICON);
		// Because this is read through the int getter, an unset key shows "2", its default.
		String iconValue = String.valueOf(ProtectedMessageNotificationSettingsUtils.getNotificationIcon());
		mNotificationIconPref
				.setSummary(String.valueOf(iconValue));
		mNotificationIconPref.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		boolean result = false;
		if (preference == mNotificationIconPref) {
			String value = (String) newValue;
			mNotificationIconPref.setSummary(String.valueOf(value));
			// Only a change to the icon list is accepted and saved; a change from any other
			// preference is refused.
			result = true;
		}
		return result;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		if(preference == mTestNotificationPref) {
			new AFirewallNotification("111111", false, this.getString(R.string.empty), true);
			// Reports the tap as handled once the sample notification has been built.
			result = true;
		}
		return result;
	}

}
