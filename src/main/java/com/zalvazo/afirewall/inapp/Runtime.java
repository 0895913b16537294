/*
 * Shows a read-only status screen: a title-less list of six text lines giving the app version,
 * whether monitoring is on, and the active rule's label, call handling, SMS handling and hang-up
 * mode. InfoItemAdapter builds all six strings once, in its constructor, from AFirewallApp's
 * shared context and sCurrentAppliedRule, so the list shows the state at the moment the screen
 * opens. getView turns each string into a fresh, non-clickable TextView.
 */
package com.zalvazo.afirewall.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

public class Runtime extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.runtime);
        
        ListView listView  = (ListView)findViewById(android.R.id.list);
        listView.setDivider(getResources().getDrawable(R.drawable.optimize_line));
        listView.setTextFilterEnabled(true);
        listView.setClickable(false);
        listView.setSelected(false);
        InfoItemAdapter adapter = new InfoItemAdapter(this);
		listView.setAdapter(adapter);
	}
	
	public static class InfoItemAdapter extends BaseAdapter {
		/**
		 * Six fixed slots, one per row. getCount returns the array length, so rows 0 to 5 are
		 * always drawn.
		 */
		private String[] mRunningInfo = new String[6];
				
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		public InfoItemAdapter(Context context) {
			PackageInfo selfAppPackageInfo;
			try {
				selfAppPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// The app name and versionName are joined with no separator between them.
				mRunningInfo[0] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.app_name))).append(selfAppPackageInfo.versionName).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package lookup fails, the constructor returns here and slots 1 to 5 stay
				// null.
				return;
			}

			if (AFirewallSettingsUtils.isMonitoringServicesEnabled(AFirewallApp.mContext)) {
				mRunningInfo[1] = AFirewallApp.mContext.getString(R.string.afirewall_enable_summary);
			} else {
				mRunningInfo[1] = AFirewallApp.mContext.getString(R.string.afirewall_disable_summary);
			}
			
			// A null or empty scene label falls back to the generic label string.
			if (TextUtils.isEmpty(AFirewallApp.sCurrentAppliedRule.mSceneLabel)) {
				mRunningInfo[2] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.active_rule))).append(": ").append(context.getResources().getString(R.string.label)).toString();
			} else {
				mRunningInfo[2] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.active_rule))).append(": ").append(AFirewallApp.sCurrentAppliedRule.mSceneLabel).toString();
			}
			
			// The call and SMS lines pass the same hang-up mode to Utils.getString and differ only
			// in the block mode: call here, SMS on the next line.
			mRunningInfo[3] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.call))).append(": ").append(Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, AFirewallApp.sCurrentAppliedRule.mCallBlockMode, true)).toString();
			mRunningInfo[4] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.sms))).append(": ").append(Utils.getString(AFirewallApp.sCurrentAppliedRule.mHangupMode, AFirewallApp.sCurrentAppliedRule.mSmsBlockMode, true)).toString();
			// The string array is indexed by the enum's ordinal, so the entries must stay in the
			// same order as the hang-up mode constants.
			mRunningInfo[5] = new StringBuilder(String.valueOf(AFirewallApp.mContext.getString(R.string.hangup_mode))).append(": ").append(AFirewallApp.mContext.getResources().getStringArray(R.array.entries_list_rule_hangup_mode_preference)[AFirewallApp.sCurrentAppliedRule.getHangupMode().ordinal()]).toString();
		}
		
		@Override
		public int getCount() {
			return mRunningInfo.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call builds a new TextView with the same
			// styling.
			TextView txtView = new TextView(parent.getContext());
			txtView.setText(mRunningInfo[position]);
			txtView.setPadding(25, 5, 5, 5);
			txtView.setClickable(false);
			txtView.setTextSize(16);
			txtView.setSelected(false);
			txtView.setTextColor(0xF0686868);
			return txtView;
		}
	}
}
