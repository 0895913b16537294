/*
 * Shows a password dialog over an otherwise empty activity and reports the outcome through the
 * activity result. The typed text is compared with
 * AFirewallSettingsUtils.getFirewallValidPassword(). One listener serves both buttons, and a
 * cancel listener handles dismissal by back, so each way out of the dialog ends in finish().
 */
package com.zalvazo.afirewall.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;

/**
 * Asks for the current firewall password. It finishes with RESULT_OK when the typed text is that
 * password; a wrong password, cancel or back finish with RESULT_CANCELED.
 */
public class CheckPassword extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View textEntryView = getLayoutInflater().inflate(R.layout.input_firewall_password, null);
		final EditText passwordEditView = (EditText) textEntryView.findViewById(R.id.firewall_password);
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// This is an exact, case-sensitive string match. Only this branch sets
					// RESULT_OK, so a wrong entry keeps the activity's default RESULT_CANCELED and
					// just shows the toast.
					if (passwordEditView.getText().toString().equals(AFirewallSettingsUtils.getFirewallValidPassword())) {
						setResult(RESULT_OK);
					} else {
						Toast.makeText(CheckPassword.this, R.string.passcode_wrong, Toast.LENGTH_LONG).show();
					}
				}
				// This runs for either button, so Cancel and a wrong password also close the
				// activity.
				finish();
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.password).setView(textEntryView)
				.setPositiveButton(android.R.string.ok, close).setNegativeButton(android.R.string.cancel, close)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Back cancels the dialog without a button click, so the activity must finish
					// here as well or it would stay open with no dialog.
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
