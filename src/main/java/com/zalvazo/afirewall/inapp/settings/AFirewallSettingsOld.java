/*
 * Builds the main firewall settings screen from an XML preference layout and turns clicks and
 * value changes into actions: starting or stopping the firewall, showing or stopping the
 * status-bar notification, and adding or removing a shortcut. When launched with a true
 * "is_fake_password" extra, it disables or strips out the password and safe-login entries.
 * Changing a password that is already set takes two steps: the click starts CheckPassword, and
 * onActivityResult opens the edit dialog in updatePassword only on success. Password state is read
 * and written through AFirewallSettingsUtils, and an empty stored password means no password is
 * set.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.CheckPassword;
import com.zalvazo.afirewall.inapp.Main;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.autoStart.AutoStart;
import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

import java.util.Timer;
import java.util.TimerTask;

public class AFirewallSettingsOld extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    
	private Preference mFirewallPasswordSetup;
    private Preference mInstructionForHiddenApplicationIconPref;
	private CheckBoxPreference mFirewallEnable;
	private EditTextPreference mFakePassword;
	private CheckBoxPreference mHiddenApplicationIconPref;
	private EditTextPreference mNumberForSimpleDialerPref;
	private ListPreference mAFirewallLogPref;
    private ListPreference mNewCallerPref;
    private ListPreference mNewTexterPref;
	private CheckBoxPreference mStatusBarNotification;
	private Preference mRateAFirewallPref;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        AFirewallSettingsUtils.updateLanguage();
        
        addPreferencesFromResource(R.xml.afirewall_settings_old);
        
        mFirewallPasswordSetup = findPreference("firewall_password");
        mInstructionForHiddenApplicationIconPref = findPreference("instruction_for_hidden_application_icon");
        mFirewallEnable = (CheckBoxPreference) findPreference("afirewall_setup");
        mFakePassword = (EditTextPreference) findPreference("fake_password");
        mHiddenApplicationIconPref = (CheckBoxPreference) findPreference("hidden_application_icon");
        // Only the hidden-icon checkbox and the three list preferences get this change listener;
        // the other checkboxes and plain entries are acted on from onPreferenceTreeClick.
        mHiddenApplicationIconPref.setOnPreferenceChangeListener(this);
        mNumberForSimpleDialerPref = (EditTextPreference) findPreference("number_for_simple_dialer");
        mAFirewallLogPref = (ListPreference) findPreference("afirewall_log_type");
        // The stored log type is used directly as an index into the entries array, so it must lie
        // inside that array; a log type of 1 shows the second entry as the summary.
        mAFirewallLogPref.setSummary(getResources().getStringArray(R.array.entries_list_log_type_preference)[AFirewallApp.mAfirewallLogType]);
        mAFirewallLogPref.setOnPreferenceChangeListener(this);
        mNewCallerPref = (ListPreference) findPreference("new_caller");
        mNewTexterPref = (ListPreference) findPreference("new_texter");
        // The new-caller and new-texter actions come back as strings and are parsed into an index
        // the same way, so "0" picks the first entry; a non-numeric value makes Integer.valueOf
        // throw.
        mNewCallerPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf(AFirewallSettingsUtils.getNewCallerAction())]);
        mNewTexterPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf(AFirewallSettingsUtils.getNewTexterAction())]);
        mNewCallerPref.setOnPreferenceChangeListener(this);
        mNewTexterPref.setOnPreferenceChangeListener(this);
		// test if it is fake

		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_fake_password")){
			// In fake-password mode the password setup entry is disabled and the fake password
			// entry is removed from the "password" category. The dialer number is taken out of the
			// safe-login category, and then the whole category is removed from the screen.
			Log.i("aFirewall", "Settings is fake....");
			mFirewallPasswordSetup.setEnabled(false);
			PreferenceCategory pref = (PreferenceCategory) findPreference("password");
			pref.removePreference(mFakePassword);
			PreferenceCategory safeLoginPref = (PreferenceCategory) findPreference("afirewall_safe_login");
			safeLoginPref.removePreference(mNumberForSimpleDialerPref);
			getPreferenceScreen().removePreference(safeLoginPref);	
		}

        // An empty stored password means none is set, so the fake password entry is disabled and
        // the summary reads as disabled.
        if (AFirewallSettingsUtils.getFirewallValidPassword().length() == 0){
			mFakePassword.setEnabled(false);
			mFirewallPasswordSetup.setSummary(R.string.firewall_password_disabled);
		} else{
			mFakePassword.setEnabled(true);				
			mFirewallPasswordSetup.setSummary(R.string.firewall_password_enabled);				
		}
		
        mStatusBarNotification = (CheckBoxPreference) findPreference("service_enable_notification");
        // This runs after the block above, so in the free version the fake password stays disabled
        // even when a real password exists.
        if (!Main.isPaidVersion()){
    		mFakePassword.setEnabled(false);
    	}
        mRateAFirewallPref = findPreference("rate_afirewall");
       
        
	}
	
	// handle clicks on the preferences
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		
		// This is a separate if rather than part of the chain below; it opens the bundled
		// instruction page.
		if (preference == mInstructionForHiddenApplicationIconPref){
			ShowInformation.showWebview(this, "safe_login_instruction.html", "safe_login_instruction", false, false);
		}
		
		if (preference == mFirewallEnable){
			// By the time the tree click arrives, the checkbox has already toggled itself, so
			// isChecked gives the new state: checked starts the firewall and unchecked stops it.
			if (mFirewallEnable.isChecked()){
				Log.i("aFirewall", "Start");
				
				AutoStart.StartFirewall(this);
			} else {
				Log.i("aFirewall", "Stop");
				
				AFirewallSettingsUtils.stopAFirewall(this);
			}
		} else if (preference == mStatusBarNotification){
			// The notification is shown only when both the notification box and the firewall box
			// are checked; any other combination stops it.
			if (mStatusBarNotification.isChecked() && mFirewallEnable.isChecked())
				MonitorCallStateService.setForeground(this, MonitorCallStateService.sCallServices);
			else MonitorCallStateService.stopNotification(this, MonitorCallStateService.sCallServices);
		} else if (preference == mFirewallPasswordSetup){
			// With a password already set, the user must first pass CheckPassword, and request
			// code 0 ties its result to onActivityResult; with no password, the edit dialog opens
			// directly.
			if (AFirewallSettingsUtils.getFirewallValidPassword().length() != 0){
				startActivityForResult(new Intent(this, CheckPassword.class), 0);
			} else updatePassword();
			
		} else if (preference == mRateAFirewallPref){
			About.openActionView("market://details?id=com.zalvazo.afirewall.inapp");
		}
		// Returning false also leaves every click to the framework's default handling.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Request code 0 is the one used for CheckPassword; only RESULT_OK opens the dialog, so a
		// cancelled or failed check leaves the password untouched.
		if (requestCode == 0){
			if (Activity.RESULT_OK == resultCode){
				updatePassword();
			}
		}
		
	}

	/**
	 * Returning true lets the framework store newValue. For the three list preferences, newValue
	 * is the chosen entry value as a string and is parsed as an index into the matching entries
	 * array, so the values must run "0", "1", … in order; choosing "2" shows the third entry as
	 * the summary.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// about icon hidden
		
		if (preference == mHiddenApplicationIconPref){
			// Hiding the icon needs a simple-dialer number first, and returning false rejects the
			// change so the box stays unchecked. Otherwise the shortcut is added or removed, the
			// status is saved, and the method falls through to the final return true.
			if ((Boolean)newValue && TextUtils.isEmpty(AFirewallSettingsUtils.getNumberForSimpleDialer(this))){
				Toast.makeText(this, R.string.set_simple_dialer_number_first, Toast.LENGTH_LONG).show();
				return false;
			}
			if ((Boolean)newValue)
				AFirewallSettingsUtils.addShortcut();
			else
				AFirewallSettingsUtils.delShortcut();
			AFirewallSettingsUtils.setHideApplicationIconStatus(this, (Boolean)newValue );
			
		} else if (preference == mAFirewallLogPref){
			// log type is changed
			mAFirewallLogPref.setSummary(getResources().getStringArray(R.array.entries_list_log_type_preference)[Integer.valueOf((String)newValue)]);	
			return true;
    	} else if (preference == mNewCallerPref){	
    		mNewCallerPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf((String)newValue)]);
    		return true;
    	} else if (preference == mNewTexterPref){
    		mNewTexterPref.setSummary(getResources().getStringArray(R.array.entries_list_new_incomer_preference)[Integer.valueOf((String)newValue)]);
    		return true;
    	}
		
		return true;
	}
	
	/**
	 * Opens a dialog to set or clear the firewall password. The field is pre-filled with the
	 * current password, or shows a hint when none is set, and the fake password entry is enabled
	 * or disabled to match.
	 */
	private void updatePassword(){
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.input_firewall_password, null);
		final EditText passwordEditView = (EditText)textEntryView.findViewById(R.id.firewall_password);
		
		// inital the password
		
		if (AFirewallSettingsUtils.getFirewallValidPassword().length() == 0){
			
			mFakePassword.setEnabled(false);
			
			passwordEditView.setHint(R.string.firewall_password_disabled);
		} else {
			
			mFakePassword.setEnabled(true);
			
			passwordEditView.setText(AFirewallSettingsUtils.getFirewallValidPassword());
			
		}
		
		// The one-shot timer fires after 500 ms on its own thread and toggles the soft keyboard.
		// It then cancels itself so that thread ends.
		final Timer timer = new Timer();
        timer.schedule( new TimerTask(){

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)AFirewallSettingsOld.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
				
			}}, 500);
		
        //disp password dialog to modify new password
    	new AlertDialog.Builder(this).setTitle(R.string.password)
    		.setView(textEntryView)
    		.setPositiveButton(R.string.enable_password, new DialogInterface.OnClickListener() {
										                public void onClick(DialogInterface dialogInterface, int i) {
										                	
										                // positive button hit, save the entered password
										                
										                	if (passwordEditView.getText().toString().length() > 0){
										                		// Only non-empty input is saved; confirming with an
										                		// empty field just closes the dialog and keeps the
										                		// stored password and summary unchanged.
										                		mFakePassword.setEnabled(true);
										                        AFirewallSettingsUtils.setFirewallValidPassword(passwordEditView.getText().toString());
										        				mFirewallPasswordSetup.setSummary(R.string.firewall_password_enabled);				

										                	}
										                	
										                	return;
										                }
										                }
										            )
										            .setNegativeButton(R.string.disable_password, 
										            		new DialogInterface.OnClickListener() {
										                        public void onClick(
										                        		DialogInterface dialog, int whichButton) {
										                        	
										                        	// negative button hit, clear the password
										                        	
										                        	mFakePassword.setEnabled(false);
										                        	// Storing the empty string is how "no password" is
										                        	// recorded, and the length() == 0 checks elsewhere
										                        	// in this class rely on it.
										                        	AFirewallSettingsUtils.setFirewallValidPassword("");				

										                			mFirewallPasswordSetup.setSummary(R.string.firewall_password_disabled);				

										                        	return;
										                        }
										                    }
										            ).create().show();
	}
	
}
