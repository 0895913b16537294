/*
 * Exports every scene rule into rules.xml, one rule element per row, under a root carrying the row
 * count and the app version code. updateStatusToCursorCount runs the same unfiltered query to show
 * how many rules exist. doInBackground writes each column as text, publishes progress for each row
 * and saves the whole document once the loop ends. Each rule also carries two readable
 * descriptions built by Utils.getString from its mode columns.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExportRulesModel extends ExportModelBase {
    /**
     * Element name for one rule; the root element is named rules.
     */
    public static final String RULE_START= "rule";
    public ExportRulesModel(Context context, Handler handler, int id) {
        mContext = context;
        mId = id;
        // Fixed file name used in status text; the same literal is used when the file is written.
        mFileName = "rules.xml";
        mDataName = context.getResources().getString(R.string.rules);
        mHandler = handler;
        newRow();
        resetStatus();
    }

    /**
     * No selection is set, so every scenes row is returned.
     */
    private ScenesCursor getCursor() {
        ScenesCursor c;
        ScenesSelection where = new ScenesSelection();
        c = where.query(AFirewallApp.mContext.getContentResolver());
        return c;
    }

    @Override
    public void updateStatusToCursorCount() {
        Cursor c = getCursor();
        if(c != null) {
            // The status is the number of rules; "0" makes isClickable return false.
            mStatus = String.valueOf(c.getCount());
            c.close();
        } else {
            mStatus = "0";
        }
    }

    @Override
    public void doInBackground() {
        ScenesCursor scenesCursor = getCursor();

        if (scenesCursor != null) {
            XmlSerializer serializer= Xml.newSerializer();
            StringWriter writer=new StringWriter();
            try {
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("","rules");
                // The count is taken from the cursor before the loop, so it matches the number of
                // rule elements written.
                serializer.attribute("", "number", String.valueOf(scenesCursor.getCount()));
                serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));
                while (scenesCursor.moveToNext()) {
                    serializer.startTag("",RULE_START);

                    serializer.startTag("","hour");
                    // Time fields are written as their numeric values with no padding or
                    // formatting.
                    serializer.text(String.valueOf(scenesCursor.getHour()));
                    serializer.endTag("","hour");

                    serializer.startTag("", "minutes");
                    serializer.text(String.valueOf(scenesCursor.getMinutes()));
                    serializer.endTag("", "minutes");

                    serializer.startTag("", "daysofweek");
                    serializer.text(String.valueOf(scenesCursor.getDaysofweek()));
                    serializer.endTag("", "daysofweek");

                    serializer.startTag("", "enabled");
                    // The stored integer becomes "true" only when it equals 1; any other value,
                    // including 0 or 2, is written as "false".
                    serializer.text(String.valueOf(scenesCursor.getEnabled() == 1));
                    serializer.endTag("", "enabled");

                    serializer.startTag("", "blockMode");
                    serializer.text(String.valueOf(scenesCursor.getBlockmode()));
                    serializer.endTag("", "blockMode");

                    serializer.startTag("", "hangupMode");
                    serializer.text(String.valueOf(scenesCursor.getHangupmode()));
                    serializer.endTag("", "hangupMode");

                    serializer.startTag("", "systemDefault");
                    serializer.text(String.valueOf(scenesCursor.getSystemdefault()));
                    serializer.endTag("", "systemDefault");

                    serializer.startTag("", "sceneendhours");
                    serializer.text(String.valueOf(scenesCursor.getSceneendhours()));
                    serializer.endTag("", "sceneendhours");

                    serializer.startTag("", "sceneendminutes");
                    serializer.text(String.valueOf(scenesCursor.getSceneendminutes()));
                    serializer.endTag("", "sceneendminutes");

                    serializer.startTag("", "smsblockmode");
                    serializer.text(String.valueOf(scenesCursor.getSmsblockmode()));
                    serializer.endTag("", "smsblockmode");

                    serializer.startTag("", "smsresponsesetup");
                    serializer.text(String.valueOf(scenesCursor.getSmsresponsesetup()));
                    serializer.endTag("", "smsresponsesetup");

                    serializer.startTag("", "smsresponsecontent");
                    // If the serializer throws on the response text, an empty element is written
                    // so the rule stays complete.
                    try {
                        serializer.text(String.valueOf(scenesCursor.getSmsresponsecontent()));
                    } catch (Exception e) {
                        serializer.text("");
                    }
                    serializer.endTag("", "smsresponsecontent");

                    serializer.startTag("", "smsresponsepeople");
                    serializer.text(String.valueOf(scenesCursor.getSmsresponsepeople()));
                    serializer.endTag("", "smsresponsepeople");

                    serializer.startTag("", "smssmsresponsesetup");
                    serializer.text(String.valueOf(scenesCursor.getSmssmsresponsesetup()));
                    serializer.endTag("", "smssmsresponsesetup");

                    serializer.startTag("", "smssmsresponsecontent");
                    // This content is written without a fallback, unlike smsresponsecontent above.
                    serializer.text(String.valueOf(scenesCursor.getSmssmsresponsecontent()));
                    serializer.endTag("", "smssmsresponsecontent");

                    serializer.startTag("", "smssmsresponsepeople");
                    serializer.text(String.valueOf(scenesCursor.getSmssmsresponsepeople()));
                    serializer.endTag("", "smssmsresponsepeople");

                    serializer.startTag("", "additional");
                    serializer.text(String.valueOf(scenesCursor.getAdditional()));
                    serializer.endTag("", "additional");

                    serializer.startTag("", "duration");
                    serializer.text(String.valueOf(scenesCursor.getDuration()));
                    serializer.endTag("", "duration");

                    serializer.startTag("", "ringtime");
                    serializer.text(String.valueOf(scenesCursor.getRingtime()));
                    serializer.endTag("", "ringtime");

                    serializer.startTag("", "type");
                    serializer.text(String.valueOf(scenesCursor.getType()));
                    serializer.endTag("", "type");

                    // add descriptions for call and messageblockingmode
                    serializer.startTag("", "CallBlockingModeTranslation");
                    // Call description built from the hangup mode and the call block mode.
                    serializer.text(Utils.getString(scenesCursor.getHangupmode(), scenesCursor.getBlockmode(), true));
                    serializer.endTag("", "CallBlockingModeTranslation");

                    serializer.startTag("", "MessageBlockingModeTranslation");
                    // Message description uses the same hangup mode but the SMS block mode.
                    serializer.text(Utils.getString(scenesCursor.getHangupmode(), scenesCursor.getSmsblockmode(), true));
                    serializer.endTag("", "MessageBlockingModeTranslation");

                    serializer.endTag("",RULE_START);
                    // Progress text such as "rules.xml (2/5)", from the zero-based cursor position
                    // plus one.
                    mStatus = mFileName + " (" + (scenesCursor.getPosition() + 1) + "/" + scenesCursor.getCount() + ")";
                    publishProgress();
                }
                serializer.endTag("","rules");
                serializer.endDocument();
                scenesCursor.close();
                // The whole document is written after the loop. Any exception is rethrown as
                // RuntimeException, and the finally block closes the cursor on every path.
                BackupAndRestore.writeStringToFile(false, "rules.xml", writer.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                scenesCursor.close();
            }
        }
    }
}
