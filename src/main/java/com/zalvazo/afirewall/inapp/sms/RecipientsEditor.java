package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The editor of a new message's recipients.
 */
public class RecipientsEditor extends EditText {
    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
