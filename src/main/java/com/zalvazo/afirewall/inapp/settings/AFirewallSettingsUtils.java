/*
 * Holds the preference keys and static helpers through which the app reads and writes its settings
 * in the default SharedPreferences. Most helpers reach the preferences through the app-wide
 * AFirewallApp.mContext, so that context must be set before they run. The getters for theme,
 * language, activation, password and dialer number each fall back to a fixed default when their
 * key is absent. The language helpers work as a chain: getPreferLanguage picks the stored or
 * device-derived code, updateLanguage turns it into a Locale and pushes it into the app resources,
 * and restoreLanguage puts the device locale back. Other helpers toggle launcher components and
 * shortcuts, refresh the monitoring service's notification, and reset all settings and tables.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;
import com.zalvazo.afirewall.inapp.contentproviderhelper.InitContentProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.widget.aFirewallWidgetProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A utils will contain some key values of settings.
 *
 */
public class AFirewallSettingsUtils {

    public static final String SERVICE_ENABLE_NOTIFICATION = "service_enable_notification";
    
    public static final String NEW_CALLER = "new_caller";
    public static final String NEW_TEXTER = "new_texter";

    public static final String AFIREWLL_SETUP = "afirewall_setup";

    public static final String Default_Login_number = "00000";

    public static final String Number_For_Simple_Dialer = "number_for_simple_dialer";

    public static final String RATE_AFIREWALL = "rate_afirewall";

    public static final String ADVANCED_VERSION_KEY="advanced_version_key";
    
    public static final String LANGUAGE = "language";

    public static final String TIME_SERVER = "time.nist.gov";

    public static final String KEY_FOR_TRANSLATE_AFIREWALL = "translate_afirewall";

    public static final String AFIREWALL_THEME_KEY = "app_theme_key";

    public static final String Safe_Login_Available_Test = "safe_login_available_test";

    public static final String AFIREWALL_LOG = "is_log_debug_log_new";
    
    public static final String AFIREWALL_SAFE_LOGIN_CATEGORY = "afirewall_safe_login";

    public static final String KEY_FOR_RESET_APP_PREFERENCES = "reset_afirewall";

    public static final String Safe_Login_Test_number = "*****";
    
    public static final String Hidden_Application_Icon = "hidden_application_icon";
    
    public static final String FAKE_PASSWORD = "fake_password";
    
    public static final String FIREWALL_PASSWORD = "firewall_password";

    /**
     * Maps the theme preference to a style. A missing key or the value "0" gives the light theme,
     * and any other stored string, for example "1", gives the dark one. The initial assignments
     * are always overwritten.
     */
    public static int getAFirewallTheme() {
        String actionbar = "0";
        int theme=R.style.AppDarkTheme;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        actionbar = prefs.getString(AFIREWALL_THEME_KEY,"0");
        if (actionbar != null && actionbar.equals("0")) {
              theme =R.style.AppLightTheme;
        }else{
              theme=R.style.AppDarkTheme;
        }
        return theme;
    }
    
    /**
     * Makes the same choice as getAFirewallTheme over the same key, but picks the styles that
     * include an action bar, so both kinds of screen switch together when the key changes.
     */
    public static int getAFirewallThemeWithActionBar() {
        String actionbar = "0";
        int theme=R.style.AppDarkThemeWithActionBar;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        actionbar = prefs.getString(AFIREWALL_THEME_KEY,"0");
        if (actionbar != null && actionbar.equals("0")) {
              theme =R.style.AppLightThemeWithActionBar;
        }else{
              theme =R.style.AppDarkThemeWithActionBar;
        }
        return theme;
    }

