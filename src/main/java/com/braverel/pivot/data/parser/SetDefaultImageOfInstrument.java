/*
 * Sets one image as the default for an equipment item with a PUT to the equipment's DefaultImage
 * path, sending the image's getImage() value as the body. On a reply with errorCode 0 it
 * broadcasts CATEGORY_SET_DEFAULT_IMAGE carrying the equipment id and the OSImageInfo as extras.
 * It then defers to the base requestSuccess.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import android.os.Bundle;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.parser.response.ResponseData;

public class SetDefaultImageOfInstrument extends BaseHttpRequestTask<Void, Void>{
    private String mEquipmentId;
    private OSImageInfo mDefaultImage;

    public SetDefaultImageOfInstrument(Context context, String instrumentId, OSImageInfo defaultImage) {
        super(context);
        mEquipmentId = instrumentId;
        mDefaultImage = defaultImage;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        paramKeyValueQueue.push(KeyValuePairs.create("equipments", mEquipmentId));
        paramKeyValueQueue.push(KeyValuePairs.create("DefaultImage", null));
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // A null image gives a null body.
        return mDefaultImage == null ? null : mDefaultImage.getImage();
    }

    @Override
    protected boolean requestSuccess(Object jsonObj) {
        // Casting null succeeds, and the null test on the next line keeps getErrorCode from being
        // called on it.
        ResponseData response = (ResponseData) jsonObj;
        if (jsonObj != null && response.getErrorCode() == 0) {
            Bundle extras = new Bundle();
            // Receivers read the id and the parcelable image by these exact string keys.
            extras.putString("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIPMENT_ID", mEquipmentId);
            extras.putParcelable("com.braverel.pivot.ui.detail.TagDetails.KEY_SET_DEFAULT_IMAGE", mDefaultImage);
            MyApplication.sendRefreshViewBroadcast(extras,
                    "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_SET_DEFAULT_IMAGE");
        }

        // The base requestSuccess decides the return value whether or not the broadcast was sent.
        return super.requestSuccess(jsonObj);
    }
}
