/*
 * Sets up the app process for a call and SMS firewall built on a messaging module. onCreate starts
 * crash reporting and the messaging library, then registers a call-state listener and fills the
 * number, group, contact and rule caches before enabling the passcode lock and starting the
 * firewall. Settings are mirrored into public static fields: initializeSharedPreferenceParameters
 * reads them once, and onSharedPreferenceChanged keeps them current, so other code reads these
 * fields instead of the preferences. Most static helpers dereference mContext, which is only set
 * in onCreate, so they need onCreate to have run first.
 */
package com.zalvazo.afirewall.inapp;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.messaging.BugleApplication;
import com.android.messaging.Factory;
import com.android.messaging.ui.ConversationDrawables;
import com.android.messaging.ui.conversationlist.ConversationListActivity;
import com.android.messaging.util.LogUtil;
import com.zalvazo.afirewall.inapp.about.LifecycleCallback;
import com.zalvazo.afirewall.inapp.autoStart.AutoStart;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.call.firewall.CallLogReceiver;
import com.zalvazo.afirewall.inapp.call.firewall.FirewallPhoneStateListener;
import com.zalvazo.afirewall.inapp.call.firewall.OAM;
import com.zalvazo.afirewall.inapp.callbackImpl.MessagingCallbackImpl;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.hongkong.HKJunkcallListCache;
import com.zalvazo.afirewall.inapp.hongkong.HKJunkcallSettingsUtils;
import com.zalvazo.afirewall.inapp.kernel.MccTable;
import com.zalvazo.afirewall.inapp.kernel.Rule;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;
import com.zalvazo.afirewall.inapp.utils.OsUtils;
import com.zalvazo.afirewall.inapp.widget.aFirewallWidgetProvider;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.wordpress.passcodelock.AppLockManager;

/**
 * Crash reports are built from the listed fields, and a toast with the R.string.failed text is
 * shown when one is sent.
 */
