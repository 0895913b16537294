/*
 * Sends a test message to the own number and polls the store for its outgoing copy. Each pass
 * takes the first outgoing message of the subclass's type whose text equals mTestcaseMessageText.
 * The loop stops once that match is on an emulator or meets the status and block tests, or after
 * 120 passes, and the case passes if the last pass found a match.
 */
package com.zalvazo.afirewall.inapp.test;

import android.os.Looper;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.data.MessageData;
import com.zalvazo.afirewall.inapp.R;

import java.util.ArrayList;

public abstract class TestcaseMessageSendBase extends TestcaseModelBase implements InterfaceForGetSentMessageText {

  /**
   * Matched by exact text, so an older message with the same text would match too.
   */
  protected String mTestcaseMessageText = "";
  protected String mTestcaseMessageSubject = "";
  protected boolean mIsSmsTestcase = true;
  protected String mTargetNumber = "";

  @Override
  public String getSentMessageText() {
    return mTestcaseMessageText;
  }

  @Override
  public void doInBackground() {
    // Looper.prepare should only be called once
    if (Looper.myLooper() == null) {
      // Looper.prepare throws if the thread already has a Looper, hence the check above.
      Looper.prepare();
    }

    sendMessage();
    MessageData outgoingMessage = null;
    for (int i = 1; ; i++) {
      mStatus = "" + i;
      publishProgress();

      // Reset each pass so only the latest scan's match counts.
      outgoingMessage = null;
      ArrayList<String> messageIds = getMessageIds(mMyOwnNumber);
      for(String id : messageIds) {
        MessageData messageData = BugleDatabaseOperations.readMessage(DataModel.get().getDatabase(), id);
        if(checkMessageType(messageData)
            && !messageData.getIsIncoming() && mTestcaseMessageText.equals(messageData.getMessageText())) {
          outgoingMessage = messageData;
          break;
        }
      }

      if(outgoingMessage != null) {
        boolean shouldStopBrute = false;
        if(isRunningOnEmulator()) {
          // we cannot block sms on emulator, so just break it
          shouldStopBrute = true;
        }
        if(outgoingMessage.getStatus() <= 2
            && outgoingMessage.getBlockStatus() == 1) {
          // outgoing message blocked
          shouldStopBrute = true;
        }

        if(shouldStopBrute) {
          break;
        }
      }

      if(i == 120) {
        break;
      }
    }

    if(outgoingMessage != null) {
      // The scan accepts only outgoing messages, so any match yields passed here.
      mStatus = mContext.getString(!outgoingMessage.getIsIncoming() ? R.string.test_passed : R.string.test_failed);
      publishProgress();
    } else {
      mStatus = mContext.getString(R.string.test_failed);
      publishProgress();
    }
  }

  protected abstract void sendMessage();

  protected abstract boolean checkMessageType(MessageData messageData);

}
