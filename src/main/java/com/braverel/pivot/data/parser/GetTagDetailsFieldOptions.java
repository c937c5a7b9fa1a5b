/*
 * Asks the server for the options of one tag detail field. The option type chosen at construction
 * is sent as optionType. The location, building and floor values must be passed at execution.
 * appendUrlPath supplies the path from the current user id, and the reply is parsed with Gson
 * instead of the Jackson mapper the base task provides.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetTagDetailFieldOptionResult;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Used to query tag detail field options by optional given parameters <br>
 */
public class GetTagDetailsFieldOptions extends BaseHttpRequestTask<String, Void>{
	/**
	 * The option codes run in sequence from 1: building 1, floor 2, room 3, cost center 4,
	 * department 5 and system id 6.
	 */
	public static final int BUILDING_TYPE = 1;
	public static final int FLOOR_TYPE = BUILDING_TYPE+1;
	public static final int ROOM_TYPE = FLOOR_TYPE+1;
	public static final int COST_CENTER_TYPE = ROOM_TYPE+1;
	public static final int DEPARTMENT_TYPE = COST_CENTER_TYPE+1;
	public static final int SYSTEM_ID_TYPE = DEPARTMENT_TYPE+1;
	
	private int mOption;
	/**
	 * Stored and read back through getFieldId, and never sent to the server.
	 */
	private int mFieldId;
	
	public GetTagDetailsFieldOptions(Context c, int option, int fieldId) {
		super(c);
		mOption = option;
		mFieldId = fieldId;
	}

	@Override
    protected void appendQueryStringParams(Map<String, String> params, String... curValues) {
        params.put("optionType", Integer.toString(mOption));
        // curValues must hold at least three entries, in the order location, building, floor.
        // Fewer entries throw ArrayIndexOutOfBoundsException.
        params.put("location", curValues[0]);
        params.put("building", curValues[1]);
        params.put("floor", curValues[2]);
    }

	@Override
    protected void appendUrlPath(FastQueue<BaseHttpRequestTask.KeyValuePairs> result) {
        // Segments are pushed in path order: users keyed by the current user id, then
        // TagDetailFieldOptions with no id.
        result.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
        result.push(KeyValuePairs.create("TagDetailFieldOptions", null));
    }
	
	public int getFieldId() {
		return mFieldId;
	}
	
	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) {
		GetTagDetailFieldOptionResult ret = null;
		if (result != null) {
			// A new Gson is built on each call and the mapper argument is ignored. A null result
			// skips parsing and returns null.
			Gson gson = new GsonBuilder().create();
			ret = gson.fromJson(result.toString(), GetTagDetailFieldOptionResult.class);
		}
		return ret;
	}
	
}
