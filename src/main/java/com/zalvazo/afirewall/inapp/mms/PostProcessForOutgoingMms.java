package com.zalvazo.afirewall.inapp.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Waits DELAY_TIME, then deletes the sent MMS from the system store and passes the values on to
 * the handler. setValues must run before start().
 */
public class PostProcessForOutgoingMms extends Thread {
    private final String TAG = "aFirewall/PostProcessForOutgoingMms";
    
    /*
     * Values that are used to send for handler
     */
    private ContentValues mValues;
    private Handler mHandler;
    private Context mContext;
    private long mMmsId;
    /**
     * 15 * 1000 = 15000 ms, i.e. 15 seconds.
     */
    private final long DELAY_TIME = 15 * 1000; // time in milliseconds
    
    /**
     * Must be called before starting this thread.
     * 
     * @param values values you want to send for handler.
     * @param mmsId mms id is needed to delete MMS from MMS system box.
     * @param handler handler is used to send value to handler.
     * @param context context is used to call getContentResolver().
     */
    public void setValues(ContentValues values, long mmsId, Handler handler, Context context) {
        mValues = values;
        mMmsId = mmsId;
        mHandler = handler;
        mContext = context;
    }
    
    public void run() {
        // If setValues was never called, the thread exits without deleting anything or notifying
        // the handler.
        if ((mContext == null) || (mHandler == null) || (mValues == null)) {
            Log.i(TAG, "Invalid parameters");
            return;
        }
        try {
            Log.i(TAG, "start to sleep");
            Thread.sleep(DELAY_TIME); // wait before removing the outgoing MMS
        } catch(Exception e) {
            Log.i(TAG, "Fail to block outgoing MMS.");
            return;
        }
        mContext.getContentResolver().delete(Uri.parse("content://mms/" + mMmsId), null, null);
        Message mmsThreadMsg = new Message();
        mmsThreadMsg.obj = mValues;
        mHandler.sendMessage(mmsThreadMsg);
    }
}
