/*
 * Stand-in for the passcode lock library's PasscodePreferenceFragment (a customised fork with a
 * fake passcode, not served by any registry). This app never shows it; it only wires the three
 * passcode preferences of its own settings screen through setPreferences.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalvazo.afirewall.inapp.R;

public class PasscodePreferenceFragment extends PreferenceFragment {

    /** Titles and enables the preferences after the lock's state and opens the passcode screen on a click. */
    public void setPreferences(final Activity activity, Preference togglePreference, Preference changePreference,
                               Preference changeFakePreference) {
        final DefaultAppLock lock = AppLockManager.getInstance().getCurrentAppLock();
        boolean isLocked = lock.isPasswordLocked();
        togglePreference.setTitle(isLocked ? R.string.passcode_turn_off : R.string.passcode_turn_on);
        changePreference.setEnabled(isLocked);
        togglePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return start(activity, lock.isPasswordLocked() ? PasscodeActivity.DISABLE_PASSWORD
                        : PasscodeActivity.ENABLE_PASSWORD);
            }
        });
        changePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return start(activity, PasscodeActivity.CHANGE_PASSWORD);
            }
        });
        if (changeFakePreference != null) {
            changeFakePreference.setEnabled(isLocked);
            changeFakePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return start(activity, PasscodeActivity.CHANGE_FAKE_PASSWORD);
                }
            });
        }
    }

    private static boolean start(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_MODE, mode));
        return true;
    }
}
