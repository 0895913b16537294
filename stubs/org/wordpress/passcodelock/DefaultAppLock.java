/*
 * Stand-in for the passcode lock library's default app lock (a customised fork, not served by any
 * registry). Written from this app's callers: while a passcode is set, an activity outside the
 * disabled list that comes to the front after the app was in the background (or at process start)
 * asks for it. The passcode and the fake passcode are kept as salted hashes in the default
 * SharedPreferences under the keys of BuildConfig.
 */
package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DefaultAppLock implements Application.ActivityLifecycleCallbacks {
    final Application mApp;
    private final ArrayList<String> mDisabledActivities = new ArrayList<String>();
    private int mStartedActivities;
    private boolean mLocked = true;
    boolean mPassedWithFakePassword;

    DefaultAppLock(Application app) {
        mApp = app;
    }

    public void setDisabledActivities(List<String> activityNames) {
        mDisabledActivities.clear();
        mDisabledActivities.addAll(activityNames);
    }

    public void addDisableActivity(String activityName) {
        if (!mDisabledActivities.contains(activityName)) {
            mDisabledActivities.add(activityName);
        }
    }

    public void removeDisableActivity(String activityName) {
        mDisabledActivities.remove(activityName);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    public boolean isPasswordLocked() {
        return prefs().contains(BuildConfig.PASSWORD_PREFERENCE_KEY);
    }

    public boolean checkPassword(String password) {
        return hash(password).equals(prefs().getString(BuildConfig.PASSWORD_PREFERENCE_KEY, null));
    }

    public boolean checkFakePassword(String password) {
        return hash(password).equals(prefs().getString(BuildConfig.FAKE_PASSWORD_PREFERENCE_KEY, null));
    }

    /** Sets the passcode, or with null turns the lock off (the fake passcode goes with it). */
    public void setPassword(String password) {
        if (password == null) {
            prefs().edit().remove(BuildConfig.PASSWORD_PREFERENCE_KEY)
                    .remove(BuildConfig.FAKE_PASSWORD_PREFERENCE_KEY).apply();
        } else {
            prefs().edit().putString(BuildConfig.PASSWORD_PREFERENCE_KEY, hash(password)).apply();
            mLocked = false;
        }
    }

    public void setFakePassword(String password) {
        prefs().edit().putString(BuildConfig.FAKE_PASSWORD_PREFERENCE_KEY, hash(password)).apply();
    }

    /** Opens the lock with the passcode or the fake passcode; false leaves it shut. */
    public boolean unlock(String password) {
        if (checkPassword(password)) {
            mPassedWithFakePassword = false;
        } else if (checkFakePassword(password)) {
            mPassedWithFakePassword = true;
        } else {
            return false;
        }
        mLocked = false;
        return true;
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((BuildConfig.PASSWORD_SALT + password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mLocked && isPasswordLocked() && !(activity instanceof PasscodeActivity)
                && !mDisabledActivities.contains(activity.getClass().getName())) {
            Intent intent = new Intent(activity, PasscodeActivity.class);
            intent.putExtra(PasscodeActivity.EXTRA_MODE, PasscodeActivity.UNLOCK_PASSWORD);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The app has gone to the background: it is asked for again when it comes back.
        if (--mStartedActivities <= 0 && !activity.isChangingConfigurations()) {
            mStartedActivities = 0;
            mLocked = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
