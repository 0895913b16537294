/*
 * Preference screen for the protected-call notification. It inflates its layout, shows the chosen
 * icon number as the icon list's summary and keeps that summary in step as the user changes it,
 * and fires a sample notification when the test entry is tapped.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;

public class ProtectedCallNotificationSettingsOld extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private ListPreference mNotificationIconPref;
	private Preference mTestNotificationPref;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.addPreferencesFromResource(R.xml.protected_call_notification);
		// Both keys must exist in the protected_call_notification layout, because findPreference
		// returns null otherwise and the next call throws.
		mTestNotificationPref = findPreference(ProtectedCallNotificationSettingsUtils.TEST_PROTECTED_CALL_NOTIFICATION);
		mTestNotificationPref.setOnPreferenceClickListener(this);
		mNotificationIconPref = (ListPreference) findPreference(ProtectedCallNotificationSettingsUtils.NOTIFICATION_ICON);
		// Because this goes through the int getter, an unset key shows "9", the getter's default.
		String iconValue = String.valueOf(ProtectedCallNotificationSettingsUtils.getNotificationIcon());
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
			// Returning true lets the new icon value be saved; a change from any other preference
			// is refused.
			result = true;
		}
		return result;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		if(preference == mTestNotificationPref) {
			new AFirewallNotification("111111", true, "", true);
			result = true;
		}
		return result;
	}

}
