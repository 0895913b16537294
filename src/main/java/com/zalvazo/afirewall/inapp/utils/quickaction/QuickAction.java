/*
 * Builds a focusable PopupWindow around one LinearLayout track. Each addActionItem appends a
 * TextView whose click reports its position and action id to the listener, whether it was set
 * before or after. show stores the anchor, picks the animation and opens the popup below the
 * anchor.
 */
package com.zalvazo.afirewall.inapp.utils.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of actions shown at an anchor view (a row or its menu button). The orientation 0 lays
 * the actions side by side with the icon above the title, 1 lists them one under another. A tap
 * on an action is reported to the listener with its position and id; the listener dismisses.
 */
public class QuickAction {
    public static final int HORIZONTAL = 0;

    /**
     * The only animStyle that show turns into an animation; any other value gets the platform
     * default.
     */
    public static final int ANIM_GROW_FROM_CENTER = 3;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final int mOrientation;
    private final PopupWindow mWindow;
    private final LinearLayout mTrack;
    /**
     * Read at tap time, so it may be set after the items are added. While it is null, taps do
     * nothing and the popup stays open.
     */
    private OnActionItemClickListener mItemClickListener;
    private View mAnchor;
    private int mAnimStyle;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mOrientation = orientation;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mTrack.setBackgroundColor(0xFF424242);
        // The last argument makes the popup focusable, so it receives key events such as back.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touches on, a tap outside the popup closes it.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        // The child count before the add is the position, so the first action gets 0 and the
        // second gets 1.
        final int pos = mTrack.getChildCount();
        final int actionId = action.getActionId();
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        // 8 dp in pixels, rounded down; for example, 16 at a density of 2.0.
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER);
        if (action.getIcon() != null) {
            // The icon goes above the title in a horizontal row and to its left in a vertical
            // list.
            if (mOrientation == HORIZONTAL) {
                item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
            } else {
                item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
            }
        }
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
            }
        });
        mTrack.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    /** Shows the popup just below the anchor, which {@link #getAnchorView()} returns afterwards. */
    public void show(View anchor) {
        mAnchor = anchor;
        // -1 asks for the platform's default animation; an unset style, 0, also gets it.
        mWindow.setAnimationStyle(mAnimStyle == ANIM_GROW_FROM_CENTER
                ? android.R.style.Animation_Dialog : -1);
        mWindow.showAsDropDown(anchor);
    }

    public View getAnchorView() {
        // Null until show is first called; after that, the anchor from the latest call.
        return mAnchor;
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
