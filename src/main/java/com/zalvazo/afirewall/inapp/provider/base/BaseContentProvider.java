package com.zalvazo.afirewall.inapp.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Base of the generated provider: does the database work on the table and selection that the
 * subclass gives for a URI in {@link #getQueryParams}.
 */
public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = BaseContentProvider.class.getSimpleName();

    protected SQLiteOpenHelper mSqLiteOpenHelper;

    protected abstract QueryParams getQueryParams(Uri uri, String selection, String[] projection);

    protected abstract boolean hasDebug();

    protected abstract SQLiteOpenHelper createSqLiteOpenHelper();

    /**
     * Where a URI leads: its table (and the tables joined to it), the id column, the selection
     * that results (an item URI's id included) and the default order.
     */
    public static class QueryParams {
        public String table;
        public String tablesWithJoins;
        public String idColumn;
        public String selection;
        public String orderBy;
    }

    @Override
    public final boolean onCreate() {
        mSqLiteOpenHelper = createSqLiteOpenHelper();
        return false;
    }

    /**
     * The table is the last segment of the URI; the result is the URI of the new row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        if (hasDebug()) Log.d(TAG, "insert uri=" + uri + " values=" + values);
        long rowId = mSqLiteOpenHelper.getWritableDatabase().insertOrThrow(table, null, values);
        if (rowId == -1) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryParams queryParams = getQueryParams(uri, selection, null);
        if (hasDebug()) Log.d(TAG, "update uri=" + uri + " values=" + values + " selection=" + queryParams.selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().update(queryParams.table, values, queryParams.selection,
                selectionArgs);
        if (res != 0) getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams queryParams = getQueryParams(uri, selection, null);
        if (hasDebug()) Log.d(TAG, "delete uri=" + uri + " selection=" + queryParams.selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().delete(queryParams.table, queryParams.selection,
                selectionArgs);
        if (res != 0) getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams queryParams = getQueryParams(uri, selection, projection);
        if (hasDebug()) Log.d(TAG, "query uri=" + uri + " selection=" + queryParams.selection);
        Cursor res = mSqLiteOpenHelper.getReadableDatabase().query(queryParams.tablesWithJoins, projection,
                queryParams.selection, selectionArgs, null, null,
                sortOrder == null ? queryParams.orderBy : sortOrder);
        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }
}
