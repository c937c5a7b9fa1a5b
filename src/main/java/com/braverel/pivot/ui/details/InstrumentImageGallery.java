/*
 * Shows an equipment record's images full size in the inherited pager, with a strip of thumbnails,
 * and lets permitted users delete the current image or make it the default. onCreate reads the
 * EquipmentData from the intent, hands its images to the base gallery and keeps its thumbnail
 * list, then init links the strip and the pager so that selecting in either one moves the other. A
 * delete is applied to the local model and views first and then sent to the server. The request
 * callbacks put the images back if the delete fails, and they re-enable whichever button was
 * disabled while the request ran.
 */
package com.braverel.pivot.ui.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.UploadInstrumentImageInfo;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.ui.common.GalleryActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.ecogallery.EcoGallery;
import com.braverel.pivot.ui.widgets.ecogallery.EcoGalleryAdapterView;

import java.util.List;

/**
 *
 * The view activity of a image.
 * 
 */

@SuppressLint("InflateParams")
public class InstrumentImageGallery extends GalleryActivity {

    /**
     * Thumbnail strip. It is hidden when the images supply no thumbnail list.
     */
    private EcoGallery mThumbnailsView;
    private BaseAdapter mThumbnailAdapter;
    /**
     * The same list object the adapter reads, so removing from it or refilling it and then calling
     * notifyDataSetChanged updates the strip; null means the strip is hidden.
     */
    private List<S3FileIdentifier> mThumbnailInfo;
    /**
     * Holds the set-default and delete buttons. When the pane is hidden, neither button field is
     * assigned.
     */
    private View mControlPane;
    private TextView mSetDefaultBtn;
    private TextView mDeleteBtn;
    /**
     * Deserialized from the intent; deletes change it before the server answers, and failed
     * deletes add the images back.
     */
    private EquipmentData mEquipmentData;

    /**
     * Intent extra key for the serializable EquipmentData; the activity finishes if the extra is
     * missing or has no image.
     */
    public static final String EQUIPMENT_DATA_KEY = "com.braverel.pivot.ui.common.EQUIPMENT_KEY";

    @Override
    protected int getContentViewResId() {
        return R.layout.instrument_image_gallery_activity;
    }

    /**
     * Each cell is a 100dp square thumbnail loaded with Glide, and the cell equal to the default
     * image's thumbnail gets a border.
     */
    static private class InstrumentImageThumbnailAdapter extends BaseAdapter {

        private Context mContext;
        private List<?> mThumbnails;
        /**
         * Captured once at construction and null when there is no default image, in which case no
         * cell gets the border.
         */
        private S3FileIdentifier mDefaultImageThumbnail;

        public InstrumentImageThumbnailAdapter(Context context, List<?> thumbnails, OSImageInfo defaultImageThumbnail) {
            mContext = context;
            mThumbnails = thumbnails;
            if (defaultImageThumbnail != null) {
                mDefaultImageThumbnail = defaultImageThumbnail.getThumbnail();
            }
        }

        @Override
        public int getCount() {
            return mThumbnails.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbnails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_instrument_thumbnail, null, false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.instrument_thumbnail);
            convertView.setLayoutParams(new EcoGallery.LayoutParams(ChooseFile.dip2px(mContext, 100), ChooseFile.dip2px(mContext, 100)));

            // The border is chosen by equals() against the default thumbnail; other cells have
            // their background cleared.
            if (mThumbnails.get(position).equals(mDefaultImageThumbnail)) {
                imageView.setBackgroundResource(R.drawable.bg_instrument_thumbnail_border);
            } else {
                imageView.setBackground(null);
            }

            // Shows the placeholder while loading and the error drawable if loading fails;
            // dontTransform keeps the image as loaded.
            Glide.with(mContext).load(mThumbnails.get(position)).placeholder(R.drawable.gallery_placeholder)
                    .error(R.drawable.gallery_error).dontAnimate().dontTransform().into(imageView);

