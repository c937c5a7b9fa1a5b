/*
 * Searches the "EAM/models" resource for material details. The search takes a vendor, a keyword
 * and a fixed count of 10. The Jackson mapper binds the JSON to GetMaterialDetailsResponse, and a
 * null body gives null.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.GetMaterialDetailsResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetMatetialDetails extends BaseHttpRequestTask<Void, Void>
{

    private String mManufacturer;
    private String mKeywords;


    public GetMatetialDetails(Context context, String manufacturer, String keywords) {
        super(context);

        mManufacturer = manufacturer;
        mKeywords = keywords;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathModifier) {
        // A single segment holds both parts of the path, "EAM/models", and no id.
        urlPathModifier.push(KeyValuePairs.create("EAM/models", null));

    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, Void... params) {
        // The manufacturer is sent as "vendor" and the keywords as "keyword". Both pass through
        // StrUtil.strNotNull, so a null field does not go into the map unchanged.
        queryStringParams.put("vendor", StrUtil.strNotNull(mManufacturer));
        queryStringParams.put("keyword", StrUtil.strNotNull(mKeywords));
        // The result size is fixed at 10 here and cannot be set from the constructor.
        queryStringParams.put("count", "10");
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        if(json != null) {
            String jsonString = json.toString();
            return mapper.readValue(jsonString, GetMaterialDetailsResponse.class);
        }else{
            return null;
        }
    }
}
