package com.braverel.pivot.ui.arc.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.google.zxing.client.android.CaptureActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import edu.sfsu.cs.orange.ocr.CaptureActivityOCR;

/**
 * Helpers of the ARC forms: ISO date strings as the server keeps them, display dates, e-mail and
 * phone checks, and starting the barcode / OCR readers.
 */
public class Utils {

    // Written in UTC with milliseconds; read back also without milliseconds or with an offset.
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] ISO_PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Parses an ISO 8601 date; a string without a zone is taken as UTC. Returns null for null or a
     * string in none of the accepted forms.
     */
    public static Date ISOStringToDate(String iso) {
        if (StrUtil.isEmptyWithoutBlank(iso)) {
            return null;
        }
        // "Z" and "+hh:mm" become "+0000" / "+hhmm" for the RFC 822 zone pattern.
        String value = iso.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : ISO_PARSE_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        OSLog.w("ISOStringToDate: not an ISO date: " + iso);
        return null;
    }

    public static String getISOTimestamp(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /** Date for display in the forms, in the user's locale; empty for null. */
    public static String date2Str(Date date) {
        if (date == null) {
            return StrUtil.EMPTYSTRING;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** Date for display with a numeric month (locale order of year, month, day); empty for null. */
    public static String date2NumberStr(Date date) {
        if (date == null) {
            return StrUtil.EMPTYSTRING;
        }
        return OSTimeUtil.formatLocaleDateTime("yyyyMMdd", date.getTime());
    }

    /** The first day of next month, local midnight, as an ISO string: the forms' default date. */
    public static String getFirstDayOfNextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return getISOTimestamp(calendar.getTime());
    }

    /** Millis of the stored ISO date a picker opens at; the default date when there is none. */
    public static long generateDefaultTime(String iso) {
        Date date = ISOStringToDate(iso);
        if (date == null) {
            date = ISOStringToDate(getFirstDayOfNextMonth());
        }
        return date.getTime();
    }

    public static boolean isEmail(String email) {
        return StrUtil.isEmail(email);
    }

    /** Drops the characters a phone number may not hold (digits, + ( ) - . / and spaces stay). */
    public static String stringFilterPhone(String str) {
        return StrUtil.strNotNull(str).replaceAll("[^0-9+()\\-\\s./]", StrUtil.EMPTYSTRING);
    }

    /**
     * Starts the barcode scanner for a result, through the fragment when one is given. The result
     * carries "SCAN_RESULT", or result code 100 with "switch_to" to change to the OCR reader.
     */
    public static void scanBarcode(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
        intent.putExtra("SAVE_HISTORY", false);
        startForResult(context, fragment, intent, requestCode);
    }

    /**
     * Starts the OCR reader for a result, through the fragment when one is given. The result
     * carries "OCR_RESULT", or result code 100 with "switch_to" to change to the barcode scanner.
     */
    public static void initOCR(Context context, Fragment fragment, int requestCode) {
        startForResult(context, fragment, new Intent(context, CaptureActivityOCR.class), requestCode);
    }

    private static void startForResult(Context context, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}
