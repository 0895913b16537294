/*
 * A ListView subclass with only the inflation constructor, which passes straight to ListView.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a conversation's messages.
 */
public class MessageListView extends ListView {
    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
