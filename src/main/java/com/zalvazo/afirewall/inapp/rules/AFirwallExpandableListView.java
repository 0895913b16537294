package com.zalvazo.afirewall.inapp.rules;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the group picker (layout rule_group_list, id android:id/list).
 */
public class AFirwallExpandableListView extends ExpandableListView {

    public AFirwallExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
