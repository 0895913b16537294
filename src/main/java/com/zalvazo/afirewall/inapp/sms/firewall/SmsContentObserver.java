/*
 * Reacts to each change notification by reading the newest inbox row and the newest sent row, and
 * deletes either one when it is under ten minutes old and its number is blocked or protected. Both
 * checks run in order inside the synchronized onChange and write into the same rejectedSms fields,
 * so only the latest row's values remain there afterwards. For each deletion, a Message carrying
 * the row's details in a ContentValues is posted to the handler passed to the constructor. Every
 * pass appends trace lines through Tracker and then writes them out.
 */
package com.zalvazo.afirewall.inapp.sms.firewall;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.util.Log;

import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.tracker.Tracker;

public class SmsContentObserver extends ContentObserver {
    /**
     * Prefixes that tag trace lines from the inbox check and the sent check, so the two can be
     * told apart in Tracker output.
     */
    private static String SMS_INBOX = "SMS_IN_DOG:";
    private static String SMS_OUTBOX = "SMS_NONIN_DOG:";

    /**
     * Column positions resolved from the first non-empty inbox cursor and then reused by every
     * instance for the life of the process; -1 means not yet looked up.
     */
    private static int mInboxAddressColumnIndex = -1;
    private static int mInboxPersonColumnIndex = -1;
    private static int mInboxDateColumnIndex = -1;
    private static int mInboxBodyColumnIndex = -1;
    private static int mInboxIdColumnIndex = -1;
    private static int mInboxTypeColumnIndex = -1;
    private static int mInboxStatusColumnIndex = -1;

    /**
     * Same caching as the inbox indexes, kept separate because the sent query returns its own
     * cursor.
     */
    private static int mSentAddressColumnIndex = -1;
    private static int mSentPersonColumnIndex = -1;
    private static int mSentDateColumnIndex = -1;
    private static int mSentBodyColumnIndex = -1;
    private static int mSentIdColumnIndex = -1;
    private static int mSentTypeColumnIndex = -1;
    private static int mSentStatusColumnIndex = -1;

