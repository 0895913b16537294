/*
 * Hosts the app's settings screen: the activity places a PreferenceFragment in its content area,
 * and the fragment loads the preference XML, hides entries that don't apply and reacts to changes.
 * Entries are hidden in three cases: the safe login options under the fake password, the
 * advanced-version entry outside a fixed time window, and the SMS notice when the app is the
 * default SMS app. Edits reach the fragment two ways. onPreferenceChange can refuse or act on a
 * new value before it is stored. The shared-preferences listener, registered in onCreate and
 * removed in onDestroy, reacts after the notification setting is saved. Each time the page starts,
 * the passcode entries are handed to a PasscodePreferenceFragment that doesn't inflate its own
 * layout.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.android.messaging.util.PhoneUtils;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.wordpress.passcodelock.PasscodePreferenceFragment;

public class AFirewallSettings extends AFirewallBaseAppCompatWithActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new AFirewallSettingsFragment()).commit();
    }

    /**
     * This class presents the app's settings.
     */

    public static class AFirewallSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

        private SwitchPreference mFirewallEnable;
        private CheckBoxPreference mHiddenApplicationIconPref;
        private EditTextPreference mNumberForSimpleDialerPref;
        private ListPreference mNewCallerPref;
        private ListPreference mNewTexterPref;
        private SwitchPreference mStatusBarNotification;
        private Preference mRateAFirewallPref;
        private Preference mTranslateAFirewallPref;
        private Preference mResetAppPref;
        private EditTextPreference mAdvancedVersionPref;
        private ListPreference mLanguagePref;
        private Preference mThemePref;
        /**
         * Created with "should-inflate" false, so it only drives this screen's passcode entries,
         * which onStart passes to it.
         */
        private PasscodePreferenceFragment mPasscodePreferenceFragment;
        private Preference mSmsDisabledPreference;
        private String mSmsDisabledPrefKey;
        /**
         * Created on the first advanced-version change and reused for every later one.
         */
        ProgressDialog waitDialog;

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // This callback runs after a value is saved, so updateNotification reads the new
            // setting; onPreferenceChange runs before saving and would see the old one.
            if ("service_enable_notification".equals(key)) {
                AFirewallSettingsUtils.updateNotification(getActivity());
            }
        }

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);

            // Every key looked up below must exist in this XML, since most results are cast and
            // used without null checks.
            addPreferencesFromResource(R.xml.afirewall_settings);

            // firewall enable
            mFirewallEnable = (SwitchPreference) findPreference("afirewall_setup");
            // hidden application icon
            mHiddenApplicationIconPref = (CheckBoxPreference) findPreference("hidden_application_icon");
            mHiddenApplicationIconPref.setOnPreferenceChangeListener(this);

            // number for simple dialer
            mNumberForSimpleDialerPref = (EditTextPreference) findPreference("number_for_simple_dialer");

            // new caller and texter
            mNewCallerPref = (ListPreference) findPreference("new_caller");
            mNewTexterPref = (ListPreference) findPreference("new_texter");
            // The stored action is a numeric string used as an index into the entries array; for
            // example, "2" shows the third entry.
            mNewCallerPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf(AFirewallSettingsUtils.getNewCallerAction())]);
            mNewTexterPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf(AFirewallSettingsUtils.getNewTexterAction())]);
            mNewCallerPref.setOnPreferenceChangeListener(this);
            mNewTexterPref.setOnPreferenceChangeListener(this);

            mTranslateAFirewallPref = findPreference("translate_afirewall");

            mLanguagePref = (ListPreference) findPreference("language");
            mLanguagePref.setOnPreferenceChangeListener(this);
            mLanguagePref.setSummary(AFirewallSettingsUtils.getCurrentAfirewallLanguage());

            //if current user is started with the fake password
            //then, remove the safe login options
            if (AFirewallApp.isStartedWithFakePassword()) {
                Log.i("aFirewall", "Settings is fake....");
                PreferenceCategory safeLoginPref = (PreferenceCategory) findPreference("afirewall_safe_login");
                // With the category gone, this session also can't see the dialer number that
                // MonitorOutgoingCall matches to open the app.
                safeLoginPref.removePreference(mNumberForSimpleDialerPref);
                getPreferenceScreen().removePreference(safeLoginPref);
            }

            // enable status bar notification
            mStatusBarNotification = (SwitchPreference) findPreference("service_enable_notification");

            mRateAFirewallPref = findPreference("rate_afirewall");

            mResetAppPref = findPreference("reset_afirewall");

            mAdvancedVersionPref = (EditTextPreference) findPreference("advanced_version_key");
            mAdvancedVersionPref.setOnPreferenceChangeListener(this);

            // Locale.US keeps parsing of this fixed pattern independent of the device locale.
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date d = dft.parse("2013-08-02 14:59:59");
                Date dstart = dft.parse("2013-07-29 00:00:00");
                // The empty statement keeps the entry only while the current time lies strictly
                // between the two parsed instants; at either bound or outside them, the entry is
                // removed.
                if (!(System.currentTimeMillis() <= dstart.getTime() || System.currentTimeMillis() >= d.getTime()))
                    ;
                else {
                    getPreferenceScreen().removePreference(mAdvancedVersionPref);

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The notification switch only returns true in onPreferenceChange; its effect comes
            // from onSharedPreferenceChanged.
            mFirewallEnable.setOnPreferenceChangeListener(this);
            mStatusBarNotification.setOnPreferenceChangeListener(this);

            // Needed for onCreateOptionsMenu to be called on this fragment.
            setHasOptionsMenu(true);
            Bundle passcodeArgs = new Bundle();
            passcodeArgs.putBoolean("should-inflate", false);
            mPasscodePreferenceFragment = new PasscodePreferenceFragment();
            mPasscodePreferenceFragment.setArguments(passcodeArgs);
            mThemePref = findPreference("app_theme_key");
            mThemePref.setOnPreferenceChangeListener(this);

            mSmsDisabledPrefKey = getString(R.string.sms_disabled_pref_key);
            mSmsDisabledPreference = findPreference(mSmsDisabledPrefKey);
            // Paired with the unregister call in onDestroy.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            // Removes the listener registered in onCreate, so the destroyed fragment gets no more
            // callbacks.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rechecked on every resume, since the default SMS app can change while this screen is
            // in the background.
            updateSmsEnabledPreferences();
        }

        private void updateSmsEnabledPreferences() {
            final String defaultSmsAppLabel = getString(R.string.default_sms_app,
                    PhoneUtils.getDefault().getDefaultSmsAppLabel());
            // When the app is the default SMS app the notice is taken off the screen; otherwise
            // its summary names the current default.
            if (PhoneUtils.getDefault().isDefaultSmsApp()) {
                getPreferenceScreen().removePreference(mSmsDisabledPreference);
            } else {
                mSmsDisabledPreference.setSummary(defaultSmsAppLabel);
            }
        }


        @Override
        public void onStart() {
            super.onStart();

            // Looked up on every start; each of these may be null, hence the checks below.
            Preference passcodeTogglePref = findPreference(getString(R.string.pref_key_passcode_toggle));
            Preference passcodeChangePref = findPreference(getString(R.string.pref_key_change_passcode));
            Preference passcodeChangeFakePref = findPreference(getString(R.string.pref_key_change_fake_passcode));

            //remove the preference of setting fake password
            if (AFirewallApp.isStartedWithFakePassword()) {
                PreferenceCategory passcodeCategory = (PreferenceCategory) findPreference(getString(R.string.passcode));
                // A page started again in the same session has removed it already.
                if (passcodeCategory != null && passcodeChangeFakePref != null) {
                    passcodeCategory.removePreference(passcodeChangeFakePref);
                }
            }

            // The fake-passcode entry is passed as is, even when it is null after removal.
            if (passcodeTogglePref != null && passcodeChangePref != null) {
                mPasscodePreferenceFragment.setPreferences(getActivity(), passcodeTogglePref, passcodeChangePref, passcodeChangeFakePref);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            if (menu != null) {
                // Drops items the activity contributed, leaving the settings page with no menu
                // entries.
                menu.clear();
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            getActivity();
            // The final false lets the framework continue its default handling, so list and text
            // entries still open their dialogs.
            if (preference == mRateAFirewallPref) {
                About.openActionView("market://details?id=com.zalvazo.afirewall.inapp");
            } else if (preference == mTranslateAFirewallPref) {
                AFirewallSettingsUtils.translate();
            } else if (preference == mResetAppPref) {
                // Reset runs only after the user confirms; the message lists the four areas
                // affected.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.warning)
                        .setMessage(
                                AFirewallApp.mContext.getString(R.string.reset_app_preferences_msg)
                                        + "\n 1). "
                                        + AFirewallApp.mContext.getString(R.string.phone_number)
                                        + "\n 2). "
                                        + AFirewallApp.mContext.getString(R.string.settings)
                                        + "\n 3). "
                                        + AFirewallApp.mContext.getString(R.string.group_list)
                                        + "\n 4). "
                                        + AFirewallApp.mContext.getString(R.string.rules))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // Confirming resets the app preferences; cancelling closes the
                                    // dialog with no change.
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        AFirewallSettingsUtils.resetAppPrefereces();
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
            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            // A false return in this method leaves the preference unchanged and stores nothing.
            if (preference == mHiddenApplicationIconPref) {
                // Enabling requires a simple-dialer number first, which is the number
                // MonitorOutgoingCall matches to open the app; turning it off is never refused.
                if ((Boolean) objValue && TextUtils.isEmpty(AFirewallSettingsUtils.getNumberForSimpleDialer(getActivity()))) {
                    Toast.makeText(getActivity(), R.string.set_simple_dialer_number_first, Toast.LENGTH_LONG).show();
                    return false;
                }
                AFirewallSettingsUtils.setHideApplicationIconStatus(getActivity(), (Boolean) objValue);
                return true;
            } else if (preference == mNewCallerPref) {
                // objValue is the chosen entry value, a numeric string used as the array index, as
                // in onCreate.
                mNewCallerPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf((String) objValue)]);
                return true;
            } else if (preference == mNewTexterPref) {
                mNewTexterPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf((String) objValue)]);
                return true;
            } else if (preference == mLanguagePref) {
                // The summary is the chosen code's language name in the current default locale,
                // and recreate rebuilds the activity so the new language takes effect.
                mLanguagePref.setSummary(new Locale((String) objValue).getDisplayLanguage());
                getActivity().recreate();
                return true;
            }
            else if (preference == mAdvancedVersionPref) {

                // Skipped once getForever returns "1"; the entered value is still stored through
                // the final return true.
                if (!"1".equals(AFirewallSettingsUtils.getForever())) {
                    if (waitDialog == null) {
                        waitDialog = new ProgressDialog(getActivity());
                        waitDialog.setTitle(null);
                        waitDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
                        waitDialog.setIndeterminate(true);
                    }

                    try {
                        // Failures to show the dialog are ignored, and activation goes ahead
                        // anyway.
                        waitDialog.show();
                    } catch (Exception e) {
                    }
                    // The dialog is passed along with the entered code; this method never
                    // dismisses it.
                    AFirewallSettingsUtils.activateAdvanced((String) objValue, waitDialog);
                }
            } else if (preference == mThemePref) {
                // Recreating the activity applies the newly chosen theme.
                getActivity().recreate();
                return true;
            }

            // Any other preference, including the firewall and notification switches, is accepted
            // unchanged.
            return true;
        }
    }
}
