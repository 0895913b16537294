/*
 * Wraps one Conversation for a row of the conversation list, adding the row's cursor position and
 * the shared number status, and turns the conversation's fields into display values. The recipient
 * names are joined once, at construction, into the from text; updateRecipients must be called
 * again for that text to follow later changes to the recipients.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalvazo.afirewall.inapp.provider.util.NumberSerializeStatus;
import com.zalvazo.afirewall.inapp.sms.data.ContactList;
import com.zalvazo.afirewall.inapp.sms.data.Conversation;

/**
 * What one row of the conversation list shows, taken from its Conversation.
 */
public class ConversationHeader {
    private final Context mContext;
    private final Conversation mConversation;
    private final NumberSerializeStatus mNumberStatus;
    private final int mPosition;
    private String mFrom;

    public ConversationHeader(Context context, Conversation conversation, NumberSerializeStatus numberStatus, int position) {
        mContext = context;
        mConversation = conversation;
        mNumberStatus = numberStatus;
        mPosition = position;
        // Fills mFrom here so that getFrom has a value as soon as the header exists.
        updateRecipients();
    }

    public NumberSerializeStatus getNumberStatusObject() {
        return mNumberStatus;
    }

    public int getPosition() {
        return mPosition;
    }

    public ContactList getContacts() {
        return mConversation.getRecipients();
    }

    public String getFrom() {
        return mFrom;
    }

    public void updateRecipients() {
        // Names are joined with a comma and a space, e.g. two recipients A and B give "A, B"; no
        // recipients give an empty string.
        mFrom = mConversation.getRecipients().formatNames(", ");
    }

    public int getMessageCount() {
        return mConversation.getMessageCount();
    }

    public boolean isRead() {
        // A row counts as read only when the conversation has no unread message.
        return !mConversation.hasUnreadMessages();
    }

    public boolean hasError() {
        return mConversation.hasError();
    }

    public boolean hasAttachment() {
        return mConversation.hasAttachment();
    }

    public CharSequence getDate() {
        return DateUtils.formatDateTime(mContext, mConversation.getDate(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    public CharSequence getSubject() {
        // A null snippet becomes an empty string, so the row never shows the text null.
        return mConversation.getSnippet() == null ? "" : mConversation.getSnippet();
    }
}
