/*
 * Shows the blocked-call notification preferences, loaded from an XML resource, in a fragment that
 * fills the activity's content area. The fragment copies the chosen notification icon value into
 * that preference's summary and updates it on each change. It also offers a preference that builds
 * a sample blocked-call notification.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.notification.BlockedCallNotification;

public class BlockedCallNotificationSettings extends AFirewallBaseAppCompatWithActionBarActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new BlockedCallNotificationSettingsFragment()).commit();
    }

    public static class BlockedCallNotificationSettingsFragment extends PreferenceFragment implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private Preference mTestNotificationPref;
        private ListPreference mNotificationIconPref;
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.blocked_call_notification);

            mTestNotificationPref = findPreference("test_blocked_call_notification");
            mTestNotificationPref.setOnPreferenceClickListener(this);

            // The summary shows the stored raw value, "1" when unset, rather than the list entry's
            // label.
            mNotificationIconPref = (ListPreference) findPreference("blockedCallNotificationIconList");
            mNotificationIconPref.setSummary(String
                    .valueOf(PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext)
                            .getString("blockedCallNotificationIconList", "1")));
            mNotificationIconPref.setOnPreferenceChangeListener(this);

        }

        /**
         * Returning true lets the new icon value be saved after the summary is updated. Any other
         * preference is rejected, though only the icon list is registered here.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object objValue) {
            boolean result = false;
            if (preference == mNotificationIconPref) {
                mNotificationIconPref.setSummary(String.valueOf((String) objValue));
                result = true;
            }
            return result;
        }

        /**
         * Builds a BlockedCallNotification with the fixed number "1111". The object is not kept,
         * and returning true marks the click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean result = false;
            if (preference == mTestNotificationPref) {
                BlockedCallNotification test = new BlockedCallNotification(getActivity(), "1111");
                result = true;
            }
            return result;
        }
    }
}
