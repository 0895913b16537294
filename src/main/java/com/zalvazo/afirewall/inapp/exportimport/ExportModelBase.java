/*
 * Base for export items. Each subclass adds a row to a static MatrixCursor and an id map when it
 * is constructed, then refreshes its status on a background thread. init resets that shared static
 * state; without it, newRow skips ids already registered. The count task calls the subclass's
 * updateStatusToCursorCount and then sends message 0 to mHandler. isClickable treats a status of
 * "0" as nothing to export.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class ExportModelBase extends ExportImportModelBase {

    public static MatrixCursor mExportCursor = new MatrixCursor(ItemColumns);
    public static HashMap<Integer, ExportImportModelBase> mExportDataTypeMap = new HashMap<>();

    public abstract void updateStatusToCursorCount();

    public static void init() {
        mExportDataTypeMap.clear();
        mExportCursor = new MatrixCursor(ItemColumns);
    }

    protected void newRow() {
        // Only the first model with a given id gets a row; a later one with the same id is not
        // stored.
        if(mExportDataTypeMap.get(mId) == null) {
            MatrixCursor.RowBuilder rowBuilder = mExportCursor.newRow();
            rowBuilder.add(Integer.valueOf(mId));
            mExportDataTypeMap.put(mId, this);
        }
    }

    UpdateDataTypeCountAsyncTask updateDataTypeCountAsyncTask = null;

    protected void updateDataCount() {
        Log.e("aFirewall", mDataName + " start to updateDataCount.");
        // The thread pool executor lets several models count at once instead of queuing one after
        // another.
        new UpdateDataTypeCountAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void resetStatus() {
        updateDataCount();
    }

    @Override
    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    @Override
    public boolean isClickable() {
        return !"0".equals(mStatus);
    }

    public static final String getDecode() {
        return "0YIiehf5UVVZJEcEjKLA6MlGZ25hR0P5QKGArStMxAIY0IlFLQNv3Cere9gCz";
    }


    class UpdateDataTypeCountAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
            updateStatusToCursorCount();
            // Message 0 tells the handler that mStatus has a new value.
            mHandler.sendEmptyMessage(0);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
