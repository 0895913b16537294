/*
 * ListActivity base that sets the app theme before super.onCreate and then updates the language,
 * like the other base activities.
 */
package com.zalvazo.afirewall.inapp.baseactivity;

import android.app.ListActivity;
import android.os.Bundle;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public abstract class AFirewallBaseListActivity extends ListActivity   {
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AFirewallSettingsUtils.getAFirewallTheme());
		super.onCreate(savedInstanceState);
		AFirewallSettingsUtils.updateLanguage();
	}	
}
