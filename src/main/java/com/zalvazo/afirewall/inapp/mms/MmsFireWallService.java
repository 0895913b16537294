/*
 * Watches the phone's message conversations and takes matching MMS out of the system store. On
 * each change the observer reads only the newest MMS and drops it unless it is a recent inbox or
 * successfully sent message not already acted on. It then loads the MMS's addresses and parts and
 * tests each sender or recipient against the protected list and the block rules. A matching MMS
 * may be copied with its parts into the app's own store and broadcast for email backup, then
 * deleted: incoming ones at once, sent ones after a delay on a PostProcessForOutgoingMms thread.
 * Either way the handler gets the message details, refreshes the conversation and, for incoming
 * MMS, notifies; static helpers bulk-move protected MMS using the observer and handler kept in
 * static fields.
 */
package com.zalvazo.afirewall.inapp.mms;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.provider.PartColumns;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.Tracker;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;

import java.util.ArrayList;
import java.util.Objects;

public class MmsFireWallService extends Service {
    /**
     * Shared with unregisterReceiver, which unregisters this same object; it is created once and
     * reused by later onCreate calls.
     */
    public static ContentObserver mMmsObserver = null;
    public static Handler mHandler = null;
    public static MmsFireWallService mMmsService = null;
    Context mContext;
    /**
     * Binding returns null, so the service is only ever started, never bound.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        mContext = this;
        ContentResolver contentResolver = getContentResolver();
        // A Handler built here uses the thread running onCreate, the main thread for a service, so
        // both MMSHandler messages and the observer's onChange callbacks are delivered there.
        if(mHandler == null){
            mHandler = new MMSHandler();
        }
        if (mMmsObserver == null) {
            mMmsObserver = new MmsReceiver(mHandler);
        }
        // Registers with descendants, so any SMS or MMS conversation change triggers onChange;
        // handleMms then decides from the newest MMS row whether there is anything to act on.
        contentResolver.registerContentObserver(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, true, mMmsObserver);
        mMmsService =this;
    }
	
	public class MmsReceiver extends ContentObserver {
		
		String mMmsBody = "";
		long mMmsId = -1;
    	long mMmsDate = 0;
    	String mMmsSubject = "";
    	int mMmsMessageBoxType = 1;
		int mMmsMessageType;
    	int mMmsThreadId;
    	/**
    	 * Sender and to/cc/bcc lists filled by MmsPart.loadAddress; the same lists are reused on
    	 * every change.
    	 */
    	ArrayList<String> mToCcBcc = new ArrayList<String>();
    	ArrayList<String> mFrom = new ArrayList<String>();
    	private Handler mHandle = null;
    	// The MMS last acted on, so a later change does not act on it a second time.
    	long mHandledMmsId = -1;
    	long mHandledMmsDate = 0;
    	
		
		public MmsReceiver(Handler handler) {
			super(handler);
			mHandle = handler;
		}
	
