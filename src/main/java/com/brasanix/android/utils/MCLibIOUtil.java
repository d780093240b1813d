/*
 * Resolves where app files go, preferring mounted external storage over the internal files
 * directory, and writes byte arrays and bitmaps there. Callers take a base from
 * getBaseLocalLocation and pass it with a relative path to saveFile or saveImageFile, which join
 * the two as plain strings and create missing parent directories before writing.
 */
package com.brasanix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local storage paths and file writes. Relative paths start with FS and are appended to a base
 * location that has no trailing separator.
 */
public class MCLibIOUtil {

    public static final String FS = File.separator;

    /**
     * The external storage path when it is mounted, else null.
     */
    public static String getSDCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * The external storage path, or the app's files directory when there is none.
     */
    public static String getBaseLocalLocation(Context context) {
        String sdCardPath = getSDCardPath();
        // Never null: with no mounted external storage the internal files directory is used, so
        // one relative path can land in either place depending on mount state.
        return sdCardPath != null ? sdCardPath : context.getFilesDir().getPath();
    }

    public static boolean isDirExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    public static boolean makeDirs(String path) {
        // False both when creation fails and when the directory already exists, so false alone
        // does not mean the path is missing.
        return new File(path).mkdirs();
    }

    /**
     * Writes data to base + relPath, making its directory. False when data is null or the write
     * fails.
     */
    public static boolean saveFile(byte[] data, String relPath, String base) {
        if (data == null) {
            return false;
        }
        // Plain concatenation: base "/sdcard" with relPath "/apps/a.apk" gives
        // "/sdcard/apps/a.apk"; a relPath without the leading separator would merge into the
        // base's last segment.
        File file = new File(base + relPath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream; n may be less than the buffer size, so only the
        // first n bytes are copied.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Compresses the bitmap in the given format to base + relPath, making its directory.
     */
    public static void saveImageFile(Context context, Bitmap bitmap, Bitmap.CompressFormat format,
            String relPath, String base) {
        File file = new File(base + relPath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
            bitmap.compress(format, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
