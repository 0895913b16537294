/*
 * Keeps an in-memory map from number-group id to group title, and turns a group bitmask into
 * display text. init registers a content observer on the group table and posts a message to a
 * Handler. Each message, whether from init or from a change notification, reloads the whole map
 * through refreshMaps on the Handler's thread. getString reads the shared static map, so it
 * returns no titles until the first reload has run.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;

import java.util.HashMap;

public class GroupListCache{
    /**
     * Filled only by refreshMaps, which clears and refills it; keys are the _id values of group
     * rows.
     */
    private static HashMap<Integer, String> sGroupMap = new HashMap<Integer, String>();

    static GroupListCache groupListCache = null;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * loads this class, and every reload happens there.
     */
    static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            refreshMaps();
        }
    };

    private static GroupListObserver mGroupListObserver = null;

    /**
     * hangupMode 6 short-circuits to a fixed string; otherwise bit i of GroupListMode selects the
     * title of group i. Example: with titles for groups 0 and 2 and GroupListMode 5, the result is
     * those two titles joined by ", ".
     */
    public static String getString(int hangupMode, int GroupListMode, boolean isIncludeAction){
        String hangupModeString = "";

        if (hangupMode == 6){
             hangupModeString = AFirewallApp.mContext.getString(R.string.be_silent_and_do_not_move_log);
        }else{
            // Only ids 0 to 18 are checked, and an id with no title in the map is skipped even if
            // its bit is set.
            for (int i = 0; i <= 18; i++){
                if (sGroupMap.get(i) != null){
                    if(((1 << i) & GroupListMode) > 0) {
                        hangupModeString += sGroupMap.get(i) + ", ";
                    }
                }
            }

            // A trailing separator means at least one title was added. It is cut off and, when
            // requested, the accept or block action word is put in front, depending on
            // ACCEPT_ACTION_MASK.
            if (hangupModeString.endsWith(", ")){
                hangupModeString = hangupModeString.substring(0, hangupModeString.length() - 2);
                if (isIncludeAction){
                    if ((GroupListMode & NumberGroupColumns.ACCEPT_ACTION_MASK) > 0){
                        hangupModeString = AFirewallApp.mContext.getResources().getString(R.string.action_accept) + " " + hangupModeString;
                    }else{
                        hangupModeString = AFirewallApp.mContext.getResources().getString(R.string.action_block) + " " + hangupModeString;
                    }
                }
            }else{
                // No group title matched, so the setting is described as a whole: mask set gives
                // the block-all text, mask clear gives the accept-all text.
                if (TextUtils.isEmpty(hangupModeString)){
                    if ((GroupListMode & NumberGroupColumns.ACCEPT_ACTION_MASK) > 0){
                        hangupModeString = AFirewallApp.mContext.getResources().getString(R.string.block_all);
                    }else{
                        hangupModeString = AFirewallApp.mContext.getResources().getString(R.string.accept_all);
                    }
                }
            }
        }
        return hangupModeString;
    }

    public static void refreshMaps(){
        Cursor cursor = AFirewallApp.mContext.getContentResolver().query(NumberGroupColumns.CONTENT_URI, new String[]{
                "_id", "group_title"}, null, null, "_id ASC");

        // A null cursor leaves the previous map untouched; only a query that returns a cursor
        // clears it.
        if (cursor != null){
            sGroupMap.clear();
            while (cursor.moveToNext()){
                sGroupMap.put(cursor.getInt(0), cursor.getString(1));
            }
            cursor.close();
        }
    }

    public static void init() {

        // The sentinel instance makes the body run once; the empty message makes the first load
        // happen on the Handler rather than on the caller's thread.
        if (groupListCache == null){
            Log.i("aFirewall", "Group list init...");
            groupListCache = new GroupListCache();

            if (mGroupListObserver == null)
                mGroupListObserver = new GroupListObserver(mHandler);
            // notifyForDescendants is true, so changes to URIs under the group URI are delivered
            // as well.
            AFirewallApp.mContext.getContentResolver().registerContentObserver(NumberGroupColumns.CONTENT_URI, true, mGroupListObserver);
            mHandler.sendEmptyMessage(0);
        }
    }

    public static class GroupListObserver extends ContentObserver{

        private Handler mHandler = null;
        public GroupListObserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change notification queues one full reload on the shared Handler.
            mHandler.sendEmptyMessage(0);
        }
    }
}
