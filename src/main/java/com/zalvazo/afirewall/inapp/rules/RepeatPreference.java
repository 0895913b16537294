package com.zalvazo.afirewall.inapp.rules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;

/**
 * The repeat-days preference of the rule editor (key group_repeat_week): a dialog with the seven
 * weekdays, Monday first, checked as the observer's days; OK hands the new set to the observer.
 */
public class RepeatPreference extends DialogPreference {

    public interface OnRepeatChangedObserver {
        void onRepeatChanged(DaysOfWeek daysOfWeek);

        DaysOfWeek getDaysOfWeek();
    }

    private OnRepeatChangedObserver mObserver;
    // Day i of the dialog, Monday = 0, is bit i of the coded days.
    private final boolean[] mChecked = new boolean[7];

    public RepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRepeatChangedObserver(OnRepeatChangedObserver observer) {
        mObserver = observer;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        String[] names = new String[7];
        DaysOfWeek days = mObserver.getDaysOfWeek();
        for (int i = 0; i < 7; i++) {
            // Calendar.MONDAY (2) ... SATURDAY (7), then SUNDAY (1).
            names[i] = weekdays[(i + 1) % 7 + 1];
            mChecked[i] = days.isSet(i);
        }
        builder.setMultiChoiceItems(names, mChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mChecked[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int coded = 0;
            for (int i = 0; i < 7; i++) {
                if (mChecked[i]) {
                    coded |= 1 << i;
                }
            }
            mObserver.onRepeatChanged(new DaysOfWeek(coded));
        }
    }
}
