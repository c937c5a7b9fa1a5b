/*
 * PUTs a nickname for a system. The path is system then nickname, the system id travels in the
 * query string as id, and the body is the bare nickname string.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;

import java.util.Map;

public class SaveSystemNickName extends BaseHttpRequestTask<Void, Void>{
    private String id;
    private String nickName;

    public SaveSystemNickName(Context context, String id, String nickName) {
        super(context);
        this.nickName = nickName;
        this.id = id;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        // Neither path entry carries an id, so the system is picked only by the query parameter
        // added in appendQueryStringParams.
        paramKeyValueQueue.push(KeyValuePairs.create("system", null));
        paramKeyValueQueue.push(KeyValuePairs.create("nickname", null));
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // The nickname is sent as a plain string, not wrapped in an object.
        return nickName;
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> paramMap, Void... params) {
        paramMap.put("id", id);
    }
}
