/*
 * Builds a three-tab settings screen on the framework TabActivity: general settings,
 * blocked-conversation settings and protected-conversation settings, each tab hosting its own
 * activity. The is_fake_password extra from the launching Intent is passed on into every tab's
 * Intent. The TabHost is kept in a public static field that each onCreate overwrites.
 */
package com.zalvazo.afirewall.inapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsOld;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsOld;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsOld;

public class SettingsOld extends TabActivity {
	/**
	 * Static, so it refers to the host of the most recently created instance and outlives that
	 * activity.
	 */
	public static TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any string resource is read for the tab labels below.
		AFirewallSettingsUtils.updateLanguage();
		
        tabHost = getTabHost();
        boolean isFakePassword = false;
        // A missing extras Bundle or a missing key both leave the flag false.
        if (getIntent().getExtras() != null) {
        	isFakePassword = getIntent().getExtras().getBoolean("is_fake_password");
        }
        
        // Each tab's tag is its localized label, so tag lookups depend on the current language.
        // Tabs are indexed by the order they are added: settings 0, blocked 1, protected 2.
        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.settings)).setIndicator(getResources().getString(R.string.settings), this.getResources().getDrawable(R.drawable.ic_tab_settings)).setContent(
		        		new Intent(this, AFirewallSettingsOld.class).setType("1").putExtra("is_fake_password", isFakePassword)));
        
        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.blocked_conversation_settings)).setIndicator(getResources().getString(R.string.blocked_conversation_settings), this.getResources().getDrawable(R.drawable.ic_tab_blocked_conversation_settings)).setContent(
		        		new Intent(this, BlockedConversationSettingsOld.class).setType("1").putExtra("is_fake_password", isFakePassword)));
        
        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.protected_conversation_settings)).setIndicator(getResources().getString(R.string.protected_conversation_settings), this.getResources().getDrawable(R.drawable.ic_tab_private)).setContent(
		        		new Intent(this, ProtectedConversationSettingsOld.class).setType("1").putExtra("is_fake_password", isFakePassword)));
	}
}
