/*
 * Exports either blocked or protected messages, chosen by a constructor flag, by appending one XML
 * message fragment per message to a backup file. A stored timestamp parameter acts as a watermark.
 * getCursor selects only messages received after it, and doInBackground advances it after each
 * message is written, so a later run resumes after the last message that was written.
 * updateStatusToCursorCount runs the same query to report how many messages are still pending,
 * adding the watermark when one exists. Full message, part and participant details are read for
 * each row id through BugleDatabaseOperations.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.datamodel.data.MessageData;
import com.android.messaging.datamodel.data.MessagePartData;
import com.android.messaging.datamodel.data.ParticipantData;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ExportMessagesModel extends ExportModelBase {
    /**
     * Tag for the human-readable date and time, written next to the raw millisecond time.
     */
    private static final String FORMATTED_TIME = "formatted_time";
    /**
     * Parameter key holding the received timestamp of the last exported blocked message; "0" means
     * nothing has been exported yet.
     */
    public static final String LAST_BLOCKED_MESSAGE_TIME = "last_blocked_message_time";
    /**
     * Same watermark as above, kept separately for protected messages so the two exports advance
     * independently.
     */
    public static final String LAST_PROTECTED_MESSAGE_TIME = "last_protected_message_time";
    public static final String MESSAGE_START = "message";
    public static final String MMS_FILE_LIST = "mms_file_list";

    public ExportMessagesModel(Context context, Handler handler, int id, boolean isBlockedMessages) {
        mContext = context;
        mId = id;
        // After construction, the file name is the only thing other methods check to tell blocked
        // from protected.
        mFileName = isBlockedMessages ? "BlockedMessages.xml" : "ProtectedMessages.xml";
        mDataName = context.getResources().getString(isBlockedMessages ? R.string.sms_rejection_record : R.string.protected_sms);
        mHandler = handler;
        // Registers this model's row under mId before resetStatus starts the asynchronous count.
        newRow();
        resetStatus();
    }

    @Override
    public void updateStatusToCursorCount() {
        Cursor c = getCursor();
        if (c != null) {
            String lastTime = ParameterHelper.getValue("BlockedMessages.xml".equals(mFileName) ? LAST_BLOCKED_MESSAGE_TIME : LAST_PROTECTED_MESSAGE_TIME, "0");
            // With no watermark the status is just the pending count, for example "12"; otherwise
            // it becomes "12 : " followed by the watermark passed through getFromatTime.
            if ("0".equals(lastTime)) {
                mStatus = String.valueOf(c.getCount());
            } else {
                lastTime = getFromatTime(lastTime);
                mStatus = String.valueOf(c.getCount()) + " : " + lastTime;
            }
            c.close();
        } else {
            mStatus = "0";
        }
    }

    private Cursor getCursor() {
        // afirewall_msg_type is 0 for blocked and 1 for protected. The strictly greater timestamp
        // test keeps the last exported message from being written again. Ascending order makes the
        // per-row watermark only move forward.
        return DataModel.get().getDatabase().query("messages", new String[]{"_id"},
                "afirewall_msg_type=? AND block_status=? AND received_timestamp>?",
                "BlockedMessages.xml".equals(mFileName) ? new String[]{"0", "1",ParameterHelper.getValue(LAST_BLOCKED_MESSAGE_TIME, "0")} : new String[]{"1", "1", ParameterHelper.getValue(LAST_PROTECTED_MESSAGE_TIME, "0")},
                null, null, "received_timestamp ASC");
    }

    @Override
    public void doInBackground() {
        DatabaseWrapper mSMSConversationDb = DataModel.get().getDatabase();
        Cursor theCursor = getCursor();
        if (theCursor != null) {
            while (theCursor.moveToNext()) {
                // Column 0 is the _id requested by getCursor.
                MessageData messageData = BugleDatabaseOperations.readMessageData(mSMSConversationDb, theCursor.getString(0));
                String mmsFileList = "";
                if (messageData.getIsMms()) {
                    // for MMS, list the URI and content type of every non-text part
                    final List<MessagePartData> parts = messageData.getParts();
                    for (final MessagePartData part : parts) {
                        if (!part.isText()) {
                            // Each non-text part adds "uri;contentType#", for example
                            // "<uri>;image/jpeg#"; SMS messages keep an empty list.
                            mmsFileList += part.getContentUri() + ";" + part.getContentType() + "#";
                        }
                    }
                }

                long date = messageData.getReceivedTimeStamp();
                String subject = messageData.getIsMms() ? messageData.getMmsSubject() : "";
                String mmsorsms = messageData.getIsMms() ? "mms" : "sms";
                String body = messageData.getMessageText();

                int messageType = messageData.getStatus();
                ParticipantData participant = BugleDatabaseOperations.getExistingParticipant(mSMSConversationDb, messageData.getParticipantId());
                String number = participant.getNormalizedDestination();
                String name = participant.getFullName();
                // The first failed append ends the export before the watermark moves, so the next
                // run starts again at that message.
                if (!writeFormattedMessage(number,
                        body,
                        subject,
                        date,
                        "BlockedMessages.xml".equals(mFileName) ? 0 : 15,
                        messageType,
                        name,
                        mmsorsms,
                        mmsFileList
                ))
                    break;
                // Advanced only after a successful append, one message at a time.
                ParameterHelper.setValue("BlockedMessages.xml".equals(mFileName) ? LAST_BLOCKED_MESSAGE_TIME : LAST_PROTECTED_MESSAGE_TIME, String.valueOf(date));
                // Progress text such as "BlockedMessages.xml (3/10)".
                mStatus = mFileName + " (" + (theCursor.getPosition() + 1) + "/" + theCursor.getCount() + ")";
                publishProgress();
            }
            theCursor.close();
        }

    }

    /**
     * Builds one message as a complete XML document in memory, keeps only the message element, and
     * appends it to the file in the "backup" folder. Any exception returns false, which stops the
     * loop in doInBackground.
     */
    private boolean writeFormattedMessage(String phone,String body, String subject,long time,int numberType, int messageType,String name,String mmsorsms,String mmsFileList){
        XmlSerializer serializer= Xml.newSerializer();
        StringWriter writer=new StringWriter();
        try {
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("",MESSAGE_START);
            serializer.startTag("","phone");
            serializer.text(TextUtils.isEmpty(phone) ? "" : phone);
            serializer.endTag("", "phone");
            serializer.startTag("","time");
            serializer.text(String.valueOf(time));
            serializer.endTag("", "time");
            serializer.startTag("", FORMATTED_TIME);
            // Passing the same start and end yields a single moment with weekday, date, year and
            // time.
            serializer.text(DateUtils.formatDateRange(AFirewallApp.mContext, time,
                    time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
            serializer.endTag("", FORMATTED_TIME);
            serializer.startTag("", "subject");
            serializer.text(TextUtils.isEmpty(subject) ? "" : subject);
            serializer.endTag("", "subject");
            serializer.startTag("","body");
            // If the serializer throws on the body, an empty body is written instead, so the rest
            // of the message is still exported.
            try {
                serializer.text(TextUtils.isEmpty(body) ? "" : body);
            } catch (Exception e) {
                serializer.text("");
            }
            serializer.endTag("", "body");
            serializer.startTag("","name");
            serializer.text(TextUtils.isEmpty(name) ? "" : name);
            serializer.endTag("", "name");
            serializer.startTag("","messagetype");
            serializer.text(String.valueOf(messageType));
            serializer.endTag("", "messagetype");
            serializer.startTag("","mmsorsms");
            serializer.text(mmsorsms);
            serializer.endTag("", "mmsorsms");
            // The file list element is present only for MMS entries.
            if("mms".equals(mmsorsms)) {
                serializer.startTag("", MMS_FILE_LIST);
                serializer.text(mmsFileList);
                serializer.endTag("", MMS_FILE_LIST);
            }
            serializer.endTag("","message");
            serializer.endDocument();
            String fileName = "ProtectedMessages.xml";
            // Any value other than 15 goes to the blocked file.
            if (15 != numberType) {
                fileName = "BlockedMessages.xml";
            }
            // Cutting at the message start tag drops the XML declaration, so repeated appends
            // produce a sequence of message elements without a declaration before each one. The
            // leading newline separates entries.
            String temp = writer.toString().substring(writer.toString().lastIndexOf("<message>"));
            temp = '\n' + temp;
            return BackupAndRestore.addStringToFile("backup", fileName, temp);
        } catch (Exception e) {
            return false;
        }
    }

}
