// Stand-in for the embedded messaging app's message part (com.android.messaging.datamodel.data
// .MessagePartData), which no registry serves: a text part, or a media part by content type and Uri.
package com.android.messaging.datamodel.data;

import android.database.Cursor;
import android.net.Uri;

public class MessagePartData {
    public static final String[] PROJECTION = {"text", "uri", "content_type"};
    private static final String TEXT_PLAIN = "text/plain";
    private final String mText;
    private final Uri mContentUri;
    private final String mContentType;

    private MessagePartData(final String text, final Uri contentUri, final String contentType) {
        mText = text;
        mContentUri = contentUri;
        mContentType = contentType;
    }

    public static MessagePartData createTextMessagePart(final String text) {
        return new MessagePartData(text, null, TEXT_PLAIN);
    }

    /** The stand-in keeps no media size: nothing reads it. */
    public static MessagePartData createMediaMessagePart(final String contentType, final Uri contentUri,
            final int width, final int height) {
        return new MessagePartData(null, contentUri, contentType);
    }

    public static MessagePartData getFromCursor(final Cursor cursor) {
        final String uri = cursor.getString(1);
        return new MessagePartData(cursor.getString(0), uri == null ? null : Uri.parse(uri),
                cursor.getString(2));
    }

    public boolean isText() {
        return TEXT_PLAIN.equals(mContentType);
    }

    public String getText() {
        return mText;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public String getContentType() {
        return mContentType;
    }
}
