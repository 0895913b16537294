/*
 * A read-only view of one smsthread row: every column except the id is returned as a String, and
 * SmsthreadCursor implements these getters.
 */
package com.zalvazo.afirewall.inapp.provider.smsthread;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 *  threads
 */
public interface SmsthreadModel extends BaseModel {

    String getDate();

    String getRecipientIds();

    String getMessageCount();

    String getRead();

    String getSnippet();

    String getSnippetCs();

    String getType();

    String getError();

    String getHasAttachment();

    String getNumberType();

    String getTrimmednumber();
}
