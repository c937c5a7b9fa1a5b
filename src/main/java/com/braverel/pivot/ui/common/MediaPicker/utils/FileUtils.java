package com.braverel.pivot.ui.common.MediaPicker.utils;

/**
 * Size texts for the media picker.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * @param megabytes a size limit in MB, as the pickers take "max_select_size"
     * @return the limit as text, e.g. "50 MB"
     */
    public static String fileSize(long megabytes) {
        return megabytes + " MB";
    }
}
