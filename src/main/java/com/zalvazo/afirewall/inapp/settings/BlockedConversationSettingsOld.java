/*
 * Shows the blocked-conversation settings and serves as a hub. Two entries open the call and
 * message notification screens, and the hangup entry opens CallForwardingWhenBusy. Turning on the
 * email backup checks for a separate companion package. In the free version the hangup entry is
 * disabled.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.Main;
import com.zalvazo.afirewall.inapp.R;

public class BlockedConversationSettingsOld extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
    
	private CheckBoxPreference mBackupToGmailPref;
	private PreferenceScreen mBlockedCallNotifSettingsPref;
	private PreferenceScreen mBlockedSmsNotifSettingsPref;
	private Preference mHangupPref;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        addPreferencesFromResource(R.xml.blocked_conversation_settings);
        
        mBackupToGmailPref = (CheckBoxPreference) findPreference("backup_blocked_log_to_email");
        mBackupToGmailPref.setOnPreferenceChangeListener(this);
        
        // The hangup entry gets both listeners: clicks open the forwarding screen, and changes
        // reach onPreferenceChange, which accepts them.
        mHangupPref = findPreference("hangup_mode");
        mHangupPref.setOnPreferenceClickListener(this);
        mHangupPref.setOnPreferenceChangeListener(this);
        mHangupPref.getView(getCurrentFocus(), getListView()).setVisibility(View.GONE);
        
        mBlockedCallNotifSettingsPref = (PreferenceScreen) findPreference("blocked_call_notification_settings");
        mBlockedCallNotifSettingsPref.setOnPreferenceClickListener(this);
        
        mBlockedSmsNotifSettingsPref = (PreferenceScreen) findPreference("blocked_sms_notification_settings");
        mBlockedSmsNotifSettingsPref.setOnPreferenceClickListener(this);
        if (!Main.isPaidVersion()){
    		mHangupPref.setEnabled(false);
    	}
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only turning the backup on is checked. If the "backup.email.inapp" package is not
		// available, a dialog offers to search for it through the market URI. The change is still
		// accepted by the return true below, so the box ends up checked either way.
		if (preference == mBackupToGmailPref){
			if ((Boolean) newValue){
				
				if (!AFirewallSettingsUtils.isAvailable("backup.email.inapp")) {
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.install_backup_to_email)
					.setTitle(R.string.backup_log_to_gmail)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        	
						public void onClick(DialogInterface dialog, int whichButton) {
							// open the market to download the backup-to-email application
							try{
								Uri softwareUri = Uri.parse("market://search?q=pname:backup.email.inapp");
								Intent it = new Intent(Intent.ACTION_VIEW, softwareUri);
								startActivity(it);
							} catch (Exception e){
								Toast.makeText(BlockedConversationSettingsOld.this, "Market is not installed in your phone.", Toast.LENGTH_LONG).show();
							}
						}
		        	
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						// Cancel only closes the dialog.
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
					.create()
					.show();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the hangup click reports itself as handled; the two notification screens are
		// started, but false is still returned for them.
		boolean handled = false;
		if(mHangupPref == preference) {
			Intent intent = new Intent(AFirewallApp.mContext, CallForwardingWhenBusy.class);
			startActivity(intent);
			handled = true;
		} else if (preference == mBlockedCallNotifSettingsPref){
			startActivity(new Intent(AFirewallApp.mContext, BlockedCallNotificationSettingsOld.class));
		} else if (preference == mBlockedSmsNotifSettingsPref){
			startActivity(new Intent(AFirewallApp.mContext, BlockedMessageNotificationSettingsOld.class));
		}
		return handled;
	}
}
