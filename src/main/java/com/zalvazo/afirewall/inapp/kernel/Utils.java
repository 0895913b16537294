package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.NumberGroupColumns;

/**
 * Helpers shared by the blocking engine and the screens.
 */
public class Utils {

    /**
     * Builds a label for a block mode from the group titles of the group list cache. Bits 0 to 18
     * of blockMode select groups by id (16, 17, 18 are Contacts, Non-contacts, Unknown and
     * private); bit 30 marks an accept list.
     */
    public static String getString(int hangupMode, int blockMode, boolean isIncludeAction) {
        Context context = AFirewallApp.mContext;
        // This hang-up mode neither blocks nor logs, so the groups do not matter.
        if (hangupMode == SceneHelper.HangupMode.BE_SILENT_AND_DO_NOT_MOVE_LOG.ordinal()) {
            return context.getString(R.string.be_silent_and_do_not_move_log);
        }

        String result = "";
        for (int i = 0; i <= NumberGroupColumns.CURRENT_MAX_GROUP_ID; i++) {
            String title = GroupListCache.init().getGroupTitle(i);
            if (title != null && ((1 << i) & blockMode) > 0) {
                result += (result.length() > 0 ? ", " : "") + title;
            }
        }

        boolean isAccept = (blockMode & NumberGroupColumns.ACCEPT_ACTION_MASK) > 0;
        if (TextUtils.isEmpty(result)) {
            // An accept list of no group blocks everyone; a block list of no group accepts all.
            return context.getString(isAccept ? R.string.block_all : R.string.accept_all);
        }
        if (isIncludeAction) {
            result = context.getString(isAccept ? R.string.action_accept : R.string.action_block) + " " + result;
        }
        return result;
    }

    /**
     * True for a caller without a number: null or empty, the hidden-caller forms "-1" (unknown),
     * "-2" (private), "-3" (payphone), and "Unknown and private", which Controller.isBlock puts
     * in place of any number that is not a phone number.
     */
    public static boolean isBlankNumber(String number) {
        if (number == null || TextUtils.isEmpty(number.trim())) {
            return true;
        }
        String trimmed = number.trim();
        return "-1".equals(trimmed) || "-2".equals(trimmed) || "-3".equals(trimmed)
                || NumberGroupColumns.UNKNOWN_AND_PRIVATE.equals(trimmed);
    }

    public static void setAirplaneModeOn(Context context, boolean enabling) {
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);

            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", enabling);
            context.sendBroadcast(intent);
        } catch (Exception e) {

        }
    }
}
