/*
 * Shows a list of Media items in a full-screen ViewPager whose pages are built in code. onCreate
 * reads the list and the start index from the intent. PreviewAdapter then builds each page on
 * demand: a VideoView with playback controls for a video on disk, or an ImageView that Glide loads
 * from the file or from the message's remote picture. Each page is its own key and is removed from
 * the pager when the pager drops it.
 */
package com.braverel.pivot.ui.common.MediaPicker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through media, starting at "SINGLE_POSITION" of the list "pre_raw_List". A local file is
 * shown from disk (a local video plays), otherwise the chat message's S3 picture or thumbnail.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Read once in onCreate and never null after that; the adapter reads it for both its count and
     * its pages.
     */
    private List<Media> mMedias;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMedias = (List<Media>) getIntent().getSerializableExtra("pre_raw_List");
        // Without the extra the pager gets an empty list, so it shows no pages instead of failing
        // on size().
        if (mMedias == null) {
            mMedias = new ArrayList<Media>();
        }
        // The pager is the whole content view; no layout file is used.
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PreviewAdapter());
        // Set after the adapter so the pager has pages to move to. ViewPager clamps an
        // out-of-range index, so 7 in a 3-item list opens the last page.
        pager.setCurrentItem(getIntent().getIntExtra("SINGLE_POSITION", 0));
        setContentView(pager);
    }

    private static boolean isVideo(Media media) {
        // Accepts both video codes that Media uses: 3 from MediaStore for picked files and 2 from
        // chat messages.
        return media.mediaType == 2 || media.mediaType == 3;
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches its key
            // only when both are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Media media = mMedias.get(position);
            // A path counts as local only when it is non-empty and the file still exists, so a
            // stale path falls back to the remote picture.
            boolean isLocal = media.path != null && media.path.length() > 0 && new File(media.path).exists();
            View page;
            // A remote video is never played here; it falls into the image branch and shows its
            // thumbnail.
            if (isLocal && isVideo(media)) {
                final VideoView videoView = new VideoView(PreviewActivity.this);
                videoView.setVideoPath(media.path);
                videoView.setMediaController(new MediaController(PreviewActivity.this));
                page = videoView;
            } else {
                ImageView imageView = new ImageView(PreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (isLocal) {
                    Glide.with(PreviewActivity.this).load(new File(media.path)).into(imageView);
                } else if (media.content != null) {
                    Glide.with(PreviewActivity.this).load(isVideo(media) ? media.content.getThumbnail()
                            : media.content.getImage()).into(imageView);
                }
                page = imageView;
            }
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem, which was also its key.
            container.removeView((View) object);
        }
    }
}
