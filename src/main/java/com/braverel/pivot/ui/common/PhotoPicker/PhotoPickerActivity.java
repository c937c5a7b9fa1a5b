/*
 * Sets up the shared picker for pictures only and turns its selection into a result. readOptions
 * takes the mode, the limit and the optional tip line from the intent. onSelectionDone returns the
 * chosen file paths, or a cancel when nothing was chosen, and then closes the screen.
 */
package com.braverel.pivot.ui.common.PhotoPicker;

import android.content.Intent;
import android.view.View;

import com.braverel.pivot.ui.common.MediaPicker.PickerActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;

import java.util.ArrayList;

/**
 * Picture-only picker: up to SELECT_MAX_NUMBER pictures (1 when not given), with an optional tip
 * line; the result is the list of file paths under PHOTO_PICKER_RESULT_KEY.
 */
public class PhotoPickerActivity extends PickerActivity {
    public static final String PHOTO_PICKER_RESULT_KEY = "com.braverel.pivot.ui.common.PhotoPicker.PHOTO_PICKER_RESULT_KEY";
    public static final String SELECT_MAX_NUMBER = "com.braverel.pivot.ui.common.PhotoPicker:SELECT_MAX_NUMBER";
    public static final String IS_SHOW_TIPS_INTENT_KEY = "com.braverel.pivot.ui.common.PhotoPicker:IS_SHOW_TIPS_INTENT_KEY";
    public static final String TIPS_INTENT_KEY = "com.braverel.pivot.ui.common.PhotoPicker:TIPS_INTENT_KEY";

    @Override
    protected void readOptions(Intent intent) {
        mSelectMode = PICKER_IMAGE;
        // A missing, zero or negative limit becomes 1; a limit of 5 stays 5.
        mMaxCount = Math.max(1, intent.getIntExtra(SELECT_MAX_NUMBER, 1));
        // The tip line is shown only when the flag is true, with whatever text the intent carries.
        if (intent.getBooleanExtra(IS_SHOW_TIPS_INTENT_KEY, false)) {
            mTipsView.setText(intent.getStringExtra(TIPS_INTENT_KEY));
            mTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSelectionDone(ArrayList<Media> selected) {
        // An empty selection is reported as a cancel, so callers that ignore non-OK results do
        // nothing.
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> paths = new ArrayList<String>();
            for (Media media : selected) {
                // Only the file path of each item is returned, in selection order.
                paths.add(media.path);
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PHOTO_PICKER_RESULT_KEY, paths));
        }
        finish();
    }
}
