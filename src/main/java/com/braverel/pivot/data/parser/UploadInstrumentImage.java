/*
 * Uploads a picture for an equipment item with a PUT to the equipment's picture path. The body
 * holds a generated picture name and the image read from a Uri, loaded through
 * PicturesUtil.loadCompressedPicture and encoded as Base64. The image is loaded and encoded only
 * when getRequestBody runs, not in the constructor. parseResult maps the JSON reply into an
 * UploadImageResponse.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.UploadImageResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class UploadInstrumentImage extends BaseHttpRequestTask<Void, Void>{
    /**
     * Size argument passed to PicturesUtil.loadCompressedPicture. The field is static, so one
     * value is shared by every instance.
     */
    private static int UPLOAD_IMAGE_SIZE = 1280;
    private String mEquipmentId;
    private Uri mImageUri;

    public UploadInstrumentImage(Context context, String instrumentId, Uri imageUri) {
        super(context);
        mEquipmentId = instrumentId;
        mImageUri = imageUri;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        paramKeyValueQueue.push(KeyValuePairs.create("equipments", mEquipmentId));
        paramKeyValueQueue.push(KeyValuePairs.create("picture", null));
    }
    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    private String convertImage2Base64() {
        Bitmap bm = PicturesUtil.loadCompressedPicture(mContext, mImageUri, UPLOAD_IMAGE_SIZE, true);
        // A Uri that yields no bitmap stops body building with an IllegalStateException naming the
        // Uri.
        if (bm == null) {
            throw new IllegalStateException("Can't get image from URI:" + mImageUri.toString());
        }
        return PicturesUtil.encodeBitmap2Base64(bm);
    }

    private String genImageName() {
        // E.g. id "42" gives "Image_42". The id goes through StrUtil.strNotNull before being
        // appended.
        return "Image_" + StrUtil.strNotNull(mEquipmentId);
    }

    @Override
    protected Object getRequestBody(Void... params) {
        Map<String, Object> rst = new HashMap<String, Object>();
        rst.put("pictureName", genImageName());
        // The image is loaded and encoded here on each call, so both the cost and any
        // IllegalStateException come at send time.
        rst.put("picture", convertImage2Base64());
        return rst;
    }

    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper mapper)
            throws JsonParseException, JsonMappingException, IOException {
        Object obj = null;
        // A null JSON object gives a null result rather than an empty UploadImageResponse.
        if (jsonObj != null) {
            obj = mapper.readValue(jsonObj.toString(), UploadImageResponse.class);
        }
        return obj;
    }


}
