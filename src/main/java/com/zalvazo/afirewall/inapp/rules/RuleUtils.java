/*
 * Checks whether a rule's time window clashes with any other enabled type "0" scene, and returns a
 * message naming the first clash or null when none is found. Windows are compared day by day in
 * minutes since midnight. An end before the start means the window runs past midnight into the
 * next day. The Context overload only forwards to the other.
 */
package com.zalvazo.afirewall.inapp.rules;

import android.content.Context;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;

public class RuleUtils {

    public static String isConflict(Context context, int ruleId,
                                    int hour1, int minute1, int endhour1, int endminute1, DaysOfWeek daysOfWeek1) {
        return isConflict(ruleId, hour1, minute1, endhour1, endminute1, daysOfWeek1);
    }

    public static String isConflict(int ruleId,
                                    int hour1, int minute1, int endhour1, int endminute1, DaysOfWeek daysOfWeek1) {
        // A zero-length window is rejected with its own message before any query is made.
        if ((hour1 == endhour1) && (minute1 == endminute1)) {
            return AFirewallApp.mContext.getString(R.string.scene_can_not_enable);
        }

        ScenesSelection scene = new ScenesSelection();
        scene.enabled(1).and().type("0").orderById(false);
        ScenesCursor query = scene.query(AFirewallApp.mContext.getContentResolver());
        // No cursor or no rows leaves nothing to clash with.
        if (query == null) {
            return null;
        }
        if (query.getCount() <= 0) {
            query.close();
            return null;
        }

        int hour2, minute2, endhour2, endminute2, mins1, mins2, minn1, minn2, dayInWeek = 0;
        DaysOfWeek daysOfWeek2 = null;
        boolean isopen = true;
        String label = "";
        if (query.moveToFirst()) {
            do {
                long id = query.getId();
                hour2 = query.getHour();
                minute2 = query.getMinutes();
                endhour2 = query.getSceneendhours();
                endminute2 = query.getSceneendminutes();
                daysOfWeek2 = new DaysOfWeek(query.getDaysofweek().intValue());
                isopen = query.getSystemdefault().intValue() == 1;
                label = query.getAdditional();
                label = TextUtils.isEmpty(label) ? "" : label;

                // Times in minutes since midnight; an end before the start wraps past midnight
                minn1 = hour1 * 60 + minute1;
                minn2 = endhour1 * 60 + endminute1;
                mins1 = hour2 * 60 + minute2;
                mins2 = endhour2 * 60 + endminute2;

                // System-default rules, the rule being checked and zero-length rules are skipped.
                if (isopen || ruleId == (int) id || mins1 == mins2) {
                    continue;
                }
                // Only weekdays set in both rules are compared; i is the DaysOfWeek index.
                for (int i = 0; i < 7; i++) {
                    if (!daysOfWeek1.isSet(i) || !daysOfWeek2.isSet(i)) {
                        continue;
                    }
                    dayInWeek = i;
                    if (minn1 < minn2) {
                        if (mins1 < mins2) {
                            // Same-day windows clash when the new start or end falls inside the
                            // other, or the new one covers it: 540–600 against 570–660 clashes
                            // because 600 is above 570 and at most 660.
                            if ((minn1 >= mins1 && minn1 < mins2) || (minn2 > mins1 && minn2 <= mins2)
                                    || (minn1 <= mins1 && minn2 >= mins2)) {
                                query.close();
                                // The message is the conflict text followed by the clashing id, a
                                // dot and its label; id 4 labelled Work gives the text plus
                                // "4.Work".
                                return AFirewallApp.mContext.getString(R.string.scene_conflict) + (int) id + "." + label;
                            }
                        } else {
                            // The other rule wraps midnight, so there is a clash if the new window
                            // ends after the other's start, or if the next day is shared and the
                            // new window starts before the other's early-morning end.
                            if (minn2 > mins1
                                    || (daysOfWeek1.isSet((dayInWeek + 1) % 7) && daysOfWeek2.isSet((dayInWeek + 1) % 7)
                                    && minn1 < mins2)) {
                                query.close();
                                return AFirewallApp.mContext.getString(R.string.scene_conflict) + (int) id + "." + label;
                            }
                        }
                    } else {
                        if (mins1 < mins2) {
                            // The new rule wraps midnight: the mirror of the case above, with the
                            // roles of the two windows swapped.
                            if (mins2 > minn1
                                    || (daysOfWeek1.isSet((dayInWeek + 1) % 7) && daysOfWeek2.isSet((dayInWeek + 1) % 7) && mins1 < minn2)) {
                                query.close();
                                return AFirewallApp.mContext.getString(R.string.scene_conflict) + (int) id + "." + label;
                            }
                        } else {
                            // Both windows wrap midnight on a shared day, so both cover midnight
                            // and always clash.
                            query.close();
                            return AFirewallApp.mContext.getString(R.string.scene_conflict) + (int) id + "." + label;
                        }
                    }
                }
            } while (query.moveToNext());
        }
        query.close();
        return null;
    }
}