		/**
		 * Synchronized on the observer so two notifications never run handleMms at the same time,
		 * keeping the handled id and date check consistent.
		 */
		public synchronized void onChange(boolean bSelfChange) {
		    super.onChange(bSelfChange);
		    // On API level 4 (DONUT) or lower nothing is filtered; the change is only logged.
		    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT){
		    	Log.i("aFirewall", "This feature only work for SDK >= 4");	    	
		    }else{
		    	handleMms();			    	
		    }	
		}
		
		private void handleMms() {
			Tracker.addALine("MMS begin: 0");
			// Only the single newest row by date is examined; an MMS that is not the newest when a
			// change fires is not checked here.
			Cursor curPdu = getContentResolver().query(Mms.CONTENT_URI,null, null, null,"date DESC limit 1");
			if(curPdu == null){
				return;
			}
			// An empty MMS store ends processing; the cursor is closed on each later return path.
			if(curPdu.getCount() == 0){
				curPdu.close();
				return;
			}
			Tracker.addALine("MMS begin: 1");
			curPdu.moveToFirst();
			mMmsMessageType = curPdu.getInt(curPdu.getColumnIndex(Mms.MESSAGE_TYPE));
			// 128: send request, 132: retrieve confirmation
			if(mMmsMessageType != PduHeaders.MESSAGE_TYPE_SEND_REQ && mMmsMessageType != PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF){
				//Ignore these kind of pdu
				curPdu.close();
				Tracker.addALine("MMS begin: 2Ignore this kind of pdu "+ mMmsMessageType);
				return;
			}
			mMmsMessageBoxType = curPdu.getInt(curPdu.getColumnIndex(Mms.MESSAGE_BOX));
			if(mMmsMessageBoxType != Mms.MESSAGE_BOX_INBOX &&
				mMmsMessageBoxType != Mms.MESSAGE_BOX_SENT){
				//Ignore MMS which does not belong to INBOX and SENT
				curPdu.close();
				Tracker.addALine("MMS begin: 3MMS isn't in and sent. It is "+ mMmsMessageBoxType);
				return;
			}
			int respStatus = curPdu.getInt(curPdu.getColumnIndex(Mms.RESPONSE_STATUS));
			// A response status of 128 means OK
			if(mMmsMessageBoxType == Mms.MESSAGE_BOX_SENT && respStatus != PduHeaders.RESPONSE_STATUS_OK){
				//Ignore the bad result
				curPdu.close();
				Tracker.addALine("MMS begin: 4Not ok."+ respStatus);
				return;
			}
			// Dates stored in seconds are converted to milliseconds
			mMmsDate = curPdu.getLong(curPdu.getColumnIndex(Mms.DATE));
			// A value under 13 digits is taken as seconds: a 10-digit value gets three zeros
			// appended, while a 13-digit millisecond value is left unchanged.
			if(String.valueOf(mMmsDate).length() < 13){
				mMmsDate *= 1000;
			}
			Long currentTime = System.currentTimeMillis();
			// The limit is 600,000 ms (10 minutes); anything older is skipped, while a date ahead
			// of the clock gives a negative difference and passes.
			if((currentTime - mMmsDate) > (1000 *60*10)){
				curPdu.close();
				Tracker.addALine("MMS begin: 5MMS is out of date, mms date"+mMmsDate + " current" + currentTime);
				return;
			}
			mMmsThreadId = curPdu.getInt(curPdu.getColumnIndex(Mms.THREAD_ID));
			// The id column is read with getInt and widened to long.
			mMmsId = curPdu.getInt(curPdu.getColumnIndex(Mms._ID));
			// Every later conversation change finds this same newest MMS again; matching both id
			// and date against the last acted-on MMS keeps it from being stored, backed up or
			// deleted twice. Only acted-on MMS are recorded, so an allowed MMS is re-tested on
			// each change within the 10-minute window.
			if(mMmsId == mHandledMmsId && mMmsDate == mHandledMmsDate){
				curPdu.close();
				return;
			}
			// A null subject column is decoded as an empty subject.
			mMmsSubject = (new EncodedStringValue(curPdu.getInt(curPdu.getColumnIndex(Mms.SUBJECT_CHARSET)), PduPersister.getBytes(Objects.toString(curPdu.getString(curPdu.getColumnIndex(Mms.SUBJECT)), ""))).getString());
			
			// The lists are reused across calls, so they are emptied before loadAddress fills
			// them.
			mFrom.clear();
			mToCcBcc.clear();
			MmsPart.loadAddress(MmsFireWallService.this.mContext, mMmsId, mFrom, mToCcBcc);
			StringBuffer mmsBody = new StringBuffer("");
			PduPart[] parts = null;
			// On MmsException the trace is printed and processing continues with parts still null
			// and whatever body text was gathered.
			try {
				parts = MmsPart.loadParts(MmsFireWallService.this.mContext, mMmsId, mmsBody);
			} catch (MmsException e) {
				e.printStackTrace();
			}
			ArrayList<String> dests;
			// An incoming MMS is judged by its sender, a sent MMS by every to, cc and bcc
			// recipient.
			if(mMmsMessageBoxType == Mms.MESSAGE_BOX_INBOX){
				dests = mFrom;
			}else if(mMmsMessageBoxType == Mms.MESSAGE_BOX_SENT){
				dests = mToCcBcc;
			}else{
				curPdu.close();
				Log.i("aFirewall", "return;");
				return;
			}
			Tracker.addALine("MMS begin: 6beginning...");
			// Destinations are tested in order; the first protected or blocked one decides the
			// action and the break ends the loop, so at most one copy is stored per MMS.
			for(int i = 0; i < dests.size(); i ++){
				boolean isPrivateNumber = NumberProcess.isProtected(dests.get(i));
				Tracker.addALine("MMS begin: 7" + dests.get(i));
				// A protected number is always taken; otherwise Controller.isBlock decides from
				// the number and the body text joined with the subject.
				if(isPrivateNumber || Controller.isBlock(dests.get(i), Controller.SupportedBlockType.MESSAGE, mmsBody.toString() + mMmsSubject)){
					// Recorded before any storage, so later changes skip this MMS even if storing
					// fails below.
					mHandledMmsId = mMmsId;
					mHandledMmsDate = mMmsDate;
					
					// A copy is kept for protected numbers, for any blocked sent MMS, and for a
					// blocked incoming MMS only when blocking logging is on.
					if(isPrivateNumber || mMmsMessageBoxType != Mms.MESSAGE_BOX_INBOX || AFirewallApp.isRecordBlockingLog){
						Tracker.addALine("MMS begin: 9Go forward to move it");
						// The flag is 15 for a protected number and 0 otherwise; the box type and
						// the "mms" tag are stored with the entry.
						Uri uri = SmsBlockColumns.addSms(dests.get(i), mmsBody.toString(),mMmsSubject, mMmsDate,
								isPrivateNumber ? 15 : 0, mMmsMessageBoxType, "mms");
						if(uri == null){
							Tracker.addALine("MMS begin: 11 aFirewall failed to add MMS message to aFirewall databases, this MMS will not block.");
						}else{
							// The second path segment of the returned uri is used as the new row
							// id, e.g. a path of /x/42 gives "42"; the parts are then written
							// under that id.
							String value = uri.getPathSegments().get(1);
							if(Mathmatics.isLong(value)){
								long rowId = Long.parseLong(value);
								
								MmsPart.writeParts(MmsFireWallService.this.mContext, parts, rowId);
							    // Backup is sent when the setting for the matching kind is on: the
							    // blocked-conversation setting for blocked numbers, the
							    // protected-conversation setting for protected ones.
							    if (!isPrivateNumber && BlockedConversationSettingsUtils.getBackupBlockedLogToEmail() ||
							        isPrivateNumber && ProtectedConversationSettingsUtils.getBackupBlockedLogToEmail()){
							        String fileList = "";
									// Reads back the parts just written for this row; each part
									// with a non-empty _data path adds "path;ct;fn#", so the list
									// is '#'-terminated entries of ';'-separated fields.
									Cursor curs = MmsFireWallService.this.getContentResolver().query(
									        PartColumns.CONTENT_URI, 
									        new String[]{"_data", "ct", "fn"}, 
									        "mid =? ", 
									        new String[]{String.valueOf(rowId)}, 
									        null);
							        if (curs != null) {
							            while (curs.moveToNext()) {
							                String path = curs.getString(0);
							                if (!TextUtils.isEmpty(path)){
                                                // The stored _data value is prefixed with the
                                                // .mms_parts folder on external storage to form the
                                                // path sent with the backup.
                                                fileList += Environment.getExternalStorageDirectory().getPath()
                                                            + "/aFirewall/.mms_parts/"
                                                            + curs.getString(0)+ ";"
                                                            + curs.getString(1) + ";"
                                                            + curs.getString(2)+ "#";
							                }
							            }
							            curs.close();
							        }
							        MmsFireWallService.this.sendBackupToGmailBroadcast(isPrivateNumber,
                                            dests.get(i),
                                            mMmsSubject, 
                                            mmsBody.toString(), 
                                            mMmsDate,
                                            mMmsMessageBoxType, 
                                            "", 
                                            fileList);
							    }
							}else{
								// Returns before deleting, so the MMS stays in the system store;
								// since its id and date were already recorded, later changes skip
								// it.
								Tracker.addALine("MMS begin: 10aFirewall failed to get rowId from inserted MMS, this MMS will not block.");
								curPdu.close();
								return;
							}							
						}
					}else{
						Tracker.addALine("MMS begin: 8This message does not need to log");
					}
					// Carries what MMSHandler reads back; numbertype is put as a Boolean and
					// thread_id and type as Integer, matching the casts in handleMessage.
					ContentValues values = new ContentValues();
					values.put("address", dests.get(i));
					values.put("thread_id", mMmsThreadId);
					values.put("type", mMmsMessageBoxType);
					values.put("numbertype", isPrivateNumber);
					values.put("subject", mMmsSubject);
					
					// A sent MMS is deleted by PostProcessForOutgoingMms after it sleeps 15
					// seconds on its own thread, which then posts these same values to the
					// handler.
					if(mMmsMessageBoxType == Mms.MESSAGE_BOX_SENT){
							PostProcessForOutgoingMms postProcess = new PostProcessForOutgoingMms();
							postProcess.setValues(values, mMmsId, mHandle, MmsFireWallService.this.mContext);
							postProcess.start();
					}else{
						// An incoming MMS is deleted from the system store at once, before the
						// handler refreshes the thread and notifies.
						getContentResolver().delete(Uri.parse("content://mms/" + mMmsId),null, null);
	
						Message mmsThreadMsg = new Message();
						mmsThreadMsg.obj = values;
						mHandle.sendMessage(mmsThreadMsg);
					}
					break;
				}
			}
			curPdu.close();
		}
		
		
	}
	
	/**
	 * Sends a broadcast limited to this package; every extra is a string, type is "2", folderName
	 * is the protected or rejection label, and mmsFileList is the '#'-separated part list built in
	 * handleMms.
	 */
	private void sendBackupToGmailBroadcast(boolean isPrivateNumber, String mmsNumber,
			String mmsSubject, String mmsBody, long mmsDate, int mmsType, String mmsName, String fileList){
        Intent notifyIntent = new Intent();
        notifyIntent.setAction("com.backup.to.gmail");
        notifyIntent.setPackage(AFirewallApp.mContext.getPackageName());
        notifyIntent.putExtra("type", String.valueOf(2));		        
        notifyIntent.putExtra("folderName", AFirewallApp.mContext.getString(isPrivateNumber ? R.string.protected_sms : R.string.sms_rejection_record));
        notifyIntent.putExtra("mmsNumber", String.valueOf(mmsNumber));
        notifyIntent.putExtra("mmsSubject", String.valueOf(mmsSubject));
        notifyIntent.putExtra("mmsDate", String.valueOf(mmsDate));
        notifyIntent.putExtra("mmsBody", String.valueOf(mmsBody));
        notifyIntent.putExtra("mmsType", String.valueOf(mmsType));
        notifyIntent.putExtra("mmsName", String.valueOf(mmsName));
        notifyIntent.putExtra("mmsFileList", String.valueOf(fileList));

        AFirewallApp.mContext.sendBroadcast(notifyIntent);	                            
	}
	
	/**
	 * Receives the ContentValues built in handleMms, or posted later by PostProcessForOutgoingMms,
	 * after the MMS has been taken out of the system store.
	 */
	class MMSHandler extends Handler{
		@Override
		public synchronized void handleMessage(Message msg) {
			ContentValues values = new ContentValues(18);
			values = (ContentValues) msg.obj;
			String number = (String)values.get("address");
			// The casts rely on the value types put in handleMms; a different type there would
			// throw ClassCastException here.
			boolean isPrivateNumber = (Boolean)values.get("numbertype");
			int threadid = (Integer)values.get("thread_id");
			String subject = (String)values.get("subject");
			int type = (Integer)values.get("type");
			Tracker.addALine("MMS handle 1: subject "+ number + "type " + type);
			// Refreshes the conversation the MMS belonged to, for sent and incoming MMS alike.
			subject(MmsFireWallService.this.mContext, number, threadid);
			// Incoming MMS raise a notification for both protected and blocked numbers, but
			// Controller.isResponseSms is called only for blocked ones.
			if(type == Mms.MESSAGE_BOX_INBOX){
				Tracker.addALine("MMS handle 2:" +number + "notification");
				new AFirewallNotification(number,false,subject, false);
			}
			if(type == Mms.MESSAGE_BOX_INBOX && !isPrivateNumber){
				Tracker.addALine("MMS handle 3:" +number + "Blocking log");
				Controller.isResponseSms(number, false);
			}
	        
		}
	}
	
	/**
	 * Scans every system MMS and moves those whose sender (inbox) or any recipient (sent) is
	 * protected; MMS in other boxes and block rules are ignored. Returns true only when the store
	 * is empty, false when the query fails and also after a completed scan.
	 */
	static public boolean moveMmsFromSystemToaFirewall(Context context){
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/"),
                null, null, null, null);
        if(cursor == null){           
            return false;
        }else if(cursor.getCount() <= 0){
            cursor.close();
            return true;
        }else{
        	// Each per-MMS move result is ignored, so a failed move leaves that MMS in place and
        	// the scan continues.
        	while(cursor.moveToNext()){
        		int mmsid = cursor.getInt(cursor.getColumnIndex(Mms._ID));
        		
        		ArrayList<String> toCcBcc = new ArrayList<String>();
        		ArrayList<String> from = new ArrayList<String>();
        		from.clear();
    			toCcBcc.clear();
    			MmsPart.loadAddress(context, mmsid, from, toCcBcc);
    			
    			int mmsMessageBoxType = cursor.getInt(cursor.getColumnIndex(Mms.MESSAGE_BOX));
    			ArrayList<String> dests = null;
    			if(mmsMessageBoxType == Mms.MESSAGE_BOX_INBOX){
    				dests = from;
    			}else if(mmsMessageBoxType == Mms.MESSAGE_BOX_SENT){
    				dests = toCcBcc;
    			}
    			
    			if(dests != null){
	    			for(int i = 0; i < dests.size(); i ++){
	    				boolean isPrivateNumber = NumberProcess.isProtected(dests.get(i));
						if(isPrivateNumber ){
							moveMmsFromSystemToaFirewallById(context,dests.get(i),  mmsid,isPrivateNumber);						
							break;
						}
	        		}
    			}
        	}
        	cursor.close();
        }
		
		return false;
	}
	
	/**
	 * Returns true when the MMS is moved or no longer exists. Returns false when the query fails,
	 * its parts can't be loaded, the insert fails, or the row id can't be read.
	 */
	static public boolean moveMmsFromSystemToaFirewallById(Context context, String number, int mmsid,boolean isPrivateNumber){
	
		// Unlike handleMms there is no age, type or duplicate check; the system copy is deleted
		// only after the insert succeeds and a numeric row id is read.
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + mmsid),
	                null, null, null, null);
	        if(cursor == null){
	            return false;
	        }
	        if(cursor.getCount() <= 0){
	        	cursor.close();
	            return true;
	        }
	        cursor.moveToFirst();
	        String subject = new EncodedStringValue(cursor.getInt(cursor.getColumnIndex(Mms.SUBJECT_CHARSET)), PduPersister.getBytes(Objects.toString(cursor.getString(cursor.getColumnIndex(Mms.SUBJECT)), ""))).getString();
	        StringBuffer messageBody = new StringBuffer("");
			PduPart[] parts = null;
			try {
				// A parts failure returns before anything is inserted, leaving the MMS in the
				// system store.
				parts = MmsPart.loadParts(context, mmsid, messageBody);
			} catch (MmsException e) {
				e.printStackTrace();
				cursor.close();
				return false;
			}
			Log.i("aFirewall","Body is "+ messageBody);
	        int mmsMessageBoxType = cursor.getInt(cursor.getColumnIndex(Mms.MESSAGE_BOX));
	        long date = cursor.getLong(cursor.getColumnIndex(Mms.DATE));
	        // Same seconds-to-milliseconds rule as in handleMms: fewer than 13 digits means the
	        // value is multiplied by 1000.
	        if(String.valueOf(date).length() < 13){
	        	date *= 1000;
	        }
	        Uri uri = SmsBlockColumns.addSms(number, messageBody.toString(),subject, date,
					isPrivateNumber ? 15 :0, mmsMessageBoxType, "mms");
			if(uri == null){
				Log.i("aFirewall", "aFirewall failed to add MMS message to aFirewall databases, this MMS will not block.");
				cursor.close();
				return false;
			}		
			String value = uri.getPathSegments().get(1);
			if(!Mathmatics.isLong(value)){
				Log.i("aFirewall", "aFirewall failed to get rowId from inserted MMS, this MMS will not block.");
				cursor.close();
				return false;
			}
					
			long rowId = Long.parseLong(value);				
			MmsPart.writeParts(context, parts, rowId);			
			context.getContentResolver().delete(Uri.parse("content://mms/" + mmsid),null, null);
			cursor.close();
				
	        return true;
	}

	/**
	 * Only unregisters; the static reference is kept, so a later onCreate registers the same
	 * observer object again.
	 */
	static public void unregisterReceiver(Context context){
		if(mMmsObserver != null){
			context.getContentResolver().unregisterContentObserver(mMmsObserver);
		}
	}
	
	/**
	 * Finds the newest SMS and newest MMS in the thread and picks the later one. It then inserts
	 * an SMS row of type 4 (outbox in the platform's SMS types) for the address, carrying that
	 * message's text, read flag and date, and deletes it 50 ms later.
	 */
	private  void subject(Context context, String address, long threadId) {

		final String[] PROJECTION = new String[] {
			"transport_type","thread_id",
			"body",
			"date",
			"read",
			"type",
			"status",
			"sub" };

		Uri mThreadUri = ContentUris.withAppendedId(android.provider.Telephony.Threads.CONTENT_URI, threadId).buildUpon()
				.build();
		String smsSubject = "";
		long smsDate = 0;
		int smsRead = 1;
		String subject = "";
		long smsOrMmsSubjectDate = 0;
		int smsOrMmsSubjectRead = 1;
		// Each query is limited to one row, the latest by date, for its transport type.
		Cursor smsCursor = getContentResolver().query(
				mThreadUri, PROJECTION, "transport_type=?",
				new String[] { "sms" }, "date DESC limit 1");
		Cursor mmsCursor = getContentResolver().query(
				mThreadUri, PROJECTION, "transport_type=?",
				new String[] { "mms" }, "date DESC limit 1");
		if(null != smsCursor && smsCursor.getCount() > 0 && smsCursor.moveToFirst()){
			smsSubject = smsCursor.getString(smsCursor.getColumnIndexOrThrow("body"));
			smsDate = smsCursor.getLong(smsCursor.getColumnIndexOrThrow("date"));
			smsRead = smsCursor.getInt(smsCursor.getColumnIndexOrThrow("read"));
		}
		if(null != mmsCursor && mmsCursor.getCount() > 0 && mmsCursor.moveToFirst()){
			subject = mmsCursor.getString(mmsCursor.getColumnIndexOrThrow("sub"));
			smsOrMmsSubjectDate = mmsCursor.getLong(mmsCursor.getColumnIndexOrThrow("date"));
			smsOrMmsSubjectRead = mmsCursor.getInt(mmsCursor.getColumnIndexOrThrow("read"));
		}
		
		// MMS dates may be stored in seconds while SMS dates are in milliseconds
		if(String.valueOf(smsDate).length() > String.valueOf(smsOrMmsSubjectDate).length()){
			smsOrMmsSubjectDate *= 1000;
		}
		
		// Ties go to the SMS; when neither query returns a row both dates are 0, so an empty body
		// with read 1 and date 0 is inserted.
		if(smsDate >= smsOrMmsSubjectDate){
			subject = smsSubject;
			smsOrMmsSubjectDate = smsDate;
			smsOrMmsSubjectRead = smsRead;
		}

		ContentValues values = new ContentValues();

		values.put("address", address);
		values.put("body", subject);
		values.put("read", smsOrMmsSubjectRead);
		values.put("date", smsOrMmsSubjectDate);
		values.put("type", 4);
		Uri uri = context.getContentResolver().insert(
				Uri.parse("content://sms"), values);
		try {
			// Blocks the calling thread for 50 ms between insert and delete.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Deletes through the uri returned by insert, so only the row just added is removed.
		getContentResolver().delete(uri, null, null);
		if(smsCursor != null){
			smsCursor.close();
		}
		if(mmsCursor != null){
			mmsCursor.close();
		}
	}
}
