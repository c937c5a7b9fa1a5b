/*
 * Shows the device's pictures and/or videos in a three-column grid built in code and lets the user
 * choose up to a limit, then returns the choice. onCreate builds the views, reads the limits from
 * the intent and starts LoadMediaTask, which queries the media store off the main thread and fills
 * mMedias. Taps add to or remove from mSelected after count, size and length checks. The adapter
 * draws each cell's mark and number from the item's place in mSelected, and the done button hands
 * mSelected to onSelectionDone.
 */
package com.braverel.pivot.ui.common.MediaPicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.braverel.pivot.ui.common.MediaPicker.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures and videos (newest first) for a multiple choice. Extras:
 * "select_mode" (100 pictures, 101 pictures and videos, 102 videos), "max_select_count",
 * "max_select_size" (MB per file), "max_select_length" (seconds per video). The result holds the
 * choice as ParcelableArrayList "select_result" of Media.
 */
public class PickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final int PICKER_IMAGE = 100;
    public static final int PICKER_IMAGE_VIDEO = 101;
    public static final int PICKER_VIDEO = 102;

    /**
     * Filled by readOptions; see there for the defaults.
     */
    protected int mSelectMode;
    protected int mMaxCount;
    protected long mMaxSize;
    protected int mMaxLength;

    /**
     * Grid items in query order; replaced as a whole in onPostExecute.
     */
    private final List<Media> mMedias = new ArrayList<Media>();
    /**
     * The choice in tap order; an item's index here gives the number drawn on its cell.
     */
    protected final ArrayList<Media> mSelected = new ArrayList<Media>();
    private BaseAdapter mAdapter;
    private Button mDoneButton;
    protected TextView mTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTipsView = new TextView(this);
        mTipsView.setPadding(16, 16, 16, 16);
        mTipsView.setVisibility(View.GONE);
        root.addView(mTipsView);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(this);
        mAdapter = new MediaAdapter();
        grid.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the grid take all the room left between the tips text and
        // the done button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mDoneButton = new Button(this);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionDone(mSelected);
            }
        });
        root.addView(mDoneButton);
        setContentView(root);
        // Options are read before the done button text, which shows mMaxCount, and before the task
        // starts, because its query depends on mSelectMode.
        readOptions(getIntent());
        refreshDoneButton();
        new LoadMediaTask().execute();
    }

    protected void readOptions(Intent intent) {
        // Defaults are pictures and videos, one item, and no size or length limit; a limit of 0
        // turns that check off.
        mSelectMode = intent.getIntExtra("select_mode", PICKER_IMAGE_VIDEO);
        mMaxCount = intent.getIntExtra("max_select_count", 1);
        // The size is read as an int and widened to long, so the byte arithmetic in onItemClick is
        // done in long.
        mMaxSize = intent.getIntExtra("max_select_size", 0);
        mMaxLength = intent.getIntExtra("max_select_length", 0);
    }

    /**
     * Hands the choice back; an empty choice cancels.
     */
    protected void onSelectionDone(ArrayList<Media> selected) {
        // An empty choice cancels with no data, so callers never receive an empty list.
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("select_result", selected);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void refreshDoneButton() {
        // With two chosen out of at most nine, the button reads as the OK text followed by "
        // (2/9)".
        mDoneButton.setText(getString(R.string.btn_ok_text) + " (" + mSelected.size() + "/" + mMaxCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media media = mMedias.get(position);
        // A tap on a chosen item removes it before any limit is checked, so removing works even at
        // the count limit; remove matches through Media's equals.
        if (mSelected.remove(media)) {
            mAdapter.notifyDataSetChanged();
            refreshDoneButton();
            return;
        }
        // The checks run in order: count, then size, then video length. The first that fails shows
        // its message and leaves the choice unchanged.
        if (mSelected.size() >= mMaxCount) {
            showToast(R.string.details_new_request_attachment_num_exceeds);
            return;
        }
        // The size limit is in MB: a limit of 10 allows files up to 10 × 1024 × 1024 = 10485760
        // bytes. A file that no longer exists reads as length 0 and passes.
        if (mMaxSize > 0 && new File(media.path).length() > mMaxSize * 1024 * 1024) {
            showToast(getString(R.string.msg_size_limit) + FileUtils.fileSize(mMaxSize));
            return;
        }
        // Only videos are timed; a 30 second limit is compared against 30000 ms. A video whose
        // length cannot be read counts as 0 ms and passes.
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && mMaxLength > 0
                && getVideoDuration(media.path) > mMaxLength * 1000L) {
            showToast(getString(R.string.media_picker_video_too_long, mMaxLength));
            return;
        }
        mSelected.add(media);
        mAdapter.notifyDataSetChanged();
        refreshDoneButton();
    }

    /**
     * Returns the length in milliseconds from the file's metadata, or 0 when it cannot be read,
     * for example when the duration entry is absent and parsing null throws.
     */
    private static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        } catch (RuntimeException e) {
            OSLog.e("Cannot read the video length of " + path, e);
            return 0;
        } finally {
            // Release runs on every path, and its own failure is only logged, so it never replaces
            // the value being returned.
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                OSLog.e("Cannot release the metadata retriever of " + path, e);
            }
        }
    }

    /**
     * Reads the pictures and/or videos of the device's media store off the main thread.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, List<Media>> {
        @Override
        protected List<Media> doInBackground(Void... voids) {
            List<Media> result = new ArrayList<Media>();
            String selection;
            // The picture-only and video-only modes filter on one media type; any other mode value
            // takes both types.
            if (mSelectMode == PICKER_IMAGE) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            } else if (mSelectMode == PICKER_VIDEO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            } else {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
            }
            Cursor cursor = null;
            try {
                // Columns come back in projection order, so index 0 below is the path and index 1
                // the media type. Rows come newest first by date added.
                cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE},
                        selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path, or whose file is gone from disk, are skipped, so each
                    // listed Media points to a file that existed at load time.
                    if (path != null && new File(path).exists()) {
                        result.add(new Media(path, cursor.getInt(1)));
                    }
                }
            } catch (SecurityException e) {
                // Without media access the query throws; the list returned then holds whatever was
                // read, which is empty if the query itself failed.
                OSLog.e("No access to the media store", e);
            } finally {
                // The cursor is closed on every path, including a failed read.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Media> medias) {
            // Runs on the main thread, where the list read by the adapter is swapped and the grid
            // redrawn; mSelected is left unchanged.
            mMedias.clear();
            mMedias.addAll(medias);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the activity's mMedias and mSelected directly and holds no data of its own.
     */
    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            // A new cell is built only when none is recycled. Its children are added image first
            // and mark second, the order that getChildAt(0) and getChildAt(1) rely on below.
            if (cell == null) {
                cell = new FrameLayout(PickerActivity.this);
                // Cells are a third of the grid width tall; before layout the width is 0, so 300
                // px is used instead.
                int side = parent.getWidth() / 3;
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : 300));
                ImageView image = new ImageView(PickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(PickerActivity.this);
                mark.setTextColor(Color.WHITE);
                mark.setShadowLayer(2, 1, 1, Color.BLACK);
                mark.setPadding(8, 8, 8, 8);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            Media media = mMedias.get(position);
            // The image is loaded on every bind, because cells are reused for other positions.
            Glide.with(PickerActivity.this).load(new File(media.path)).centerCrop().into((ImageView) cell.getChildAt(0));
            int index = mSelected.indexOf(media);
            // A chosen item shows a sign followed by its 1-based place in the choice, so the third
            // chosen shows 3; videos get another sign in front, chosen or not.
            String mark = index >= 0 ? "\u2714 " + (index + 1) : "";
            if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                mark = "\u25B6 " + mark;
            }
            ((TextView) cell.getChildAt(1)).setText(mark);
            // Chosen cells get a translucent black overlay with alpha 0x66. Other cells are set to
            // none, so a recycled cell loses any old overlay.
            cell.setForeground(index >= 0 ? new ColorDrawable(0x66000000) : null);
            return cell;
        }
    }
}
