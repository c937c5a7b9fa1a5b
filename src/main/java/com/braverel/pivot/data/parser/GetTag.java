/*
 * Sends a PUT for one piece of equipment, using the stored GPSLocation as the body and
 * needChangeGeo plus the equipment id as query values. The reply is bound to a
 * GetEquipmentDetailsResponse. When its error code is 0, requestSuccess adds that equipment to
 * TagManager's recent list. The nickname is never sent and is only read back through getTagNum.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.GPSLocation;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetTag extends BaseHttpRequestTask<String, Void> {
	GPSLocation mLocation;
	/**
	 * Sent as the text "true" or "false" by Boolean.toString.
	 */
	boolean mNeedChangeGeo = false;
	
	private String mEquipmentId = "";

	private String mTagNickName;

	public GetTag(Context c, String id, String nickName, GPSLocation location, boolean needChangeGeo) {
		super(c);
		mEquipmentId = id;
		mLocation = location;
		mTagNickName = nickName; //tag nick name
		mNeedChangeGeo = needChangeGeo;
	}

	@Override
    protected void appendQueryStringParams(Map<String, String> params, String... strings) {
        // The flag is converted with Boolean.toString, so the server receives "true" or "false".
        params.put("needChangeGeo", Boolean.toString(mNeedChangeGeo));
        // The base class URL-encodes every query value.
        params.put("id", mEquipmentId);
    }

	@Override
	protected String getHttpMethod() {
		return "PUT";
	}
	
	@Override
	protected Object getRequestBody(String... strings) {
		// The location object itself is handed to the base task as the body, with no wrapping map.
		return mLocation;
	}

	@Override
	protected String getResourceType() {
		return "equipments";
	}

	public String getTagNum() {
		// The nickname plays no part in the request and is only passed through StrUtil.strNotNull
		// here.
		return StrUtil.strNotNull(mTagNickName);
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
        // A missing JSON reply yields null, which requestSuccess treats as a failure.
        GetEquipmentDetailsResponse ret = null;
        if (result != null) {
			ret = mapper.readValue(result.toString(), GetEquipmentDetailsResponse.class);
        }
		return ret;
	}

	@Override
	protected boolean requestSuccess(Object result) {
        GetEquipmentDetailsResponse response = (GetEquipmentDetailsResponse) result;
        if (response == null) {
            return false;
        }
        // Only an error code of 0 updates the recent list. The method returns false on this path
        // as well, so the recent-list update is its only effect.
        if (response.getErrorCode() == 0) {
            TagManager.getInstance().addToUserRecentList(response.getEquipmentData());
        }
		return false;
	}
}
