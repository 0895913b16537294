/*
 * Builds an MMS with three media attachments addressed to the own number, for the send base to
 * watch. sendMessage gets or creates the conversation and self participant in one transaction and
 * drafts the message with this case's text and subject. It then copies three raw resources to
 * files under external storage, attaches them by file URI and passes the message to
 * InsertNewMessageAction.
 */
package com.zalvazo.afirewall.inapp.test;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.action.InsertNewMessageAction;
import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.datamodel.data.MessagePartData;
import com.android.messaging.datamodel.data.ParticipantData;
import com.android.messaging.sms.MmsUtils;
import com.zalvazo.afirewall.inapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestcaseMmsSend extends TestcaseMessageSendBase {
  private static final String aacFilename = "mp3.mp3";
  private static final String jpgFilename = "jpg.jpg";
  private static final String gifFilename = "gif.gif";
  /**
   * Computed once at class load and ending in a separator, so a name appends directly, e.g. the
   * jpg goes to <external>/aFirewall/test/jpg.jpg.
   */
  private static final String mExternalDir = Environment.getExternalStorageDirectory() + File.separator + "aFirewall" + File.separator + "test" + File.separator;

  public TestcaseMmsSend(int id) {
    mId = id;
    mTestCaseName = id + ". Mms send";
    newRow();
    mIsSmsTestcase = false;
    // The current time makes each instance's text distinct, so the exact-text match skips messages
    // from earlier runs.
    mTestcaseMessageText = "Test to send out a Mms." + "Flag:" + System.currentTimeMillis();
    mTestcaseMessageSubject = "Mms subject";
  }

  @Override
  protected boolean checkMessageType(MessageData messageData) {
    return messageData.getIsMms();
  }

  @Override
  protected void sendMessage() {

    DatabaseWrapper db = DataModel.get().getDatabase();
    // Both lookups share one transaction, which commits because setTransactionSuccessful runs
    // before endTransaction.
    db.beginTransaction();
    long threadId = MmsUtils.getOrCreateSmsThreadId(mContext, mMyOwnNumber);
    String conversationId = BugleDatabaseOperations.getOrCreateConversationFromRecipient(db, threadId,
        true, ParticipantData.getFromRawPhoneBySimLocale(mMyOwnNumber, -1));
    ParticipantData self = ParticipantData.getSelfParticipant(-1);
    String selfId = BugleDatabaseOperations.getOrCreateParticipantInTransaction(db, self);
    db.setTransactionSuccessful();
    db.endTransaction();
    MessageData message = MessageData.createDraftMmsMessage(conversationId, selfId,
        mTestcaseMessageText, mTestcaseMessageSubject);
    // The copies run before the parts are added so each URI names a written file; a failed copy is
    // only logged, and its part is still added.
    copyToSdcard(mContext.getResources().openRawResource(R.raw.jpg), jpgFilename);
    copyToSdcard(mContext.getResources().openRawResource(R.raw.aac), aacFilename);
    copyToSdcard(mContext.getResources().openRawResource(R.raw.gif), gifFilename);
    message.addPart(MessagePartData.createMediaMessagePart("image/jpg", Uri.fromFile(new File(mExternalDir + jpgFilename)), -1, -1));
    message.addPart(MessagePartData.createMediaMessagePart("audio/aac", Uri.fromFile(new File(mExternalDir + aacFilename)), -1, -1));
    message.addPart(MessagePartData.createMediaMessagePart("image/gif", Uri.fromFile(new File(mExternalDir + gifFilename)), -1, -1));
    InsertNewMessageAction.insertNewMessage(message);
  }

  @Override
  public void doInBackground() {
    mTargetNumber = mMyOwnNumber;
    super.doInBackground();
  }

  /**
   * Writes the stream to mExternalDir plus targetFileName, creating the directory if needed;
   * FileOutputStream truncates an existing file. Errors are logged, not thrown, and both streams
   * close in finally, with close errors ignored.
   */
  private void copyToSdcard(InputStream sourceFile, String targetFileName) {
    final String LOG_TAG = "tag";
    InputStream in = sourceFile;
    OutputStream out = null;

    try {
      File dir = new File(mExternalDir);
      if(!dir.exists()) {
        dir.mkdirs();
      }

      File outFile = new File(mExternalDir + targetFileName);
      outFile.createNewFile();
      in = sourceFile;
      out = new FileOutputStream(outFile);
      copyFile(in, out);
    } catch (IOException e) {
      Log.e(LOG_TAG, "Failed to copy asset file: " + sourceFile, e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // NOOP
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          // NOOP
        }
      }
    }
  }

  private void copyFile(InputStream in, OutputStream out) throws IOException {
    // Writes only the count read, so a 2500-byte stream goes out as 1024, 1024 and 452 bytes
    // before read returns -1.
    byte[] buffer = new byte[1024];
    int read;
    while((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
    }
  }
}
