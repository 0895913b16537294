/*
 * Shows the protected-conversation preference screen inside the app's action-bar activity, and the
 * fragment does the work. The fragment inflates the screen, wires the email-backup checkbox to a
 * change listener and the two notification entries to a click listener, and empties the options
 * menu. Turning the backup checkbox on when the add-on package check fails opens a dialog that
 * offers a store search for it. Clicking a notification entry launches
 * ProtectedCallNotificationSettings or ProtectedMessageNotificationSettings.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;

/**
 * 
 * The class lists the protected conversation settings.
 * 
 * 
 */
public class ProtectedConversationSettings extends AFirewallBaseAppCompatWithActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace removes any fragment already in the content view, so only one settings fragment
		// is shown.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new ProtectedConversationSettingsFragment()).commit();
	}

	public static class ProtectedConversationSettingsFragment extends PreferenceFragment implements
			Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
		// Preference screen object
		private CheckBoxPreference mBackupToGmailPref;
		private PreferenceScreen mProtectedCallNotifSettingsPref;
		private PreferenceScreen mProtectedSmsNotifSettingsPref;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.protected_conversation_settings);

			// Gather the references to each preference.
			mBackupToGmailPref = (CheckBoxPreference) findPreference("backup_protected_log_to_email");
			mBackupToGmailPref.setOnPreferenceChangeListener(this);

			// The keys come from ProtectedConversationSettingsUtils, so the XML screen must use
			// the same strings; otherwise findPreference returns null and the next line throws.
			mProtectedCallNotifSettingsPref = (PreferenceScreen) findPreference(ProtectedConversationSettingsUtils.KEY_FOR_PROTECTED_CALL_NOTIFICATION_SETTINGS);
			mProtectedCallNotifSettingsPref.setOnPreferenceClickListener(this);
			mProtectedSmsNotifSettingsPref = (PreferenceScreen) findPreference(ProtectedConversationSettingsUtils.KEY_FOR_PROTECTED_SMS_NOTIFICATION_SETTINGS);
			mProtectedSmsNotifSettingsPref.setOnPreferenceClickListener(this);
			
			// Without this call onCreateOptionsMenu is never invoked, and the menu would not be
			// cleared.
			setHasOptionsMenu(true);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object objValue) {
			// The result stays true on every path, so the checkbox keeps its new value even when
			// the add-on is missing; the dialog only informs the user and offers the download.
			boolean result = true;
			if (preference == mBackupToGmailPref) {
				// Only turning the option on triggers the package check; turning it off does
				// nothing extra.
				if (((Boolean) objValue).booleanValue() == true) {
					if (AFirewallSettingsUtils.isAvailable("backup.email.inapp") == false) {
						new AlertDialog.Builder(getActivity())
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.install_backup_to_email)
								.setTitle(R.string.backup_log_to_gmail)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										try {
											// The market: link is opened by whatever store app
											// handles it; if none does, startActivity throws and
											// the toast is shown instead.
											Uri uri = Uri.parse("market://search?q=pname:backup.email.inapp");
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										} catch (Exception e) {
											Toast.makeText(getActivity(), "Market is not installed in your phone.",
													Toast.LENGTH_LONG).show();
										}
									}
								}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

									// Cancel only dismisses the dialog; the checkbox stays on.
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();
					}
				}
			}
			return result;
		}

		@Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

			if (menu != null) {
				// Clearing every item leaves this screen with no options-menu entries.
				menu.clear();
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference == mProtectedCallNotifSettingsPref) {
				startActivity(new Intent(AFirewallApp.mContext, ProtectedCallNotificationSettings.class));
			} else if (preference == mProtectedSmsNotifSettingsPref) {
				startActivity(new Intent(AFirewallApp.mContext, ProtectedMessageNotificationSettings.class));
			}
			// The method returns false even after it starts an activity, so the click is reported
			// as unhandled.
			return false;
		}
	}
}
