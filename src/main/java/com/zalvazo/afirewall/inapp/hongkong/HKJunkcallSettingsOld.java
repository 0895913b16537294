/*
 * PreferenceActivity that builds the same blocking settings as HKJunkcallSettings directly in the
 * activity, without a fragment: the list switch, the level choice and links to the industry and
 * call-type screens. Titles are picked by preferred language with English as the fallback.
 * Changing the level only refreshes its summary, and the values are saved under the same keys as
 * in the fragment version.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class HKJunkcallSettingsOld extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private ListPreference mBlockingLevelPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The hierarchy is built in code and replaces any screen the activity had.
		setPreferenceScreen(createPreferenceHierarchy());
	}
	
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Chinese titles are used only for "zh-rtw" and "zh-rcn"; any other value falls back to
        // English.
        String preferLang = AFirewallSettingsUtils.getPreferLanguage();
        
    	// block junk call list
    	CheckBoxPreference pref = new CheckBoxPreference(this);
    	pref.setKey("block_hkjunkcall_list");
    	// Shown as checked until the user first changes it.
    	pref.setDefaultValue(true);
    	pref.setPersistent(true);
    	if ("zh-rtw".equals(preferLang)) {
    		pref.setTitle(R.string.block_this_list_zh_rtw);
    	} else if ("zh-rcn".equals(preferLang)) {
    		pref.setTitle(R.string.block_this_list_zh_rcn);
    	} else {
    		pref.setTitle(R.string.block_this_list_en);
    	}
    	root.addPreference(pref);
    	
    	//blocking level
    	mBlockingLevelPref = new ListPreference(this);
    	// The resource entry values must match DatabaseHandler's display entries in length and
    	// order.
    	mBlockingLevelPref.setEntryValues(R.array.entryvalues_for_hkjunkcall_blocking_level);
    	mBlockingLevelPref.setKey("hkjunkcall_blocking_level");
    	if ("zh-rtw".equals(preferLang)) {
    		mBlockingLevelPref.setTitle(R.string.block_level_zh_rtw);
    		mBlockingLevelPref.setDialogTitle(R.string.block_level_zh_rtw);
    	} else if ("zh-rcn".equals(preferLang)) {
    		mBlockingLevelPref.setTitle(R.string.block_level_zh_rcn);
    		mBlockingLevelPref.setDialogTitle(R.string.block_level_zh_rcn);
    	} else {
    		mBlockingLevelPref.setTitle(R.string.block_level_en);
    		mBlockingLevelPref.setDialogTitle(R.string.block_level_en);
    	}		    	
    	// The string "-1" is the default, since list values are stored as strings.
    	mBlockingLevelPref.setDefaultValue(String.valueOf("-1"));
    	mBlockingLevelPref.setPersistent(true);
    	mBlockingLevelPref.setEntries(DatabaseHandler.getBlockingLevelArray());
    	// The initial summary reads AFirewallApp's level rather than the saved preference.
    	mBlockingLevelPref.setSummary(DatabaseHandler.getBlockingLevelSummary(AFirewallApp.mHKJunkcallBlockingLevel));
    	mBlockingLevelPref.setOnPreferenceChangeListener(this);
    	root.addPreference(mBlockingLevelPref);
    	
    	//industries to block
    	PreferenceScreen indusPrf = getPreferenceManager().createPreferenceScreen(this);
    	// Opens the industry selection screen when tapped; nothing is saved under this entry.
    	indusPrf.setIntent(new Intent(this, IndustriesToBlockActivity.class));
    	if ("zh-rtw".equals(preferLang)) {
    		indusPrf.setTitle(R.string.industries_to_block_zh_rtw);
    	} else if ("zh-rcn".equals(preferLang)) {
    		indusPrf.setTitle(R.string.industries_to_block_zh_rcn);
    	} else {
    		indusPrf.setTitle(R.string.industries_to_block_en);
    	}
    	root.addPreference(indusPrf);
    	
    	//call type to block
    	PreferenceScreen callPrf = getPreferenceManager().createPreferenceScreen(this);
    	callPrf.setIntent(new Intent(this, CallTypeToBlockActivity.class));
    	if ("zh-rtw".equals(preferLang)) {
    		callPrf.setTitle(R.string.block_call_type_zh_rtw);
    	} else if ("zh-rcn".equals(preferLang)) {
    		callPrf.setTitle(R.string.block_call_type_zh_rcn);
    	} else {
    		callPrf.setTitle(R.string.block_call_type_en);
    	}
    	root.addPreference(callPrf);
    	
        return root;
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Returning false lets the default handling start the sub-screen intents.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == mBlockingLevelPref) {
			// The new value arrives as the selected entry-value string and is parsed before
			// looking up its summary.
			mBlockingLevelPref.setSummary(DatabaseHandler.getBlockingLevelSummary(Integer.valueOf((String)newValue)));
		}
	    // Returning true accepts the change, so the preference saves it.
	    return true;
	}
}
