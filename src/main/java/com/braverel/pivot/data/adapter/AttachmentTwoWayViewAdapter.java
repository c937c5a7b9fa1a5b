/*
 * Shows attachment thumbnails for a list of Uris, each row wrapped in an AttachmentView kept in
 * the row's tag. On each bind the row gets the shared refresh listener, its Uri and its position.
 * Uris that Utils.isMediaP4Document accepts get a video thumbnail built synchronously from the
 * Uri's path. All other Uris are loaded through PicturesUtil.asyncLoadBitmap, sized to the image
 * view's height and backed by a bitmap cache shared by all rows.
 */
package com.braverel.pivot.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braverel.pivot.R;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.data.model.AttachmentView;
import com.braverel.pivot.ui.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentTwoWayViewAdapter extends BaseAdapter {
    private Context mContext;
    private AttachmentView.AttachmentRefreshListener mListener;
    private List<Uri> mUriCache;
    /**
     * LruCache's default sizeOf counts each entry as one, so the limit of 6 set in the constructor
     * means at most six bitmaps stay cached.
     */
    private LruCache<Uri, Bitmap> mImageCache ;

    public AttachmentTwoWayViewAdapter(Context context, ArrayList<Uri> uris,
                                       AttachmentView.AttachmentRefreshListener listener) {
        mContext = context;

        mImageCache = new LruCache<Uri, Bitmap>(6);

        mListener = listener;

        // The caller's list is kept by reference, so changes to it show up in getCount and getView
        // after the adapter is notified.
        mUriCache = uris;

    }

    /**
     * Takes the height from the layout params, else the measured height. MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) in the params gives a height of at most zero, which falls back to the
     * dimension resource.
     */
    private int getAttachmentImageDesireSize(View view){
        int height = 0;
        if(view != null){
            ViewGroup.LayoutParams param = view.getLayoutParams();
            if(param != null){
                height = param.height;
            }else{
                height  = view.getMeasuredHeight();
            }
        }

        // Fall back to the default thumbnail height when no usable size is known
        if(height <= 0){
            Resources resources = mContext.getResources();
            height = resources.getDimensionPixelSize(R.dimen.new_request_thumb_image_height);
        }

        return height;
    }


    @Override
    public int getCount() {
        return mUriCache.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null here, while getView indexes the list without such a
        // check.
        if(position >= 0 && position < mUriCache.size()){
            return mUriCache.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Uri uri = mUriCache.get(position);
        AttachmentView attachmentView = null;

        if(convertView == null){
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.details_new_request_attachment_item, parent, false);
            attachmentView = new AttachmentView(mContext, convertView);
            convertView.setTag(attachmentView);
        }else{
            attachmentView = (AttachmentView)convertView.getTag();
        }

        // Listener, Uri and position are set on every bind because a recycled AttachmentView still
        // holds the values of its previous row.
        attachmentView.setRefreshListener(mListener);
        attachmentView.setAttachmentUri(uri);
        attachmentView.setAttachmentPostion(position);

        if(Utils.isMediaP4Document(uri)){
            // The thumbnail is built on the thread calling getView, using the path of the Uri.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            attachmentView.getAttachImageView().setImageBitmap(bitmap);
        }else{
            PicturesUtil.asyncLoadBitmap(mContext, attachmentView.getAttachImageView(),
                    getAttachmentImageDesireSize(attachmentView.getAttachImageView()), uri, true, mImageCache);
        }
        return convertView;
    }
}
