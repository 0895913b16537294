/*
 * Top-level settings screen for protected conversations. It wires a backup-to-email checkbox and
 * two entries that open the call and message notification screens, and it exposes static readers
 * for two stored flags. When the checkbox is turned on and the backup add-on is not installed, a
 * dialog offers a store search for the add-on, but the checkbox is still saved.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;

public class ProtectedConversationSettingsOld extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private CheckBoxPreference mBackupToGmailPref;

	private PreferenceScreen mProtectedCallNotifSettingsPref;
	private PreferenceScreen mProtectedSmsNotifSettingsPref;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.addPreferencesFromResource(R.xml.protected_conversation_settings);
		// These keys must match the protected_conversation_settings layout; a missing one makes
		// findPreference return null and the listener call throw.
		mBackupToGmailPref = (CheckBoxPreference) findPreference("backup_protected_log_to_email");
		mBackupToGmailPref.setOnPreferenceChangeListener(this);
		mProtectedCallNotifSettingsPref = (PreferenceScreen) findPreference("protected_call_notification_settings");
		mProtectedCallNotifSettingsPref.setOnPreferenceClickListener(this);
		
		mProtectedSmsNotifSettingsPref = (PreferenceScreen) findPreference("protected_sms_notification_settings");
		mProtectedSmsNotifSettingsPref.setOnPreferenceClickListener(this);
		
	}

	/**
	 * Reads the same key the checkbox saves, and returns false when it is unset.
	 */
	public static boolean getBackupBlockedLogToEmail() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		boolean value = prefs.getBoolean("backup_protected_log_to_email",
				false);
		return value;
	}
	
	/**
	 * Reads a delivery-report flag that this class does not wire to any preference; unset reads as
	 * false.
	 */
	public static boolean getDeliveryReport() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AFirewallApp.mContext);
		boolean value = prefs.getBoolean("pref_key_protected_sms_delivery_reports", false);
		return value;
	}
	
	@Override
	public boolean onPreferenceChange(final Preference preference,
			final Object newValue) {
		if (preference == mBackupToGmailPref) {
			// Only turning the box on is checked, because turning it off needs no add-on.
			if ((Boolean) newValue == true) {
				if (!AFirewallSettingsUtils.isAvailable("backup.email.inapp")) {
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.install_backup_to_email)
							.setTitle(R.string.backup_log_to_gmail)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Any failure to start the store view, such as no app
											// handling the URI, shows a toast instead of crashing.
											try {
												Uri marketUri = Uri
														.parse("market://search?q=pname:backup.email.inapp");
												Intent marketIntent = new Intent(
														Intent.ACTION_VIEW,
														marketUri);
												startActivity(marketIntent);
											} catch (Exception e) {
												Toast.makeText(
														ProtectedConversationSettingsOld.this,
														"Market is not installed in your phone.",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create().show();
				}
			}
		}
		// Always true, so the new checkbox state is saved even when the add-on is missing.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == mProtectedCallNotifSettingsPref) {
			Intent intent = new Intent(AFirewallApp.mContext, ProtectedCallNotificationSettingsOld.class);
			startActivity(intent);
		}
		else if (preference == mProtectedSmsNotifSettingsPref) {
			Intent intent = new Intent(AFirewallApp.mContext, ProtectedMessageNotificationSettingsOld.class);
			startActivity(intent);
		}
		// Returns false after starting the activity, so the click is not reported as handled.
		return false;
	}

}
