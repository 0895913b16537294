/*
 * Runs an end-to-end self-check of call and SMS blocking against the user's own number, then shows
 * pass or fail for each part. Confirming the start button sends an SMS to that number and counts
 * down up to 60 seconds for it to come back. When the incoming SMS result arrives or the wait runs
 * out, a call to the same number is placed with a 15 second limit. The public static setters
 * record each step's result, and timers mark any step still UNKNOWN as FAILURE when their time is
 * up. All dialog and text view changes go through mHandler, and updateTestResult shows the results
 * and then resets every status for the next run.
 */
package com.zalvazo.afirewall.inapp.tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.kernel.Controller;
import com.zalvazo.afirewall.inapp.kernel.MccTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This module provides the sanity test function for the user to test whether this aFirewall application can work properly
 * <p/>
 * First the user inputs his own phone number, and then clicks "start" to begin the test.
 * An SMS is sent to that number and its return is awaited for up to 60 seconds, then a call to that number is tested.
 */
public class SanityTest extends AFirewallBaseAppCompatWithActionBarActivity {

    /**
     * Message codes for mHandler. A normal run goes START_SANITY_TEST, repeated
     * WAIT_FOR_SMS_COME_BACK ticks, BLOCK_SMS_TEST_DONE, BLOCK_CALL_TEST_STARTED, then
     * BLOCK_CALL_TEST_DONE. SANITY_TEST_ONGOING_DIALOG_DISMISS stops a run when no number was
     * entered.
     */
    private static final int START_SANITY_TEST = 0;
    private static final int BLOCK_CALL_TEST_STARTED = 1;
    private static final int BLOCK_CALL_TEST_DONE = 2;
    private static final int WAIT_FOR_SMS_COME_BACK = 3;
    private static final int BLOCK_SMS_TEST_DONE = 4;
    private static final int SANITY_TEST_ONGOING_DIALOG_DISMISS = 5;
    /**
     * Dialog id for onCreateDialog. Sharing the value 0 with START_SANITY_TEST causes no clash,
     * because dialog ids and message codes are looked up in separate places.
     */
    private static final int SANITY_TEST_ONGOING_DIALOG = 0;
    /**
     * True from the moment the user confirms the test until updateTestResult runs. Tracker reads
     * it to turn logging on and to send writes to the sanity test file. updateTestResult only acts
     * while it is true, so a second BLOCK_CALL_TEST_DONE changes nothing.
     */
    public static boolean isSanityTestEnabled = false;
    // this phone number is used by this sanity test, it is read from the number input field
    private static String mMyOwnPhoneNumber = null;
    // input field for the user's own number, prefilled from the SIM card info when available
    static EditText mMyOwnPhoneNumberTextView = null;
    /**
     * Two statuses per test part, and a part passes only when both are SUCCESS. Each one starts as
     * UNKNOWN, is set by the public setters below or forced to FAILURE by a timer, and goes back
     * to UNKNOWN after the results are shown.
     */
    private static SanityTestResult mEndCallStatus = SanityTestResult.UNKNOWN;
    private static SanityTestResult mMoveCallLogStatus = SanityTestResult.UNKNOWN;
    private static SanityTestResult mOutgoingSmsBlockingStatus = SanityTestResult.UNKNOWN;
    private static SanityTestResult mOutgoingSmsPostProcessStatus = SanityTestResult.UNKNOWN;
    private static SanityTestResult mIncomingSmsBlockStatus = SanityTestResult.UNKNOWN;
    private static SanityTestResult mIncomingSmsPostProcessStatus = SanityTestResult.UNKNOWN;
    // for showing the status on UI
    private static TextView mBlockingCallStatusTextView = null;
    private static TextView mBlockingOutgoingSmsStatusTextView = null;
    private static TextView mBlockingIncomingSmsStatusTextView = null;
    // for SMS test continuously tracking the incoming sms test time
    private static int mIncomingSmsWaitedTime = 0;
    /**
     * Latest progress text, kept so the progress dialog can be built with the current message both
     * by the start handler and by onCreateDialog.
     */
    private static String mSantiyTestStatus = "";
    static ProgressDialog mSubmitSanityTestLogDialog;
    /**
     * One-shot 15 second limit for the call part; setMoveCallLogSanityTestResult cancels it early.
     */
    static Timer mBlockingCallTestTimer;
    /**
     * One-shot 1 second limit for the outgoing SMS part; setOutgoingSmsPostProcessSanityTestResult
     * cancels it.
     */
    static Timer mBlockingSmsTestTimer;
    /**
     * Repeating 1 second countdown for the incoming SMS part. It cancels itself after 60 ticks, or
     * setIncomingSmsPostProcessSanityTestResult cancels it.
     */
    static Timer mBlockingIncomingSmsTestTimer;
    /**
     * Progress dialog shown for the whole run. Every handler case checks that it is non-null and
     * showing before touching it, because it is cancelable and may already be gone.
     */
    static ProgressDialog mSanityTestOngoingDialog;
    /**
     * The handler runs on the main thread, whichever thread first initializes this class (the
     * hang-up thread has no Looper). Timer threads post here so that dialog and TextView changes
     * run on the main thread.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so codes sent from timer threads and from the setters are
            // handled one at a time, in the order they were sent.
            switch (msg.what) {
                case START_SANITY_TEST:
                    mSantiyTestStatus = AFirewallApp.mContext.getResources().getString(R.string.sanity_test_start);
                    break;
                case BLOCK_CALL_TEST_STARTED:
                    mSantiyTestStatus = AFirewallApp.mContext.getResources().getString(R.string.block_call_sanity_test_started);
                    if (null != mSanityTestOngoingDialog && mSanityTestOngoingDialog.isShowing()) {
                        mSanityTestOngoingDialog.setMessage(mSantiyTestStatus);
                    }
                    break;
                case BLOCK_CALL_TEST_DONE:
                    if (null != mSanityTestOngoingDialog && mSanityTestOngoingDialog.isShowing()) {
                        // Dismiss is wrapped so that a failure there does not keep
                        // updateTestResult from running.
                        try {
                            mSanityTestOngoingDialog.dismiss();
                        } catch (Exception exception) {
                            // ignore this exception
                        }
                    }
                    updateTestResult();
                    break;
                case WAIT_FOR_SMS_COME_BACK:
                    // Shows the seconds left. For example, after 3 ticks mIncomingSmsWaitedTime is
                    // 3, so the text ends with 57.
                    mSantiyTestStatus = AFirewallApp.mContext.getResources().getString(R.string.block_sms_sanity_test_started)
                            + " " + String.valueOf(60 - mIncomingSmsWaitedTime);
                    if (null != mSanityTestOngoingDialog && mSanityTestOngoingDialog.isShowing()) {
                        mSanityTestOngoingDialog.setMessage(mSantiyTestStatus);
                    }
                    break;
                case BLOCK_SMS_TEST_DONE:
                    // The SMS part is over, so the call part starts from here on the main thread.
                    callSanityTest();
                    break;
                // Sent when no number was entered; no timer has been started at that point.
                case SANITY_TEST_ONGOING_DIALOG_DISMISS:
                    if (null != mSanityTestOngoingDialog && mSanityTestOngoingDialog.isShowing()) {
                        mSanityTestOngoingDialog.dismiss();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sanity_test);

        // Kept in a static field so the static test steps and isSanityNumber can re-read the
        // entered number at any time.
        mMyOwnPhoneNumberTextView = (EditText) findViewById(R.id.my_own_number);
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // prefill the number from the SIM card when it is known
        if (!TextUtils.isEmpty(tMgr.getLine1Number())) {
            mMyOwnPhoneNumberTextView.setText(tMgr.getLine1Number());
        }

        Button sanityTestBotton = (Button) findViewById(R.id.start_to_test);
        sanityTestBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog; nothing in the test runs unless the user taps OK.
                new AlertDialog.Builder(SanityTest.this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.sanity_test_warning)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Message message = new Message();
                                message.what = START_SANITY_TEST;
                                mHandler.sendMessage(message);
                                // flush the pending log lines before the sanity test log is started
                                Tracker.writeToFile();

                                // each time when we run the sanity test, we need to remove the old one first
                                String mLogLinesToBeSaveBuffer = Environment.getExternalStorageDirectory() + "/aFirewall/Log/";
                                // Deleting the old SanityTest.txt makes the log sent by the submit
                                // button hold only this run.
                                File file = new File(mLogLinesToBeSaveBuffer + Tracker.SANITY_TEST_FILE);
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        Log.e("aFirewall", "Delete SanityTest.txt failed.................");
                                    }
                                }
                                // Set before getSystemInformation so the header lines count as
                                // sanity test logging and later flushes go to SanityTest.txt.
                                isSanityTestEnabled = true;

                                getSystemInformation();

                                // Built directly instead of through onCreateDialog; handler
                                // updates reach it through the static field.
                                mSanityTestOngoingDialog = new ProgressDialog(SanityTest.this);
                                mSanityTestOngoingDialog.setTitle(R.string.sanity_test_ongoing);
                                mSanityTestOngoingDialog.setMessage(mSantiyTestStatus);
                                mSanityTestOngoingDialog.setIndeterminate(true);
                                mSanityTestOngoingDialog.setCancelable(true);
                                mSanityTestOngoingDialog.show();

                                // Starts the chain: the SMS part runs first, and the handler
                                // starts the call part afterwards.
                                sendOutASmsToMyself();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create().show();
            }
        });
        // Result views are static so the static updateTestResult can fill them in.
        mBlockingCallStatusTextView = (TextView) findViewById(R.id.block_call_status);
        mBlockingIncomingSmsStatusTextView = (TextView) findViewById(R.id.block_sms_status);
        mBlockingOutgoingSmsStatusTextView = (TextView) findViewById(R.id.send_sms_status);


        Button submitTestLogBotton = (Button) findViewById(R.id.submit_test_log);
        submitTestLogBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the file runs off the main thread. If the file is missing, only a stack
                // trace is printed and no chooser opens.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        // set the address
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        // set the subject
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "aFirewall Sanity test log");
                        // the body holds the content of the sanity test log
                        try {
                            File f = new File(Environment.getExternalStorageDirectory() + "/aFirewall/Log/" + Tracker.SANITY_TEST_FILE);
                            FileInputStream fileIS = new FileInputStream(f);
                            BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
                            String tempString;
                            String readString = new String();
                            // Each line is joined back with CRLF so the message body keeps the
                            // file's line breaks.
                            while ((tempString = buf.readLine()) != null)
                                readString = readString + tempString + "\r\n";
                            buf.close();
                            emailIntent.putExtra(Intent.EXTRA_TEXT, readString);
                            startActivity(Intent.createChooser(emailIntent,
                                    getResources().getString(R.string.submit_sanity_test_log)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * This is for writing down system information into the sanity test log
     */
    private static void getSystemInformation() {
        // Writes a banner, the app version, the OS release, several device build fields and the
        // package name, so each sanity test log shows which device and build produced it.
        Tracker.addALine("\n\\n||*************************************************************************************||)");
        Tracker.addALine("||-----------------------------SanityTest started.---------------------------------------||)");
        Tracker.addALine("||***************************************************************************************||)");
        Tracker.addALine(AFirewallApp.getVersionName());
        Tracker.addALine(android.os.Build.VERSION.RELEASE + "\r\n " + android.os.Build.MODEL + "\r\n" + android.os.Build.PRODUCT
                + "\r\n " + android.os.Build.BRAND + "\r\n" + android.os.Build.DISPLAY + "\r\n" + " " + android.os.Build.FINGERPRINT);
        Tracker.addALine(AFirewallApp.mContext.getPackageName());
    }

