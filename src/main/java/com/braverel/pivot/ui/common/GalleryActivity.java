package com.braverel.pivot.ui.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.ui.HttpRequestActivity;

import java.util.ArrayList;

/**
 * Base of the picture viewers: a pager of full-size pictures stored on S3. Subclasses give the
 * layout, which holds the pager as gallery_image_view_pager, and hand over the pictures with
 * setImagesInfo after onCreate.
 */
public abstract class GalleryActivity extends HttpRequestActivity implements View.OnClickListener {
    protected ViewPager mImageViewPager;
    protected PagerAdapter mImageAdapter;
    private ArrayList<S3FileIdentifier> mImages = new ArrayList<>();

    protected abstract int getContentViewResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());
        mImageViewPager = (ViewPager) findViewById(R.id.gallery_image_view_pager);
        mImageAdapter = new ImagePagerAdapter();
        mImageViewPager.setAdapter(mImageAdapter);
    }

    protected void setImagesInfo(ArrayList<S3FileIdentifier> images) {
        mImages = images != null ? images : new ArrayList<S3FileIdentifier>();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * The pager is told at once, since a thumbnail strip may move it before the caller resets the
     * pager's adapter to rebuild the pages.
     */
    protected void removeImageByIndex(int index) {
        if (index >= 0 && index < mImages.size()) {
            mImages.remove(index);
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(GalleryActivity.this);
            Glide.with(GalleryActivity.this).load(mImages.get(position)).placeholder(R.drawable.gallery_placeholder)
                    .error(R.drawable.gallery_error).dontAnimate().into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
