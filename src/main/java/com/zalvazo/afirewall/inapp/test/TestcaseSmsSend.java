/*
 * Outgoing SMS test case that inserts a timestamped SMS addressed to the stored own number, with
 * checkMessageType accepting only SMS message data.
 */
package com.zalvazo.afirewall.inapp.test;

import com.android.messaging.datamodel.action.InsertNewMessageAction;
import com.android.messaging.datamodel.data.MessageData;
import com.zalvazo.afirewall.inapp.R;

public class TestcaseSmsSend extends TestcaseMessageSendBase {
    public TestcaseSmsSend(int id){
        super();
        mId = id;
        // The name is built from mContext, so initTestCaseModel must have run before this
        // constructor.
        mTestCaseName = mId + ". " +mContext.getString(R.string.test_outgoing_sms);
        newRow();
        mIsSmsTestcase = true;
        mTestcaseMessageText = "Test to send out a Sms." + "Flag:" + System.currentTimeMillis();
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
        // The target is read at run time, so it reflects the own number set most recently.
        mTargetNumber = mMyOwnNumber;
        super.doInBackground();
    }
}
