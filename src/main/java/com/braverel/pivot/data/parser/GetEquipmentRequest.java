package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetEquipmentRequestsAddResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsDeleteResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
<pre>
Get a specific equipment request, or the associated pictures

Request

HTTP Method: GET
Endpoint: /pivotapi/rest/EquipmentRequests
 
URI Parameters

Parameter Name	Parameter Type	Type	Description 
Id	in path	string	The Guid-Id of the equipment request
queryString type	queryString	int	0=request, 1=picture (sent separate as some pictures are very large), 2=request with hierarchy, 3=re-request

 
For example, the following requests could be used to get the request and picture details for an equipment request from equipment with type = 0 (request) Guid= 96fc93e9-65af-4d1f-abec-419c62d9d0b1:

GET /pivotapi/rest/EquipmentRequests/96fc93e9-65af-4d1f-abec-419c62d9d0b1
GET /pivotapi/rest/EquipmentRequests/96fc93e9-65af-4d1f-abec-419c62d9d0b1&type=1 (pictures)
  
 
Response

If successful, the service returns a GetEquipmentRequestsResponse JSON object containing the full details of the equipment request specified by the Id parameter, or a GetEquipmentRequestsResponse which contains details of all the associated pictures for that request.
The JSON response message format is as follows:
 
There are a lot of response data type we used for this service. And the detail description information is as following:
public class PicturesResponseData : EquipmentRequestsResponseData{
    public List<Picture> Pictures;
    public PicturesResponseData(){}
    public PicturesResponseData(int errorcode, string errormessage): base(errorcode, errormessage){}
}


public class EquipmentRequestsResponseData : ResponseData
{
    public EquipmentRequest EquipmentRequests{ get; set; }

    public EquipmentRequestsResponseData(){

    }

    public EquipmentRequestsResponseData(int errorc, string errorm) : base(errorc, errorm){

    }
}

public class EquipmentRequest : ResponseData{
    public Guid Id { get; set; }
    public int Type { get; set; }
    public Guid TransactionId { get; set; } //TransactionId
    public EquipmentRequestDetail Detail { get; set; }
    public EquipmentRequestPicture Pictures { get; set; }

}
public class EquipmentRequestDetail{
    public string Operation { get; set; } //currently its Add or Delete
    public string AssetNumberValue { get; set; }
    public string MasterImageValue { get; set; }
    public string LabelValue { get; set; }
    public string BarcodeValue { get; set; }
    public string EquipmentDescriptionValue { get; set; }
    public int? DeliveredYearValue { get; set; }
    public string PartNumberValue { get; set; }
    public DateTime? PurchaseDateValue { get; set; }
    public int? DeviceTypeIdValue { get; set; }
    public int? ParentIdValue { get; set; }
    public int? TargetEquipmentIdValue { get; set; }
    public int? SerialNumberValue { get; set; }
    public string ChangesValue { get; set; }
    public string SerialValue { get; set; }
    public List<EquipmentRequestPictureDetail> Pictures { get; set; }
}

public class EquipmentRequestPicture
{
    public string MasterImage { get; set; }

}
public class EquipmentRequestPictureDetail
{
    public string Name { get; set; }
    public string Data { get; set; }
    public string Operation { get; set; }
}

JSON example:

For full equipment request (type = 0):

{
	"ErrorCode": 0,
	"ErrorMessage": null,
	"EquipmentRequests": {
		"Id": "00000000-0000-0000-0000-000000000000",
		"Type": 0,
		"TransactionId": "00000000-0000-0000-0000-000000000000",
		"Detail": {
			"Operation": "Add",
			"AssetNumberValue": "TestAssetNumber",
			"MasterImageValue": null,
			"LabelValue": "TestAssetNumber",
			"BarcodeValue": "menev",
			"EquipmentDescriptionValue": "Head Spaceñ",
			"DeliveredYearValue": 2017,
			"PartNumberValue": "TA87-1673006-13",
			"PurchaseDateValue": null,
			"DeviceTypeIdValue": 3669,
			"ParentIdValue": 409403,
			"TargetEquipmentIdValue": null,
			"SerialNumberValue": null,
			"ChangesValue": null,
			"SerialValue": "TA87-1673006-13",
			"Pictures": []
		},
		"Pictures": {
			"MasterImage": null
		}
	}
}

For picture  (type = 1):

{
	"ErrorCode": 0,
	"ErrorMessage": null,
	"EquipmentRequests": {
		"Id": "00000000-0000-0000-0000-000000000000",
		"Type": 0,
		"TransactionId": "00000000-0000-0000-0000-000000000000",
		"Detail": null,
		"Pictures": {
			"MasterImage": null
		}
	}
}
 
 
 
 
 
 

          
</pre>
*/
public class GetEquipmentRequest extends BaseHttpRequestTask<String, Void> {
    private String requestID;
    /**
     * 0 full request, 1 pictures, 2 full hierarchy, 3 re-request.
     */
    private int type; //0:“View Full Request”; 1:“View Full Pictures”; 2:“View Request Full Hierarchy”; 3:“View Re-Request”

    public GetEquipmentRequest(Context context, String requestID, int type) {
        super(context);
        this.requestID = requestID;
        this.type = type;
    }

    /**
     * The type is always sent as a query parameter, giving EquipmentRequests/{requestID}?type=N.
     */
    @Override
    protected void appendQueryStringParams(Map<String, String> params, String... args) {
        params.put("type", String.valueOf(type));
    }
    @Override
    protected String getHttpMethod() {
        return "GET";
    }
    @Override
    protected String getResourceType() {
        return "EquipmentRequests";
    }

    /**
     * requestID is the request's GUID string, used as the path id.
     */
    @Override
    protected String getResourceTypeId() {
        return requestID;
    }

    /**
     * The response class depends on type: 2 maps to GetEquipmentRequestsResponse, 1 to
     * GetEquipmentRequestsAddResponse, 3 to GetEquipmentRequestsDeleteResponse.
     */
    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) throws IOException {
        if (jsonObj != null) {
            // Type 0 matches no branch, so it yields null just like a null JSON object.
            if(type == 2) {
                return jsonObjectMapper.readValue(jsonObj.toString(),GetEquipmentRequestsResponse.class);
            } else if(type == 1){
                return jsonObjectMapper.readValue(jsonObj.toString(),GetEquipmentRequestsAddResponse.class);
            } else if(type == 3){
                return jsonObjectMapper.readValue(jsonObj.toString(),GetEquipmentRequestsDeleteResponse.class);
            }
        }
        return null;
    }

    /**
     * On ErrorCode 0 this task notifies the listener itself and returns true; otherwise it returns
     * false.
     */
    @Override
    protected boolean requestSuccess(Object result) {
        // The result is dereferenced without a null check, so a null parse result, including from
        // type 0, throws NullPointerException here.
        ResponseData response = (ResponseData) result;

            if(response.getErrorCode() == 0) {
                mListener.onRequestEnd(this, true, response.getErrorMessage(), response);
                return true;
            }

        return false;
    }
}
