/*
 * Handles SAX events for a groups document. Text from each element collects in one shared buffer,
 * which is emptied at every start tag and every end tag, so at an end tag it holds only that
 * element's text. A group start tag creates a new group, the _id and title end tags fill it in,
 * and the group's own end tag appends it to the list. startDocument creates the list afresh, so
 * getGroups returns null before any parse.
 */
package com.zalvazo.afirewall.inapp.provider;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the groups of a groups.xml written by NumberGroupColumns.backupGroups: one group per
 * {@code <group>}, with its {@code <_id>} and {@code <group_title>}.
 */
public class NumberGroupSaxParserHandler extends DefaultHandler {

	private NumberGroupColumns.NumberGroup mGroup;
	private ArrayList<NumberGroupColumns.NumberGroup> mGroupList;
	private StringBuilder builder = new StringBuilder();

	public ArrayList<NumberGroupColumns.NumberGroup> getGroups() {
		return mGroupList;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one element's text in several chunks, so the chunks are appended
		// rather than replacing each other.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Tags that come before the first group start are ignored, because mGroup is still null
		// then.
		if (mGroup != null) {
			if (localName.equalsIgnoreCase(NumberGroupColumns._ID)) {
				// The text is trimmed before parsing. Text that is not a number throws
				// NumberFormatException, and the parse stops there.
				mGroup.mGroupId = Integer.valueOf(builder.toString().trim());
			} else if (localName.equalsIgnoreCase(NumberGroupColumns.GROUP_TITLE)) {
				// The title is stored untrimmed, whitespace and all.
				mGroup.mGroupTitle = builder.toString();
			} else if (localName.equalsIgnoreCase(NumberGroupColumns.GROUP_START)) {
				mGroupList.add(mGroup);
			}
		}
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mGroupList = new ArrayList<NumberGroupColumns.NumberGroup>();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(NumberGroupColumns.GROUP_START)) {
			mGroup = new NumberGroupColumns.NumberGroup();
		}
		builder.setLength(0);
	}
}
