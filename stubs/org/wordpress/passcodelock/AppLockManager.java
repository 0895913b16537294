/*
 * Stand-in for the passcode lock library's AppLockManager (a customised fork, not served by any
 * registry). Written from this app's callers: it holds the current app lock and tells whether the
 * app was opened with the fake passcode.
 */
package org.wordpress.passcodelock;

import android.app.Application;

public class AppLockManager {
    private static AppLockManager sInstance;
    private DefaultAppLock mCurrentAppLock;

    public static synchronized AppLockManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppLockManager();
        }
        return sInstance;
    }

    /** Installs the default lock on the application, watching every activity it starts. */
    public void enableDefaultAppLockIfAvailable(Application app) {
        if (mCurrentAppLock != null) {
            if (mCurrentAppLock.mApp == app) {
                return;
            }
            mCurrentAppLock.mApp.unregisterActivityLifecycleCallbacks(mCurrentAppLock);
        }
        mCurrentAppLock = new DefaultAppLock(app);
        app.registerActivityLifecycleCallbacks(mCurrentAppLock);
    }

    public DefaultAppLock getCurrentAppLock() {
        return mCurrentAppLock;
    }

    /** True when the last unlock used the fake passcode. */
    public boolean isPassedWithFakePassword() {
        return mCurrentAppLock != null && mCurrentAppLock.mPassedWithFakePassword;
    }
}
