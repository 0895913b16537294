package com.zalvazo.afirewall.inapp.rules;

import android.content.Context;

import com.zalvazo.afirewall.inapp.R;

import java.text.DateFormatSymbols;

/**
 * The days on which a rule repeats, kept as a bit mask: bit 0 is Monday, bit 6 is Sunday, so 127
 * is every day. The mask is what the scenes table stores in its daysofweek column.
 */
public class DaysOfWeek {

    public int mDays;

    public DaysOfWeek() {
        this(0);
    }

    public DaysOfWeek(int days) {
        mDays = days;
    }

    /**
     * @param day Monday = 0 ... Sunday = 6
     */
    public boolean isSet(int day) {
        return ((mDays & (1 << day)) > 0);
    }

    public void set(DaysOfWeek dow) {
        mDays = dow.mDays;
    }

    public int getCoded() {
        return mDays;
    }

    /**
     * The short names of the set days, Monday first, e.g. "Mon, Wed". No day gives the "never"
     * text when showNever is set, else an empty string; all seven give the "every day" text.
     */
    public String toString(Context context, boolean showNever) {
        if (mDays == 0) {
            return showNever ? context.getString(R.string.never) : "";
        }
        if (mDays == 0x7f) {
            return context.getString(R.string.every_day);
        }
        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (isSet(i)) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                // Calendar.MONDAY (2) ... SATURDAY (7), then SUNDAY (1).
                result.append(shortWeekdays[(i + 1) % 7 + 1]);
            }
        }
        return result.toString();
    }
}
