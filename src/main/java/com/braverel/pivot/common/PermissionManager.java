/*
 * Checks and requests Android runtime permissions on behalf of a BaseActivity or BaseFragment.
 * Each has* method compares ContextCompat.checkSelfPermission for one fixed permission against
 * PERMISSION_GRANTED. The requestPermission overloads first collect the requested permissions for
 * which the system says a rationale should be shown. If there are any, they show the host's dialog
 * with a rationale message and issue the system request only from the left button. Otherwise they
 * request straight away. The request code is passed through unchanged, and the host gets it back
 * in its permission result callback to tell requests apart.
 */
package com.braverel.pivot.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * These are distinct values, so a result callback can tell which kind of request it is
     * answering.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    public static final int LOCATION_PERMISSION_REQUEST_CODE         = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE           = 3;
    public static final int CAMERA_STORAGE_PERMISSION_REQUEST_CODE   = 4;
    public static final int REQUEST_MULTI_PERMISSIONS                = 5;
    public static final int RECORDVIDEO_PERMISSION_REQUEST_CODE      = 6;


    /**
     * Returns null for a null activity or a null permission array. Otherwise it returns the
     * subset, possibly empty, for which the system reports that a rationale should be shown, which
     * is typically a permission the user denied before.
     */
    private static List<String> getShouldShowRequestPermissionRationale(BaseActivity activity, String... permissions) {
        if (activity == null || permissions == null) {
            return null;
        }


        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                list.add(permission);
            }
        }


        return list;
    }


    /**
     * Same filtering as the activity overload, but the rationale check is asked of the fragment
     * instead of ActivityCompat.
     */
    private static List<String> getShouldShowRequestPermissionRationale(BaseFragment fragment, String... permissions) {
        if (fragment == null || permissions == null) {
            return null;
        }


        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                list.add(permission);
            }
        }


        return list;
    }


    private static boolean hasPermission(Context context, String permission) {
        int hasPermission = ContextCompat.checkSelfPermission(context, permission);
        // Any result other than PERMISSION_GRANTED counts as not granted.
        boolean isGrant = (hasPermission == PackageManager.PERMISSION_GRANTED);
        return isGrant;
    }


    /**
     * Only fine location is checked here. An app holding only coarse location gets false.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    public static boolean hasExternalStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Context context) { return hasPermission(context, Manifest.permission.CAMERA); }


    public static boolean hasRecordPermission(Context context) { return hasPermission(context, Manifest.permission.RECORD_AUDIO); }

    /**
     * The fragment and activity variants share the same location rationale text, so both hosts
     * show the same message.
     */
    public static void requestLocationPermission(BaseFragment fragment, int requestCode) {
        requestPermission(fragment, requestCode, R.string.permission_location_rationale, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    public static void requestLocationPermission(BaseActivity activity, int requestCode) {
        requestPermission(activity, requestCode, R.string.permission_location_rationale, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    public static void requestExternalStoragePermission(BaseActivity activity, int requestCode) {
        requestPermission(activity, requestCode, R.string.permission_external_storage_rationale, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * A null or empty rationale list skips the dialog and sends the request directly, which is
     * also what happens on the first ask.
     */
    public static void requestPermission(
            final BaseActivity activity,
            final int requestCode,
            int promptMessageResId,
            final String... permissionName) {
        List<String> shouldShowRequestPermissionRationale = getShouldShowRequestPermissionRationale(activity, permissionName);
        if (shouldShowRequestPermissionRationale != null && shouldShowRequestPermissionRationale.size() > 0) {
            // A non-positive resource id falls back to the shared rationale text. For example,
            // passing 0 shows permission_common_rationale.
            int dialogShowMessageResId = promptMessageResId > 0 ? promptMessageResId : R.string.permission_common_rationale;
            // Only the left button goes on to the system prompt. The right and confirm handlers
            // are empty, so choosing them requests nothing.
            activity.showNormalDialog(
                    -1,
                    dialogShowMessageResId,
                    new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object tag) {
                            // Requests the full permissionName array, not only the entries that
                            // needed a rationale, so already-granted or first-time permissions are
                            // asked together.
                            ActivityCompat.requestPermissions(activity, permissionName, requestCode);
                        }


                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object tag) {

                        }


                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object tag) {

                        }
                    });
        } else {
            ActivityCompat.requestPermissions(activity, permissionName, requestCode);
        }
    }


    public static void requestPermission(
            final BaseFragment fragment,
            final int requestCode,
            int promptMessageResId,
            final String... permissionName) {
        // The rationale dialog is shown through the fragment, and the later request goes through
        // fragment.requestPermissions rather than ActivityCompat.
        List<String> shouldShowRequestPermissionRationale = getShouldShowRequestPermissionRationale(fragment, permissionName);
        if (shouldShowRequestPermissionRationale != null && shouldShowRequestPermissionRationale.size() > 0) {
            // The fallback rule is the same as in the activity overload: a non-positive id uses
            // the common rationale.
            int dialogShowMessageResId = promptMessageResId > 0 ? promptMessageResId : R.string.permission_common_rationale;
            fragment.showNormalDialog(
                    -1,
                    dialogShowMessageResId,
                    new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object tag) {
                            // Asks for every permission in permissionName with the caller's
                            // request code, which the fragment's result handling can match.
                            fragment.requestPermissions(permissionName, requestCode);
                        }


                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object tag) {
                        }


                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                        }
                    });
        } else {
            // No rationale is needed here, so the system dialog is requested immediately.
            fragment.requestPermissions(permissionName, requestCode);
        }
    }
}
