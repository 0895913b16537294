package com.zalvazo.afirewall.inapp.mms;

import android.net.Uri;

/**
 * One part of an MMS: its content type, its name and where its data is, in the system store while
 * it is read and in aFirewall's parts folder once it is written.
 */
public class PduPart {
    byte[] mContentType;
    String mName;
    Uri mDataUri;
    String mDataFileName;

    public PduPart(byte[] contentType, String name, Uri dataUri) {
        mContentType = contentType;
        mName = name;
        mDataUri = dataUri;
    }

    public byte[] getContentType() {
        return mContentType;
    }

    /**
     * The file name under the parts folder, set when the part is written there.
     */
    public String getDataFileName() {
        return mDataFileName;
    }

    public void setDataFileName(String dataFileName) {
        mDataFileName = dataFileName;
    }
}
