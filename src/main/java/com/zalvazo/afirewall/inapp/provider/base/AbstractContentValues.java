package com.zalvazo.afirewall.inapp.provider.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Base of the generated {@code *ContentValues} classes: the values to insert or update, and the
 * URI of the table they go to.
 */
public abstract class AbstractContentValues {
    protected final ContentValues mContentValues = new ContentValues();

    /**
     * Returns the {@code uri} argument to pass to the {@code ContentResolver} methods.
     */
    public abstract Uri uri();

    /**
     * Returns the {@code ContentValues} wrapped by this object.
     */
    public ContentValues values() {
        return mContentValues;
    }

    /**
     * Inserts a row into the table, and returns the URI of the new row.
     */
    public Uri insert(Context context) {
        return context.getContentResolver().insert(uri(), values());
    }
}
