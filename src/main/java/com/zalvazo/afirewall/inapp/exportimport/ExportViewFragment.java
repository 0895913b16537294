/*
 * Builds the export list that the base fragment shows. initList resets the shared export state,
 * then constructs one export model per kind of data, handing out ids in order from 0. The base
 * class reads items and rows back through getDataItem and getCursor. The number-list models come
 * from a query of the group provider, so the number of items depends on the stored groups.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;

public class ExportViewFragment extends ExportImportViewBaseFragment {

	@Override
	protected ExportImportModelBase getDataItem(int position) {
		// Looks items up by list position, which lines up with the ids handed out in construction
		// order in initList.
		return ExportModelBase.mExportDataTypeMap.get(position);
	}


	@Override
	protected boolean isShowFileExists() {
		return false;
	}

	@Override
	protected void initList() {
		// Ids follow construction order. With two matching groups, the groups model gets 0, the
		// number lists 1 and 2, calls 3, messages 4, the two record models 5 and 6, rules 7 and
		// settings 8.
		int id = 0;
		ExportModelBase.init();

		ExportGroupsModel groupsModel = new ExportGroupsModel(getActivity(), mHandler, id++);

		Cursor cursor;
		// Only groups with _id up to 15 whose account type is not CONTACTS get a number-list
		// model, in ascending id order.
		String selection = "_id<=? and group_account_type<>? ";
		String [] selectionArgs = new String [] {String.valueOf(15), String.valueOf(GrouplistHelper.GroupType.CONTACTS.ordinal())};
		cursor = getActivity().getContentResolver().query(GrouplistColumns.CONTENT_URI, new String[]{"_id", "group_title"},
				selection, selectionArgs, "_id ASC");
		while (cursor.moveToNext()) {
			ExportNumberListModel exportNumberListModel = new ExportNumberListModel(getActivity(), mHandler, id++, cursor.getInt(0), cursor.getString(1));
		}
		cursor.close();


		ExportCallsModel callsModel = new ExportCallsModel(getActivity(), mHandler, id++, true);
		ExportMessagesModel messagesModel = new ExportMessagesModel(getActivity(), mHandler, id++, true);


		ExportCallsModel callsRecordModel = new ExportCallsModel(getActivity(), mHandler, id++, false);
		ExportMessagesModel messagesRecordModel = new ExportMessagesModel(getActivity(), mHandler, id++, false);

		ExportRulesModel rulesModel = new ExportRulesModel(getActivity(), mHandler, id++);
		ExportSettingsModel settingsModel = new ExportSettingsModel(getActivity(), mHandler, id++);
	}

	@Override
	protected Cursor getCursor() {
		return ExportModelBase.mExportCursor;
	}
	
	@Override
	protected String getOperationButtonText() {
		return getString(R.string.export_to_sd);
	}

}
