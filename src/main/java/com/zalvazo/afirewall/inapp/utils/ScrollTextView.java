package com.zalvazo.afirewall.inapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A one-line text header whose text is also cut into lines that fit the screen width, so that a
 * ViewFlipper can show them one after another (KeywordList).
 */
public class ScrollTextView extends TextView {
    /**
     * The lines of the last text given to setScrollText, each as wide as the screen at most.
     */
    public ArrayList<String> lineStrings = new ArrayList<String>();

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollText(String text) {
        setText(text);
        lineStrings.clear();
        int width = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        for (String paragraph : text.split("\n")) {
            while (paragraph.length() > 0) {
                int count = Math.max(1, getPaint().breakText(paragraph, true, width, null));
                // Break at the last space inside the line, when there is one.
                int space = paragraph.lastIndexOf(' ', count);
                if (count < paragraph.length() && space > 0) {
                    count = space + 1;
                }
                lineStrings.add(paragraph.substring(0, count).trim());
                paragraph = paragraph.substring(count);
            }
        }
    }
}
