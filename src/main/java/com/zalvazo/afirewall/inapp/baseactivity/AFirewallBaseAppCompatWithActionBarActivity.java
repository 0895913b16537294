/*
 * Base activity for screens with an action bar: it sets the action-bar theme before super.onCreate
 * and then updates the language, like the plain base activity.
 */
package com.zalvazo.afirewall.inapp.baseactivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public abstract class AFirewallBaseAppCompatWithActionBarActivity extends AppCompatActivity  {
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be in place before super.onCreate so that the views created from then
		// on pick it up.
		setTheme(AFirewallSettingsUtils.getAFirewallThemeWithActionBar());
		super.onCreate(savedInstanceState);
		AFirewallSettingsUtils.updateLanguage();		
	}	

	/** The support action bar leaves this call unanswered: its toolbar opens the same menu. */
	@Override
	public void openOptionsMenu() {
		((Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
	}
}