@ReportsCrashes(
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT},
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.failed)
public class AFirewallApp  extends Application implements SharedPreferences.OnSharedPreferenceChangeListener,
        Thread.UncaughtExceptionHandler{

    // Public key string shared with other code; it is not read inside this class.
    public static final String SPECIAL_VERSION = "special_version";
    // This app's package name, set in onCreate.
    public static String packageName = null;
    // Index of the log type chosen in the settings (preference afirewall_log_type).
    public static int mAfirewallLogType = 0;

    // The static caches below are filled once by onCreate. Each is created only while null, so a
    // second onCreate in the same process keeps the existing instances.
    public static MccTable sCountryCode = null;                                    //国家码
    public static NumberListCache sNumberList = null;										//号码黑白名单
    public static GroupListCache sGroupList = null;
    public static HKJunkcallListCache sHKJunkcallList = null;
    public static CallLogReceiver sCallLogReceiver = null;
    public static FirewallPhoneStateListener sPhoneListener = null;
    public static Rule sCurrentAppliedRule = null;
    public static ContentObserver sRuleContentObserver = null;
    public static Handler sRuleContentHandler = null;
    public static PendingIntent mAFirewallOAM;
    // Application context assigned in onCreate; the static helpers in this class call methods on
    // it, so calling them earlier throws a NullPointerException.
    public static Context mContext = null;
    public static ContactsCache mContactsCache = null;
    // The initial values of these settings fields match the defaults passed to the preference
    // reads below, so a preference that was never written gives the same value as before the first
    // read.
    public static boolean  mAFirewallEnable = true;			//是否启动AFirewall总开关
    public static int mDefaultAnswerHoldTime = 50;			// default answer hold time
    public static boolean isApplyContactForSmsKeywordsBlocking = false;         // whether apply contacts for keywords blocking
    public static boolean isRecordBlockingLog = true;                // whether record blocking logs
    public static boolean mIsLogDebugLog = false;
    public static boolean isBlockCallDuringACall = false;
    // -1 is both the initial value and the default read from the hkjunkcall_blocking_level
    // preference.
    public static int mHKJunkcallBlockingLevel = -1;
    public static boolean mIsBlockHkjunkcallList = true;
    public static String  mHKJunkCallIndustriesSelection = HKJunkcallSettingsUtils.DEFAULT_INDUSTRIES_SELECTION_MAP;
    public static String  mHKJunkCallCallTypeSelection = HKJunkcallSettingsUtils.DEFAULT_CALL_TYPE_SELECTION_MAP;

    // Returns the same constant on every call.
    public static String getEarth() {
        return "+O2yXZxbo5c/UL99/vxBgX0WRBDsOq4gkD+V5hLuTXSGLkeJt4bqny+JWSxvECS7gA8ci9Q6kXXrf0aE+GqI3t/0YIiehf5UVVZJEcEjKLA6MlGZ25hR0P5QKGArStMxAIY0IlFLQNv3Cere9gCzXM87CyYQUClcxDy/kNkntgrgGyFgk8UIShPuTOPd0MynBmv3MXgtXllAl0s/VpOohZ9kzf5/70+xiji1bdEnMM1cLoHPRj9WAk/7qpNIma94z14yhp4IkouB2h7VBQFN7UDQEdJo1I31KKuQIDAQAB";
    }


    /**
     get the messaging activities
     * @return the messaging activities.
     * */
    public static ArrayList<String> getMessagingActivities(){
        // Collects the class names of this package's activities whose names begin with
        // com.android.messaging. For example,
        // com.android.messaging.ui.conversationlist.ConversationListActivity is kept, while an
        // activity under com.zalvazo is skipped.
        ArrayList<String> MessgingActivities = new ArrayList<String>();
        PackageInfo packageInfo;

        try{
            // GET_ACTIVITIES is required here; without that flag the activities array of the
            // returned PackageInfo is not filled.
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),PackageManager.GET_ACTIVITIES);

            for (ActivityInfo activityInfo : packageInfo.activities){
                if(activityInfo.name.startsWith("com.android.messaging")){
                    MessgingActivities.add(activityInfo.name);
                }
            }

        } catch (NameNotFoundException e) {
            // If the package lookup fails, the list returned is empty rather than null.
            e.printStackTrace();
        }

        return MessgingActivities;
    }

    /**
     get the version code
     * @return the Version code of this package.
     * */
    public static int getVersionCode(){

        PackageInfo pinfo = null;
        try {
            // Looks up the app's own package, so the NameNotFoundException branch is not expected
            // in normal use. It returns -1 as a sentinel.
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        return pinfo.versionCode;
    }

    /**
     get the version name
     * @return the version name of this package.
     * */
    public static String getVersionName(){

        PackageInfo pinfo = null;
        try {
            // Same lookup as getVersionCode. If it fails, null is returned instead of a name.
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        return pinfo.versionName;
    }

    // Copies every cached setting from the default preferences into its static field. onCreate
    // calls this before registering the change listener, so the listener only has to handle
    // single-key updates after that.
    public static void initializeSharedPreferenceParameters(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mAFirewallEnable = prefs.getBoolean(
                "afirewall_setup", true);

        // A non-numeric hold time is ignored and the field keeps its value; the default "50"
        // matches the field's initial value.
        String holdTime = prefs.getString("answer_hold_time", "50");
        if (Mathmatics.isInteger(holdTime))
            mDefaultAnswerHoldTime = Integer.valueOf(holdTime);

        // whether apply contacts for keywords blocking
        isApplyContactForSmsKeywordsBlocking = prefs.getBoolean("apply_sms_keywords_blocking_for_contacts", false);

        // whether record blocking logs.
        isRecordBlockingLog = prefs.getBoolean("blocking_record_enable", true);

        // Is Log.d be enabled.
        mIsLogDebugLog = prefs.getBoolean("is_log_debug_log_new", false);

        isBlockCallDuringACall = prefs.getBoolean("block_call_during_a_call", false);

        // The string preference is parsed with no check, so a stored value that is not an integer
        // makes Integer.valueOf throw NumberFormatException. The same holds for the blocking level
        // below.
        mAfirewallLogType = Integer.valueOf(prefs.getString("afirewall_log_type", "0"));

        //--- HK Junkcall Settings ------------------------
        mIsBlockHkjunkcallList = prefs.getBoolean("block_hkjunkcall_list", true);

        mHKJunkcallBlockingLevel = Integer.valueOf(prefs.getString("hkjunkcall_blocking_level", "-1"));

        mHKJunkCallIndustriesSelection = prefs.getString("industries_selection_map", HKJunkcallSettingsUtils.DEFAULT_INDUSTRIES_SELECTION_MAP);

        mHKJunkCallCallTypeSelection = prefs.getString("call_type_selection_map", HKJunkcallSettingsUtils.DEFAULT_CALL_TYPE_SELECTION_MAP);
    }

    //----------------------------------------------------------------------------------------------
    // Whether the current MCC is Hong Kong.
    //----------------------------------------------------------------------------------------------
    public static boolean isHongKong(){
        // Configuration.mcc is 0 when no network code is known, so this returns false on devices
        // without a SIM or before registration.
        return (454 == mContext.getResources().getConfiguration().mcc);
    }


    public static boolean isInAppBillingVersion(){
        String Forever = AFirewallSettingsUtils.getForever();

        if("1".equals(Forever)){
        }

        return false;
    }




    // Turns on the default app lock, then exempts every messaging activity found by
    // getMessagingActivities, so those screens open without the passcode.
    private void setupPasscodeLock(){
        AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
        AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(getMessagingActivities());
    }


    // Reports whether the lock was passed with the fake password, as tracked by the AppLockManager
    // singleton.
    public static boolean isStartedWithFakePassword(){

        AppLockManager appLockManager = AppLockManager.getInstance();

        return appLockManager.isPassedWithFakePassword();
    }


    public static Handler mHandler;

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // The conversation drawables are rebuilt so they match the new configuration.
        super.onConfigurationChanged(newConfiguration);
        ConversationDrawables.get().updateDrawables();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA is initialised first so that a crash in any later step of onCreate is reported.
        ACRA.init(this);
        // mContext must be assigned before isHongKong, setupPasscodeLock and
        // initializeSharedPreferenceParameters, all of which read it.
        mContext = this;
        packageName = getPackageName();
        // Starts the messaging library with this app's callback implementation, before any of the
        // firewall setup.
        BugleApplication.onCreate(this, new MessagingCallbackImpl());

        Log.i("aFirewall", "Hello, aFirewall." + getString(R.string.abc_font_family_display_2_material));

        if(sCallLogReceiver == null)sCallLogReceiver =  CallLogReceiver.getInstance(this);
        if(sPhoneListener == null){
            // The listener is registered with TelephonyManager only once, when it is created,
            // which avoids duplicate call-state callbacks.
            sPhoneListener = new FirewallPhoneStateListener();
            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(sPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        }
        if(mContactsCache == null) mContactsCache = ContactsCache.getInstance();
        if(sNumberList == null) sNumberList = NumberListCache.init();
        // The Hong Kong junk-call list is loaded only when the MCC is 454. Its static init runs
        // after the instance is created.
        if(isHongKong() && sHKJunkcallList == null){
            sHKJunkcallList = new HKJunkcallListCache();
            HKJunkcallListCache.init();
        }

        if(sGroupList == null) sGroupList = GroupListCache.init();
        if(sCountryCode == null) sCountryCode = new MccTable();
        // A new empty Rule is stored here, and the ActiveRuleCache singleton is created against
        // this context.
        if(sCurrentAppliedRule == null){
            sCurrentAppliedRule = new Rule();               //add the active rule cache;
            ActiveRuleCache.getInstance(this);
        }

        // enable Passcode lock
        setupPasscodeLock();

        // enable LifecycleCallback
        LifecycleCallback.getInstance(this).enable();

        // initialize the Shared preference parameters
        initializeSharedPreferenceParameters();

        // keep the cached parameters in sync with preference changes.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        //start the Firewall
        AutoStart.StartFirewall(mContext);

        // sendEmptyMessage only queues the message. The handler's handleMessage performs the
        // initialisation afterwards, not inside this call.
        mHandler = new OAM.AsynchronizedInitHandler(this);
        mHandler.sendEmptyMessage(0);  //OAM class init itself.

        Log.i("aFirewall", "hello 2.");

        // Enables the conversation list activity component, so it is available to launch.
        OsUtils.setComponentStatus(ConversationListActivity.class.getName(), true);
    }

    // Picks the rule in force again from the scenes table.
    public void refreshSceneData() {
        // Uses the same ActiveRuleCache singleton that onCreate created.
        ActiveRuleCache.getInstance(this).refreshMaps();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The low-memory notice is logged only when debug logging is on for the MessagingApp tag,
        // but memory is reclaimed in every case.
        if (LogUtil.isLoggable("MessagingApp", Log.DEBUG)) {
            LogUtil.d("MessagingApp", "BugleApplication.onLowMemory");
        }
        // Reclaim any freeable memory to avoid getting killed
        Factory.get().reclaimMemory();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch below refreshes exactly one static field. It must use the same key and
        // default as initializeSharedPreferenceParameters, or the two paths disagree.
        Log.i("aFirewall", "Shared preference changed. " + key);
        // Since Android 11 clear() reports a null key; the reset that clears reloads every field.
        if (key == null) {
            return;
        }
        // update the shared parameters when the key changed at preference items.
        if(key.equals("answer_hold_time")) {
            Log.i("hold time", sharedPreferences.getString(key, "50"));
            // A non-numeric hold time is ignored here, leaving the previous value in place.
            if (Mathmatics.isInteger(sharedPreferences.getString(key, "50")))
                mDefaultAnswerHoldTime = Integer.valueOf(sharedPreferences.getString(key, "50"));
        }
        else if(key.equals("apply_sms_keywords_blocking_for_contacts")){
            isApplyContactForSmsKeywordsBlocking = sharedPreferences.getBoolean(key, false);
        }
        else if(key.equals("blocking_record_enable")) {
            isRecordBlockingLog = sharedPreferences.getBoolean(key, true);
        }
        else if(key.equals("is_log_debug_log_new")) {
            mIsLogDebugLog = sharedPreferences.getBoolean(key, false);
        }
        else if(key.equals("block_call_during_a_call")){
            isBlockCallDuringACall = sharedPreferences.getBoolean(key, false);
        }
        else if(key.equals("hkjunkcall_blocking_level")){
            // An unparseable level throws NumberFormatException from inside the preference
            // callback.
            mHKJunkcallBlockingLevel = Integer.valueOf(sharedPreferences.getString(key, "-1"));
        }
        else if(key.equals("block_hkjunkcall_list")){
            mIsBlockHkjunkcallList = sharedPreferences.getBoolean(key, true);
        }
        else if(key.equals("industries_selection_map")){
            mHKJunkCallIndustriesSelection = sharedPreferences.getString(key, HKJunkcallSettingsUtils.DEFAULT_INDUSTRIES_SELECTION_MAP);
        }
        else if(key.equals("call_type_selection_map")){
            mHKJunkCallCallTypeSelection = sharedPreferences.getString(key, HKJunkcallSettingsUtils.DEFAULT_CALL_TYPE_SELECTION_MAP);
        }
        else if(key.equals("afirewall_log_type")){
            mAfirewallLogType = Integer.valueOf(sharedPreferences.getString(key, "0"));
        }
        else if(key.equals("afirewall_setup")) {
            // Enabling or disabling refreshes both the notification and the widget. Only disabling
            // also turns off the manual rules.
            mAFirewallEnable = sharedPreferences.getBoolean(key, true);

            if(!mAFirewallEnable){ // Being disabled, so to disable all chosen rules.
                SceneHelper.disableAllManualRules();
            }

            AFirewallSettingsUtils.updateNotification(mContext);
            aFirewallWidgetProvider.updateWidget(mContext);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // An exception from a background thread is logged, then passed to the saved system handler
        // on the main thread by posting to the main looper. An exception from the main thread goes
        // to that handler directly.
        if (getMainLooper().getThread() != thread) {
            LogUtil.e("MessagingApp", "Uncaught exception in background thread " + thread, ex);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BugleApplication.sSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            });
        } else {
            BugleApplication.sSystemUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    // Action string for Gmail backup intents; it is not used inside this class.
    public static final String BACKUP_TO_GMAIL_ACTION = "com.backup.to.gmail";

}