    /**
     * Fields of the row last read by either check; they are overwritten on each pass and only read
     * back within that same pass.
     */
    String rejectedSmsNumber = "";
    String rejectedSmsPerson = "";
    Long rejectedSmsDate = 0L;
    String rejectedSmsSubject = "";
    String rejectedSmsBody = "";
    int rejectedSmsType = 1;
    int rejectedSmsStatus = -1;
    int rejectedSmsId = -1;
    private Context mContext;
    /**
     * Receives one Message per deleted row; it is also the handler given to super, on which change
     * notifications are dispatched.
     */
    private Handler m_handle = null;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        m_handle = handler;
    }

    public static String getLove() {
        return "content://sms/inbox";
    }

    public static String getAndroid() {
        return "content://sms;date DESC limit 1";
    }

    @Override
    public synchronized void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // The inbox check runs before the sent check; synchronized keeps two notifications from
        // interleaving writes to the shared rejectedSms fields.
        handleIncomingSms();
        handleOutgoingSms();
    }

    private void handleIncomingSms() {
        Tracker.addALine(SMS_INBOX + "A SMS is incoming.");
        try {
            Cursor c = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null,
                    getAndroid().split(";")[1]);
            if (c != null) {
                try {
                    if (c.getCount() != 0) {
                        c.moveToFirst();
                        // Looked up only when the address index is unset; the other inbox indexes
                        // are set at the same time, so checking one is enough.
                        if (mInboxAddressColumnIndex == -1) {
                            mInboxAddressColumnIndex = c.getColumnIndex("address");
                            mInboxPersonColumnIndex = c.getColumnIndex("person");
                            mInboxDateColumnIndex = c.getColumnIndex("date");
                            mInboxBodyColumnIndex = c.getColumnIndex("body");
                            mInboxIdColumnIndex = c.getColumnIndex("_id");
                            mInboxTypeColumnIndex = c.getColumnIndex("type");
                            mInboxStatusColumnIndex = c.getColumnIndex("status");
                        }
                        rejectedSmsNumber = c.getString(mInboxAddressColumnIndex);
                        rejectedSmsPerson = c.getString(mInboxPersonColumnIndex);
                        rejectedSmsDate = c.getLong(mInboxDateColumnIndex);
                        rejectedSmsBody = c.getString(mInboxBodyColumnIndex);
                        rejectedSmsType = c.getInt(mInboxTypeColumnIndex);
                        rejectedSmsStatus = c.getInt(mInboxStatusColumnIndex);
                        rejectedSmsId = c.getInt(mInboxIdColumnIndex);

                        Long currentTime = System.currentTimeMillis();

                        // 10 * 60 * 1000 is 600000 ms, ten minutes: a row dated 540000 ms ago is
                        // checked, while one dated 660000 ms ago is logged as outdated. A date
                        // later than now gives a negative difference and also passes.
                        if ((currentTime - rejectedSmsDate) < 10 * 60 * 1000) {
                            Tracker.addALine(SMS_INBOX + rejectedSmsDate + "");
                            // Type 1 is Telephony's inbox message type; rows of any other type are
                            // neither deleted nor logged as allowed.
                            if (rejectedSmsType == 1) {//inbox
                                boolean isPrivateNumber = NumberProcess
                                        .isProtected(rejectedSmsNumber);
                                // A protected number is deleted whatever the blocklist says;
                                // otherwise Controller decides from the number and the body.
                                if (Controller.isBlock(rejectedSmsNumber, Controller.SupportedBlockType.MESSAGE, rejectedSmsBody) || isPrivateNumber) {
                                    Tracker.addALine(SMS_INBOX + rejectedSmsNumber);
                                    // Deletes by _id through the general SMS URI rather than the
                                    // inbox URI, removing only that one row.
                                    Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI,
                                            rejectedSmsId);
                                    mContext.getContentResolver().delete(uri, null, null);
                                    Tracker.addALine(SMS_INBOX + "OK.");

                                    Message msg = new Message();
                                    msg.what = rejectedSmsType;//消息类型
                                    // The 18 is only an initial capacity; six keys are put.
                                    ContentValues cv = new ContentValues(18);
                                    cv.put("time", rejectedSmsDate);
                                    cv.put("phone", rejectedSmsNumber);
                                    cv.put("name", rejectedSmsPerson);
                                    cv.put("body", rejectedSmsBody);
                                    cv.put("numbertype", isPrivateNumber);
                                    cv.put("messagetype", rejectedSmsType);
                                    msg.obj = cv;
                                    // Posted only after the delete returns; if delete throws, no
                                    // message is sent and the stack trace is logged instead.
                                    m_handle.sendMessage(msg);
                                } else {
                                    Tracker.addALine(SMS_INBOX + "Allowed.");
                                }
                            }
                        } else {
                            Tracker.addALine(SMS_INBOX + "Outdated.");
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (Exception t) {
            // Each stack frame becomes its own trace line; the exception message itself is not
            // recorded.
            StackTraceElement[] calls = t.getStackTrace();
            for (int i = 0; i < calls.length; i++) {
                Tracker.addALine(SMS_INBOX + t.getStackTrace()[i].toString());
            }
        }
        // Runs on success and failure alike, flushing all lines added in this pass.
        Tracker.writeToFile();
    }

    private void handleOutgoingSms() {
        Tracker.addALine(SMS_OUTBOX + "A SMS is outgoing.");
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI, null, null, null,
                    getAndroid().split(";")[1]);
            if (c != null && c.getCount() != 0) {
                Tracker.addALine(SMS_OUTBOX + "Get it.");
                c.moveToFirst();
                // Sent indexes are resolved once, like the inbox ones, on the first non-empty sent
                // cursor.
                if (mSentAddressColumnIndex == -1) {
                    mSentAddressColumnIndex = c.getColumnIndex("address");
                    mSentPersonColumnIndex = c.getColumnIndex("person");
                    mSentDateColumnIndex = c.getColumnIndex("date");
                    mSentBodyColumnIndex = c.getColumnIndex("body");
                    mSentIdColumnIndex = c.getColumnIndex("_id");
                    mSentTypeColumnIndex = c.getColumnIndex("type");
                    mSentStatusColumnIndex = c.getColumnIndex("status");
                }
                rejectedSmsNumber = c.getString(mSentAddressColumnIndex);
                rejectedSmsPerson = c.getString(mSentPersonColumnIndex);
                rejectedSmsDate = c.getLong(mSentDateColumnIndex);
                rejectedSmsBody = c.getString(mSentBodyColumnIndex);
                rejectedSmsType = c.getInt(mSentTypeColumnIndex);
                rejectedSmsStatus = c.getInt(mSentStatusColumnIndex);
                rejectedSmsId = c.getInt(mSentIdColumnIndex);
                Log.i("rejectedSmsDate", "rejectedSmsDate" + rejectedSmsDate);
                Long currentTime = System.currentTimeMillis();
                if ((currentTime - rejectedSmsDate) < 10 * 60 * 1000) {
                    Tracker.addALine(SMS_OUTBOX + rejectedSmsDate + "");
                    // Type 2 is Telephony's sent message type.
                    if (rejectedSmsType == 2) {//outbox
                        /**删除数据库数据**/

                        Tracker.addALine(SMS_OUTBOX + rejectedSmsNumber);
                        boolean isPrivateNumber = NumberProcess
                                .isProtected(rejectedSmsNumber);

                        // The blocklist only applies when the outgoing setting is on; a protected
                        // number or a sanity-test number is deleted regardless of that setting.
                        if ((BlockedConversationSettingsUtils
                                .getBlacklistOutgoingCallLog() && Controller.isBlock(rejectedSmsNumber, Controller.SupportedBlockType.MESSAGE, rejectedSmsBody)) || isPrivateNumber || SanityTest.isSanityNumber(rejectedSmsNumber)) {
                            Log.i("aFirewall", "SMS x2 " + rejectedSmsNumber);
                            try {
                                // Waits 100 ms before the delete; an interrupt is printed and the
                                // delete still runs.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI,
                                    rejectedSmsId);
                            mContext.getContentResolver().delete(uri, null, null);
                            Tracker.addALine(SMS_OUTBOX + "OK.");

                            Message msg = new Message();
                            msg.what = rejectedSmsType;//消息类型
                            ContentValues cv = new ContentValues(10);
                            cv.put("time", rejectedSmsDate);
                            cv.put("phone", rejectedSmsNumber);
                            cv.put("name", rejectedSmsPerson);
                            cv.put("body", rejectedSmsBody);
                            cv.put("numbertype", isPrivateNumber);
                            cv.put("messagetype", rejectedSmsType);
                            msg.obj = cv;
                            m_handle.sendMessage(msg);

                            // Success is recorded only while a sanity test is enabled, whereas the
                            // catch below records failure unconditionally.
                            if (SanityTest.isSanityTestEnabled)
                                SanityTest.setOutgoingSmsBlockingSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
                        } else {
                            Tracker.addALine(SMS_OUTBOX + "Allowed");
                        }
                    }
                } else {
                    Tracker.addALine(SMS_OUTBOX + "Outdated." + rejectedSmsDate);
                }
            }
        } catch (Exception t) {
            // Any exception in this pass, including one from the query, marks the outgoing sanity
            // result as failed before the frames are logged.
            SanityTest.setOutgoingSmsBlockingSanityTestResult(SanityTest.SanityTestResult.FAILURE);
            StackTraceElement[] calls = t.getStackTrace();
            for (int i = 0; i < calls.length; i++) {
                Tracker.addALine(SMS_OUTBOX + t.getStackTrace()[i].toString());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Tracker.writeToFile();
    }
}
