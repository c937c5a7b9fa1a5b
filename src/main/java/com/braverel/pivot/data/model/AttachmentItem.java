/*
 * Pairs an attachment Bitmap with its Uri; both are set only in the constructor and read back
 * through getters.
 */
package com.braverel.pivot.data.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class AttachmentItem {
    Bitmap image;
    Uri uri;

    public AttachmentItem(Bitmap image, Uri uri) {
        this.image = image;
        this.uri = uri;
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public Uri getImageUri() {
        return uri;
    }
}
