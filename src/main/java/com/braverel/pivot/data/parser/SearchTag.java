/*
 * Searches equipment by a category code and a search text. The path is only the equipments
 * collection, and both criteria go into the query string as searchType and searchContent.
 * parseResult maps the JSON reply into a SearchTagResponse with Jackson. SearchCategory holds the
 * codes a caller can pass as the category.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.SearchTagResponse;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class SearchTag extends BaseHttpRequestTask<Void, Void> {
    private String mSearchKey;
    private int mCategory;

    public SearchTag(Context context, int cate, String key) {
        super(context);
        mCategory = cate;
        mSearchKey = key;
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> paramMap, Void... params) {
        // The int category becomes its decimal string by concatenation, e.g.
        // SearchCategory.SERIAL_NUMBER gives "2". The value is not checked against SearchCategory.
        paramMap.put("searchType", "" + mCategory);
        paramMap.put("searchContent", mSearchKey);
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        // Collection path with no id, so only the query string selects the results.
        paramKeyValueQueue.push(KeyValuePairs.create("equipments", null));
    }

    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper mapper)
            throws JsonParseException, JsonMappingException, IOException {
        Object obj = null;
        // A null JSON object yields null. Otherwise the object is turned back into text with
        // toString and read by the Jackson mapper.
        if (jsonObj != null) {
            obj = mapper.readValue(jsonObj.toString(), SearchTagResponse.class);
        }
        return obj;
    }

    /**
     * Values 1 to 5 for the searchType query parameter.
     */
    public static class SearchCategory {
        public final static int TAG_ID = 1;
        public final static int SERIAL_NUMBER = 2;
        public final static int ASSERT_ID = 3;
        public final static int SYSTEM_ID = 4;
        public final static int RFID_ID = 5;
    }
}
