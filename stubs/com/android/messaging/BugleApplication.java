// Stand-in for the embedded messaging app's start-up (com.android.messaging.BugleApplication), which no
// registry serves. The app's own Application calls onCreate: the module keeps the firewall's callback,
// through which it asks whether a message is blocked or protected, and installs the Application as
// the handler of uncaught exceptions, keeping the system's one.
package com.android.messaging;

import android.app.Application;

import com.android.messaging.ui.ConversationDrawables;
import com.zalvazo.afirewall.inapp.mmsutils.AFirewallCallBack;

public class BugleApplication {
    public static AFirewallCallBack mAfirewallCallback;
    public static Thread.UncaughtExceptionHandler sSystemUncaughtExceptionHandler;

    public static void onCreate(final Application application, final AFirewallCallBack callback) {
        mAfirewallCallback = callback;
        Factory.init(application);
        ConversationDrawables.get().updateDrawables();
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof Application)) {
            // an Application here is one installed by an earlier start in this process
            sSystemUncaughtExceptionHandler = current;
        }
        if (application instanceof Thread.UncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) application);
        }
    }
}
