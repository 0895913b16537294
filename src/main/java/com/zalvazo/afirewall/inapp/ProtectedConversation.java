/*
 * Shows three swipeable tabs: the protected number group, protected calls and protected SMS
 * conversations, in a TabHost paired with a ViewPager through TabsAdapter. onCreate reads the
 * optional is_fake_password extra once and hands it to every tab, both as Intent extras and in the
 * fragment's argument Bundle, so each list and fragment sees the same flag. After the tabs are
 * added it picks the opening tab from the current_tab extra, and a saved tab tag from a previous
 * instance overrides that choice. Any configuration change the activity receives resets the
 * requested orientation to portrait.
 */
package com.zalvazo.afirewall.inapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.zalvazo.afirewall.inapp.numbers.group.NumberList;
import com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.sms.ConversationList;
import com.zalvazo.afirewall.inapp.utils.TabsAdapter;

public class ProtectedConversation extends FragmentActivity {
	TabHost mTabHost;
	ViewPager  mViewPager;
    TabsAdapter mTabsAdapter;
    /**
     * Values a caller may put in the current_tab extra: 4 opens tab index 1 (protected calls) and
     * 5 opens index 2 (protected SMS).
     */
    public static final int call_rejection_record_tab = 4;
    public static final int sms_rejection_record_tab = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs_pager);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() has to run before tabs are added, because this TabHost comes from the layout and
        // not from a TabActivity.
        mTabHost.setup();
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        AFirewallSettingsUtils.updateLanguage();
        
        // Without extras the flag stays false, and getBoolean also gives false when the key is
        // absent.
        boolean isFakePassword = false;
        if (getIntent().getExtras() != null) {
    		isFakePassword = getIntent().getExtras().getBoolean("is_fake_password");
        }
        
        {
        	// The same values go into the fragment arguments and the Intent extras, so either way
        	// of showing the tab sees them.
        	Bundle args = new Bundle();
        	args.putBoolean("is_fake_password", isFakePassword);
        	args.putInt("_id", 15);
	        // Tabs get their indexes in the order they are added: this one is 0, calls 1, SMS 2.
	        // The setCurrentTab calls below depend on that order.
	        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.group_protected_list)).setIndicator(getResources().getString(R.string.group_protected_list), getResources().getDrawable(R.drawable.ic_tab_private)).setContent(
	        		new Intent(this, NumberList.class).setType("0").putExtra("is_fake_password", isFakePassword).putExtra("_id", 15)),
	        		NumberList.NumberListFragment.class, args );
	    }
		
        
        {
	        Bundle args = new Bundle();
	        args.putBoolean("is_fake_password", isFakePassword);
	        args.putInt("call_log_type", 1);
	        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.protected_calls)).setIndicator(getResources().getString(R.string.protected_calls), getResources().getDrawable(R.drawable.ic_tab_calllog)).setContent(
	        		new Intent(this, RecentCallsListActivity.class).putExtra("is_fake_password", isFakePassword).setType("1").putExtra("call_log_type", 1)),
	        		RecentCallsListActivity.RecentCallsListFragment.class, args);
      	}
        
        {
	        Bundle args = new Bundle();
	        args.putBoolean("is_fake_password", isFakePassword);
	        args.putInt("call_log_type", 1);
	        mTabsAdapter.addTab(mTabHost.newTabSpec(getResources().getString(R.string.protected_sms)).setIndicator(getResources().getString(R.string.protected_sms), getResources().getDrawable(R.drawable.ic_tab_sms)).setContent(
	        		new Intent(this, ConversationList.class).setType("1").putExtra("is_fake_password", isFakePassword).putExtra("call_log_type", 1)),
	        		ConversationList.ConversationListFragment.class, args);
        }
        
        // getInt returns 0 when current_tab is missing, which matches neither constant, so tab 0
        // stays selected; current_tab = 5 selects index 2.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
	        if (call_rejection_record_tab == extras.getInt("current_tab")) {
	        	mTabHost.setCurrentTab(1);
	        }

	        if (sms_rejection_record_tab == extras.getInt("current_tab")) {
	        	mTabHost.setCurrentTab(2);
	        }
        }
        
        // This runs after the current_tab check, so when the activity is recreated, the tag stored
        // by onSaveInstanceState wins over the extra.
        if (savedInstanceState != null) {
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }
    
    /**
     * Stores the current tab tag under "tab" for onCreate to restore. If anything here throws, the
     * exception is swallowed and outState may lack the tag.
     */
    protected void onSaveInstanceState(Bundle outState) {
    	try {
			super.onSaveInstanceState(outState);
			outState.putString("tab", mTabHost.getCurrentTabTag());
		} catch (Exception e) {
		}
    }
    
    public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Re-requests portrait each time, so a rotation delivered to this activity does not leave
		// it in landscape.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
