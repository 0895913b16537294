/*
 * Copies an MMS out of the system store into aFirewall's own storage. loadAddress splits the
 * addresses into sender and recipients. loadParts appends the text parts to the body and returns
 * the other parts as URIs without reading their data. writeParts then streams each part into a
 * file under the external parts folder and records it in the part table. The part table stores
 * only the file name, which is resolved against PARTS_FOLDER.
 */
package com.zalvazo.afirewall.inapp.mms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduHeaders;
import com.zalvazo.afirewall.inapp.provider.PartColumns;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Reads the addresses and parts of an MMS in the system store, and writes the parts into
 * aFirewall's part table and its parts folder.
 */
public class MmsPart {
    /**
     * This path is appended to the external storage root, so every part file is written beneath
     * that root.
     */
    private static final String PARTS_FOLDER = "/aFirewall/.mms_parts/";

    public static void loadAddress(Context context, long mmsId, ArrayList<String> from, ArrayList<String> toCcBcc) {
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/addr"),
                new String[] { "address", "type" }, null, null, null);
        // A null cursor leaves both lists unchanged.
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            String address = c.getString(0);
            // The placeholder token and null entries are skipped. Any type other than FROM, such
            // as To, Cc or Bcc, goes to toCcBcc.
            if (address == null || "insert-address-token".equals(address)) {
                continue;
            }
            (c.getInt(1) == PduHeaders.FROM ? from : toCcBcc).add(address);
        }
        c.close();
    }

    /**
     * Appends the text parts to body and returns the other parts (the presentation part left out).
     */
    public static PduPart[] loadParts(Context context, long mmsId, StringBuffer body) throws MmsException {
        Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/part"),
                new String[] { "_id", "ct", "fn", "name", "cl", "text" }, null, null, null);
        if (c == null) {
            // Unlike loadAddress, a failed query throws here, so the caller does not store a
            // message that lost its parts.
            throw new MmsException("Failed to load the parts of MMS " + mmsId);
        }
        ArrayList<PduPart> parts = new ArrayList<PduPart>();
        while (c.moveToNext()) {
            String ct = c.getString(1);
            if ("text/plain".equals(ct)) {
                // Text parts are concatenated in cursor order with no separator. A null text adds
                // nothing.
                body.append(c.getString(5) == null ? "" : c.getString(5));
            } else if (ct != null && !"application/smil".equals(ct)) {
                // The name falls back from file name to name to content location, and it is null
                // only when all three are null.
                String name = c.getString(2) != null ? c.getString(2) : c.getString(3) != null ? c.getString(3) : c.getString(4);
                // Only the part's URI is kept here. writeParts reads the data later through that
                // URI.
                parts.add(new PduPart(ct.getBytes(), name, Uri.parse("content://mms/part/" + c.getLong(0))));
            }
        }
        c.close();
        return parts.toArray(new PduPart[parts.size()]);
    }

    /**
     * rowId becomes the message id of every part row, so the parts are later found by their
     * message.
     */
    public static void writeParts(Context context, PduPart[] parts, long rowId) {
        if (parts == null) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + PARTS_FOLDER);
        folder.mkdirs();
        for (int i = 0; i < parts.length; i++) {
            PduPart part = parts[i];
            // For example, rowId 42, index 0 and a name "img/a.jpg" give "42_0_a.jpg". getName
            // drops any directories in the name, so the file stays inside the folder.
            String fileName = rowId + "_" + i + "_" + (part.mName == null ? "part" : new File(part.mName).getName());
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getContentResolver().openInputStream(part.mDataUri);
                out = new FileOutputStream(new File(folder, fileName));
                byte[] buffer = new byte[8192];
                // Copying stops when read returns 0 or -1. A null stream from the resolver gives
                // an empty file.
                for (int n; in != null && (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                out.close();
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.i("aFirewall", "Failed to save MMS part " + fileName + ": " + e);
                // A part whose copy failed gets no file name and no table row. The finally block
                // still closes both streams before the loop continues.
                continue;
            } finally {
                closeQuietly(out);
                closeQuietly(in);
            }
            part.setDataFileName(fileName);
            ContentValues values = new ContentValues();
            values.put(PartColumns.MSG_ID, rowId);
            // SEQ is the index in the array, which is the order the parts are read back in.
            values.put(PartColumns.SEQ, i);
            // ISO-8859-1 maps each byte to exactly one character, so the content-type bytes come
            // back as the same text.
            values.put(PartColumns.CONTENT_TYPE, toIsoString(part.mContentType));
            values.put(PartColumns.FILENAME, part.mName);
            // Only the bare file name is stored, and readers add the parts folder path in front of
            // it.
            values.put(PartColumns._DATA, fileName);
            context.getContentResolver().insert(PartColumns.CONTENT_URI, values);
        }
    }

    private static void closeQuietly(Closeable c) {
        // This lets the finally block run after a failure before a stream was opened.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // already closed or failed to close; nothing more to do
        }
    }

    public static String toIsoString(byte[] bytes) {
        try {
            // A null byte array gives null. ISO-8859-1 must be supported by every JVM, so the
            // catch branch cannot be reached in practice.
            return bytes == null ? null : new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
