package com.braverel.pivot.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File locations of the app and file helpers.
 */
public class ChooseFile {

    private ChooseFile() {}

    /** The app's cache directory, on external storage when available. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Where downloaded documents are kept. */
    public static File getDownloadCacheDirectory(Context context) {
        return getSubDirectory(context, "download");
    }

    /** Where temporary (e.g. compressed) files are written. */
    public static File getTemporaryDirectory(Context context) {
        return getSubDirectory(context, "temp");
    }

    private static File getSubDirectory(Context context, String name) {
        File dir = new File(getCacheDirectory(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /** A size in bytes as text, e.g. "12.5 MB". */
    public static String calcCacheSizeString(long size) {
        if (size <= 0) {
            return "0 KB";
        }
        DecimalFormat format = new DecimalFormat("#.#");
        if (size < 1024L * 1024L) {
            return format.format(size / 1024.0) + " KB";
        }
        if (size < 1024L * 1024L * 1024L) {
            return format.format(size / (1024.0 * 1024.0)) + " MB";
        }
        return format.format(size / (1024.0 * 1024.0 * 1024.0)) + " GB";
    }

    /** The file system path of a file or media content URI, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // no data column for this provider
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return null;
    }
}
