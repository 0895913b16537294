/*
 * Restores saved SMS and MMS messages from BlockedMessages.xml or ProtectedMessages.xml into the
 * messaging database. doInBackground wraps the saved text and parses it with
 * MessagesSaxParserHandler into AFirewallMessage objects. It skips messages whose received time is
 * already stored with block_status 1. The rest are saved as MMS or SMS through
 * SaveMessageToLocalDb, passing 0 for the blocked file and 1 for the protected one, and progress
 * is published after each message.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.mmsutils.SaveMessageToLocalDb;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportMessagesModel extends ImportBaseModel {
	public class AFirewallMessage {
		public boolean isOutgoing() {
			// Any message type below BUGLE_STATUS_INCOMING_COMPLETE is treated as outgoing.
			return mMessageType < MessageData.BUGLE_STATUS_INCOMING_COMPLETE;
		}
		public boolean isMms(){
			// Only the exact lowercase text "mms" marks an MMS; anything else, including null, is
			// stored as SMS.
			return "mms".equals(mMmsOrSms);
		}
		int mNumberType;
		String mNumber;
		String mBody;
		long mTime;
		String mName;
		int mMessageType;
		String mMmsOrSms;
		String mFileList;
		String mSubject;

		// Entries are separated by '#', fields within an entry by ';'
		public ArrayList<SaveMessageToLocalDb.ContentTypeAndFileName> getFilesArrayList() {
			// Entries with two fields pass the second field, then the first, to
			// ContentTypeAndFileName. Entries with three fields take the first argument from the
			// extension after the last '.' of the third field, which is null if MimeTypeMap knows
			// no type, and ignore the middle field. Empty entries and other field counts are
			// skipped. Example: "a;b#c;d;e.png" gives ("b", "a") and (the type for "png", "c").
			ArrayList<SaveMessageToLocalDb.ContentTypeAndFileName> parts = new ArrayList<SaveMessageToLocalDb.ContentTypeAndFileName>();
			if (!TextUtils.isEmpty(mFileList)) {
				String[] mmsFileList = mFileList.split("#");
				for (String string : mmsFileList) {
					if (!TextUtils.isEmpty(string)) {
						String[] fileInfos = string.split(";");
						if (fileInfos.length == 2) {
							parts.add(new SaveMessageToLocalDb.ContentTypeAndFileName(fileInfos[1], fileInfos[0]));
						}
						if (fileInfos.length == 3){
							String mimeTypeTest="";
							mimeTypeTest=MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileInfos[2].substring(fileInfos[2].lastIndexOf(".")+1));
							parts.add(new SaveMessageToLocalDb.ContentTypeAndFileName(mimeTypeTest, fileInfos[0]));						}
					}
				}
			}
			return parts;
		}
	}

	/**
	 * Works like the other import handlers: text is gathered into builder and copied into the
	 * current message when its element ends. Elements before the first message element are
	 * ignored.
	 */
	public class MessagesSaxParserHandler extends DefaultHandler {

		private AFirewallMessage mMessage;
		private ArrayList<AFirewallMessage> mMessageList;
		private boolean mIsBlockedMessage;

		public MessagesSaxParserHandler(boolean isBLockedMessage) {
			mIsBlockedMessage = isBLockedMessage;
		}

		public ArrayList<AFirewallMessage> getMessageList() {
			return mMessageList;
		}

		private String builder;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			builder = builder + new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if (mMessage != null) {
				if(localName.equalsIgnoreCase("phone")) {
					mMessage.mNumber = String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("time")) {
					mMessage.mTime=Long.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("subject")) {
					mMessage.mSubject=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("body")) {
					mMessage.mBody=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("name")) {
					mMessage.mName=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("messagetype")) {
					mMessage.mMessageType=Integer.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("mmsorsms")) {
					mMessage.mMmsOrSms=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("mms_file_list")) {
					mMessage.mFileList=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("message")) {
					mMessageList.add(mMessage);
				}
				builder = ""; 
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mMessageList = new ArrayList<AFirewallMessage>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// An element with no text reads as "", not as the whitespace before it.
			builder = "";
			if (localName.equalsIgnoreCase("message")) {
				mMessage = new AFirewallMessage();
				// The number type is 0 for the blocked file and 15 for the protected one; it is
				// set here and never read from the XML.
				mMessage.mNumberType = mIsBlockedMessage ? 0 : 15;
			}
		}
	}

	public ImportMessagesModel(Context context, Handler handler, int id, boolean isBlockedMessage) {
		mContext = context;
		mId = id;
		mFileName = isBlockedMessage ? "BlockedMessages.xml" : "ProtectedMessages.xml";
		mDataName = context.getResources().getString(isBlockedMessage?R.string.sms_rejection_record:R.string.protected_sms);
		mHandler = handler;
		resetStatus();
		newRow();
	}

	@Override
	public void doInBackground() { 
		// Looper.prepare throws if the thread already has a Looper, so it runs only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		ArrayList<AFirewallMessage> messageList = new ArrayList<AFirewallMessage>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			MessagesSaxParserHandler handler = new MessagesSaxParserHandler("BlockedMessages.xml".equals(mFileName));
			String inputXML = BackupAndRestore.readSavedData(mFileName);
			// The saved data is wrapped in a messages element so the parser sees a single root
			// over the saved entries.
			inputXML = "<messages>\n" + inputXML + "\n</messages>";
			InputStream inputStream = new ByteArrayInputStream(inputXML.getBytes());
			parser.parse(inputStream, handler);
			messageList = handler.getMessageList();
		} catch(Exception e) {
			Log.e("ImportMessagesModel", "Failed to import " + mFileName, e);
			showFailedToImport();
		}
		for (AFirewallMessage message : messageList) {
			// Duplicates are found by received time alone, so a different message with the same
			// timestamp among block_status 1 rows is also skipped.
			if (!isInMessageDb(message.mTime)) {
				if(message.isMms()){
					SaveMessageToLocalDb.storeMmsMessage(
							message.mNumber,message.mSubject,
							message.mBody,message.mTime,
							message.isOutgoing(),
							message.getFilesArrayList(),
							("BlockedMessages.xml".equals(mFileName) ? 0 : 1));
				}else{
					SaveMessageToLocalDb.storeSms(message.mNumber, message.mBody, message.mTime, message.isOutgoing(),
							("BlockedMessages.xml".equals(mFileName) ? 0 : 1));
				}
			}
			// For example, "ProtectedMessages.xml (4/12)" after the fourth of twelve messages,
			// counting skipped ones.
			mStatus = mFileName + " (" + (messageList.indexOf(message) + 1) + "/" + messageList.size() + ")";
			publishProgress();
		}
	}

	private boolean isInMessageDb(final long receivedTime) {
		final DataModel d = DataModel.get();
		final DatabaseWrapper db = d.getDatabase();
		// Any row with block_status "1" and a received_timestamp equal to the given time counts as
		// already present.
		final Cursor cursor = db.query("messages", new String[] {"_id"}, "block_status =? AND received_timestamp=?",
				new String[] {"1", String.valueOf(receivedTime)}, null, null, null);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} finally {
			cursor.close();
		}
		return false;
	}

}
