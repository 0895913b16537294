/*
 * Activity that, on creation, only opens the "system_issue_report.html" page through
 * ShowInformation.showWebview.
 */
package com.zalvazo.afirewall.inapp.call.firewall;

import android.os.Bundle;

import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatActivity;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

public class ShowTipsForSystemIssue extends AFirewallBaseAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowInformation.showWebview(ShowTipsForSystemIssue.this, "system_issue_report.html", "system_issue_report", true, true);
	}
}
