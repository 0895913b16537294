// Stand-in for the embedded messaging app's empty-list view (com.android.messaging.ui.ListEmptyView),
// which no registry serves: an image hint above a text hint, shown where a list is empty.
package com.android.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its image hint and text hint in code as its two children, while the messaging app's own
 * view finds them in its inflated layout instead.
 */
public class ListEmptyView extends LinearLayout {
    private final ImageView mEmptyImageHint;
    private final TextView mEmptyTextHint;

    public ListEmptyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mEmptyImageHint = new ImageView(context);
        mEmptyTextHint = new TextView(context);
        mEmptyTextHint.setGravity(Gravity.CENTER);
        addView(mEmptyImageHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mEmptyTextHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageHint(final int resId) {
        mEmptyImageHint.setImageResource(resId);
    }

    public void setTextHint(final int resId) {
        mEmptyTextHint.setText(resId);
    }

    public void setIsImageVisible(final boolean isImageVisible) {
        mEmptyImageHint.setVisibility(isImageVisible ? VISIBLE : GONE);
    }

    public void setIsVerticallyCentered(final boolean isVerticallyCentered) {
        setGravity(Gravity.CENTER_HORIZONTAL
                | (isVerticallyCentered ? Gravity.CENTER_VERTICAL : Gravity.TOP));
    }
}
