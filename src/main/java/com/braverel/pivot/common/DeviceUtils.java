package com.braverel.pivot.common;

import android.os.Build;

public class DeviceUtils {

    private DeviceUtils() {}

    /** Manufacturer and model, e.g. "Google Pixel 7". */
    public static String getDeviceModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** Android release, e.g. "14". */
    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
