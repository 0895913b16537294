/*
 * Receives incoming SMS broadcasts and decides whether to block them. When monitoring is on and
 * this app is not the default SMS app, it joins the message's PDUs into one body and asks
 * Controller and NumberProcess whether to block. A blocked message has its broadcast aborted and
 * is posted as a what 1 Message with a ContentValues to SmsFireWallService.mHandler for
 * post-processing. An unblocked message may start the new-texter action, and each step is logged
 * to Tracker.
 */
package com.zalvazo.afirewall.inapp.sms.firewall;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.telephony.SmsMessage;

import com.android.messaging.util.PhoneUtils;
import com.zalvazo.afirewall.inapp.kernel.ActionForNonContacts;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

public class SmsMessageReceiver extends BroadcastReceiver {
	
	public static final String SMS_RECEIVER = "SMS_INCOMING:";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (!AFirewallSettingsUtils.isMonitoringServicesEnabled(context)) {
			Tracker.addALine(SMS_RECEIVER + "aFirewall monitoring services are disabled.");
		} else if (PhoneUtils.getDefault().isDefaultSmsApp()) {
			// As the default SMS app, the messaging module gets this message itself (SMS_DELIVER).
			Tracker.addALine(SMS_RECEIVER + "Left to the default SMS app's path.");
		} else {
		
			Tracker.addALine(SMS_RECEIVER + "Message received. SDK:" + Build.VERSION.SDK_INT);
	
			// CUPCAKE is API level 3, so only API level 4 and above is processed.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
				Tracker.addALine(SMS_RECEIVER + "This feature only work for SDK >= 4");
			} else {
				IncomingSms incomingSms = getMessagesFromIntent(intent);
	
				String smsNumber = incomingSms.smsNumber;
				String smsBody = incomingSms.smsBody;
				boolean isPrivateNumber = NumberProcess.isProtected(smsNumber);
				// A protected number is blocked whatever Controller decides.
				if (Controller.isBlock(smsNumber, Controller.SupportedBlockType.MESSAGE, smsBody) || isPrivateNumber) {
					Tracker.addALine(SMS_RECEIVER + "This SMS needed to block." + smsNumber + " ,isPrivateNumber:" + isPrivateNumber);
					try {
						// Stops the ordered broadcast from reaching lower-priority receivers.
						this.abortBroadcast();
	
						// Hand the blocked SMS over to the post-processing handler
						SmsFireWallService.init();
	
						// what 1 marks the message as incoming for SmsHandler. The keys below are
						// the ones handleMessage reads, and time is the receive time here, not the
						// PDU timestamp.
						Message smsThreadMsg = new Message();
						smsThreadMsg.what = 1;
						ContentValues values = new ContentValues(10);
	
						values.put("time", System.currentTimeMillis());
						values.put("phone", smsNumber);
						values.put("name", "");
						values.put("body", smsBody);
						values.put("numbertype", isPrivateNumber);
						// Message type 1 is the value the blocking log stores for this incoming
						// message.
						values.put("messagetype", 1);
	
						smsThreadMsg.obj = values;
	
						SmsFireWallService.mHandler.sendMessage(smsThreadMsg);
	
						if (SanityTest.isSanityTestEnabled) {
							SanityTest.setIncomingSmsBlockSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
						}
					} catch (Exception ex) {
						if (SanityTest.isSanityTestEnabled) {
							SanityTest.setIncomingSmsBlockSanityTestResult(SanityTest.SanityTestResult.FAILURE);
						}
						for (int i = 0; i < ex.getStackTrace().length; i++) {
							Tracker.addALine(SMS_RECEIVER + ex.getStackTrace()[i].toString());
						}
						ex.printStackTrace();
					}
				} else {
						/*
						 * Handling new SMS senders
						 */
						if ("1".equals(AFirewallSettingsUtils.getNewTexterAction())) {
							// Runs only when the new-texter setting is the string 1.
							ActionForNonContacts.isStartAction(smsNumber);
						}
				}
	
			// Reached after both the block and the pass branches, but not when monitoring is off
			// or this is the default SMS app.
			Tracker.writeToFile();
			}
		}
	}

	/**
	 * Parses each PDU from the pdus extra and joins the bodies in order, skipping PDUs that fail
	 * to parse; a message split into three parts yields one body. The sender address comes from
	 * the first PDU only.
	 */
	public IncomingSms getMessagesFromIntent(Intent intent) {
		Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pduObjs = new byte[messages.length][];

		for (int i = 0; i < messages.length; i++) {
			pduObjs[i] = (byte[]) messages[i];
		}
		// pdus mirrors pduObjs element by element; the loop below fills it.
		byte[][] pdus = new byte[pduObjs.length][];
		int pduCount = pdus.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];

		IncomingSms incomingSms = new IncomingSms();
		incomingSms.smsBody = "";
		for (int i = 0; i < pduCount; i++) {
			pdus[i] = pduObjs[i];
			msgs[i] = SmsMessage.createFromPdu(pdus[i]);
			if (msgs[i] != null) {
				incomingSms.smsBody += msgs[i].getMessageBody();
			}
		}
		
		SmsMessage sms = msgs[0];
		incomingSms.smsNumber = sms.getOriginatingAddress();
		
		return incomingSms;
	}

	/**
	 * Inner, non-static holder for the joined body and the sender number.
	 */
	public class IncomingSms {
		public String smsBody;
		public String smsNumber;
	}
}
