/*
 * Shared base for the import models. A static cursor and an id-keyed map list every import item,
 * and the presence of each item's file decides whether it can be picked and what its status says.
 * init must run before any model is constructed, because newRow writes into the cursor that init
 * creates.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.database.MatrixCursor;

import com.zalvazo.afirewall.inapp.R;

import java.util.HashMap;

public abstract class ImportBaseModel extends ExportImportModelBase {
	public final static String getEecode()
	{
		String str = "";
		str ="XM87CyY";
		str += "QUClcxD";
		str += "y/kNkntg";
		str += "rgGyFgk8UI";
		str += "ShPuTOPd0M";
		str += "ynBmv3MXgtX";
		str += "llAl0s/V";
		return str;
	}
	
	static public MatrixCursor mImportCursor;
	static public HashMap<Integer, ExportImportModelBase> mImportDataTypeMap = new HashMap<Integer, ExportImportModelBase>();

	public static void init() {
		mImportDataTypeMap.clear();
		mImportCursor = new MatrixCursor(ExportImportModelBase.ItemColumns);
	}
	
	protected void newRow() {
		// A second model with an id that is already registered adds no row and leaves the first
		// model in the map.
		if (mImportDataTypeMap.get(mId) == null) {
			MatrixCursor.RowBuilder builder = mImportCursor.newRow();
			builder.add(mId);
			mImportDataTypeMap.put((Integer)mId, this);
		}
	}

	@Override
	public boolean isClickable() {
		return isFileExisted();
	}
	
	@Override
	public void setIsChecked(boolean isChecked) {
		if (isFileExisted()) {
			mIsChecked = isChecked;
		}
	}

	@Override
	public void resetStatus() {
		// A missing file's status is the no_available_file text followed by the file name; an
		// existing file shows only its name.
		mStatus = (isFileExisted() ? "" : mContext.getString(R.string.no_available_file)) + mFileName;
	}

	/** Shows that the file is there but could not be read. */
	protected void showFailedToImport() {
		mStatus = mContext.getString(R.string.failed_to_import) + " " + mFileName;
		publishProgress();
	}

}
