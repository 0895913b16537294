/*
 * Exports the number list entries of one group, or of every group when the group id is 255, into a
 * single complete XML document named after the list. The same query supplies the row count shown
 * as the status. doInBackground writes a root numbers element carrying the row count and app
 * version code, then one number_detail element per row. It publishes progress for each row and
 * writes the whole string to the file only at the end.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistCursor;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExportNumberListModel extends ExportModelBase {
    public static final String NUMBER_START= "number_detail";
    /**
     * The list name gives the file name, the display name and, with spaces removed, the name of
     * the written file.
     */
    private String mNumberListName = "";
    public ExportNumberListModel(Context context, Handler handler, int id, int groupId, String numberListName) {
        mContext = context;
        mId = id;
        mGroupId = groupId;
        mNumberListName = numberListName;
        // mFileName keeps spaces and appears only in status text. For example, "Black List" shows
        // as "Black List.xml" but is written as "BlackList.xml".
        mFileName = numberListName + ".xml";
        mDataName = numberListName;
        mHandler = handler;
        newRow();
        resetStatus();
    }

    @Override
    public void updateStatusToCursorCount() {
        Cursor c = getCursor();
        if(c != null) {
            mStatus = String.valueOf(c.getCount());
            c.close();
        } else {
            mStatus = "0";
        }
    }

    private NumberlistCursor getCursor() {
        NumberlistCursor c;
        NumberlistSelection where = new NumberlistSelection();
        // group id 255 stands for all groups
        if(mGroupId  == 255) {
            c = where.query(AFirewallApp.mContext.getContentResolver());
        } else {
            // Restricts the rows to the one group; the branch above takes every row.
            c = where.groupid(mGroupId).query(AFirewallApp.mContext.getContentResolver());
        }
        return c;
    }

    @Override
    public void doInBackground() {
        NumberlistCursor numberlistCursor = getCursor();

        if (numberlistCursor != null) {
            XmlSerializer serializer= Xml.newSerializer();
            StringWriter writer=new StringWriter();
            try {
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("","numbers");
                // The total is written as an attribute before any row is read, taken from the
                // cursor count.
                serializer.attribute("", "number", String.valueOf(numberlistCursor.getCount()));
                serializer.attribute("", "versionCode", String.valueOf(AFirewallApp.getVersionCode()));
                while (numberlistCursor.moveToNext()) {
                    serializer.startTag("",NUMBER_START);

                    serializer.startTag("","_id");
                    // Each column is written as text through String.valueOf, so numbers appear in
                    // decimal form and a null object appears as the text null.
                    serializer.text(String.valueOf(numberlistCursor.getId()));
                    serializer.endTag("","_id");

                    serializer.startTag("", "number");
                    serializer.text(String.valueOf(numberlistCursor.getNumber()));
                    serializer.endTag("", "number");

                    serializer.startTag("", "groupid");
                    serializer.text(String.valueOf(numberlistCursor.getGroupid()));
                    serializer.endTag("", "groupid");

                    serializer.startTag("", "blocktype");
                    serializer.text(String.valueOf(numberlistCursor.getBlocktype()));
                    serializer.endTag("", "blocktype");

                    serializer.startTag("", "isapplyforcontacts");
                    serializer.text(String.valueOf(numberlistCursor.getIsapplyforcontacts()));
                    serializer.endTag("", "isapplyforcontacts");

                    serializer.startTag("", "numberformat");
                    serializer.text(String.valueOf(numberlistCursor.getNumberformat()));
                    serializer.endTag("", "numberformat");

                    serializer.startTag("", "label");
                    serializer.text(String.valueOf(numberlistCursor.getLabel()));
                    serializer.endTag("", "label");

                    serializer.endTag("",NUMBER_START);
                    // Progress text such as "Black List.xml (2/7)", counted from the cursor's
                    // zero-based position.
                    mStatus = mFileName + " (" + (numberlistCursor.getPosition() + 1) + "/" + numberlistCursor.getCount() + ")";
                    publishProgress();
                }
                serializer.endTag("","numbers");
                serializer.endDocument();
                numberlistCursor.close();
                // The file is written only after every row has been serialized. An exception
                // before this point is rethrown, so no partial file comes from this method.
                BackupAndRestore.writeStringToFile(false, mNumberListName.replace(" ", "") + ".xml", writer.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Closes the cursor on every path, including when serialization throws.
                numberlistCursor.close();
            }
        }
    }
}
