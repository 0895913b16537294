/*
 * Opens the About intro over HomeActivity the first time that activity is created fresh, until the
 * stored reviewed flag reads "1". One shared instance holds the application. enable() must be
 * called for any callback to run, and it registers with the application at most once, guarded by
 * mEnabled. All other lifecycle events are ignored.
 */
package com.zalvazo.afirewall.inapp.about;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

/**
 * The app's activity lifecycle callbacks; enable() registers them with the application once. The
 * About intro opens over the app's first screen until its "start" button has been pressed.
 */
public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * This is created on the first getInstance call. Later calls return it unchanged and ignore
     * the application they pass in.
     */
    private static LifecycleCallback sInstance = null;

    private final Application mApplication;
    private boolean mEnabled = false;

    private LifecycleCallback(Application application) {
        mApplication = application;
    }

    public static LifecycleCallback getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new LifecycleCallback(application);
        }
        return sInstance;
    }

    public void enable() {
        // The guard stops a second enable() from registering the same callbacks twice, which would
        // start About twice.
        if (!mEnabled) {
            mApplication.registerActivityLifecycleCallbacks(this);
            mEnabled = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A null savedInstanceState means a fresh start rather than a re-creation such as a
        // rotation, so the intro is not reopened over a restored HomeActivity. Any stored value
        // other than "1" counts as not yet reviewed.
        if (activity instanceof HomeActivity && savedInstanceState == null
                && !"1".equals(ParameterHelper.getValue(About.ABOUT_BEEN_REVIEWED_BEFORE, ""))) {
            activity.startActivity(new Intent(activity, About.class));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
