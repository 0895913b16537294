/*
 * Builds the import screen's list of models in a fixed order: groups, then one number-list model
 * per group, then calls and messages with true, then calls and messages with false, then rules and
 * settings. Each model gets the next id counting from 0, and getDataItem later reads the model for
 * an id from ImportBaseModel.mImportDataTypeMap. This fragment does not keep the models itself.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistColumns;

public class ImportViewFragment extends ExportImportViewBaseFragment {
    @Override
    protected ExportImportModelBase getDataItem(final int id) {
        return ImportBaseModel.mImportDataTypeMap.get(id);
    }

    @Override
    protected boolean isShowFileExists() {
        return true;
    }

    @Override
    protected void initList() {
        int id = 0;
        ImportBaseModel.init();
        new ImportGroupsModel(getActivity(), mHandler, id++);

        // Selects groups whose _id is 15 or less and whose account type is not the CONTACTS
        // ordinal, sorted by _id. Each row gives one model its group id and title.
        String selection = "_id<=?  and group_account_type<>? ";

        String[] projection = new String[] {
                "_id", "group_title"
        };

        String[] selectionArgs = new String[] {
                String.valueOf(15), String.valueOf(GrouplistHelper.GroupType.CONTACTS.ordinal())
        };
        Cursor groupListCursor = getActivity().getContentResolver().query(
                GrouplistColumns.CONTENT_URI, projection, selection, selectionArgs,
                "_id ASC");

        while (groupListCursor.moveToNext()) {
            new ImportNumberListModel(getActivity(), mHandler, id++, groupListCursor.getInt(0),
                    groupListCursor.getString(1));
        }
        groupListCursor.close();

        new ImportCallsModel(getActivity(), mHandler, id++, true);
        new ImportMessagesModel(getActivity(), mHandler, id++, true);

        new ImportCallsModel(getActivity(), mHandler, id++, false);
        new ImportMessagesModel(getActivity(), mHandler, id++, false);

        new ImportRulesModel(getActivity(), mHandler, id++);
        new ImportSettingsModel(getActivity(), mHandler, id++);
    }

    @Override
    protected Cursor getCursor() {
        return ImportBaseModel.mImportCursor;
    }

    @Override
    protected String getOperationButtonText() {
        return getString(R.string.import_from_sd);
    }
}
