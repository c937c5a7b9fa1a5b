// Stand-in for the shvideolibrary camera/recorder screen (a device camera): instead of its own
// camera UI it asks the device's camera app for one picture (CAMERA_MODE) or one video
// (RECORD_MODE) and returns the file's path as "intent_extra_video_path".
package com.sh.shvideolibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class RecordVideoActivity extends Activity {
    public static final int Q480 = 480;
    public static final int RECORD_MODE = 1;
    public static final int CAMERA_MODE = 2;

    private static final String OUTPUT_FILE_KEY = "output_file";

    private File mOutputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mOutputFile = new File(savedInstanceState.getString(OUTPUT_FILE_KEY));
            return;
        }
        boolean isVideo = getIntent().getIntExtra("mode", CAMERA_MODE) == RECORD_MODE;
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        mOutputFile = new File(dir, "capture_" + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
        Intent capture = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".provider", mOutputFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OUTPUT_FILE_KEY, mOutputFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && mOutputFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("intent_extra_video_path", mOutputFile.getPath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
