package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetEHSDetailsResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 *<pre>

Get a specific equipment EHS details associated to an equipment
Request

HTTP Method: GET
Endpoint: pivotapi/rest/equipments/{equipmentId}/EHSDetail
 
For example, the following request could be used to get data from equipment with id 188838:
 
GET /rest/equipments/188838/EHSDetail
 
Response

If successful, the service returns a GetEHSDetailsResponse JSON object that will contain the main data for a given equipment if exists EHSDetail
The JSON response message format is as follows:

//GetEHSDetailsResponse data structure:
public class GetEHSDetailsResponse: ResponseData {
    public EHSDetail EHSDetail{ get; set; }
}

public class EHSDetail: ResponseData {
	public int? Id{ get; set; }
	public string GlobalProductCode{ get; set; }
	public string Message{ get; set; }
	public EHSEquipmentsDetail[] EHSEquipmentsDetail{ get; set; }
}

public class EHSEquipmentsDetail: object {
	public string PartNumber{ get; set; }
	public int AssetNumber{ get; set; }
	public int EquipmentId{ get; set; }
}

If the equipment identifier has no EHSDetail data associated, the service returns a DataResponse object with ErrorCode = 1 and a non-null value into ErrorMessage property.

JSON example: of a response request from equipment/12749/EHSDetail

{
    "EHSDetail": {
        "Id": 122208,
        "GlobalProductCode": "7675",
        "Message": "EHS data found.",
        "EHSEquipmentsDetail": [
            {
                "PartNumber": "ANOTHER CENTRUS X-SERIES GC300AR\"",
                "AssetNumber": 162,
                "EquipmentId": 1366
            }
        ]
    },
    "ErrorCode": 0,
    "ErrorMessage": null
}
</pre>
 */
public class GetEHSDetails extends
		BaseHttpRequestTask<Void, Void> {

	/**
	 * The equipment id is placed in the path as equipments/{id}/EHSDetail.
	 */
	private String mEquipmentId;

	@Override
	protected String getResourceType() {
		return "equipments";
	}

	@Override
	protected String getResourceTypeId() {
		return mEquipmentId;
	}

	@Override
	protected String getSubResourceType() {
		return "EHSDetail";
	}

	/**
	 * equipmentId is kept as a string and sent unchanged.
	 */
	public GetEHSDetails(Context context, String equipmentId) {
		super(context);
		mEquipmentId = equipmentId;
	}

	/**
	 * Equipment without EHS data comes back with ErrorCode 1 and a message, not a null body, so
	 * callers should check ErrorCode; a null JSON object gives a null result.
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) throws IOException {
		if (jsonObj != null) {	
			return jsonObjectMapper.readValue(jsonObj.toString(), GetEHSDetailsResponse.class);
		}
		return null;
	}
	
}
