/*
 * Post-processes SMS that the firewall has blocked, and moves protected conversations out of the
 * system message store. A caller posts a Message whose obj is a ContentValues with phone, time,
 * name, body, numbertype and messagetype. handleMessage rewrites the newest system row for that
 * number, trying Sent, then Inbox, then Draft. It then notifies for incoming messages, writes the
 * blocking log and may broadcast a mail backup request. Column indexes are static, shared by the
 * instance methods and by the static moveSmsFromSystemToaFirewall, which scans the whole SMS store
 * on its own.
 */
package com.zalvazo.afirewall.inapp.sms.firewall;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

public class SmsHandler extends Handler {
    private Context mContext;
    /**
     * Shared by all instances; the first constructor call fills it and later calls keep it.
     */
    static NotificationManager mNM;
    /**
     * Prefix for the stack-trace lines written to the Tracker when post-processing throws.
     */
    private static String POST_PROCESS = "MessageProcess:";
    
    /**
     * These static cursor column indexes are reused. Each process method overwrites them from its
     * own cursor, but moveSmsFromSystemToaFirewall looks them up only while addressColumnIndex is
     * still -1, so it keeps whatever indexes were set last.
     */
    private static int addressColumnIndex = -1;
    private static int personColumnIndex = -1;
    private static int dateColumnIndex = -1;
    private static int bodyColumnIndex = -1;
    private static int readColumnIndex = -1;
    private static int typeColumnIndex = -1;
    private static int idColumnIndex = -1;
    
    public static String getLove() { return "content://sms/inbox"; }
    /**
     * The text after the semicolon, date DESC limit 1, is the sort order the process methods pass,
     * so each query yields at most the newest matching row.
     */
    public static String getAndroid() { return "content://sms;date DESC limit 1"; }

    public SmsHandler(Context context) {
    	mContext = context;
    	
    	if (mNM == null) {
    		mNM = (NotificationManager)mContext
    		        .getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    }
    
    /**
     * Expects msg.obj to be a ContentValues carrying phone, time, name, body, numbertype and
     * messagetype; what equal to 1 marks an incoming message, as SmsMessageReceiver sends it.
     */
    @Override public synchronized void handleMessage(Message msg) {
        ContentValues values = new ContentValues(18);
        values = (ContentValues) msg.obj;
        
        String number = (String)values.get("phone");
        
        try {
        	// Only the first folder holding a row for the number is rewritten; for example, if
        	// Sent has one, Inbox and Draft are not queried. If all three return zero, the handler
        	// only logs.
        	if (processSentBox(number) > 0) {
        	} else if (processInbox(number) > 0) {
        	} else if (processDraft(number) > 0) {
        	} else {
        		Log.i("aFirewall", "Need not to process.");
        	}
        } catch (Exception e) {
        	// A failure counts as incoming when what is 1 or sanity testing is off, and as
        	// outgoing otherwise. Only the folder step is guarded, so the logging below still runs
        	// after a failure.
        	if (msg.what == 1 || !SanityTest.isSanityTestEnabled) {
        		SanityTest.setIncomingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.FAILURE);
        	} else {
        		SanityTest.setOutgoingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.FAILURE);
        	}
        	
        	for (int i = 0; i < e.getStackTrace().length; i++) {
        		Tracker.addALine(POST_PROCESS + e.getStackTrace()[i].toString());
        	}
		}
        
        // These unboxing casts need every key present: a missing time, numbertype or messagetype
        // throws here, outside the try.
        long date = (Long)values.get("time");
        String name = (String)values.get("name");
        String body = (String)values.get("body");
        boolean isPrivateNumber = (Boolean)values.get("numbertype");
        int smsType = (Integer)values.get("messagetype");
        
    	// Only incoming messages (what 1) get a user notification.
    	if (msg.what == 1) {
			new AFirewallNotification(number, false, body, false);
		}
        
        /**
         * Auto response SMS to sender.
         */
        if (msg.what == 1 && !isPrivateNumber) {
        	// Protected numbers are excluded, so their senders get no auto response.
        	Log.i("aFirewall", "SMS 6.5 " + number + "Blocking log");
			Controller.isResponseSms(number, false);
        } 
        
