package com.zalvazo.afirewall.inapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvazo.afirewall.inapp.contentproviderhelper.InitContentProvider;

/**
 * Application specific {@link AfirewallSQLiteOpenHelper} callback methods for customizing the
 * database lifecycle events:
 * <ul>
 *   <li>{@link #onPreCreate(Context, SQLiteDatabase)} is called before any tables are created by the {@link AfirewallSQLiteOpenHelper}.</li> 
 *   <li>{@link #onPostCreate(Context, SQLiteDatabase)} is called after all tables are created by the {@link AfirewallSQLiteOpenHelper}.</li> 
 *   <li>{@link #onOpen(Context, SQLiteDatabase)} is called when the database is opened.</li> 
 *   <li>{@link #onUpgrade(Context, SQLiteDatabase, int, int)} is called when the database is upgraded.</li> 
 * </ul>
 */
public class AfirewallSQLiteOpenHelperCallbacks {
    private static final String TAG = AfirewallSQLiteOpenHelperCallbacks.class.getSimpleName();

    public void onPreCreate(Context context, SQLiteDatabase db) {

    }
    
    /**
     * Runs from onCreate after all tables exist. Seeding goes in this order: group list, number
     * list, then rules.
     */
    public void onPostCreate(Context context, SQLiteDatabase db) {
    	InitContentProvider.initGroupListTable(db,context);
    	InitContentProvider.initNumberListTable(db,context);
    	InitContentProvider.initRulesTable(db, context);
    }

    public void onOpen(Context context, SQLiteDatabase db) {

    }

    
    public void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Old blocked messages are moved only when the database is at exactly version 19. Any
    	// other older version is upgraded with its tables unchanged.
    	if (oldVersion == 19){
    		InitContentProvider.moveOldBlockedMessageToNewDb(db);
    	}
    }

}