    /**
     * This function shows all the test result status on UI once the sanity test is finished,
     * and then resets them for the next run
     */
    private static void updateTestResult() {
        // Clearing the flag first turns any later call into a no-op until the next run sets it
        // again.
        if (isSanityTestEnabled) {
            isSanityTestEnabled = false;
            if (null != mBlockingCallStatusTextView) {
                // Call part: both the hang-up step and the call log step must be SUCCESS; a step
                // left UNKNOWN counts as failed.
                if ((mEndCallStatus == SanityTestResult.SUCCESS) && (mMoveCallLogStatus == SanityTestResult.SUCCESS)) {
                    mBlockingCallStatusTextView.setText(R.string.test_passed);
                } else {
                    mBlockingCallStatusTextView.setText(R.string.test_failed);
                }
            }
            if (null != mBlockingIncomingSmsStatusTextView) {
                if ((mIncomingSmsBlockStatus == SanityTestResult.SUCCESS) && (mIncomingSmsPostProcessStatus == SanityTestResult.SUCCESS)) {
                    mBlockingIncomingSmsStatusTextView.setText(R.string.test_passed);
                } else {
                    mBlockingIncomingSmsStatusTextView.setText(R.string.test_failed);
                }
            }
            if (null != mBlockingOutgoingSmsStatusTextView) {
                if ((mOutgoingSmsBlockingStatus == SanityTestResult.SUCCESS) && (mOutgoingSmsPostProcessStatus == SanityTestResult.SUCCESS)) {
                    mBlockingOutgoingSmsStatusTextView.setText(R.string.test_passed);
                } else {
                    mBlockingOutgoingSmsStatusTextView.setText(R.string.test_failed);
                }
            }
            // After sanity test, clear all status
            mIncomingSmsWaitedTime = 0;
            mEndCallStatus = SanityTestResult.UNKNOWN;
            mMoveCallLogStatus = SanityTestResult.UNKNOWN;
            mOutgoingSmsBlockingStatus = SanityTestResult.UNKNOWN;
            mOutgoingSmsPostProcessStatus = SanityTestResult.UNKNOWN;
            mIncomingSmsBlockStatus = SanityTestResult.UNKNOWN;
            mIncomingSmsPostProcessStatus = SanityTestResult.UNKNOWN;
        }
    }

