/*
 * Rebuilds NumberMember records from the XML that NumberListColumns.backupNumberList writes, for
 * restoreNumberList to store. startDocument creates the list, and startElement clears the text
 * buffer and opens a record at each number_detail. characters appends text, and endElement copies
 * the buffered text into the field named by the closing element, adding the record when
 * number_detail closes. The group id in the file is replaced by the target group.
 */
package com.zalvazo.afirewall.inapp.provider;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NumberListSaxParserHandler extends DefaultHandler {
    private ArrayList<NumberListColumns.NumberMember> mNumberList;
    private NumberListColumns.NumberMember mNumber;
    private int mTargetGroupId;
    private String builder;   

    public NumberListSaxParserHandler(int targetGroupId) {
        super();
        mTargetGroupId = targetGroupId;
    }
    
    public ArrayList<NumberListColumns.NumberMember> getNumbers() {
        return this.mNumberList;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text over several calls, so the pieces are appended rather
        // than assigned.
        builder = builder + new String(ch,start,length);
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Elements seen before the first number_detail, such as the root, are ignored because no
        // record is open yet.
        if(this.mNumber != null) {
	        if(localName.equalsIgnoreCase(NumberListColumns._ID)) {
	            // Integer.valueOf throws NumberFormatException on non-numeric text, which ends the
	            // parse; restoreNumberList then returns -1 without writing anything.
	            mNumber.mNumberId = Integer.valueOf(builder.toString());
	        } else if(localName.equalsIgnoreCase(NumberListColumns.NUMBER)) {
	        	mNumber.mNumber = String.valueOf(builder.toString());
	        } else if(localName.equalsIgnoreCase(NumberListColumns.BLOCK_TYPE)) {
	        	mNumber.mBlockType = Integer.valueOf(builder.toString());
	        } else if (localName.equalsIgnoreCase(NumberListColumns.GROUP_ID)) {
				mNumber.mGroupId = mTargetGroupId;
			} else if (localName.equalsIgnoreCase(NumberListColumns.NUMBER_FORMAT)) {
				mNumber.mNumberFormat = Integer.valueOf(builder.toString());
			} else if (localName
					.equalsIgnoreCase(NumberListColumns.IS_APPLY_TO_CONTACTS)) {
				mNumber.mIsApplyToContacts = Integer.valueOf(builder
						.toString());
			} else if (localName.equalsIgnoreCase(NumberListColumns.LABEL)) {
				mNumber.mLabel = String.valueOf(builder.toString());
				// Undoes backupNumberList writing a null label as the text "null".
				if(mNumber.mLabel == null || "null".equals(mNumber.mLabel)){
					mNumber.mLabel = "";
				}
			} else if(localName.equalsIgnoreCase(NumberListColumns.NUMBER_START)){
	            // The record object is added as it is; startElement creates a new one at the next
	            // number_detail, so the entries in the list stay distinct.
	            this.mNumberList.add(mNumber);
	        }
	        builder = "";
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.mNumberList = new ArrayList<NumberListColumns.NumberMember>();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        builder = "";
        if(localName.equalsIgnoreCase(NumberListColumns.NUMBER_START)) {
            this.mNumber = new NumberListColumns.NumberMember();
            this.mNumber.mGroupId = mTargetGroupId;
        }
    }
}
