// Stand-in for the embedded messaging app's database wrapper
// (com.android.messaging.datamodel.DatabaseWrapper), which no registry serves: the module's SQLite
// database, with the calls the app and the module make on it.
package com.android.messaging.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseWrapper {
    private final SQLiteDatabase mDatabase;

    DatabaseWrapper(final SQLiteDatabase database) {
        mDatabase = database;
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public Cursor query(final String table, final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final String having,
            final String orderBy) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(final String sql, final String[] args) {
        return mDatabase.rawQuery(sql, args);
    }

    public long insert(final String table, final ContentValues values) {
        return mDatabase.insert(table, null, values);
    }

    public int update(final String table, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return mDatabase.update(table, values, selection, selectionArgs);
    }

    public int delete(final String table, final String selection, final String[] selectionArgs) {
        return mDatabase.delete(table, selection, selectionArgs);
    }
}
