/*
 * Exports the whole group list as one XML document into the groups backup file. There is no
 * checkpoint as in the call export: every run serializes all rows in memory under a single
 * <groups> root that carries the row count and the app version code, then hands the finished
 * string to BackupAndRestore in one write. Progress is reported per row through mStatus and the
 * handler.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Xml;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistCursor;
import com.zalvazo.afirewall.inapp.provider.grouplist.GrouplistSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExportGroupsModel extends ExportModelBase {

    public ExportGroupsModel(Context context, Handler handle, int id) {

        mContext = context;
        mId = id;
        mFileName = GROUPS_FILE_NAME;
        mDataName = mContext.getResources().getString(R.string.group_list);
        mHandler = handle;

        newRow();
        resetStatus();
    }

    @Override
    public void updateStatusToCursorCount(){
        Cursor cursor = getCursor();
        if( cursor != null ){
            mStatus = String.valueOf(cursor.getCount());
            cursor.close();
        }else{
            mStatus = "0";
        }
    }

    private GrouplistCursor getCursor() {
        // An empty selection queries every row.
        GrouplistSelection where = new GrouplistSelection();
        return where
                .query(AFirewallApp.mContext.getContentResolver());
    }

    @Override
    public void doInBackground(){
        GrouplistCursor cursor = getCursor();
        if( cursor != null ){
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setFeature(
                        "http://xmlpull.org/v1/doc/features.html#indent-output",
                        true);

                serializer.setOutput(writer);

                serializer.startDocument("UTF-8", true);

                serializer.startTag("", "groups");
                // The count attribute is read before iteration, so it matches the number of
                // <group> elements written from this cursor.
                serializer.attribute("", "number", String.valueOf(cursor.getCount()));
                serializer.attribute("","versionCode",String.valueOf(AFirewallApp.getVersionCode()));

                while (cursor.moveToNext()) {

                    serializer.startTag("", GROUP_START);

                    serializer.startTag("", "_id");
                    serializer.text(String.valueOf(cursor.getId()));
                    serializer.endTag("", "_id");

                    serializer.startTag("", "group_title");
                    // String.valueOf turns a null column into the text "null" instead of throwing.
                    serializer.text(String.valueOf(cursor.getGroupTitle()));
                    serializer.endTag("", "group_title");


                    serializer.startTag("", "group_account_name");
                    serializer.text(String.valueOf(cursor.getGroupAccountName()));
                    serializer.endTag("", "group_account_name");

                    serializer.startTag("", "group_account_type");
                    serializer.text(String.valueOf(cursor.getGroupAccountType()));
                    serializer.endTag("", "group_account_type");

                    serializer.endTag("", GROUP_START);

                    mStatus = mFileName + " (" + (cursor.getPosition() + 1) + "/" + cursor.getCount() + ")";
                    publishProgress();

                }
                serializer.endTag("", "groups");
                serializer.endDocument();
                cursor.close();

                // The write happens only after the document is complete, so a failure during
                // serialization reaches the catch before anything is written.
                BackupAndRestore.writeStringToFile(false, GROUPS_FILE_NAME, writer.toString());

            } catch (Exception e) {
                // Any failure, including one from the write, is rethrown as an unchecked exception
                // to the caller.
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
        }
    }

    public static final String GROUP_START = "group";

}
