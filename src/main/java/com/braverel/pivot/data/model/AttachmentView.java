/*
 * Binds one attachment row: an image thumbnail and a delete button found in the given view, with
 * both clicks routed to this object's onClick. Callers set the uri, the list position and a
 * refresh listener before the user taps. A tap on the image opens the file, either in an external
 * viewer or as a full-screen picture. Confirming removal asks the listener to drop the item at the
 * stored position.
 */
package com.braverel.pivot.data.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.ui.common.Utils;
import com.sh.shvideolibrary.SystemAppUtils;

import java.io.File;

public class AttachmentView implements View.OnClickListener {
    ImageView imageItem;
    ImageButton btDelete;
    Context mContext;
    /**
     * The list index passed back on removal. It keeps its last value until setAttachmentPostion is
     * called again, so a reused view that is rebound must update it.
     */
    int posItem;
    Uri uriItem;
    AttachmentRefreshListener mListener;

    public interface AttachmentRefreshListener {
        void deleteItemFromList(int postion);
    }

    public AttachmentView(Context context, View view) {
        mContext = context;

        imageItem = (ImageView) view.findViewById(R.id.imageview_attachment);
        btDelete = (ImageButton) view.findViewById(R.id.button_delete);
        imageItem.setOnClickListener(this);
        btDelete.setOnClickListener(this);
    }

    public ImageView getAttachImageView() {
        return imageItem;
    }

    @Override
    public void onClick(View v) {
        if (v == imageItem) {
            if (Utils.isMediaP4Document(uriItem)) {
                // Open media with an external viewer application
                Intent intent = new Intent("android.intent.action.VIEW");
                File file = new File(uriItem.getPath());
                String type = SystemAppUtils.getMIMEType(file);

                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    contentUri = FileProvider.getUriForFile(mContext, "com.braverel.pivot.provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    contentUri = Uri.fromFile(file);
                }

                intent.setDataAndType(contentUri, type);

                mContext.startActivity(intent);
            } else {
                Bitmap image = PicturesUtil.loadPictures(mContext, uriItem);
                PicturesUtil.imageFullScreenMode(image, mContext);
            }
        } else if (v == btDelete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.details_new_request_remove_attachment));
            builder.setMessage(mContext.getString(R.string.details_new_request_remove_attachment_message));
            // The positive button is labelled cancel and only dismisses; the negative button is
            // labelled remove and performs the deletion.
            builder.setPositiveButton(mContext.getString(R.string.btn_cancel_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(mContext.getString(R.string.btn_remove_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // mListener must have been set through setRefreshListener before the user
                    // confirms removal.
                    mListener.deleteItemFromList(posItem);
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public void setAttachmentPostion(int position) {
        posItem = position;
    }

    public void setAttachmentUri(Uri uri) {
        uriItem = uri;
    }

    public void setRefreshListener(AttachmentRefreshListener listener) {
        mListener = listener;
    }
}