        // Protected numbers and sanity-test numbers are logged even when blocking-log recording is
        // off.
        if (AFirewallApp.isRecordBlockingLog || isPrivateNumber || SanityTest.isSanityNumber(number)) {
        	Log.i("aFirewall", "SMS 6 " + number + "Blocking log");
        	// 1. Add to blocking log
        	SmsBlockColumns.addSms(number, body, "", date, isPrivateNumber? 15 : 0, smsType, "sms");
        	
			// 2. Backup to GMail.
			if ((!isPrivateNumber && BlockedConversationSettingsUtils.getBackupBlockedLogToEmail()) 
			 || (isPrivateNumber && ProtectedConversationSettingsUtils.getBackupBlockedLogToEmail())) {
				// The private flag picks both the setting that allows the mail backup and the
				// folder name the backup uses.
				sendBackupToGmailBroadcast(isPrivateNumber, number, body, date, smsType, name);
			}
			// This uses the same incoming/outgoing rule as the failure path, so a message that hit
			// the catch above and is then logged ends with SUCCESS.
			if (msg.what == 1 || !SanityTest.isSanityTestEnabled) {
        		SanityTest.setIncomingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        	} else {
        		SanityTest.setOutgoingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        	}
        }
    }
	
	/**
	 * Sends a broadcast with action com.backup.to.gmail. Every extra is a string, so a null
	 * number, body or name arrives as the text null, and type is always 1.
	 */
	private void sendBackupToGmailBroadcast(boolean isPrivateNumber, String smsNumber, String smsBody,
			long smsDate, int smsType, String smsName) {
		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.backup.to.gmail");
		// setPackage limits delivery to receivers in this app.
		notifyIntent.setPackage(AFirewallApp.mContext.getPackageName());
		notifyIntent.putExtra("type", String.valueOf(1));
		notifyIntent.putExtra("folderName", AFirewallApp.mContext.getString(isPrivateNumber? R.string.protected_sms : R.string.sms_rejection_record));
		notifyIntent.putExtra("smsNumber", String.valueOf(smsNumber));
		notifyIntent.putExtra("smsDate", String.valueOf(smsDate));
		notifyIntent.putExtra("smsBody", String.valueOf(smsBody));
		notifyIntent.putExtra("smsType", String.valueOf(smsType));
		notifyIntent.putExtra("smsName", String.valueOf(smsName));

		AFirewallApp.mContext.sendBroadcast(notifyIntent);
	}
	
    /**
     * Replaces the newest draft for the number with a copy of itself: the row is read, deleted by
     * _id and inserted again. Only address, body, read, date, type and person carry over, and the
     * copy gets a new _id. Returns 1 when a row was rewritten, and 0 when none matched or the
     * query returned null.
     */
    int processDraft(String phoneNumber) {
        Cursor c = mContext.getContentResolver().query(
        		Telephony.Sms.Draft.CONTENT_URI, null,
                "address=?",
                new String[] { phoneNumber },
                getAndroid().split(";")[1]
        );
        
        if(c == null)
        	return 0;
        
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                
                addressColumnIndex = c.getColumnIndex("address");
                personColumnIndex = c.getColumnIndex("person");
                dateColumnIndex = c.getColumnIndex("date");
                bodyColumnIndex = c.getColumnIndex("body");
                readColumnIndex = c.getColumnIndex("read");
                typeColumnIndex = c.getColumnIndex("type");
                idColumnIndex = c.getColumnIndex("_id");
                String address = c.getString(addressColumnIndex);
                String person = c.getString(personColumnIndex);
                Long date = c.getLong(dateColumnIndex);
                int read = c.getInt(readColumnIndex);
                String body = c.getString(bodyColumnIndex);
                int type = c.getInt(typeColumnIndex);
                int id = c.getInt(idColumnIndex);
                
                // Closed before the delete and insert, so the cursor is not held across them; the
                // finally below closes it again.
                c.close();

                ContentValues vals = new ContentValues();
                vals.put("address", address);
                vals.put("body", body);
                vals.put("read", read);
                vals.put("date", date);
                vals.put("type", type);
                vals.put("person", person);

                StringBuilder sb = new StringBuilder();
        		
                sb.append(id);
              
                // The delete goes through the draft URI with an _id IN clause holding the single
                // id, whereas the other two methods delete through the per-id SMS URI.
                mContext.getContentResolver().delete(Telephony.Sms.Draft.CONTENT_URI, "_id IN (" + sb + ")", null);
                mContext.getContentResolver().insert(Telephony.Sms.Draft.CONTENT_URI, vals);

                return 1;
            } else {
                return 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Does the same read, delete and reinsert as processDraft, applied to the newest inbox message
     * from the number.
     */
    int processInbox(String phoneNumber) {
        Cursor c = mContext.getContentResolver().query(
        		Telephony.Sms.Inbox.CONTENT_URI, null,
                "address=?",
                new String[] { phoneNumber },
                getAndroid().split(";")[1]
        );
        
        if(c == null)
        	return 0;
        
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                
                addressColumnIndex = c.getColumnIndex("address");
                personColumnIndex = c.getColumnIndex("person");
                dateColumnIndex = c.getColumnIndex("date");
                bodyColumnIndex = c.getColumnIndex("body");
                readColumnIndex = c.getColumnIndex("read");
                typeColumnIndex = c.getColumnIndex("type");
                idColumnIndex = c.getColumnIndex("_id");
                String address = c.getString(addressColumnIndex);
                String person = c.getString(personColumnIndex);
                Long date = c.getLong(dateColumnIndex);
                int read = c.getInt(readColumnIndex);
                String body = c.getString(bodyColumnIndex);
                int type = c.getInt(typeColumnIndex);
                int id = c.getInt(idColumnIndex);
                
                c.close();

                ContentValues vals = new ContentValues();
                vals.put("address", address);
                vals.put("body", body);
                vals.put("read", read);
                vals.put("date", date);
                vals.put("type", type);
                vals.put("person", person);

                // The row is removed through the general SMS URI with its id appended, then
                // inserted back through the inbox URI.
                Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
              
                mContext.getContentResolver().delete(uri, null, null);
                mContext.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, vals);

                return 1;
            } else {
                return 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Does the same rewrite for the newest sent message to the number.
     */
    int processSentBox(String phoneNumber) {
        Cursor c = mContext.getContentResolver().query(
        		Telephony.Sms.Sent.CONTENT_URI, null,
                "address=?",
                new String[] { phoneNumber },
                getAndroid().split(";")[1]
        );
        
        if(c == null)
        	return 0;
        
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                
                addressColumnIndex = c.getColumnIndex("address");
                personColumnIndex = c.getColumnIndex("person");
                dateColumnIndex = c.getColumnIndex("date");
                bodyColumnIndex = c.getColumnIndex("body");
                readColumnIndex = c.getColumnIndex("read");
                typeColumnIndex = c.getColumnIndex("type");
                idColumnIndex = c.getColumnIndex("_id");
                String address = c.getString(addressColumnIndex);
                String person = c.getString(personColumnIndex);
                Long date = c.getLong(dateColumnIndex);
                int read = c.getInt(readColumnIndex);
                String body = c.getString(bodyColumnIndex);
                int type = c.getInt(typeColumnIndex);
                int id = c.getInt(idColumnIndex);

                c.close();

                ContentValues vals = new ContentValues();
                vals.put("address", address);
                vals.put("body", body);
                vals.put("read", read);
                vals.put("date", date);
                vals.put("type", type);
                vals.put("person", person);

                Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
                mContext.getContentResolver().delete(uri, null, null);
                // Reinserting through the sent URI places the copy in the sent folder.
                mContext.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, vals);

                return 1;
            } else {
                return 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

	/**
	 * Walks every SMS in the system store; each one whose address is protected is copied into the
	 * blocking log with flag 15 and deleted from the store. Returns false only when the query
	 * gives a null cursor; an empty store and a completed walk both return true.
	 */
	public static boolean moveSmsFromSystemToaFirewall(Context context) {
		int verified = 0;
		Uri uri = Uri.parse("content://sms");
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        
        if(c == null)
        	return false;
        
        try {
            if (c.getCount() > 0) {

            	verified = 1;
            	while (c.moveToNext()) {
            		// Indexes are looked up only while the shared address index is unset; read is
            		// not among them, and _id is looked up per row.
            		if (addressColumnIndex == -1) {
            			addressColumnIndex = c.getColumnIndex("address");
            			personColumnIndex = c.getColumnIndex("person");
            			dateColumnIndex = c.getColumnIndex("date");
            			bodyColumnIndex = c.getColumnIndex("body");
            			typeColumnIndex = c.getColumnIndex("type");
            		}
            		
            		int id = c.getInt(c.getColumnIndex("_id"));
                
            		String address = c.getString(addressColumnIndex);
            		Long date = c.getLong(dateColumnIndex);
            		String body = c.getString(bodyColumnIndex);

            		// Rows that are not protected are skipped, so the flag passed below is always
            		// 15.
            		boolean isPrivateNumber = NumberProcess.isProtected(address);
	                	
            		if (!isPrivateNumber) {
            			continue;
            		}

            		SmsBlockColumns.addSms(address, body, "", date, isPrivateNumber? 15 : 0, c.getInt(typeColumnIndex), "sms");
                
            		Uri uri2 = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
            		// Rows are deleted while the cursor is still walking the result; each deleted
            		// row has already been read.
            		context.getContentResolver().delete(uri2, null, null);
            	}

            } else {
            	verified = 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return verified == 1;
	}
}
