/*
 * Restores saved call records from BlockedCalls.xml or ProtectedCalls.xml. doInBackground reads
 * the saved text and parses it with the nested SAX handler into CallLog objects. It then adds each
 * call not already stored through CallsHelper and reports progress per item. The constructor's
 * blocked flag is kept only as the file name and is recovered later by comparing it with
 * "BlockedCalls.xml".
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.os.Handler;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.CallsHelper;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportCallsModel extends ImportBaseModel {

	public ImportCallsModel(Context context, Handler handler, int id, boolean isBlockedCall) {
		mContext = context;
		mId = id;
		mFileName = isBlockedCall ? "BlockedCalls.xml" : "ProtectedCalls.xml";
		mDataName = context.getResources().getString(isBlockedCall?R.string.call_rejection_record:R.string.protected_calls);
		mHandler = handler;
		resetStatus();
		newRow();
	}

	@Override
	public void doInBackground() {
		ArrayList<CallLog> callLogList = new ArrayList<CallLog>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			CallsSaxParserHandler handler = new CallsSaxParserHandler("BlockedCalls.xml".equals(mFileName));
			String inputXML = BackupAndRestore.readSavedData(mFileName);
			// The saved data is wrapped in a calls element so the parser sees a single root over
			// the call entries.
			inputXML = "<calls>\n" + inputXML + "\n</calls>";
			InputStream inputStream = new ByteArrayInputStream(inputXML.getBytes());
			parser.parse(inputStream, handler);

			callLogList = handler.getCallLogList();
		} catch(Exception e) {
			if (isFileExisted()) {
				showFailedToImport();
			}
		}
		
		for (CallLog callLog : callLogList) {
			// A call is skipped when the store already holds one with the same number and date, so
			// importing the same file twice adds nothing new.
			if (!CallsHelper.isInDatabase(callLog.mNumber, callLog.mDate)) {
				CallsHelper.addCall(callLog.mNumber, callLog.mDate, callLog.mDuration, callLog.mType, 0, callLog.mName, 0, "",
						"BlockedCalls.xml".equals(mFileName) ? "blocked_log" : "private_log");
			}
			// The count starts at 1, for example "BlockedCalls.xml (3/10)" for the third of ten
			// calls, and is published for skipped calls too.
			mStatus = mFileName + " (" + (callLogList.indexOf(callLog) + 1) + "/" + callLogList.size() + ")";
			publishProgress();
		}
	}

	public static class CallLog {
		int mNewItem;
		String mNumber;
		long mDate;
		int mDuration;
		int mType;
		String mName;
		String mNumberlabel;
		String mLogtype;
		int mNumberType;
	}

	/**
	 * Collects text into builder because characters can arrive in several pieces, and copies it
	 * into the current CallLog when the element ends. Elements before the first call element are
	 * ignored because mCallLog is still null.
	 */
	class CallsSaxParserHandler extends DefaultHandler {

		private CallLog mCallLog;
		private ArrayList<CallLog> mCallLogList;
		private boolean mIsBlockedCall;

		public CallsSaxParserHandler(boolean isBlockedCall) {
			mIsBlockedCall = isBlockedCall;
		}

		public ArrayList<CallLog> getCallLogList() {
			return mCallLogList;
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
			if (mCallLog != null) {

				if(localName.equalsIgnoreCase("number")) {
					mCallLog.mNumber = String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("date")) {
					mCallLog.mDate=Long.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("duration")) {
					mCallLog.mDuration=Integer.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("type")) {
					mCallLog.mType=Integer.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("name")) {
					mCallLog.mName=String.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("call")) {
					mCallLogList.add(mCallLog);
				}
				builder = "";                               
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mCallLogList = new ArrayList<CallLog>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// An element with no text reads as "", not as the whitespace before it.
			builder = "";
			if (localName.equalsIgnoreCase("call")) {
				mCallLog = new CallLog();
				mCallLog.mLogtype = mIsBlockedCall ? "blocked_log" : "private_log";
			}
		}
	}
}
