/*
 * Activity shown without a title bar, built on the app's base activity.
 */
package com.zalvazo.afirewall.inapp.defaultapp;

import android.os.Bundle;
import android.view.Window;

import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatActivity;

public class DefaultPhoneApp extends AFirewallBaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
