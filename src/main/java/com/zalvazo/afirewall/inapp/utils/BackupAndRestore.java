package com.zalvazo.afirewall.inapp.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Reads and writes the app's text files under {@code <external storage>/aFirewall/}: the backup
 * files in {@code backup/}, the running logs in {@code .data/} and {@code Log/}.
 */
public class BackupAndRestore {
    private static final String TAG = "aFirewall/BackupAndRestore";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String BACKUP_DIR = "backup";

    private static File getDir(String subDir) {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "aFirewall", subDir);
    }

    public static String getBackupFilePath(String fileName) {
        return new File(getDir(BACKUP_DIR), fileName).getPath();
    }

    /**
     * Writes the text into the backup folder, replacing the file.
     */
    public static void writeStringToFile(String fileName, String content) {
        writeStringToFile(false, fileName, content);
    }

    /**
     * Writes the text into the backup folder, added at the end of the file when {@code append}
     * is true, else replacing it.
     */
    public static void writeStringToFile(boolean append, String fileName, String content) {
        write(BACKUP_DIR, fileName, content, append);
    }

    /**
     * Adds the text at the end of {@code aFirewall/<subDir>/<fileName>}; false when it can't be
     * written.
     */
    public static boolean addStringToFile(String subDir, String fileName, String text) {
        return write(subDir, fileName, text, true);
    }

    private static boolean write(String subDir, String fileName, String content, boolean append) {
        File dir = getDir(subDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "Can't create " + dir);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName), append);
            out.write((content == null ? "" : content).getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Can't write " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The whole text of a file in the backup folder, or null when it can't be read.
     */
    public static String readSavedData(String fileName) {
        return readStringFromFile(fileName);
    }

    /**
     * The whole text of a file in the backup folder, or null when it can't be read.
     */
    public static String readStringFromFile(String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(getBackupFilePath(fileName));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + fileName + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean isFileExists(String fileName) {
        return new File(getBackupFilePath(fileName)).exists();
    }

    /**
     * Before database version 13 the saved MMS parts lay in {@code aFirewall/mms_parts}; they now
     * lie in the hidden {@code aFirewall/.mms_parts}, where the message screens look for them.
     */
    public static void renameMmsParts() {
        File oldDir = getDir("mms_parts");
        File newDir = getDir(".mms_parts");
        if (oldDir.isDirectory() && !newDir.exists() && !oldDir.renameTo(newDir)) {
            Log.e(TAG, "Can't rename " + oldDir);
        }
    }
}
