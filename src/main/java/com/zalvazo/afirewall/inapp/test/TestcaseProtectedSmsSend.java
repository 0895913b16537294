/*
 * Message-send test case that inserts an outgoing SMS addressed to the stored own number, with
 * checkMessageType accepting only SMS message data.
 */
package com.zalvazo.afirewall.inapp.test;

import com.android.messaging.datamodel.action.InsertNewMessageAction;
import com.android.messaging.datamodel.data.MessageData;

public class TestcaseProtectedSmsSend extends TestcaseMessageSendBase{

    public TestcaseProtectedSmsSend(int id){
        super();
        mId = id;
        mTestCaseName = mId + ". Protected Sms send";
        newRow();
        mIsSmsTestcase = true;
        // The current time in the text makes each run's message differ from earlier ones.
        mTestcaseMessageText = "Test to send out a protected Sms." + "Flag:" + System.currentTimeMillis();
        mTestcaseMessageSubject = "";
    }
    protected boolean checkMessageType(MessageData data){
        return  data.getIsSms();
    }
    protected void sendMessage(){
        InsertNewMessageAction.insertNewMessage(
                -1,
                mTargetNumber,
                mTestcaseMessageText,
                mTestcaseMessageSubject);
    }

    @Override
    public void doInBackground(){
        // The target is set at run time rather than in the constructor, so a later setMyOwnNumber
        // still applies.
        mTargetNumber = mMyOwnNumber;
        super.doInBackground();
    }
}
