package com.braverel.pivot.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.braverel.pivot.R;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.ui.common.RFID.TSLBluetoothDeviceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by several screens: the "connect the RFID reader" prompt, merging local
 * reservation data into server lists, and video/picture file helpers.
 */
public class Utils {
    /**
     * Longest side, in pixels, a chat thumbnail is shown at.
     */
    private static final int THUMBNAIL_MAX_SIDE = 504;

    /**
     * The connect-reader prompt while it is up; screens dismiss it once a reader connects.
     */
    public static Dialog RFIDDialog;

    /**
     * Asks to connect the RFID reader: with Bluetooth on, "connect" opens the reader list of the
     * given reader screen; with it off, it asks to turn Bluetooth on. Shown once at a time.
     */
    public static void connectRFIDReader(final Activity activity) {
        if (activity.isFinishing() || (RFIDDialog != null && RFIDDialog.isShowing() && RFIDDialog.getOwnerActivity() == activity)) {
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        RFIDDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_rfid)
                .setMessage(adapter != null && adapter.isEnabled() ? R.string.rfid_connect_reader_message : R.string.turn_on_bluetooth)
                .setNegativeButton(R.string.btn_cancel_text, null)
                .setPositiveButton(R.string.rfid_connect_reader_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adapter == null) {
                            return;
                        }
                        if (!adapter.isEnabled()) {
                            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                        } else if (activity instanceof TSLBluetoothDeviceActivity) {
                            ((TSLBluetoothDeviceActivity) activity).selectDevice();
                        }
                    }
                })
                .create();
        RFIDDialog.setOwnerActivity(activity);
        RFIDDialog.show();
    }

    /**
     * Copies what only the local database keeps (the alert time) onto the server's reservations
     * with the same id.
     */
    public static void checkLocalReservation(List<Reservation> localReservations, List<Reservation> serverReservations) {
        if (localReservations == null || serverReservations == null) {
            return;
        }
        for (Reservation server : serverReservations) {
            for (Reservation local : localReservations) {
                if (server.getID() != null && server.getID().equals(local.getID())) {
                    server.setAlertTime(local.getAlertTime());
                    break;
                }
            }
        }
    }

    /**
     * A new file path in the cache directory for a compressed video.
     */
    public static String getOutputMediaFileString(Activity activity) {
        File dir = ChooseFile.getTemporaryDirectory(activity);
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * True when the video shows in portrait (taller than wide once its rotation is applied).
     */
    public static boolean getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if ("90".equals(rotation) || "270".equals(rotation)) {
                return width > height;
            }
            return height > width;
        } catch (Exception e) {
            OSLog.e("Can't read the video size.", e);
            return true;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    /**
     * True for a video file (e.g. an .mp4), told by the file extension.
     */
    public static boolean isMediaP4Document(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        String path = uri.getPath();
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        return mime != null && mime.startsWith("video/");
    }

    /**
     * The file's size as text, e.g. "1.25 MB".
     */
    public static String getFileSize(String path) {
        long size = new File(StrUtil.strNotNull(path)).length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.2f MB", size / (1024f * 1024f));
    }

    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Saves the picture as a JPEG in the cache directory and returns its path; null on failure.
     */
    public static String saveBitmapToSD(Bitmap bitmap) {
        File file = new File(ChooseFile.getTemporaryDirectory(MyApplication.getContext()), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            OSLog.e("Can't save the picture.", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    OSLog.e("Can't close the picture file.", e);
                }
            }
        }
    }

    /**
     * The power of two the picture's sides are divided by so the longer side fits the thumbnail
     * size, e.g. 4 for 1200x1600.
     */
    public static int initWidth(int width, int height) {
        int inSampleSize = 1;
        while (Math.max(width, height) / inSampleSize > THUMBNAIL_MAX_SIDE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
