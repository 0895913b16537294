/*
 * Restores number groups from groups.xml. doInBackground parses the file into NumberGroup objects
 * with the nested SAX handler. It then adds each group whose title is non-empty, matches no stored
 * title and fits under the group limit. Unlike the calls and messages imports, the text is not
 * wrapped, so the file must supply its own single root element.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistCursor;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportGroupsModel extends ImportBaseModel {

	public ImportGroupsModel(Context context, Handler handler, int id) {
		mContext = context;
		mId = id;
		mFileName = "groups.xml";
		mDataName = context.getResources().getString(R.string.group_list);
		mHandler = handler;
		resetStatus();
		newRow();
	}

	@Override
	public void doInBackground() {
		ArrayList<GrouplistHelper.NumberGroup> groupList = new ArrayList<GrouplistHelper.NumberGroup>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			NumberGroupSaxParserHandler handler = new NumberGroupSaxParserHandler();
			String inputXML = BackupAndRestore.readSavedData(mFileName);
			InputStream inputStream= new ByteArrayInputStream(inputXML.getBytes());
			parser.parse(inputStream, handler);
			groupList = handler.getGroups();
		} catch(Exception e) {
			// A parse failure leaves groupList empty, because it is assigned only after parse
			// returns.
			e.printStackTrace();
			if (isFileExisted()) {
				showFailedToImport();
			}
		}
		for (GrouplistHelper.NumberGroup group : groupList) {
			// A group is added only when isSameAsOneOfDB returns -1; a stored title match or a
			// full list skips it. The title is trimmed before it is stored. mGroupType must be a
			// valid ordinal of GroupType, or the values() lookup throws.
			if (isSameAsOneOfDB(group) == -1 && group != null && !TextUtils.isEmpty(group.mGroupTitle)) {
				GrouplistHelper.addGroup(group.mGroupTitle.trim(), group.mGroupAccountName, GrouplistHelper.GroupType.values()[group.mGroupType]);
			}
			// For example, "groups.xml (2/5)" after the second of five groups, whether it was
			// added or skipped.
			mStatus = mFileName + " (" + (groupList.indexOf(group) + 1) + "/" + groupList.size() + ")";
			publishProgress();
		}
	}

	/**
	 * Once the store holds this many groups, isSameAsOneOfDB returns -2 and no further groups are
	 * imported.
	 */
	private final static int MAX_GROUP_NUMBER = 20;

	// Returns the id of a stored group with the same title, -1 if none, -2 if the group list is full
	private static int isSameAsOneOfDB(GrouplistHelper.NumberGroup importGroup)
	{
		GrouplistHelper.NumberGroup dbGrop;
		GrouplistSelection selection;

		selection = new GrouplistSelection();
		selection.orderById(false);
		GrouplistCursor cursor;

		int id = -1;

		// The query runs again for every imported group, so the count and titles reflect the store
		// at the time of each check.
		cursor=selection.query(AFirewallApp.mContext.getContentResolver());
		if(cursor==null)
			return id;
		else if(cursor.getCount()<=0)
		{
			cursor.close();
			return id;
		}
		// Example: with 20 stored groups this yields -2 without comparing titles; with 3 stored
		// groups each title is compared in turn.
		if(cursor.getCount() >=MAX_GROUP_NUMBER ) {
			cursor.close();
			id = -2;
		} else {
			while(cursor.moveToNext()) {

				dbGrop=new GrouplistHelper.NumberGroup();
				// The id is read before the comparison so that a match returns the id of that same
				// row.
				id=(int)cursor.getId();
				dbGrop.mGroupTitle=cursor.getGroupTitle();
				// A compareTo result of 1 is taken as a match with the stored group.
				if(importGroup.compareTo(dbGrop)==1) {
					cursor.close();
					return id;
				}
			}
			cursor.close();
			id = -1;
		}
		return id;
	}
	public class NumberGroupSaxParserHandler extends DefaultHandler {

		private GrouplistHelper.NumberGroup mGroup;
		private ArrayList<GrouplistHelper.NumberGroup> mGroupList;

		public ArrayList<GrouplistHelper.NumberGroup> getGroups() {
			return mGroupList;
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
			if (mGroup != null) {

				if(localName.equalsIgnoreCase("group_title")) {
					// The title is stored as read; trimming happens only when the group is added.
					mGroup.mGroupTitle = builder.toString();
				}
				else if(localName.equalsIgnoreCase("group_account_name")) {
					mGroup.mGroupAccountName = builder.toString();
				}
				else if(localName.equalsIgnoreCase("group_account_type")) {
					mGroup.mGroupType = Integer.valueOf(builder.toString());
				}
				else if(localName.equalsIgnoreCase("group")) {
					mGroupList.add(mGroup);
				}
				builder = "";                               
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			mGroupList = new ArrayList<GrouplistHelper.NumberGroup>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			builder = "";
			// Elements before the first group element are ignored, because mGroup stays null until
			// this point.
			if (localName.equalsIgnoreCase("group")) {
				mGroup = new GrouplistHelper.NumberGroup();
			}
		}
	}
}
