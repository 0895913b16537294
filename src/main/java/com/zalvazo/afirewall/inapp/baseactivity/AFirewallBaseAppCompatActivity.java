/*
 * Base activity that sets the user's chosen theme before super.onCreate, so the first views
 * already use it, and then updates the app language.
 */
package com.zalvazo.afirewall.inapp.baseactivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public abstract class AFirewallBaseAppCompatActivity extends AppCompatActivity {
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AFirewallSettingsUtils.getAFirewallTheme());
		super.onCreate(savedInstanceState);
		AFirewallSettingsUtils.updateLanguage();		
	}	
}
