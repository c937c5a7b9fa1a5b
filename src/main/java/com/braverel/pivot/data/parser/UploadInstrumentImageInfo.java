/*
 * Sends a POST that adds and removes images of one piece of equipment, identified by the id given
 * to the constructor. The constructor packs both lists into an UploadInstrumentImageBody, which
 * getRequestBody hands back as the request payload, while appendUrlPath pushes the equipment and
 * image path segments. The JSON reply is read by parseResult into an
 * UploadInstrumentImageInfoResponse, which requestSuccess then inspects to decide whether to
 * broadcast a view refresh for the deleted images.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.parser.response.UploadInstrumentImageInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class UploadInstrumentImageInfo extends BaseHttpRequestTask<Void, Void> {
    private String mEquipmentId;
    private UploadInstrumentImageBody body;

    public UploadInstrumentImageInfo(Context ctx, String equipmentId, List<OSImageInfo> images, ArrayList<OSImageInfo> deleteImages) {
        super(ctx);
        mEquipmentId = equipmentId;
        body = new UploadInstrumentImageBody(images, deleteImages);
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathNameList) {
        // Pairs are pushed in this order: "equipments" paired with the equipment id first, then
        // "images" with no value.
        urlPathNameList.push(KeyValuePairs.create("equipments", mEquipmentId));
        urlPathNameList.push(KeyValuePairs.create("images", null));
    }

    @Override
    protected boolean requestSuccess(Object result) {
        //Broadcast to refresh view
        UploadInstrumentImageInfoResponse res = (UploadInstrumentImageInfoResponse) result;
        // The broadcast fires only when a delete list was supplied, a parsed reply exists and its
        // error code is 0. A null delete list, a null reply or any nonzero code skips it, and the
        // base class result is returned in every case.
        if (body.getDeleteImages() != null && result != null && res.getErrorCode() == 0) {
            Bundle info = new Bundle();
            info.putString("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIPMENT_ID", mEquipmentId);
            info.putParcelableArrayList("com.braverel.pivot.ui.detail.TagDetails.KEY_DELETE_IMAGE", body.getDeleteImages());
            MyApplication.sendRefreshViewBroadcast(info, "com.braverel.pivot.ui.detail.TagDetails.CATEGORY_DELETE_IMAGE");
        }
        return super.requestSuccess(result);
    }

    @Override
    protected Object parseResult(JSONObject serverResp, ObjectMapper jsonMapper) throws IOException {
        // A null server reply yields null, which requestSuccess treats as a reason to skip the
        // broadcast.
        return serverResp != null ? jsonMapper.readValue(serverResp.toString(), UploadInstrumentImageInfoResponse.class) : null;
    }

    @Override
    protected Object getRequestBody(Void... params) {
        return body;
    }

    public List<OSImageInfo> getDeleteImages() {
        return body.getDeleteImages();
    }

    public static class UploadInstrumentImageBody {
        @SerializedName("addList") private List<OSImageInfo> mImages;
        @SerializedName("deleteList") private ArrayList<OSImageInfo> mDeleteImages;

        public UploadInstrumentImageBody(List<OSImageInfo> images, ArrayList<OSImageInfo> deleteImages) {
            mImages = images;
            // A null deleteImages leaves mDeleteImages at its default null.
            if (deleteImages != null) {
                mDeleteImages = deleteImages;
            }
        }

        public ArrayList<OSImageInfo> getDeleteImages() {
            return mDeleteImages;
        }

        public List<OSImageInfo> getmImages() {
            return mImages;
        }

        public void setDeleteImages(ArrayList<OSImageInfo> deleteImages) {
            mDeleteImages = deleteImages;
        }

        public void setmImages(List<OSImageInfo> images) {
            mImages = images;
        }
    }
}
