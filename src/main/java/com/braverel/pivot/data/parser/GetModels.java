/*
 * Fetches model summaries from configuration/modelSummaries, filtered by manufacturer and keyword.
 * The Jackson mapper binds the JSON to GetModelResponse, and a null body gives null.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.GetModelResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Retrieves models.
 */
public class GetModels extends BaseHttpRequestTask<Void, Void>
{

    private String mManufacturer;

    private String mKeywords;


    public GetModels(Context context, String manufacturer, String keywords) {
        super(context);

        mManufacturer = manufacturer;
        mKeywords = keywords;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathModifier) {
        // Both segments are pushed without ids, in path order.
        urlPathModifier.push(KeyValuePairs.create("configuration", null));
        urlPathModifier.push(KeyValuePairs.create("modelSummaries", null));
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, Void... params) {
        // Both filters pass through StrUtil.strNotNull, so a caller may leave either one null.
        queryStringParams.put("manufacturer", StrUtil.strNotNull(mManufacturer));
        queryStringParams.put("keyword", StrUtil.strNotNull(mKeywords));
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        if(json != null) {
            String jsonString = json.toString();
            // The JSONObject is turned back into text because the Jackson mapper reads from a
            // string.
            return mapper.readValue(jsonString, GetModelResponse.class);
        }else{
            return null;
        }
    }
}
