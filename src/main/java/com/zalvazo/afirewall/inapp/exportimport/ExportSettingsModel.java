/*
 * Exports app preferences into settings.xml and the keyword list into keywords.xml. exportSettings
 * is static, so it can run without a model instance. It reads the default SharedPreferences and
 * writes selected keys with fixed defaults for absent ones. It then hands the same open serializer
 * to the blocked and protected conversation helpers, which must run before the settings element is
 * closed. The status is the file name rather than a count, so the entry is always clickable.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExportSettingsModel extends ExportModelBase {
    public ExportSettingsModel(Context context, Handler handler, int id) {
        mContext = context;
        mId = id;
        mFileName = "settings.xml";
        mDataName = context.getResources().getString(R.string.settings);
        mHandler = handler;
        newRow();
        resetStatus();
    }

    @Override
    public void updateStatusToCursorCount() {
        // The status is never "0", so isClickable always returns true for this model.
        mStatus = "settings.xml";
    }

    @Override
    public void doInBackground() {
        exportSettings();
        // Progress is published once, after both files have been written.
        mStatus = mFileName;
        publishProgress();
    }

    /**
     * Writes settings.xml and keywords.xml to the backup folder.
     */
    public static void exportSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
        XmlSerializer serializer= Xml.newSerializer();
        StringWriter writer=new StringWriter();
        try {
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("","settings");
            serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));

            serializer.startTag("", "afirewall_setup");
            // Absent keys fall back to the defaults given here, so an untouched install writes
            // afirewall_setup as true.
            serializer.text(String.valueOf(sp.getBoolean("afirewall_setup", true)));
            serializer.endTag("", "afirewall_setup");

            serializer.startTag("", "service_enable_notification");
            serializer.text(String.valueOf(sp.getBoolean("service_enable_notification", true)));
            serializer.endTag("", "service_enable_notification");

            serializer.startTag("", "firewall_password");
            // The XML tag names differ from the preference keys: firewall_password holds
            // passcode_lock_prefs_password_key and fake_password holds
            // fake_passcode_lock_prefs_password_key.
            serializer.text(String.valueOf(sp.getString("passcode_lock_prefs_password_key", "")));
            serializer.endTag("", "firewall_password");

            serializer.startTag("", "fake_password");
            serializer.text(String.valueOf(sp.getString("fake_passcode_lock_prefs_password_key", "")));
            serializer.endTag("", "fake_password");

            serializer.startTag("", "number_for_simple_dialer");
            serializer.text(String.valueOf(sp.getString("number_for_simple_dialer", "")));
            serializer.endTag("", "number_for_simple_dialer");

            serializer.startTag("", "hidden_application_icon");
            serializer.text(String.valueOf(sp.getBoolean("hidden_application_icon", false)));
            serializer.endTag("", "hidden_application_icon");

            serializer.startTag("", "new_caller");
            // new_caller and new_texter are stored as strings and default to "0".
            serializer.text(String.valueOf(sp.getString("new_caller", "0")));
            serializer.endTag("", "new_caller");

            serializer.startTag("", "new_texter");
            serializer.text(String.valueOf(sp.getString("new_texter", "0")));
            serializer.endTag("", "new_texter");

            serializer.startTag("", "language");
            // With no saved language, the device locale's language code is written.
            serializer.text(String.valueOf(sp.getString("language", AFirewallApp.mContext.getResources().getConfiguration().locale.getLanguage())));
            serializer.endTag("", "language");

            serializer.startTag("", "is_log_debug_log_new");
            serializer.text(String.valueOf(sp.getBoolean("is_log_debug_log_new", false)));
            serializer.endTag("", "is_log_debug_log_new");

            // Both helpers add their elements inside the still-open settings element, so they must
            // come before the closing tag.
            BlockedConversationSettingsUtils.backupSettings(sp, serializer);

            ProtectedConversationSettingsUtils.backupSettings(sp, serializer);

            serializer.endTag("", "settings");
            serializer.endDocument();
            BackupAndRestore.writeStringToFile(false, "settings.xml", writer.toString());
            // The keywords string comes from NumberListCache.init().getAllKeywords() and is
            // written as it is, without going through the serializer.
            BackupAndRestore.writeStringToFile(false, "keywords.xml", NumberListCache.init().getAllKeywords());
        } catch (Exception e) {
            // Any failure in either write is rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }
    }
}
