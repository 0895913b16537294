/*
 * Hosts the blocked-conversation preferences in a fragment that replaces the activity's content.
 * The fragment attaches listeners to the preferences defined in XML, then trims the screen by
 * region. On networks with China's country code it keeps the forward-when-busy list and drops the
 * hang-up entry; elsewhere it does the reverse. Changes to the forward list are applied through
 * CallForwardingWhenBusy, and turning on email backup prompts the user to install the helper app
 * if it is missing. Clicks on hang-up or on the two notification screens open their own
 * activities.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

/**
 * Settings screen for blocked calls and messages: backups, hang-up mode
 * and blocked notification settings.
 */
public class BlockedConversationSettings extends
        AFirewallBaseAppCompatWithActionBarActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new BlockedConversationSettingsFragment()).commit();
    }

    public static class BlockedConversationSettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private CheckBoxPreference mBackupToGmailPref;
        private CheckBoxPreference mBackupToSdPref;
        private Preference mHangupPref;
        /**
         * This list stays on the screen only when the configuration MCC is 460; otherwise onCreate
         * removes it.
         */
        private ListPreference mChinaForwardWhenBusyPref;
        private PreferenceScreen mBlockedCallNotifSettingsPref;
        private PreferenceScreen mBlockedSmsNotifSettingsPref;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.blocked_conversation_settings);

            mBackupToGmailPref = (CheckBoxPreference) findPreference("backup_blocked_log_to_email");
            mBackupToGmailPref.setOnPreferenceChangeListener(this);

            mHangupPref = (Preference) findPreference("hangup_mode");
            mHangupPref.setOnPreferenceClickListener(this);
            mHangupPref.setOnPreferenceChangeListener(this);
            
            mBlockedCallNotifSettingsPref = (PreferenceScreen) findPreference("blocked_call_notification_settings");
            mBlockedCallNotifSettingsPref.setOnPreferenceClickListener(this);

            mBlockedSmsNotifSettingsPref = (PreferenceScreen) findPreference("blocked_sms_notification_settings");
            mBlockedSmsNotifSettingsPref.setOnPreferenceClickListener(this);

            // The on-summary shows the backup folder under external storage; the off-summary is
            // blank, so an unchecked box shows no path.
            mBackupToSdPref = (CheckBoxPreference) findPreference("backup_log_to_sd");
            mBackupToSdPref.setSummaryOn(Environment.getExternalStorageDirectory() + "/aFirewall/backup");
            mBackupToSdPref.setSummaryOff("");

            // In the free version the hang-up entry stays visible but disabled, unless the MCC
            // branch below removes it.
            if (!HomeActivity.isPaidVersion()) {
                mHangupPref.setEnabled(false);
            }

            // Listeners are attached before the region check, so they are set even on whichever
            // entry gets removed.
            mChinaForwardWhenBusyPref = (ListPreference) findPreference("china_forward_when_busy");
            mChinaForwardWhenBusyPref.setOnPreferenceClickListener(this);
            mChinaForwardWhenBusyPref.setOnPreferenceChangeListener(this);
            // 460 is the mobile country code of China
            if (460 == AFirewallApp.mContext.
                    getResources().getConfiguration().mcc) {
                getPreferenceScreen().removePreference(mHangupPref);
                // The summary starts from the current forwarding value held by
                // CallForwardingWhenBusy.
                CallForwardingWhenBusy.setSummary(getActivity(), mChinaForwardWhenBusyPref,
                        CallForwardingWhenBusy.getValueOfForwardWhenBusyForChina());
            } else {
                getPreferenceScreen().removePreference(mChinaForwardWhenBusyPref);
            }
            setHasOptionsMenu(true);
        }

        /**
         * Clears any items already in the menu, leaving this screen without options.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (menu != null) {
                menu.clear();
            }
        }

        /**
         * Always returns true, so the new value is stored even when email backup is checked
         * without the helper app; the dialog only offers to install the helper.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            if (preference == mChinaForwardWhenBusyPref) {
                String value = (String) objValue;
                // The chosen value is applied first and then shown in the summary.
                CallForwardingWhenBusy.ForwardWhenBusyForChina(
                        getActivity(),
                        value);
                CallForwardingWhenBusy.setSummary(getActivity(), mChinaForwardWhenBusyPref, value);
            } else if (preference == mBackupToGmailPref) {
                boolean newValue = (Boolean) objValue;
                // The prompt appears only when the option is being turned on and the helper
                // package is missing. Turning it off, or turning it on with the helper installed,
                // goes straight through.
                if (newValue && !AFirewallSettingsUtils.isAvailable("backup.email.inapp")) {
                    new AlertDialog.Builder(getActivity()).setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(
                            R.string.install_backup_to_email).setTitle(
                            R.string.backup_log_to_gmail).setPositiveButton(
                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // If no activity can handle the store link, startActivity
                                    // throws and a toast is shown instead.
                                    try {
                                        Uri uri = Uri
                                                .parse("market://search?q=pname:backup.email.inapp");
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(),
                                                "Market is not installed in your phone.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).create().show();
                }
            }
            return true;
        }

        /**
         * Only the hang-up click returns true. The notification screens start their activities but
         * return false, so those clicks are reported as not handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean result = false;
            Intent intent = null;
            if (mHangupPref == preference) {
                intent = new Intent(AFirewallApp.mContext, CallForwardingWhenBusy.class);
                startActivity(intent);
                result = true;
            } else {
                if (preference == mBlockedCallNotifSettingsPref) {
                    intent = new Intent(AFirewallApp.mContext, BlockedCallNotificationSettings.class);
                    startActivity(intent);                    
                } else if (preference == mBlockedSmsNotifSettingsPref) {
                    intent = new Intent(AFirewallApp.mContext, BlockedMessageNotificationSettings.class);
                    startActivity(intent); 
                }

            }
            return result;
        }

    }
}
