// Stand-in for the embedded messaging app's message (com.android.messaging.datamodel.data.MessageData),
// which no registry serves: an SMS or MMS with its parts, the other party (participant: the sender of an
// incoming message, the recipient of an outgoing one), status (below 100 outgoing, 100 and above
// incoming) and the firewall's block status (1 blocked) and type (0 blocked, 1 protected).
package com.android.messaging.datamodel.data;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageData {
    public static final int PROTOCOL_SMS = 0;
    public static final int PROTOCOL_MMS = 1;
    public static final int BUGLE_STATUS_OUTGOING_COMPLETE = 1;
    public static final int BUGLE_STATUS_OUTGOING_DRAFT = 3;
    public static final int BUGLE_STATUS_OUTGOING_YET_TO_SEND = 4;
    public static final int BUGLE_STATUS_OUTGOING_FAILED = 8;
    public static final int BUGLE_STATUS_INCOMING_COMPLETE = 100;
    public static final int BLOCK_STATUS_BLOCKED = 1;
    public static final int AFIREWALL_TYPE_BLOCKED = 0;
    public static final int AFIREWALL_TYPE_PROTECTED = 1;

    public static final String[] PROJECTION = {"_id", "conversation_id", "participant_id",
            "received_timestamp", "message_protocol", "message_status", "sms_message_uri",
            "mms_subject", "block_status", "afirewall_msg_type"};

    private String mMessageId;
    private String mConversationId;
    private String mParticipantId;
    private long mReceivedTimestamp;
    private int mProtocol;
    private int mStatus;
    private String mSmsMessageUri;
    private String mMmsSubject;
    private int mBlockStatus;
    private int mAfirewallMessageType;
    private final List<MessagePartData> mParts = new ArrayList<MessagePartData>();

    public MessageData(final String conversationId, final String participantId, final int protocol,
            final int status, final long receivedTimestamp, final String mmsSubject) {
        mConversationId = conversationId;
        mParticipantId = participantId;
        mProtocol = protocol;
        mStatus = status;
        mReceivedTimestamp = receivedTimestamp;
        mMmsSubject = mmsSubject;
    }

    private MessageData() {
    }

    /** The participant is the conversation's, set when the message is stored. */
    public static MessageData createDraftMmsMessage(final String conversationId,
            final String selfId, final String messageText, final String subjectText) {
        // selfId is ignored in this stub, so it never appears on the message; the app's class
        // records it on the draft.
        final MessageData message = new MessageData(conversationId, null, PROTOCOL_MMS,
                BUGLE_STATUS_OUTGOING_DRAFT, System.currentTimeMillis(), subjectText);
        if (!TextUtils.isEmpty(messageText)) {
            message.addPart(MessagePartData.createTextMessagePart(messageText));
        }
        return message;
    }

    public static MessageData getFromCursor(final Cursor cursor) {
        final MessageData message = new MessageData();
        message.mMessageId = cursor.getString(0);
        message.mConversationId = cursor.getString(1);
        message.mParticipantId = cursor.getString(2);
        message.mReceivedTimestamp = cursor.getLong(3);
        message.mProtocol = cursor.getInt(4);
        message.mStatus = cursor.getInt(5);
        message.mSmsMessageUri = cursor.getString(6);
        message.mMmsSubject = cursor.getString(7);
        message.mBlockStatus = cursor.getInt(8);
        message.mAfirewallMessageType = cursor.getInt(9);
        return message;
    }

    public void addPart(final MessagePartData part) {
        mParts.add(part);
    }

    public List<MessagePartData> getParts() {
        return mParts;
    }

    /** The texts of the text parts, one per line. */
    public String getMessageText() {
        final StringBuilder text = new StringBuilder();
        for (final MessagePartData part : mParts) {
            if (part.isText() && !TextUtils.isEmpty(part.getText())) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part.getText());
            }
        }
        return text.toString();
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(final String messageId) {
        mMessageId = messageId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public void setParticipantId(final String participantId) {
        mParticipantId = participantId;
    }

    public long getReceivedTimeStamp() {
        return mReceivedTimestamp;
    }

    public boolean getIsSms() {
        return mProtocol == PROTOCOL_SMS;
    }

    public boolean getIsMms() {
        return mProtocol == PROTOCOL_MMS;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public boolean getIsIncoming() {
        return mStatus >= BUGLE_STATUS_INCOMING_COMPLETE;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(final int status) {
        mStatus = status;
    }

    public String getSmsMessageUri() {
        return mSmsMessageUri;
    }

    public void setSmsMessageUri(final String smsMessageUri) {
        mSmsMessageUri = smsMessageUri;
    }

    public String getMmsSubject() {
        return mMmsSubject;
    }

    public int getBlockStatus() {
        return mBlockStatus;
    }

    public int getAfirewallMessageType() {
        return mAfirewallMessageType;
    }

    public void setBlockStatus(final int blockStatus, final int afirewallMessageType) {
        mBlockStatus = blockStatus;
        mAfirewallMessageType = afirewallMessageType;
    }
}
