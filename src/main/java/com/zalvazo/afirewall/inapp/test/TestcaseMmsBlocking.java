/*
 * MMS blocking test that copies the send test's text when constructed, so that test must be built
 * with its text set first; it accepts only MMS messages.
 */
package com.zalvazo.afirewall.inapp.test;

import com.android.messaging.datamodel.data.MessageData;

public class TestcaseMmsBlocking extends TestcaseMessageBlockingBase {

  public TestcaseMmsBlocking(InterfaceForGetSentMessageText interfaceForGetSentMessageText, int id) {
    mId = id;
    mTestCaseName = id + ". Block MMS";
    mIncomingMessageText = interfaceForGetSentMessageText.getSentMessageText();
    newRow();
  }

  @Override
  boolean checkMessageType(MessageData messageData) {
    return messageData.getIsMms();
  }

}