            return convertView;
        }
    }

    /**
     * Must run after setImagesInfo and after mThumbnailInfo is set, because it builds the adapter
     * from that list and reads the default image from mEquipmentData.
     */
    protected void init() {
        mThumbnailsView = (EcoGallery) findViewById(R.id.gallery_image_view_thumbnail);

        if (mThumbnailInfo != null) {
            mThumbnailAdapter = new InstrumentImageThumbnailAdapter(this, mThumbnailInfo, mEquipmentData.getImages()
                    .getDefaultImage());
            mThumbnailsView.setAdapter(mThumbnailAdapter);
            // Selecting a thumbnail moves the pager, and onPageSelected below moves the strip
            // selection back, so the two stay on the same index.
            mThumbnailsView.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                    mImageViewPager.setCurrentItem(position);
                }

                @Override
                public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
                }
            });
            mThumbnailsView.setCallbackDuringFling(false);
        } else {
            mThumbnailsView.setVisibility(View.GONE);
        }

        mImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mThumbnailsView.setSelection(position);
            }
        });

        mControlPane = findViewById(R.id.gallery_image_view_control_pane);

        // Users without upload permission get no controls; for everyone else, both buttons route
        // to this activity's onClick.
        if (!UserManager.getInstance().canUploadInstrumentImage()) {
            mControlPane.setVisibility(View.GONE);
        } else {
            mSetDefaultBtn = (TextView) findViewById(R.id.gallery_image_view_set_default);
            mSetDefaultBtn.setOnClickListener(this);

            mDeleteBtn = (TextView) findViewById(R.id.gallery_image_view_set_delete);
            mDeleteBtn.setOnClickListener(this);

        }

    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> requestTask) {
        // A delete request that went offline puts the removed images back into mEquipmentData and
        // the viewer and enables delete again; any other request is taken to be a set-default
        // request.
        if (requestTask instanceof UploadInstrumentImageInfo) {
            showToast(R.string.details_instrument_image_not_delete_failed);
            UploadInstrumentImageInfo instrumentImageRequest = (UploadInstrumentImageInfo) requestTask;
            mEquipmentData.addImages(instrumentImageRequest.getDeleteImages());
            reloadImages();
            mDeleteBtn.setEnabled(true);
        } else {
            showToast(R.string.details_instrument_image_set_default_failed);
            mSetDefaultBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and any other view is handled by the base class.
        if (v == mSetDefaultBtn) {
            performSetDefault();
        } else if (v == mDeleteBtn) {
            deleteImage();
        } else {
            super.onClick(v);
        }
    }

    private void deleteImage() {

        // With no images left there is nothing to delete, so the screen just closes.
        if ((mEquipmentData.getImages() == null) || (!mEquipmentData.getImages().hasImage())) {
            finish();
        } else {
            showNormalDialog(R.string.details_delete_instrument_image,
                    R.string.details_delete_instrument_image_confirm_msg, new DialogPresentInterface.DialogButtonClickListener() {

                        @Override
                        public void onClickRightButton(DialogInterface dialogInterface, Object attach) {
                            // right(cancel) button doNothing

                        }

                        @Override
                        public void onClickLeftButton(DialogInterface dialogInterface, Object attach) {
                            // The left button confirms the deletion; the other buttons only
                            // dismiss the dialog.
                            performDeleteImage();

                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialogInterface, Object attach) {
                            // confirm button - doNothing
                        }
                    });
        }
    }

    /**
     * Deletes the image on the pager's current page from the model, the base gallery, the
     * thumbnail list and the pager, then sends the delete to the server. For example, with three
     * images and page 2 showing, index 2 is removed and the pager is reset to page 1, leaving two
     * images.
     */
    private void performDeleteImage() {
        int position = mImageViewPager.getCurrentItem();
        OSImageInfo deletedImageInfo = mEquipmentData.getImages().removeImageInfoByIndex(position);

        // A null result means the model had no image at that index, so the views are left
        // unchanged.
        if (deletedImageInfo == null) // Error!
        {
            showToast(R.string.details_instrument_image_not_delete_failed);
        } else {
            removeImageByIndex(position);
            mThumbnailInfo.remove(position);
            mThumbnailAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the pager rebuild its pages after the removal.
            mImageViewPager.setAdapter(mImageAdapter);
            mImageViewPager.setCurrentItem(position - 1);

            // A false return only shows a toast; the local removal is kept.
            if (!TagManager.getInstance().deleteImageInfoFromServer(mEquipmentData.getmEquipmentId(), this,
                    deletedImageInfo)) {
                showToast(R.string.details_instrument_image_not_delete_failed);
            }
            // Stays disabled until a request callback re-enables it.
            mDeleteBtn.setEnabled(false);

            // Removing the last image closes the gallery.
            if (!mEquipmentData.hasImage())
                finish();
        }
    }

    /**
     * Shows the model's pictures again after a failed delete has put the removed ones back.
     */
    private void reloadImages() {
        // The thumbnail list is refilled in place so that the adapter keeps the same list
        // reference.
        setImagesInfo(mEquipmentData.getImages().getOriginImages());
        mImageViewPager.setAdapter(mImageAdapter);
        if (mThumbnailInfo != null) {
            mThumbnailInfo.clear();
            mThumbnailInfo.addAll(mEquipmentData.getImages().getThumbnails());
            mThumbnailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the image on the current page as the new default and disables the button until a
     * callback re-enables it.
     */
    private void performSetDefault() {
        int position = mImageViewPager.getCurrentItem();
        OSImageInfo imageInfo = mEquipmentData.getImageByIndex(position);
        TagManager.getInstance().sendSettingDefaultImageRequest(mEquipmentData.getmEquipmentId(), imageInfo, this);
        mSetDefaultBtn.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null extra or a record without images finishes the activity before any view is set up.
        mEquipmentData = (EquipmentData) getIntent().getSerializableExtra(EQUIPMENT_DATA_KEY);

        if ((mEquipmentData != null) && (mEquipmentData.hasImage())) {
            setImagesInfo(mEquipmentData.getImages().getOriginImages());
            mThumbnailInfo = mEquipmentData.getImages().getThumbnails();
            init();
        } else {
            finish();
        }
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String message) {
        if (requestTask instanceof UploadInstrumentImageInfo) {
            showToast(R.string.details_instrument_image_not_delete_failed);
            UploadInstrumentImageInfo instrumentImageRequest = (UploadInstrumentImageInfo) requestTask;
            // Same rollback as networkOffline: a failed delete restores the images to the local
            // model and to the viewer.
            mEquipmentData.addImages(instrumentImageRequest.getDeleteImages());
            reloadImages();
            mDeleteBtn.setEnabled(true);
        } else {
            showToast(R.string.details_instrument_image_set_default_failed);
            mSetDefaultBtn.setEnabled(true);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object responseData) {
        super.requestSuccess(requestTask, responseData);
        // A delete success re-enables delete; any other request is treated as set-default.
        if (requestTask instanceof UploadInstrumentImageInfo) {
            showToast(R.string.details_instrument_image_not_delete_successful);
            mDeleteBtn.setEnabled(true);
        } else {
            showToast(R.string.details_instrument_image_set_default_successful);
            mSetDefaultBtn.setEnabled(true);
        }
    }
}