    /**
     * Reads the special_version flag, which is "0" when it has never been written;
     * activateAdvanced stores "1" here through setForever.
     */
    public static String getForever() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        String forever = prefs.getString("special_version", "0");
        return forever;
    }

    /**
     * commit() writes synchronously, so a getForever call right after this sees the new value.
     */
    public static void setForever(String updatedValue) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("special_version", updatedValue);
        prefEditor.commit();
    }

    /**
     * Returns the stored action for unknown callers as a string, "0" when unset;
     * getNewTexterAction does the same for the texter key.
     */
    public static String getNewCallerAction() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        String new_caller = prefs.getString(NEW_CALLER, "0");
        return new_caller;
    }
    
    public static String getNewTexterAction() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        String new_caller = prefs.getString(NEW_TEXTER, "0");
        return new_caller;
    }

    /**
     * This activation flag is shared with setAfirewallActivation and updateNotification. An absent
     * key counts as enabled, so a fresh install reports true.
     */
    public static boolean isMonitoringServicesEnabled() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        return prefs.getBoolean(AFIREWLL_SETUP, true);
    }

    /**
     * Does the same lookup through a caller-supplied context instead of AFirewallApp.mContext,
     * with the same default of true.
     */
    public static boolean isMonitoringServicesEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AFIREWLL_SETUP, true);
    }

    /**
     * Only stores the flag; it does not start or stop MonitorCallStateService.
     */
    public static void setAfirewallActivation(boolean isActivate) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(AFIREWLL_SETUP, isActivate);
        prefEditor.commit();
    }

    /**
     * Checks the preferred code against the language entry values, lowercasing only the preferred
     * side. On a match the code is returned as stored, otherwise "English". For example, a stored
     * "zh-rcn" comes back unchanged if that entry exists, while a code missing from the array
     * yields "English".
     */
    public static String getCurrentAfirewallLanguage() {
        String values = getPreferLanguage();
        String[] languages = AFirewallApp.mContext.getResources().getStringArray(R.array.entryvalues_for_language);
        for (String s : languages) {
            if (s.equals(values.toLowerCase())) {
                return values;
            }
        }
        return "English";
    }
    
    /**
     * Builds a default from the current default Locale. Chinese is split by the resources'
     * country: "zh-rcn" for CN and "zh-rtw" for any other country. Other languages use their bare
     * code, such as "de". A stored LANGUAGE value always wins over this default. Because
     * updateLanguage calls Locale.setDefault, this default follows the last applied language.
     */
    public static String getPreferLanguage() {
        String deflang;
        String language = Locale.getDefault().getLanguage();//zh
        if ("zh".equals(language)) {
            language = AFirewallApp.mContext.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);//cn
            if ("cn".equals(language)) {
                deflang = "zh-rcn";
            } else {
                deflang = "zh-rtw";
            }
        } else {
            deflang = language;
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AFirewallApp.mContext);
        String languages = prefs.getString(LANGUAGE, deflang);
        return languages;
    }
    /**
     * Applies the preferred language to the app's resources. The two Chinese codes are not plain
     * language codes for new Locale, so they are swapped for the simplified and traditional
     * Chinese locales; any other code is used as the language. Setting Locale.setDefault as well
     * keeps later getPreferLanguage defaults and locale-based formatting in step.
     */
    public static void updateLanguage() {
        Log.i("aFirewall", "Language is "+getPreferLanguage());
        Resources res = AFirewallApp.mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(getPreferLanguage());
        if ("zh-rcn".equals(getPreferLanguage())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-rtw".equals(getPreferLanguage())) {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        Locale.setDefault(locale);
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /** Gives the resources back the device's own language, which updateLanguage replaced. */
    public static void restoreLanguage() {
        Resources res = AFirewallApp.mContext.getResources();
        Configuration config = res.getConfiguration();
        config.locale = Resources.getSystem().getConfiguration().locale;
        Locale.setDefault(config.locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Stops the monitoring service but leaves the activation flag untouched, so
     * isMonitoringServicesEnabled still returns the same value.
     */
    public static void stopAFirewall(Context context) {
        context.stopService(new Intent(context, MonitorCallStateService.class));
    }

    /** The other version's password, kept as typed; empty when none is set. */
    public static String getFirewallValidPassword() {
        return PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext)
                .getString(FIREWALL_PASSWORD, "");
    }

    /**
     * The value is stored exactly as passed and committed synchronously; null or empty input is
     * not checked.
     */
    public static void setFirewallValidPassword(String password) {
        PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext).edit()
                .putString(FIREWALL_PASSWORD, password).commit();
    }

    /** With the icon hidden, a home-screen shortcut to the dialer is left, where the simple-dialer number opens the app. */
    public static void addShortcut() {
        AFirewallApp.mContext.sendBroadcast(shortcut("com.android.launcher.action.INSTALL_SHORTCUT"));
    }

    public static void delShortcut() {
        AFirewallApp.mContext.sendBroadcast(shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT"));
    }

    /**
     * Both shortcut broadcasts share this intent, so the uninstall request carries the same dial
     * target and title as the install request.
     */
    private static Intent shortcut(String action) {
        return new Intent(action).putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, AFirewallApp.mContext.getString(R.string.number_for_simple_dialer_title));
    }

    /**
     * Disables or re-enables the HomeActivity component, which removes or restores its launcher
     * entry, and applies the same state to the widget provider. DONT_KILL_APP keeps the running
     * process alive while the component state changes.
     */
    public static void setHideApplicationIconStatus(Context context, boolean hide) {
        ComponentName componentName = new ComponentName(context, HomeActivity.class);
        context.getPackageManager().
        setComponentEnabledSetting(componentName,hide?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        setHideWidgetStatus(context,hide);
    }
    
    /**
     * Affects only the widget provider; setHideApplicationIconStatus calls it so the icon and the
     * widget stay in the same state.
     */
    public static void setHideWidgetStatus(Context context, boolean hide) {
        ComponentName componentName = new ComponentName(context, aFirewallWidgetProvider.class);
        context.getPackageManager().
        setComponentEnabledSetting(componentName,hide?PackageManager.COMPONENT_ENABLED_STATE_DISABLED:PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static String getFunny() {
        return "pOohZ9kzf5/70+xiji1bdEnMM1cLoHPRj9WAk/7qpNIma9";
    }

    /**
     * Collects the package name of every installed package and checks for an exact match. If the
     * package manager returns null, the list stays empty and the result is false. Flag 0 asks for
     * no extra package details.
     */
    public static boolean isAvailable(String packagename) {
        List<PackageInfo> pinfo = AFirewallApp.mContext.
                getPackageManager().
                getInstalledPackages(0);
       List<String> pName = new ArrayList<String>();
       if(pinfo != null){
           for(int i=0; i<pinfo.size(); i++){
               String pn = pinfo.get(i).packageName;
               pName.add(pn); 
           }
       }
        return pName.contains(packagename);
    }
    
    /**
     * Both flags default to true. The notification is always removed first, so when activation and
     * the status-bar option are both on, setForeground starts from no notification; otherwise the
     * notification simply stays removed.
     */
    public static void updateNotification(Context context) {
        Log.i("aFirewall", "Update notification");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean aFirewall_setup = prefs.getBoolean(AFIREWLL_SETUP, true);
        boolean statusBar = prefs.getBoolean(SERVICE_ENABLE_NOTIFICATION, true);
        if (aFirewall_setup && statusBar) {
            MonitorCallStateService.stopNotification(context);
            MonitorCallStateService.setForeground(context);
        } else {
            MonitorCallStateService.stopNotification(context);
        }
    }

    /**
     * Returns an empty string when no number has been saved.
     */
    public static String getNumberForSimpleDialer(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String phoneNumber = prefs.getString(Number_For_Simple_Dialer, "");
       
        return phoneNumber;
    }
    
    public static void translate() {
        
    }
    

    /**
     * Reinitializes the group list and rules tables, then clears every key in the default
     * preferences, including theme, language, password and activation. After that it reinitializes
     * the number list table and lets AFirewallApp seed its preference defaults again. Until those
     * defaults are written, reads such as isMonitoringServicesEnabled fall back to their built-in
     * defaults.
     */
    public static void resetAppPrefereces() {
        AfirewallSQLiteOpenHelper sqlHelper = AfirewallSQLiteOpenHelper.getInstance(AFirewallApp.mContext);
        InitContentProvider.initGroupListTable(sqlHelper.getWritableDatabase(),
                AFirewallApp.mContext);
        InitContentProvider.initRulesTable(sqlHelper.getWritableDatabase(),
               AFirewallApp.mContext);
        SharedPreferences afirewallSettings = PreferenceManager.getDefaultSharedPreferences(
                AFirewallApp.mContext);
        SharedPreferences.Editor edit = afirewallSettings.edit();
        edit.clear();
        edit.commit();
        InitContentProvider.initNumberListTable(
                sqlHelper.getWritableDatabase(),
               AFirewallApp.mContext);
        AFirewallApp.initializeSharedPreferenceParameters();
    }

    /**
     * Checks a promotion code on a background thread. The code is trimmed and lowercased, then
     * accepted only when the device clock lies inside a fixed promotion window and the code
     * matches the expected word; on acceptance special_version is set to "1". The dialog, if one
     * is given, is dismissed whether or not the code was accepted.
     */
    public static void activateAdvanced(final String promoteCode, final ProgressDialog dialog) {
        new Thread(new Runnable() {
            public Handler mHandler;

            @Override
            public void run() {
                // Looper.prepare gives this worker thread a message queue, which a Handler on the
                // thread needs and which Looper.loop then runs.
                Looper.prepare();

                // The window check uses the device's System.currentTimeMillis value.
                long networkTime = System.currentTimeMillis();
                SimpleDateFormat dft = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    // Strict parsing makes out-of-range date fields fail with ParseException
                    // instead of rolling over.
                    dft.setLenient(false);
                    // promote start time
                    Date promoteStartTime = dft.parse("2013-07-29 00:00:00");
                    // promote end time
                    Date promoteEndTime = dft.parse("2013-08-02 14:59:59");
                    String promoteValue = promoteCode;
                    // TextUtils.isEmpty also covers null, so a null code stays null and simply
                    // fails the equals check below.
                    if (!TextUtils.isEmpty(promoteValue)) {
                        promoteValue = promoteValue.trim();
                        promoteValue = promoteValue.toLowerCase(Locale.US);
                    }
                    if (networkTime >= promoteStartTime.getTime()
                            && networkTime <= promoteEndTime.getTime()
                            && "freapp".equals(promoteValue)) {
                        setForever("1");
                        mHandler.sendEmptyMessage(0);
                    }
                    if(dialog != null){
                        dialog.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }

        }).start();
    }
}
