/*
 * SAX handler that turns each rc element of the downloaded XML into one row in the local list
 * database. The constructor clears the stored list, resets the static counter and records the
 * import time. startElement resets the shared record holder and bumps the counter on each rc.
 * endElement fills the holder's fields from the text gathered by characters and writes the row
 * when rc closes. A progress broadcast carrying the count goes out after every hundredth record
 * and once more at document end.
 */
package com.zalvazo.afirewall.inapp.hongkong;

import android.content.Intent;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HKJunkCallSaxParserHandler extends DefaultHandler {

  	//number parameter
  	private static final String HKJUNKCALL_NUMBER_LEVEL = "lvl";
  	private static final String HKJUNKCALL_NUMBER_CAT = "cat";
  	/**
  	 * Element that wraps one number record; its end tag triggers the database insert.
  	 */
  	private static final String HKJUNKCALL_NUMBER_START = "rc";
  	private static final String HKJUNKCALL_NUMBER_PN = "pn";
  	private static final String HKJUNKCALL_NUMBER_CN = "cn";
  	private static final String HKJUNKCALL_NUMBER_CCAT = "ccat";
  	
  	/**
  	 * A single mutable holder reused for every record. Its values are written to the database each
  	 * time an rc element ends.
  	 */
  	public class HkjunkcallNumber {
  		int mLevel;
  		int mCat;
  		String mNumber;
  		String mDesc;
  		int mCCat;
  	}
  	HkjunkcallNumber mHkjunkcallNumber = new HkjunkcallNumber();
  	DatabaseHandler mDatabase = new DatabaseHandler(AFirewallApp.mContext);

  	/**
  	 * Static count of rc elements seen in the current parse. DownloadService saves it after
  	 * parsing, and the status broadcasts send it.
  	 */
  	public static int mImportedNumber = 0;
  	public static final String IMPORT_STATUS_UPDATE_ACTION = "com.zalvazo.afirewall.library.status.update";
    /**
     * Text gathered for the current element; cleared at each start and end tag.
     */
    private String builder;
    
    public static final String IMPORTTED_NUMBER = "importted_number";
    public static final String IMPORTTED_DATE = "importted_date";
    
    public HKJunkCallSaxParserHandler()
    {
    	// The stored list is cleared here, before the parser reads any input.
    	mDatabase.clearHkjunkcallList();
    	long lastUpdateTimeInMillis = System.currentTimeMillis();
    	mImportedNumber = 0;
    	ParameterHelper.setValue(IMPORTTED_DATE, String.valueOf(lastUpdateTimeInMillis));
    }
     
    @Override
    public void characters(char[] ch, int start, int length)
      throws SAXException {
     super.characters(ch, start, length);
      // SAX may deliver one element's text in several chunks, so each chunk is appended rather
      // than assigned.
      builder=builder+new String(ch,start,length);
    }
  
    @Override
    public void endElement(String uri, String localName, String name)
      throws SAXException {
     super.endElement(uri, localName, name);
     // Child tags are matched by local name, ignoring case. Integer.valueOf throws
     // NumberFormatException on non-numeric text, which ends the parse.
     if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_LEVEL)) {
    	 mHkjunkcallNumber.mLevel = Integer.valueOf(builder.toString());
     }

     else if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_PN)) {
    	 mHkjunkcallNumber.mNumber = String.valueOf(builder.toString());
     }

     else if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_CN)) {
    	 mHkjunkcallNumber.mDesc = String.valueOf(builder.toString());
     }
     
     else if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_CAT)) {
    	 mHkjunkcallNumber.mCat = Integer.valueOf(builder.toString());
     }
     
     else if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_CCAT)) {
    	 mHkjunkcallNumber.mCCat = Integer.valueOf(builder.toString());
     }
     
     else if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_START)) {
    	 // Written when rc closes, after its child elements have filled the holder.
    	 mDatabase.addBlacklist(mHkjunkcallNumber.mNumber, mHkjunkcallNumber.mDesc, mHkjunkcallNumber.mLevel, mHkjunkcallNumber.mCat, mHkjunkcallNumber.mCCat);
    	 
    	 // The counter was already raised in startElement, so this check sees the 1-based index of
    	 // the current record: records 100, 200 and so on send a broadcast.
    	 if (0 == (mImportedNumber % 100)) {
    		 sendStatusUpdateBroadcast();
    	 }
     }
     
     // Cleared so that text following this element is not added to the next element's value.
     builder="";
    }
  
    @Override
    public void startDocument() throws SAXException {
     super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
     super.endDocument();
     // The final broadcast reports the total even when it is not a multiple of 100.
     sendStatusUpdateBroadcast();
    }
  
    @Override
    public void startElement(String uri, String localName, String name,
      Attributes attributes) throws SAXException {
     super.startElement(uri, localName, name, attributes);
     builder="";
     // Defaults for each record are level -1, categories 0 and an empty number and description. A
     // record that lacks a child tag keeps that default.
     if(localName.equalsIgnoreCase(HKJUNKCALL_NUMBER_START)) {
    	 mImportedNumber++;
    	 mHkjunkcallNumber.mDesc = "";
    	 mHkjunkcallNumber.mLevel = -1;
    	 mHkjunkcallNumber.mCat = 0;
    	 mHkjunkcallNumber.mCCat = 0;
    	 mHkjunkcallNumber.mNumber = "";
     }
    }
    
    /**
     * Sent through the application context, with the count as a string extra under
     * IMPORTTED_NUMBER.
     */
    private static void sendStatusUpdateBroadcast() {
    	Intent statusUpdateIntent = new Intent();
    	statusUpdateIntent.setAction(IMPORT_STATUS_UPDATE_ACTION);
    	statusUpdateIntent.putExtra(IMPORTTED_NUMBER, String.valueOf(mImportedNumber));
    	AFirewallApp.mContext.sendBroadcast(statusUpdateIntent);
    }
}
