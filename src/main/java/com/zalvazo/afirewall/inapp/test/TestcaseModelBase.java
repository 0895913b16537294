/*
 * Runs numbered test cases on background AsyncTasks and reports their progress to a shared
 * Handler. Each subclass constructor sets mId and calls newRow, which records the instance in a
 * static cursor and a static map keyed by id. initTestCaseModel and setMyOwnNumber must run before
 * a case executes, because the task uses the static context, handler and own number. When the
 * first checked case in a run starts, prepareTest deletes the conversations held with the own
 * number. After the last checked case finishes, the own number is removed from the number list
 * again.
 */
package com.zalvazo.afirewall.inapp.test;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Log;

import com.android.messaging.datamodel.BugleDatabaseOperations;
import com.android.messaging.datamodel.DataModel;
import com.android.messaging.datamodel.DatabaseWrapper;
import com.android.messaging.sms.MmsUtils;
import com.android.messaging.util.Assert;
import com.android.messaging.util.LogUtil;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.mmsutils.AfirewallLocalDbOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

abstract public class TestcaseModelBase extends Observable{
    public static final String TEST_BLACK_NUMBER = "88888888888";
    public static final String TEST_WHITE_NUMBER = "99999999999";
    public static final String MY_OWN_NUMBER = "my_own_number";
    /**
     * Column set for mTestCaseCursor: a single _ID column holding each registered test case's id.
     */
    public static final String[] ItemColumns = {
            BaseColumns._ID
    };
    /**
     * Shared by every instance: each id gets one cursor row here and one entry in mTestCaseMap.
     * The task uses the map to find checked cases whose ids sit next to its own.
     */
    public static MatrixCursor mTestCaseCursor = new MatrixCursor(ItemColumns);
    public static HashMap<Integer,TestcaseModelBase> mTestCaseMap = new HashMap<>();
    protected boolean mTestResultPassed;
    protected int mId;
    protected String mTestCaseName;
    protected String mStatus;
    /**
     * Starts true, so every case runs unless a caller unchecks it; runTestCaseInBackground does
     * nothing for unchecked cases.
     */
    protected boolean mIsChecked = true;
    private static final String TAG = "SmsMmsTestBase";
    /**
     * Static, so the context and handler set by the latest initTestCaseModel call or
     * TestcaseSmsReceiver constructor serve every test case.
     */
    protected static Context mContext = null;
    protected static Handler mHandler = null;
    /**
     * Only setMyOwnNumber fills this field, while getMyOwnNumber reads the stored parameter
     * instead, so code using this field sees null until setMyOwnNumber runs in this process.
     */
    protected static String mMyOwnNumber = null;
    /**
     * The latest task started for this instance, kept so that a rerun or cancelAsyncTask can
     * cancel it.
     */
    TestCaseAsyncTask testCaseAsyncTask = null;
    public  static void initTestCaseModel(Context context,Handler handler){
        mContext = context;
        mHandler = handler;
    }
    /**
     * Persists the number as a parameter and removes it from the number list with argument 15. It
     * then writes the number back in classic format with BlockType(3) and the label "Black
     * number".
     */
    public  static void setMyOwnNumber(String ownNumber){
        mMyOwnNumber = ownNumber;
        ParameterHelper.setValue(TestcaseModelBase.MY_OWN_NUMBER,ownNumber);
        NumberListHelper.delete(mMyOwnNumber, 15);
        NumberListHelper.updateNumber(mMyOwnNumber, 0, new BlockType(3), "Black number", NumberListHelper.NumberFormat.CLASSIC, true);
    }
    public  static String getMyOwnNumber(){
        // Returns the empty string when no own number has been stored.
        return ParameterHelper.getValue(TestcaseModelBase.MY_OWN_NUMBER, "");
    }
    public int getId(){
        return mId;
    }

    public String getTestCaseName(){
        return  mTestCaseName;
    }
    public Boolean getTestResult(){
        return  mTestResultPassed;
    }
    public String getTestStatus(){
        return  mStatus;
    }

