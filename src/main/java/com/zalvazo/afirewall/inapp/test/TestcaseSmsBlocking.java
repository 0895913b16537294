package com.zalvazo.afirewall.inapp.test;

import com.android.messaging.datamodel.data.MessageData;
import com.zalvazo.afirewall.inapp.R;

/**
 * Expects the text reported by the given send case, read once at construction, to come back as a
 * blocked incoming SMS.
 */
public class TestcaseSmsBlocking extends TestcaseMessageBlockingBase {

  public TestcaseSmsBlocking(InterfaceForGetSentMessageText interfaceForGetSentMessageText, int id) {
    mId = id;
    mTestCaseName = id + ". " + mContext.getString(R.string.test_block_sms);
    mIncomingMessageText = interfaceForGetSentMessageText.getSentMessageText();
    newRow();
  }

  @Override
  boolean checkMessageType(MessageData messageData) {
    return messageData.getIsSms();
  }

}