    private static void callSanityTest() {
        // Re-reads the number from the field when the field has been bound.
        if (null != mMyOwnPhoneNumberTextView) {
            mMyOwnPhoneNumber = mMyOwnPhoneNumberTextView.getText().toString();
        }
        // With no number the run stops here. The toast uses the application context because this
        // method is static.
        if (TextUtils.isEmpty(mMyOwnPhoneNumber)) {
            Toast.makeText(AFirewallApp.mContext, R.string.input_my_own_number, Toast.LENGTH_LONG).show();
            Message message = new Message();
            message.what = SANITY_TEST_ONGOING_DIALOG_DISMISS;
            mHandler.sendMessage(message);
        } else {
            // Call myself and wait up to 15 seconds for the blocking call result
            Tracker.addALine("\n\n\n||---------------------------------------------------------------------------------------||)");
            Tracker.addALine("||-----------------------------SanityTest blocking call test start.----------------------||)");
            Tracker.addALine("||---------------------------------------------------------------------------------------||)");
            Message message = new Message();
            message.what = BLOCK_CALL_TEST_STARTED;
            mHandler.sendMessage(message);
            // ACTION_CALL dials at once with no confirmation screen and needs the CALL_PHONE
            // permission. FLAG_ACTIVITY_NEW_TASK is required because an application context starts
            // the activity.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mMyOwnPhoneNumber, null));
            AFirewallApp.mContext.startActivity(callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // If setMoveCallLogSanityTestResult does not end the part within 15000 ms, this timer
            // marks the unreported steps FAILURE and posts BLOCK_CALL_TEST_DONE itself.
            mBlockingCallTestTimer = new Timer();
            mBlockingCallTestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Call timer at the end
                    if (mEndCallStatus == SanityTestResult.UNKNOWN) {
                        mEndCallStatus = SanityTestResult.FAILURE;
                    }
                    if (mMoveCallLogStatus == SanityTestResult.UNKNOWN) {
                        mMoveCallLogStatus = SanityTestResult.FAILURE;
                    }
                    Message message = new Message();
                    message.what = BLOCK_CALL_TEST_DONE;
                    mHandler.sendMessage(message);
                }
            }, 15000);
        }
    }

    /**
     * Entry point of the test, called on the main thread from the OK button.
     */
    private void sendOutASmsToMyself() {
        if (null != mMyOwnPhoneNumberTextView) {
            mMyOwnPhoneNumber = mMyOwnPhoneNumberTextView.getText().toString();
        }
        if (TextUtils.isEmpty(mMyOwnPhoneNumber)) {
            Toast.makeText(this, R.string.input_my_own_number, Toast.LENGTH_LONG).show();
            Message message = new Message();
            message.what = SANITY_TEST_ONGOING_DIALOG_DISMISS;
            mHandler.sendMessage(message);
        } else {
            // start an incoming sms sanity test
            Message message_for_incoming_sms_test_started = new Message();
            // Shows the full 60 seconds at once, before the timer's first tick.
            message_for_incoming_sms_test_started.what = WAIT_FOR_SMS_COME_BACK;
            mHandler.sendMessage(message_for_incoming_sms_test_started);
            // Send out SMS to myself and record it as a sent message
            Tracker.addALine("||---------------------------------------------------------------------------------------||)");
            Tracker.addALine("||-----------------------------Send out SMS to myself.-----------------------------------||)");
            Tracker.addALine("||---------------------------------------------------------------------------------------||)");
            String mSmsContent = getResources().getString(R.string.sms_sanity_test_content);
            Controller.sendSmsToCaller(mMyOwnPhoneNumber, mSmsContent);
            // Log it in Content Provider to make a real time effect
            ContentValues values = new ContentValues();
            values.put(Telephony.TextBasedSmsColumns.ADDRESS, mMyOwnPhoneNumber);
            values.put(Telephony.TextBasedSmsColumns.BODY, mSmsContent);
            values.put(Telephony.TextBasedSmsColumns.READ, "1");
            values.put(Telephony.TextBasedSmsColumns.DATE, System.currentTimeMillis());
            values.put(Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT);
            // The sent entry gets the contact's name when ContactsCache finds one for the number;
            // otherwise PERSON is left out.
            Contact contact = ContactsCache.getInstance().getContactInfoForBlocking(mMyOwnPhoneNumber);
            if (null != contact) {
                values.put(Telephony.TextBasedSmsColumns.PERSON, contact.getName());
            }
            AFirewallApp.mContext.getContentResolver().insert(Uri.parse("content://sms"), values);

            // initialize the outgoing sms test timer
            mBlockingSmsTestTimer = new Timer();
            // One-shot check after 1000 ms. It only changes steps that are still UNKNOWN and posts
            // no message; updateTestResult reads the outcome later.
            mBlockingSmsTestTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Outgoing Sms steps not reported within 1 second are marked as FAILURE
                    if (mOutgoingSmsBlockingStatus == SanityTestResult.UNKNOWN) {
                        mOutgoingSmsBlockingStatus = SanityTestResult.FAILURE;
                    }
                    if (mOutgoingSmsPostProcessStatus == SanityTestResult.UNKNOWN) {
                        mOutgoingSmsPostProcessStatus = SanityTestResult.FAILURE;
                    }
                }
            }, 1000);
            // initialize the incoming sms test timer
            mBlockingIncomingSmsTestTimer = new Timer();
            // Fires at once and then every 1000 ms. The runs at 0 to 59 s raise
            // mIncomingSmsWaitedTime from 0 to 60 and refresh the countdown. The run at about 60 s
            // sees 60, marks unreported incoming steps FAILURE, starts the call part and cancels
            // itself.
            mBlockingIncomingSmsTestTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Need to set the result for the incoming Sms
                    if (mIncomingSmsWaitedTime >= 60) {
                        if (mIncomingSmsBlockStatus == SanityTestResult.UNKNOWN) {
                            mIncomingSmsBlockStatus = SanityTestResult.FAILURE;
                        }
                        if (mIncomingSmsPostProcessStatus == SanityTestResult.UNKNOWN) {
                            mIncomingSmsPostProcessStatus = SanityTestResult.FAILURE;
                        }
                        Message message = new Message();
                        message.what = BLOCK_SMS_TEST_DONE;
                        mHandler.sendMessage(message);
                        mBlockingIncomingSmsTestTimer.cancel();
                    } else {
                        ++mIncomingSmsWaitedTime;
                        Message message = new Message();
                        message.what = WAIT_FOR_SMS_COME_BACK;
                        mHandler.sendMessage(message);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Result of one sanity test step
     */
    public enum SanityTestResult {
        SUCCESS,
        FAILURE,
        UNKNOWN,
    }

    /**
     * Set the one step result for blocking call
     *
     * @param result this is the real time step result
     */
    public static void setEndCallSanityTestResult(SanityTestResult result) {
        Tracker.addALine("5:..." + result);
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        Tracker.addALine("||-----------------------------setEndCallSanityTestResult.-------------------------------||)");
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        // Only records the hang-up step. The call part ends later, either through
        // setMoveCallLogSanityTestResult or through the 15 second timer.
        mEndCallStatus = result;
    }

    /**
     * Set the one step result for blocking call
     *
     * @param result this is the real time step result
     */
    public static void setMoveCallLogSanityTestResult(SanityTestResult result) {
        Tracker.addALine("6:..." + result);
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        Tracker.addALine("||-----------------------------setMoveCallLogSanityTestResult.---------------------------||)");
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        mMoveCallLogStatus = result;
        // This is the last step of the call part. It flushes the log, stops the 15 second timer
        // and posts BLOCK_CALL_TEST_DONE so the results show without waiting.
        Tracker.writeToFile();
        if (null != mBlockingCallTestTimer) {
            mBlockingCallTestTimer.cancel();
        }
        Message message = new Message();
        message.what = BLOCK_CALL_TEST_DONE;
        mHandler.sendMessage(message);
    }

    /**
     * Set the one step result for blocking incoming sms
     *
     * @param result this is the real time step result
     */
    public static void setIncomingSmsBlockSanityTestResult(SanityTestResult result) {
        Tracker.addALine("3:..." + result);
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        Tracker.addALine("||-----------------------------setIncomingSmsBlockSanityTestResult-----------------------||)");
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        // Only stored here. setIncomingSmsPostProcessSanityTestResult needs this to be set first,
        // or its result does not count.
        mIncomingSmsBlockStatus = result;
    }

    /**
     * Set the one step result for blocking incoming sms
     *
     * @param result this is the real time step result
     */
    public static void setIncomingSmsPostProcessSanityTestResult(SanityTestResult result) {
        // The post-process result only counts once the block step has reported. Otherwise it is
        // dropped, and the countdown keeps running so that it still ends the wait.
        if (mIncomingSmsBlockStatus != SanityTestResult.UNKNOWN) {
            if (null != mBlockingIncomingSmsTestTimer) {
                mBlockingIncomingSmsTestTimer.cancel();
            }
            mIncomingSmsPostProcessStatus = result;
            Message message = new Message();
            // Ends the SMS part early; the handler then starts the call part.
            message.what = BLOCK_SMS_TEST_DONE;
            mHandler.sendMessage(message);
            Tracker.addALine("4:..." + mIncomingSmsPostProcessStatus);
            Tracker.addALine("||---------------------------------------------------------------------------------------||)");
            Tracker.addALine("||-----------------------------setIncomingSmsPostProcessSanityTestResult-----------------||)");
            Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        }
    }

    /**
     * Set the one step result for blocking outgoing sms
     *
     * @param result this is the real time step result
     */
    public static void setOutgoingSmsBlockingSanityTestResult(SanityTestResult result) {
        Tracker.addALine("1:..." + result);
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        Tracker.addALine("||-----------------------------setOutgoingSmsBlockingSanityTestResult--------------------||)");
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        // Only stored here; the outgoing part has no done message of its own and is read by
        // updateTestResult.
        mOutgoingSmsBlockingStatus = result;
    }

    /**
     * Set the one step result for blocking outgoing sms
     *
     * @param result this is the real time step result
     */
    public static void setOutgoingSmsPostProcessSanityTestResult(SanityTestResult result) {
        Tracker.addALine("2:..." + result);
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        Tracker.addALine("||-----------------------------setOutgoingSmsPostProcessSanityTestResult-----------------||)");
        Tracker.addALine("||---------------------------------------------------------------------------------------||)");
        mOutgoingSmsPostProcessStatus = result;
        // Cancelling the 1 second timer means a block step that is still UNKNOWN stays UNKNOWN
        // instead of becoming FAILURE. In either case updateTestResult shows failed unless both
        // steps are SUCCESS.
        if (null != mBlockingSmsTestTimer) {
            mBlockingSmsTestTimer.cancel();
        }
    }

    /**
     * To determine whether current phone number is the sanity test number
     *
     * @param number this is the incoming phone number to be checked whether it is a sanity test number
     */
    public static boolean isSanityNumber(String number) {

        // Reads the field on every call, so it matches whatever number is typed right now. It
        // returns false when no field has been bound or the field is empty.
        if (null != mMyOwnPhoneNumberTextView) {
            mMyOwnPhoneNumber = mMyOwnPhoneNumberTextView.getText().toString();
            if (!TextUtils.isEmpty(mMyOwnPhoneNumber)) {
                String[] possibleNumberList = {MccTable.formatNumberToE164(number)};
                if (possibleNumberList != null) {
                    for (int i = 0; i < possibleNumberList.length; i++) {
                        // Both numbers go through MccTable.formatNumberToE164 before the string
                        // compare, so a match depends on that formatting giving the same result
                        // for both.
                        if (MccTable.formatNumberToE164(mMyOwnPhoneNumber).equals(possibleNumberList[i])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the same progress dialog as the start button, with the latest status text, when
        // showDialog is called with SANITY_TEST_ONGOING_DIALOG. Any other id gives null.
        switch (id) {
            case SANITY_TEST_ONGOING_DIALOG:
                SanityTest.mSanityTestOngoingDialog = new ProgressDialog(SanityTest.this);
                SanityTest.mSanityTestOngoingDialog.setTitle(R.string.sanity_test_ongoing);
                SanityTest.mSanityTestOngoingDialog.setMessage(mSantiyTestStatus);
                SanityTest.mSanityTestOngoingDialog.setIndeterminate(true);
                SanityTest.mSanityTestOngoingDialog.setCancelable(true);
                return SanityTest.mSanityTestOngoingDialog;
            default:
                return null;
        }
    }
}
