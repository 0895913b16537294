package com.zalvazo.afirewall.inapp.utils;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;

public class OsUtils {

    /**
     * Enables or disables a component of this package by its class name, without killing the app.
     */
    public static void setComponentStatus(String className, boolean enabled) {
        ComponentName componentName = new ComponentName(AFirewallApp.mContext, className);
        AFirewallApp.mContext.getPackageManager().setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
