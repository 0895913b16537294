/*
 * Holds the shared state and scheduling for one exportable or importable kind of data shown as a
 * list row. Each subclass sets its id, display name, file name and handler and implements
 * doInBackground. doExportOrImportInBackground runs that work only for checked items, on one
 * shared worker thread. During the run, status text in mStatus is refreshed and the handler is
 * pinged so the list can redraw.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExportImportModelBase extends Observable {

    public static final String PROTECTED_MESSAGES_FILE_NAME = "ProtectedMessages.xml";
    public static final String BLOCKED_MESSAGES_FILE_NAME = "BlockedMessages.xml";
    public static final String PROTECTED_CALLS_FILE_NAME = "ProtectedCalls.xml";
    public static final String BLOCKED_CALLS_FILE_NAME = "BlockedCalls.xml";
    public static final String KEYWORD_LIST_FILE_NAME = "keywords.xml";
    public static final String GROUPS_FILE_NAME = "groups.xml";
    public static final String SETTINGS_FILE_NAME = "settings.xml";
    public static final String RULES_FILE_NAME = "rules.xml";
    /**
     * One thread serves every model, so several checked items run one after another in submission
     * order instead of in parallel.
     */
    static ExecutorService mExportImportThreadPoolExecutor = Executors.newFixedThreadPool(1);

    public static final String[] ItemColumns = {
            "_id"
    };

    /**
     * Built from the external storage root as <root>/aFirewall/backup/, with a trailing separator
     * so file names can be appended directly.
     */
    public static final String AFIREWALL_EXPORT_IMPORT_DIR = Environment.getExternalStorageDirectory() + File.separator+"aFirewall"+File.separator+"backup"+File.separator;

    public int getId() {
        return mId;
    }

    public String getDataName() {
        return mDataName;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean getIsCheck() {
        return mIsChecked;
    }

    public boolean getIsNumberList() {
        return mIsNumberList;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public abstract void setIsChecked(boolean flag);

    public abstract void doInBackground();

    public abstract void resetStatus();

    public void doExportOrImportInBackground() {
        if (mIsChecked) {
            Log.e("aFirewall",mDataName+" doExportOrImportInBackground");
            new ExportOrImportAsyncTask().executeOnExecutor(mExportImportThreadPoolExecutor);
        }
    }

    public boolean isFileExisted() {
        return isFileExists(mFileName);
    }

    /**
     * Spaces are stripped before the lookup, so "Blocked Calls.xml" is checked as
     * BlockedCalls.xml, and a null or empty name counts as missing.
     */
    private boolean isFileExists(String targetFile) {
        if (TextUtils.isEmpty(targetFile)) {
            return false;
        }
        targetFile = targetFile.replace(" ","");
        File file = new File(AFIREWALL_EXPORT_IMPORT_DIR + targetFile);
        boolean existed = file.exists();
        return existed;
    }

    public abstract boolean isClickable();


    class ExportOrImportAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // "Please wait" is sent before the 200 ms pause, so the row updates before the
            // subclass starts its work.
            mStatus = mContext.getString(R.string.please_wait);
            if ( mHandler != null ) mHandler.sendEmptyMessage(0);
            // Looper.prepare throws if the thread already has a Looper, and the single pool thread
            // is reused across tasks, so it is prepared only once.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            sleep200ms();
            ExportImportModelBase.this.doInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    protected void sleep200ms() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    protected String mStatus;

    protected String mDataName;

    protected int mId;
    protected Context mContext;
    protected Handler mHandler;

    protected String mFileName;

    protected boolean mIsChecked;

    protected boolean mIsNumberList = false;
    protected int mGroupId = -1;
    /**
     * Each progress step sleeps 200 ms before sending message 0, which spaces out status changes
     * so each one can be seen; with no handler only the pause happens.
     */
    protected void publishProgress() {
        sleep200ms();
        if ( mHandler != null ) mHandler.sendEmptyMessage(0);

    }

    ExportOrImportAsyncTask exportOrImportAsyncTask = null;

    /**
     * Parses a millisecond timestamp string and formats it in the default time zone as yyyy-MM-dd
     * HH:mm:ss; a non-numeric string raises NumberFormatException.
     */
    protected String getFromatTime(String lastTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(Long.valueOf(lastTime));
        return sdf.format(date);
    }

}
