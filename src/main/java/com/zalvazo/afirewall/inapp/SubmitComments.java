/*
 * Feedback screen: the user types comments, may tick a box to attach the app's group, number-list
 * and rule data, and sends it all by e-mail through a mail app on the device. Submitting non-empty
 * text starts a background thread. If the box is ticked, the thread first writes three backup XML
 * files and lists their fixed paths under external storage. It then appends app and device details
 * to the text and passes everything to the static email helper. email first tries a send with
 * multiple attachments and, when no app accepts it, falls back to a chooser for a plain message.
 * Other buttons open a Q&A dialog, the About screen and a sanity test.
 */
package com.zalvazo.afirewall.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.kernel.CountryCode;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;
import com.zalvazo.afirewall.inapp.provider.NumberListColumns;
import com.zalvazo.afirewall.inapp.provider.SceneColumns;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubmitComments extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AFirewallSettingsUtils.updateLanguage();
        
		setContentView(R.layout.submit_comments);
		
		Button qanda = (Button)findViewById(R.id.QAndA);
		// final so the worker thread started on submit can read the checked state at that moment.
		final CheckBox isAttachAfirewallData = (CheckBox)findViewById(R.id.is_attach_afirewall_data);
		qanda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = new TextView(SubmitComments.this);
				textView.setText(R.string.qanda_notes);
				textView.setPadding(10, 5, 5, 10);
				// Linkify.ALL together with LinkMovementMethod makes links in the notes text
				// tappable.
				textView.setAutoLinkMask(Linkify.ALL);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setTextSize(16);

		        new AlertDialog.Builder(SubmitComments.this).setIcon(R.drawable.small_icon).setTitle(SubmitComments.this.getResources().getString(R.string.q_and_a))
		        .setView(textView).setPositiveButton(R.string.visit_website, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The positive button opens the project web page through ACTION_VIEW.
		            	Uri uri = Uri.parse("http://homepage.example");
		    			Intent it = new Intent(Intent.ACTION_VIEW, uri);
		    			SubmitComments.this.startActivity(it);
		            }
		        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		            // Cancel only closes the dialog.
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        })
		        .create().show();
			}
		});
		
		
        // A one-shot timer; the task cancels it after firing so its thread ends.
        final Timer timer = new Timer();
		final EditText comments = (EditText)findViewById(R.id.SubmitComments);
		comments.requestFocus();
		// show the soft keyboard once the layout has settled
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				InputMethodManager inputManager = 
					(InputMethodManager)SubmitComments.this.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(comments, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
			
		}, 500);
		
		Button submitCommentsBotton = (Button)findViewById(R.id.SubmitCommentsButton);
		submitCommentsBotton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String userComments = comments.getText().toString();
				// Only fully empty text is refused with a toast; whitespace alone counts as
				// content and is sent.
				if (userComments.length() == 0) {
		            Toast.makeText(AFirewallApp.mContext, R.string.nil_user_comments, Toast.LENGTH_LONG).show();
				} else {
					// The backup and the mail preparation run off the UI thread.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							List<String> fileList = null;
							if (isAttachAfirewallData.isChecked()) {
								// The backups must finish before the paths are listed. The paths
								// are fixed strings, not returned by the backup calls, so they
								// must match the files those calls write.
								backupAFirewallData();
								fileList = new ArrayList<String>();
								fileList.add(Environment.getExternalStorageDirectory().getPath() + "/aFirewall/backup/groups.xml");
								fileList.add(Environment.getExternalStorageDirectory().getPath() + "/aFirewall/backup/numberLists.xml");
								fileList.add(Environment.getExternalStorageDirectory().getPath() + "/aFirewall/backup/rules.xml");
							}
							
							// The body starts with the user's comments, followed by one key:value
							// line per detail, each ending in CRLF.
							String content = "";
							content = content + userComments + "\r\n";
							
							content = content + "aFirewall Version:" + AFirewallApp.getVersionName() + "\r\n";			
							content = content + "packageName:" + AFirewallApp.mContext.getPackageName() + "\r\n";
							
							content = content + "sdkVer:" + android.os.Build.VERSION.RELEASE + "\r\n";
							content = content + "MODEL:" + android.os.Build.MODEL + "\r\n";
							content = content + "BRAND:" + android.os.Build.BRAND + "\r\n";
							content = content + "DISPLAY:" + android.os.Build.DISPLAY + "\r\n";
							content = content + "PRODUCT:" + android.os.Build.PRODUCT + "\r\n";
							content = content + "FINGERPRINT:" + android.os.Build.FINGERPRINT + "\r\n";
							content = content + "MobileCountryCode:" + SubmitComments.this.getResources().getConfiguration().mcc + "\r\n";
							content = content + "CountryAreaCode:" + CountryCode.getMyCountryAreaCode() + "\r\n";

							// fileList is still null when the box is unticked, so email adds no
							// attachments.
							SubmitComments.email("support@mail.example", "Comments for aFirewall", content, fileList); 
						}
					});
							
					thread.start();
				}
			}
		});
		
		Button aboutBotton = (Button)findViewById(R.id.about);
		aboutBotton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubmitComments.this.startActivity(new Intent(AFirewallApp.mContext, About.class));
			}
		});
		
		Button sanityTestBotton = (Button)findViewById(R.id.sanity_test);
		sanityTestBotton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubmitComments.this.startActivity(new Intent(AFirewallApp.mContext, SanityTest.class));
			}
		});
    }
	
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Forces portrait again after any configuration change this activity receives.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Sends one message to a single recipient. filePaths may be null for a message with no
	 * attachments.
	 */
	public static void email(String emailTo, String subject, String emailText, List<String> filePaths) {
	    //need to "send multiple" to get more than one attachment
	    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    // Needed because the activity is started from the application-wide context rather than
	    // from an Activity.
	    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    if (filePaths != null) {
		    ArrayList<Uri> uris = new ArrayList<Uri>();
		    //convert from paths to Android friendly Parcelable Uri's
		    for (String file : filePaths) {
		    	File fileIn = new File(file);
		        Uri u = Uri.fromFile(fileIn);
		        uris.add(u);
		    }
		    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    }
	    
	    try {
	    	AFirewallApp.mContext.startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			// no app handles multiple attachments: offer a plain mail without them
			final Intent emailWithoutAttachmentIntent = new Intent(android.content.Intent.ACTION_SEND);
		    // message/rfc822 narrows the chooser to mail apps; the attachment list is dropped in
		    // this fallback.
		    emailWithoutAttachmentIntent.setType("message/rfc822");
		    emailWithoutAttachmentIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
		    emailWithoutAttachmentIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    emailWithoutAttachmentIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
		    emailWithoutAttachmentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    // If no app handles this either, the chooser reports that itself, and this call does
		    // not throw ActivityNotFoundException.
		    AFirewallApp.mContext.startActivity(Intent.createChooser(emailWithoutAttachmentIntent, "Select application to submit"));
		}
	}
	
	/**
	 * Writes the three backups in sequence; their return values are not checked.
	 */
	private void backupAFirewallData() {
		NumberGroupColumns.backupGroups(null);
		// backupNumberList adds ".xml", giving the numberLists.xml of the attachment paths built in onCreate.
		NumberListColumns.backupNumberList("numberLists", null, 0xFF);
		SceneColumns.backupRules(null);
	}
}
