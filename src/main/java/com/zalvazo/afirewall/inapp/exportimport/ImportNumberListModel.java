/*
 * Reads one group's backup XML into NumberMember objects with a SAX handler, then writes each one
 * into this model's group and reports progress after every entry. The handler gathers the text of
 * each element in a StringBuilder, fills the current member as each field tag closes, and appends
 * that member to the list when number_detail closes. doInBackground parses the whole file before
 * writing anything, so a file that fails to parse adds no entries.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.os.Handler;

import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Restores one number-list group from the backup file named after the group title, writing each
 * entry into that group through NumberListHelper.updateNumber.
 */
public class ImportNumberListModel extends ImportBaseModel {
    /**
     * Expects each entry to be wrapped in a number_detail element. Field tags before the first
     * number_detail are ignored because mNumber is still null, and tag names match
     * case-insensitively.
     */
    private class NumberListSaxParserHandler extends DefaultHandler {
        private StringBuilder builder;

        private ArrayList<NumberListHelper.NumberMember> mNumberList;

        private NumberListHelper.NumberMember mNumber;

        public NumberListSaxParserHandler() {
            super();
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            super.characters(ch, start, length);
            this.builder.append(ch, start, length);
        }

        @Override
        public void endElement(final String uri, final String localName, final String name)
                throws SAXException {
            super.endElement(uri, localName, name);

            if (mNumber == null)
                return;
            // Integer.valueOf throws NumberFormatException on empty or non-numeric text. That
            // exception leaves parse and is caught in doInBackground, so a single bad number in
            // any entry drops the whole file.
            if (localName.equalsIgnoreCase("_id")) {
                mNumber.mNumberId = Integer.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("number")) {
                mNumber.mNumber = String.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("blocktype")) {
                mNumber.mBlockType = Integer.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("groupid")) {
                mNumber.mGroupId = Integer.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("numberformat")) {
                mNumber.mNumberFormat = Integer.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("isapplyforcontacts")) {
                mNumber.mIsApplyToContacts = Integer.valueOf(this.builder.toString());
            } else if (localName.equalsIgnoreCase("label")) {
                mNumber.mLabel = String.valueOf(this.builder.toString());
                // The literal text "null" stands for no label and is stored as an empty string.
                if (mNumber.mLabel == null || "null".equals(mNumber.mLabel)) {
                    mNumber.mLabel = "";
                }
            } else if (localName.equalsIgnoreCase("number_detail")) {
                mNumberList.add(mNumber);
            }
            this.builder = new StringBuilder();
        }

        public ArrayList<NumberListHelper.NumberMember> getNumbers() {
            return mNumberList;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // A fresh list is made for each document, so getNumbers returns only the entries from
            // this parse.
            mNumberList = new ArrayList<NumberListHelper.NumberMember>();
        }

        @Override
        public void startElement(final String uri, final String localName, final String name,
                final Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            // An element with no text reads as "", not as the whitespace before it.
            this.builder = new StringBuilder();

            if (localName.equalsIgnoreCase("number_detail")) {
                mNumber = new NumberListHelper.NumberMember();
            }
        }
    }

    public ImportNumberListModel(final Context context, final Handler handler, final int id,
            final int groupId, final String groupTitle) {
        mContext = context;
        mId = id;
        mIsNumberList = true;
        mGroupId = groupId;
        // The file name keeps the title's spaces for the status text, and doInBackground strips
        // them when reading. For example, the title "My Group" reads MyGroup.xml but shows "My
        // Group.xml (1/3)".
        mFileName = groupTitle + ".xml";
        mDataName = groupTitle;
        mHandler = handler;
        resetStatus();
        newRow();
    }

    @Override
    public void doInBackground() {
        ArrayList<NumberListHelper.NumberMember> numberList = new ArrayList<NumberListHelper.NumberMember>();

        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            SAXParser parser = factory.newSAXParser();
            NumberListSaxParserHandler handler = new NumberListSaxParserHandler();
            String fileContent = BackupAndRestore.readSavedData(mFileName.replace(" ", ""));
            parser.parse(new ByteArrayInputStream(fileContent.getBytes()), handler);
            numberList = handler.getNumbers();
        } catch (Exception e) {
            if (isFileExisted()) {
                showFailedToImport();
            }
        }

        for (NumberListHelper.NumberMember number : numberList) {
            // Each entry goes to this model's mGroupId, not to the groupid read from the file.
            // mNumberFormat is used as an ordinal of NumberFormat, so a value outside that range
            // throws here, outside the try. mIsApplyToContacts counts as true only when it is
            // exactly 1.
            NumberListHelper.updateNumber(number.mNumber, mGroupId, new BlockType(
                    number.mBlockType), number.mLabel, NumberListHelper.NumberFormat.values()[number.mNumberFormat],
                    number.mIsApplyToContacts == 1);
            // The position comes from indexOf plus one. For example, the second of five entries
            // shows "(2/5)".
            mStatus = mFileName + " (" + (numberList.indexOf(number) + 1) + "/" + numberList.size()
                    + ")";
            publishProgress();
        }
    }

}
