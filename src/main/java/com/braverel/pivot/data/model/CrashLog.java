/*
 * Builds a crash report that Gson serializes under the keys in the field annotations. Device
 * model, system version and app version are captured when the object is created. The message text
 * is built from the thread and throwable passed to createCrashLog. The private constructor makes
 * createCrashLog the only way to get an instance. The message is HTML-style text whose sections
 * are separated by line-break markers.
 */
package com.braverel.pivot.data.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.DeviceUtils;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;

import java.io.Serializable;

public class CrashLog implements Serializable{

    /**
     * Fixed so that Java serialization keeps a stable class version for this object.
     */
    private static final long serialVersionUID = -1461266025580340420L;

    private static final String   LINE_BOUNDARY         = "</br></br>";

    private static final String   REPORT_BOUNDARY       = "</br>====== Crash log ======";

    @SerializedName("deviceModel")
    private String mDeivceMode = DeviceUtils.getDeviceModel();

    @SerializedName("systemVersion")
    private String mSystemVersion = "Android OS " + DeviceUtils.getOS() + " ("
                            + DeviceUtils.getSDKVersion() +")";

    @SerializedName("appVersion")
    private String mAppVersion = Config.getAppVersionName();

    @SerializedName("message")
    private String mMessage = null;
    
    private CrashLog() {
    }

    public static CrashLog createCrashLog(Thread thread, Throwable throwable) {
        CrashLog crashLog = new CrashLog();
        crashLog.mMessage = genReportMessage(thread, throwable);
        return crashLog;
    }

    private static String genReportMessage(Thread thread, Throwable throwable) {
        // With no throwable there is nothing to report, so the message is the StrUtil empty-string
        // constant rather than an empty report frame.
        if (throwable == null) {
            return StrUtil.EMPTYSTRING;
        }

        StringBuilder sb = new StringBuilder();

        // The report opens and closes with REPORT_BOUNDARY, and each labelled section is followed
        // by LINE_BOUNDARY. The sections run in this order: time, thread name, the exception's
        // simple class name, its message, then the full stack trace from Log.getStackTraceString.
        sb.append(REPORT_BOUNDARY);
        sb.append(LINE_BOUNDARY);
        sb.append("Crash time: " + OSTimeUtil.formatDate(System.currentTimeMillis(), "MM/dd/yyyy hh:mm:ss a"));
        sb.append(LINE_BOUNDARY);
        sb.append("Crash on thread: " + thread.getName());
        sb.append(LINE_BOUNDARY);
        sb.append("Exception: " + throwable.getClass().getSimpleName());
        sb.append(LINE_BOUNDARY);
        sb.append("Crash Reason: " + throwable.getMessage());
        sb.append(LINE_BOUNDARY);
        sb.append("Stack Trace:");
        sb.append(LINE_BOUNDARY);
        sb.append(Log.getStackTraceString(throwable));
        sb.append(LINE_BOUNDARY);
        
        sb.append(REPORT_BOUNDARY);

        return sb.toString();
    }

    
    
    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeivceMode() {
        return mDeivceMode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setDeivceMode(String deivceMode) {
        this.mDeivceMode = deivceMode;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setSystemVersion(String systemVersion) {
        this.mSystemVersion = systemVersion;
    }

    @Override
    public String toString() {
        return "CrashLog [mDeivceMode=" + mDeivceMode + ", mSystemVersion="
               + mSystemVersion + ", mAppVersion=" + mAppVersion
               + ", mMessage=" + mMessage + "]";
    }

}