    public boolean getIsCheck(){
        return mIsChecked;
    }
    public void setIsChecked(boolean isChecked){
        mIsChecked = isChecked;
    }

    /**
     * Registers this case once per id: a second instance with an id already in the map adds no row
     * and leaves the first instance mapped.
     */
    protected void newRow(){
        if(mTestCaseMap.get(mId) == null){
            final MatrixCursor.RowBuilder rowBuilder = mTestCaseCursor.newRow();
            rowBuilder.add(mId);
            mTestCaseMap.put(mId, this);
        }
    }
    public void cancelAsyncTask(){
        if(testCaseAsyncTask != null){
            // cancel(true) interrupts the running worker thread, which sleep1000ms turns into an
            // early return. A task that has already finished or been cancelled returns false, and
            // nothing is logged.
            if(testCaseAsyncTask.cancel(true)){
                Log.e("aFirewall", "Cancelled successfully....");
            }
        }
    }
    public void runTestCaseInBackground(){
        if(mIsChecked) {
            Log.e("aFirewall", mTestCaseName + " started...");
            // Cancelling the earlier task of this same instance means that, if the cancel
            // succeeds, that task gets onCancelled instead of onPostExecute.
            if (testCaseAsyncTask != null) {
                if (testCaseAsyncTask.cancel(true)) {
                    Log.e("aFirewall", "Cancelled successfully....");
                }
            }
            testCaseAsyncTask = new TestCaseAsyncTask();
            // execute() queues the task on AsyncTask's default serial executor, so cases started
            // in id order run one after another in that order.
            testCaseAsyncTask.execute();
        }
    }
    class TestCaseAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute(){
        }
        /**
         * True when no checked case sits directly below this id; the walk goes down from mId - 1
         * and stops at the first id missing from the map. Example: with ids 1, 2 and 3 registered
         * and only 2 and 3 checked, case 3 finds 2 and returns false, while case 2 sees only the
         * unchecked 1 and returns true. With only ids 1 and 3 registered, case 3 stops at the
         * missing 2 and returns true.
         */
        private boolean isFirstTestcase(){
            TestcaseModelBase checkedTestCase = null;
            for(int count = mId - 1; (mTestCaseMap.get(count) != null ); count--){
                if(mTestCaseMap.get(count).getIsCheck()){
                    checkedTestCase = mTestCaseMap.get(count);
                }
            }
            return  checkedTestCase==null;
        }
        @Override
        protected Void doInBackground(Void... n)             {
            // AsyncTask reuses pool threads, and Looper.prepare throws if the thread already has a
            // Looper, so the Looper is prepared only once per thread.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            // Only the first checked case clears the old conversations, so later cases in the same
            // run do not erase messages produced by earlier ones.
            if(isFirstTestcase()){
               prepareTest();
            }
            mStatus = mContext.getString(R.string.please_wait);
            // Message 0 asks the handler to refresh the status, and the one-second pause lets the
            // wait text show before the subclass work starts.
            mHandler.sendEmptyMessage(0);
            sleep1000ms();
            // Calls the outer abstract doInBackground, which holds each subclass's actual test.
            TestcaseModelBase.this.doInBackground();
            return null;
        }
        @Override
        protected void onPostExecute(Void result)             {
            TestcaseModelBase checkedTestCase = null;
            for(int count = mId + 1; (mTestCaseMap.get(count) != null ); count++){
                if(mTestCaseMap.get(count).getIsCheck()){
                    checkedTestCase = mTestCaseMap.get(count);
                }
            }
            if(checkedTestCase==null){
                NumberListHelper.delete(mMyOwnNumber, 0);
            }
        }
        
    }

    /**
     * Runs on the worker thread; implementations set mStatus and call publishProgress to report.
     */
    abstract public void doInBackground();

    public void resetStatus(){
        mStatus = "";
    }

    /**
     * Interrupts restore the thread's interrupt flag, so after cancel(true) later sleeps return at once.
     */
    protected void sleep1000ms(){
        try{
            Thread.sleep(1000);
        }
        catch (InterruptedException e){
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pauses one second and then notifies the handler, so successive status updates arrive at
     * least a second apart.
     */
    protected  void publishProgress(){
        sleep1000ms();
        mHandler.sendEmptyMessage(0);
    }



    /**
     * True when the build fingerprint, model, brand together with device, or product matches any
     * of the listed emulator patterns.
     */
    public static boolean isRunningOnEmulator()
    {

        // Android SDK emulator
        return (   android.os.Build.FINGERPRINT.startsWith("generic") || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")) ?true:false
                ||

                (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic")) ?true:false
                ||

                ("google_sdk".equals(android.os.Build.PRODUCT));


    }

    /**
     * Works inside one database transaction. For each participant id of the own number it gathers
     * that participant's conversations, removes their messages from the telephony provider, and
     * then deletes each conversation locally.
     */
    private static void prepareTest(){
        DataModel.get().getDatabase().beginTransaction();
        ArrayList<String> participantsIDs = AfirewallLocalDbOperations.getParticipantsIds(mMyOwnNumber);
        ArrayList<String> conversationsIDs = new ArrayList<>();
        for (String participantsID : participantsIDs) {
            conversationsIDs.addAll(AfirewallLocalDbOperations.getConversationIds(participantsID));
        }
        for (String conversationId : conversationsIDs){
            deleteConversationMessagesFromTelephony(conversationId);
            BugleDatabaseOperations.deleteConversation(DataModel.get().getDatabase(), conversationId, Long.MAX_VALUE);
        }
        DataModel.get().getDatabase().setTransactionSuccessful();
        DataModel.get().getDatabase().endTransaction();
    }

    /**
     * Reads every sms_message_uri stored for the conversation and closes the cursor before any
     * deletion, then deletes each URI through MmsUtils. Values that throw while parsing are logged
     * and skipped, and a zero delete count only logs a warning.
     */
    private static void deleteConversationMessagesFromTelephony(final String conversationId) {
        final DatabaseWrapper db = DataModel.get().getDatabase();
        Assert.notNull(conversationId);
        Cursor cursor = null;
        final List<Uri> messageUris = new ArrayList<Uri>();

        try {
            cursor = db.query("messages",
                    new String[]{"sms_message_uri"},
                    "conversation_id=?", new String[]{conversationId}, null, null, null);

            while (cursor.moveToNext()) {
                final String messageUri = cursor.getString(0);
                try {
                    messageUris.add(Uri.parse(messageUri));
                } catch (Exception e) {
                    LogUtil.e(TAG, "DeleteConversationAction: Could not parse message uri " + messageUri);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Perform the actual deletion
        for (Uri messageUri : messageUris) {
            final int count = MmsUtils.deleteMessage(messageUri);
            if (count > 0) {
                if (LogUtil.isLoggable(TAG, 3)) {
                    LogUtil.d(TAG, "DeleteConversationAction: Deleted telephony message " + messageUri);
                }
            } else {
                LogUtil.w(TAG, "DeleteConversationAction: Could not delete telephony message "
                        + messageUri);
            }
        }
    }
    /**
     * Follows the number to participant ids, those to conversation ids, and those to message ids.
     * It returns an empty list when the number has no participants, and a conversation reached
     * through two participants adds its ids twice.
     */
    public static ArrayList<String> getMessageIds(String number){
        ArrayList<String> participantsIDs = AfirewallLocalDbOperations.getParticipantsIds(number);
        ArrayList<String> conversationsIDs = new ArrayList<>();
        for (String participantsID : participantsIDs) {
            conversationsIDs.addAll(AfirewallLocalDbOperations.getConversationIds(participantsID));
        }
        ArrayList<String> messageIds = new ArrayList<>();
        for (String conversationsID : conversationsIDs) {
            messageIds.addAll(AfirewallLocalDbOperations.getMessageIds(conversationsID));
        }
       return messageIds;
    }
}
