/*
 * Filters each log call against two bit masks and sends it to the Android console, to a file
 * appended in the cache directory, or both. Every public v/d/i/w/e overload funnels into log with
 * its level bit and the matching android.util.Log priority. Overloads without a tag use the
 * default tag. By default the console takes INFO and above (mask 60) and the file takes nothing
 * (mask 0). enableLog2Console and enableLog2File replace those masks whole.
 */
package com.braverel.pivot.common.log;

import android.util.Log;

import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application log. The log setting is a bit mask of the levels to write (VERBOSE 1, DEBUG 2, INFO 4,
 * WARN 8, ERROR 16, ASSERT 32; 63 = all), one mask for the console and one for the log file.
 */
public class OSLog {

    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 1 << 1;
    public static final int LEVEL_INFO = 1 << 2;
    public static final int LEVEL_WARN = 1 << 3;
    public static final int LEVEL_ERROR = 1 << 4;
    public static final int LEVEL_ASSERT = 1 << 5;

    private static final String DEFAULT_TAG = "Pivot";
    private static final String LOG_FILE_NAME = "pivot_log.txt";

    /**
     * 4 | 8 | 16 | 32 = 60, so VERBOSE and DEBUG are dropped until the mask is changed.
     */
    private static int sConsoleLevels = LEVEL_INFO | LEVEL_WARN | LEVEL_ERROR | LEVEL_ASSERT;
    /**
     * 0 turns file logging off; for example, enableLog2File(LEVEL_WARN | LEVEL_ERROR) = 24 writes
     * only warnings and errors.
     */
    private static int sFileLevels = 0;

    private OSLog() {}

    /**
     * Replaces the mask rather than adding to it, so pass the OR of every level wanted.
     */
    public static void enableLog2Console(int levels) {
        sConsoleLevels = levels;
    }

    public static void enableLog2File(int levels) {
        sFileLevels = levels;
    }

    public static void v(String msg) { log(LEVEL_VERBOSE, Log.VERBOSE, DEFAULT_TAG, msg, null); }
    public static void v(String msg, Throwable tr) { log(LEVEL_VERBOSE, Log.VERBOSE, DEFAULT_TAG, msg, tr); }
    public static void v(String tag, String msg) { log(LEVEL_VERBOSE, Log.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable tr) { log(LEVEL_VERBOSE, Log.VERBOSE, tag, msg, tr); }
    /**
     * The format overloads run String.format before log checks the masks, so a filtered-out call
     * still does the formatting.
     */
    public static void v(String tag, String format, Object... args) { log(LEVEL_VERBOSE, Log.VERBOSE, tag, format(format, args), null); }

    public static void d(String msg) { log(LEVEL_DEBUG, Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void d(String msg, Throwable tr) { log(LEVEL_DEBUG, Log.DEBUG, DEFAULT_TAG, msg, tr); }
    public static void d(String tag, String msg) { log(LEVEL_DEBUG, Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { log(LEVEL_DEBUG, Log.DEBUG, tag, msg, tr); }
    public static void d(String tag, String format, Object... args) { log(LEVEL_DEBUG, Log.DEBUG, tag, format(format, args), null); }

    public static void i(String msg) { log(LEVEL_INFO, Log.INFO, DEFAULT_TAG, msg, null); }
    public static void i(String msg, Throwable tr) { log(LEVEL_INFO, Log.INFO, DEFAULT_TAG, msg, tr); }
    public static void i(String tag, String msg) { log(LEVEL_INFO, Log.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { log(LEVEL_INFO, Log.INFO, tag, msg, tr); }
    public static void i(String tag, String format, Object... args) { log(LEVEL_INFO, Log.INFO, tag, format(format, args), null); }

    public static void w(String msg) { log(LEVEL_WARN, Log.WARN, DEFAULT_TAG, msg, null); }
    public static void w(String msg, Throwable tr) { log(LEVEL_WARN, Log.WARN, DEFAULT_TAG, msg, tr); }
    public static void w(String tag, String msg) { log(LEVEL_WARN, Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { log(LEVEL_WARN, Log.WARN, tag, msg, tr); }
    public static void w(String tag, String format, Object... args) { log(LEVEL_WARN, Log.WARN, tag, format(format, args), null); }

    public static void e(String msg) { log(LEVEL_ERROR, Log.ERROR, DEFAULT_TAG, msg, null); }
    public static void e(String msg, Throwable tr) { log(LEVEL_ERROR, Log.ERROR, DEFAULT_TAG, msg, tr); }
    public static void e(String tag, String msg) { log(LEVEL_ERROR, Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { log(LEVEL_ERROR, Log.ERROR, tag, msg, tr); }
    public static void e(String tag, String format, Object... args) { log(LEVEL_ERROR, Log.ERROR, tag, format(format, args), null); }

    /**
     * Falls back to the unformatted pattern when String.format throws. For example, format("%d
     * rows", "x") logs "%d rows" instead of throwing to the caller.
     */
    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }

    private static void log(int levelBit, int priority, String tag, String msg, Throwable tr) {
        // Returns before building any text when neither destination wants this level.
        if ((sConsoleLevels & levelBit) == 0 && (sFileLevels & levelBit) == 0) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (tr != null) {
            // The stack trace goes on its own line after the message, in both console and file
            // output.
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        if ((sConsoleLevels & levelBit) != 0) {
            Log.println(priority, tag, text);
        }
        if ((sFileLevels & levelBit) != 0) {
            write2File(tag, text);
        }
    }

    /**
     * Synchronized, so calls from several threads append their lines one call at a time. The file
     * is opened in append mode and closed on every call.
     */
    private static synchronized void write2File(String tag, String text) {
        // Before the application context exists, file output is dropped without notice.
        if (MyApplication.getContext() == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File logFile = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()), LOG_FILE_NAME);
            writer = new FileWriter(logFile, true);
            // Each line is a millisecond timestamp, the tag, a colon and the text. Locale.US keeps
            // the timestamp digits ASCII whatever the device locale.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag + ": " + text + "\n");
        } catch (Exception e) {
            // Write failures go to the console at WARN, whatever the console mask, and are not
            // rethrown.
            Log.w(DEFAULT_TAG, "Can't write log file.", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
