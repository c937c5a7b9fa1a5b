/*
 * Uploads a user's avatar with a PUT to the users, profile and avatar path, sent as a multipart
 * form rather than JSON. getRequestBody decodes the image behind the URI through PicturesUtil,
 * re-encodes it as JPEG and attaches it as the "image" part named avatar.jpg. On a reply whose
 * error code is 0, requestSuccess stores the returned full and thumbnail URLs locally via
 * UserManager and broadcasts that the avatar changed.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;
import android.graphics.Bitmap;
import android.net.Uri;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.data.connection.OSMultipartEntity;
import com.braverel.pivot.data.parser.response.UploadImageResponse;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class UploadUserProfileAvatar extends BaseHttpRequestTask<Void, Void> {
    private Uri mAvatarUri;
    private int mUserId;

    public UploadUserProfileAvatar(Context ctx, int userId, Uri uri) {
        super(ctx);
        mUserId = userId;
        mAvatarUri = uri;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathNameList) {
        urlPathNameList.push(KeyValuePairs.create("users", mUserId + ""));
        urlPathNameList.push(KeyValuePairs.create("profile", null));
        urlPathNameList.push(KeyValuePairs.create("avatar", null));
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        MultipartEntity reqEntity = new OSMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null);

        byte[] bytes = null;
        // With a null URI no part is added, and an empty multipart entity is returned.
        if (mAvatarUri != null) {
            Bitmap bitmap = PicturesUtil.loadCompressedPicture(mContext, mAvatarUri, 512, true);
            // A bitmap that cannot be loaded aborts building the body with an
            // IllegalStateException that names the URI.
            if (bitmap == null) {
                throw new IllegalStateException("Can't get image from URI:" + mAvatarUri.toString());
            }
            // JPEG quality on the 0 to 100 scale used by Bitmap.compress.
            final int compressRate = 70;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
            bytes = baos.toByteArray();
            reqEntity.addPart("image", new ByteArrayBody(bytes, "avatar.jpg"));
        }

        return reqEntity;
    }

    @Override
    protected boolean isJsonContentType() {
        return false;
    }

    @Override
    protected Object parseResult(JSONObject serverResp, ObjectMapper jsonMapper) throws IOException {
        return serverResp != null ? jsonMapper.readValue(serverResp.toString(), UploadImageResponse.class) : null;
    }

    @Override
    protected boolean requestSuccess(Object result) {
        // Returns false whatever the outcome and does not consult the base class. A null reply or
        // a nonzero error code changes no local state.
        UploadImageResponse res = (UploadImageResponse) result;
        if (res != null && res.getErrorCode() == 0) {
            UserManager.getInstance().updateUserAvatar2Local(res.getUrl(), res.getThumbnailUrl());
            MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.profile.AVATAR_HAS_CHANGED_BROADCAST");
        }
        return false;
    }
}
