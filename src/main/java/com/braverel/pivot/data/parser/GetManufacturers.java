/*
 * Requests the manufacturer list for a model from the configuration/manufacturers path. The
 * Jackson mapper binds the JSON to GetManufacturersResponse, and a null body gives null.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetManufacturersResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Retrieves manufacturer list.
 */
public class GetManufacturers extends BaseHttpRequestTask<Void, Void>
{

    private String mModel;


    public GetManufacturers(Context context, String model) {
        super(context);

        mModel = model;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathModifier) {
        // The segments are pushed in path order, configuration then manufacturers, and neither
        // carries an id.
        urlPathModifier.push(KeyValuePairs.create("configuration", null));
        urlPathModifier.push(KeyValuePairs.create("manufacturers", null));
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, Void... params) {
        // The model is put in unchanged. Unlike GetModels, it is not passed through
        // StrUtil.strNotNull.
        queryStringParams.put("model", mModel);
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        if(json != null) {
            String jsonString = json.toString();
            return mapper.readValue(jsonString, GetManufacturersResponse.class);
        }else{
            return null;
        }
    }
}
