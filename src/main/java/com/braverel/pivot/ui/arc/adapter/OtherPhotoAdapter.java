/*
 * Backs a photo grid for a fragment, listing each attachment and, unless read-only, an upload tile
 * at index 0 that the photo limit does not count. The upload tile checks camera and storage
 * permissions, then starts a photo picker capped at the slots left. Attachment tiles show a Glide
 * thumbnail for image types or a static icon for other types. Tapping one opens its local file or
 * first downloads it from S3 into a cache file, which the shared listener renames and opens on
 * completion. Deleting removes the entry from the list the caller passed in and asks the fragment
 * to resize the grid.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braverel.pivot.R;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.ui.arc.common.PhotoItemBean;
import com.braverel.pivot.ui.arc.fragment.OtherFragment;
import com.braverel.pivot.ui.common.PhotoPicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherPhotoAdapter extends BaseAdapter {

    private List<PhotoItemBean> imageList;
    private OtherFragment mFragment;
    private boolean readOnly;
    /**
     * Cap on attachments; the slots left are 5 minus (list size - 1), so a list of 3 entries (tile
     * plus two photos) leaves 3.
     */
    private int totalPhotoNumber = 5;

    public OtherPhotoAdapter(OtherFragment mFragment, List<PhotoItemBean> imageList, boolean readOnly) {
        this.mFragment = mFragment;
        this.imageList = imageList;
        this.readOnly = readOnly;
    }

    /**
     * Returns true when the permission is already granted.
     */
    private boolean addPermission(String permission){
        return ( ContextCompat.checkSelfPermission(mFragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED );
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so listeners from an
        // earlier position never linger on a reused view.
        View view = View.inflate(mFragment.getContext(), R.layout.item_arc_photo, null);
        ImageView attachImage = (ImageView) view.findViewById(R.id.item_arc_attach_image);
        TextView attachName = (TextView) view.findViewById(R.id.item_arc_attach_name);
        ImageView attachDelete = (ImageView) view.findViewById(R.id.item_arc_attach_delete);

        // Only in editable mode is index 0 the upload tile, and its list entry is not read; in
        // read-only mode index 0 is drawn as an ordinary attachment.
        if (!readOnly && position == 0) {
            attachDelete.setVisibility(View.GONE);
            attachImage.setImageResource(R.drawable.img_upload_4);

            //add photo
            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    List<String> applyPmsList = new ArrayList<>();
                    if (!addPermission(Manifest.permission.CAMERA)){
                        applyPmsList.add(Manifest.permission.CAMERA);
                    }
                    if (!addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        applyPmsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    // If anything is missing, only the request (code 1) is made and the picker is
                    // not opened; the user must tap again once permissions are granted.
                    if (applyPmsList.size() > 0) {
                        String[] strings = applyPmsList.toArray(new String[applyPmsList.size()]);
                        ActivityCompat.requestPermissions(mFragment.getActivity(), strings, 1);
                    } else if(totalPhotoNumber - (imageList.size() - 1) > 0){

                        Intent intent = new Intent(mFragment.getContext(), PhotoPickerActivity.class);
                        intent.putExtra("com.braverel.pivot.ui.common.PhotoPicker:IS_SHOW_TIPS_INTENT_KEY",true);
                        intent.putExtra("com.braverel.pivot.ui.common.PhotoPicker:SELECT_MAX_NUMBER", totalPhotoNumber - (imageList.size() - 1));
                        intent.putExtra("com.braverel.pivot.ui.common.PhotoPicker:TIPS_INTENT_KEY",mFragment.getString(R.string.photo_picker_tips));
                        // Started from the fragment, not the activity, so the picked photos come
                        // back to the fragment's result handler under request code 1.
                        mFragment.startActivityForResult(intent,1);

                    } else {
                        mFragment.showAlertDialog(mFragment.getString(R.string.alertbox_title_error), mFragment.getString(R.string.details_new_request_attachment_num_exceeds));
                    }
                }

            });

        } else {
            final PhotoItemBean item = imageList.get(position);
            attachDelete.setVisibility(View.VISIBLE);

            // A result of icon_image marks an image type that gets a loaded thumbnail; any other
            // type shows the returned icon drawable.
            int id = DocumentManager.getResourceByFileName(item.getName());
            if (id == R.drawable.icon_image) {
                String path = item.getResourceFileIdentifier().getmLocalPath();

                if (path != null){
                    File file = new File(path);
                    // The local path is loaded directly only when the file is present and is an
                    // image; otherwise Glide loads from the resource identifier with placeholder
                    // and error drawables and caches the transformed result on disk.
                    if (file.exists() && PicturesUtil.isImage(file)) {
                        Glide.with(mFragment.getContext())
                                .load(path)
                                .into(attachImage);
                    } else {
                        Glide.with(mFragment.getContext())
                                .load(item.getResourceFileIdentifier())
                                .placeholder(R.drawable.gallery_placeholder)
                                .error(R.drawable.gallery_error)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(attachImage);
                    }
                } else {
                    Glide.with(mFragment.getContext())
                            .load(item.getResourceFileIdentifier())
                            .placeholder(R.drawable.gallery_placeholder)
                            .error(R.drawable.gallery_error)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(attachImage);
                }

            } else {
                //Don't Use glide to load local resource file
                attachImage.setImageResource(id);
            }


            attachName.setText(item.getName());

            attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no usable local copy, the cache path is the cache directory plus
                    // web_image_cache plus the bucket name joined directly to the resource key.
                    if (StrUtil.isEmpty(item.getResourceFileIdentifier().getmLocalPath()) || !new File(item.getResourceFileIdentifier().getmLocalPath()).exists())
                    {
                        //check if cached image first
                        mCacheFile = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()).getAbsolutePath()
                                + "/" + "web_image_cache" + "/" + item.getResourceFileIdentifier().getBucketName() + item.getResourceFileIdentifier().getResourceKey());
                        // The item now points at the cache path even before the download ends;
                        // until that file exists, later taps still fall into this branch.
                        item.getResourceFileIdentifier().setmLocalPath(mCacheFile.getPath());
                        if (!mCacheFile.exists())
                        {
                            // The progress dialog is posted to the UI thread, and the listener
                            // dismisses it on completion or error.
                            mFragment.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    mFragment.showProgressDialog(R.string.downloading);
                                }
                            });
                            // Downloading into a ".part" file keeps a half-written file from
                            // passing the exists() check above on a later tap.
                            S3Manager.getInstance().downloadFile(item.getResourceFileIdentifier(), new File(mCacheFile.getPath() + ".part"), mDownloadListener);
                            return;
                        }
                        else
                        {
                            DocumentManager.openDocument(mFragment.getContext(), mCacheFile);
                        }
                    }

                    else
                    {
                        DocumentManager.openDocument(mFragment.getContext(), new File(item.getResourceFileIdentifier().getmLocalPath()));
                    }

                }
            });

            //delete picture
            if (readOnly) {
                attachDelete.setVisibility(View.GONE);
            } else {
                attachDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the one captured when this row was built;
                        // notifyDataSetChanged rebuilds every row, so later rows get their shifted
                        // positions.
                        imageList.remove(position);
                        OtherPhotoAdapter.this.notifyDataSetChanged();
                        // The grid height is recomputed from its children because the row count
                        // just changed.
                        mFragment.setGridViewHeightByChildren();
                    }
                });
            }

        }
        return view;
    }

    /**
     * Target of the most recent download, shared by all rows; the listener renames into whatever
     * this holds when a transfer completes.
     */
    private File mCacheFile;
    /**
     * One listener serves every download; states other than COMPLETED are only logged.
     */
    private TransferListener mDownloadListener = new TransferListener() {
        @Override
        public void onStateChanged(int id, TransferState state) {

            OSLog.e("change to state:" + state.toString());
            switch (state) {
                case COMPLETED:
                    mFragment.dismissDialog();
                    // The downloaded file is moved into place and opened only if it exists on
                    // disk when the transfer reports completion.
                    if (new File(mCacheFile.getPath() + ".part").renameTo(mCacheFile))
                    {
                        DocumentManager.openDocument(mFragment.getContext(), mCacheFile);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            // On failure the progress dialog is closed and a generic server error is shown; the
            // ".part" file is left as it is.
            mFragment.dismissDialog();
            mFragment.showAlertDialog(null, mFragment.getString(R.string.http_error_server_error));
        }
    };

}
