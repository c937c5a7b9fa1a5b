/*
 * PUTs a comment string for one equipment item, building the path in appendUrlPath instead of
 * using the resource-type getters, and sends the raw string, not a wrapper object, as the body.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;

public class SaveEquipmentComments extends BaseHttpRequestTask<Void, Void>{
    private String mEquipmentId;
    private String mComments;

    public SaveEquipmentComments(Context context, String eqpmtId, String comments) {
        super(context);
        mComments = comments;
        mEquipmentId = eqpmtId;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        // Entries are pushed as equipments with the id, then comments with a null value.
        paramKeyValueQueue.push(KeyValuePairs.create("equipments", mEquipmentId));
        paramKeyValueQueue.push(KeyValuePairs.create("comments", null));
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // A null comment gives a null body.
        return mComments;
    }
}
