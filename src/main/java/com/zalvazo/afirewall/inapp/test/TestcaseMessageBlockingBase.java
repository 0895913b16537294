/*
 * Polls the message store to see whether a message to the own number arrived blocked. Each pass
 * publishes its count and scans the messages for the own number. It passes on any incoming message
 * of the subclass's type with status 100, block status 1 and, off an emulator, text equal to
 * mIncomingMessageText. After the 120th pass without such a message it reports failed.
 */
package com.zalvazo.afirewall.inapp.test;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.data.MessageData;
import com.zalvazo.afirewall.inapp.R;

public abstract class TestcaseMessageBlockingBase extends TestcaseModelBase {
  String mIncomingMessageText = "";

  @Override
  public void doInBackground() {
    for (int i = 1; ; i++) {
      mStatus = "" + i;
      publishProgress();
      boolean blocked = false;
      for(String id : getMessageIds(mMyOwnNumber)) {
        MessageData messageData = BugleDatabaseOperations.readMessage(DataModel.get().getDatabase(), id);
        if(messageData.getIsIncoming() && checkMessageType(messageData) && messageData.getStatus() == 100
            && messageData.getBlockStatus() == 1 && (isRunningOnEmulator() ? true : mIncomingMessageText.equals(messageData.getMessageText()))) {
          blocked = true;
        }
      }
      if(blocked) {
        mStatus = mContext.getString(R.string.test_passed);
        publishProgress();
        break;
      } else if(i == 120) {
        mStatus = mContext.getString(R.string.test_failed);
        publishProgress();
        break;
      }
    }
  }

  abstract boolean checkMessageType(MessageData messageData);

}
