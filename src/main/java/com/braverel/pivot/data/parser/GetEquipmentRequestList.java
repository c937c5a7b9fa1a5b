package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.EquipmentRequestSummaryResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 <pre>
 Gets list of the user's equipment request , this will provide summary information only
 Request

 HTTP Method: GET
 Endpoint: /pivotapi/rest/EquipmentRequests
 For example, the following requests could be used to get list of all outstanding requests for a user and the reqeust type is 0:

 GET /pivotapi/rest/EquipmentRequests?type=0&keyword=...&queryTime=&skipNum=0&count=20

 Parameter Name	Parameter Type	Type	Description
 queryString type	queryString	int	0=request; 1=picture (sent separate as some pictures are very large); 2=request with hierarchy; 3=re-request
 keyword	queryString	string	username is optional parameter. Service provide more options to query EquipmentRequests by username now, please provide one user email on eCommerce store.
 queryTime	queryString	DateTime	datetimenow is None, default is in order.
 skipNum	queryString	int	number of items to be skipped. defulat is 0
 count	queryString	int	number of items to be returned. defulat is 20
 Response

 If successful, the service returns a GetEquipmentRequestsResponse JSON object.
 Response Example:

 {
 "ErrorCode": 0,
 "ErrorMessage": None,
 "MaxAvailableIndex": total available equipments for user, of course, it is more than 20
 "EquipmentRequests": [
 {
 "Id": "44d1cc41-4c7c-4b14-8dc5-689c98184eb8",
 "UserFullName": "",
 "UserEmail": "...",
 "Status": "Waiting for process",
 "RequestDate": "2017-10-12T08:59:10.3565629"
 },
 {
 "Id": "14de2b0c-8274-42e6-b4a0-ac957abafbee",
 "UserFullName": "",
 "UserEmail": "...",
 "Status": "Waiting for process",
 "RequestDate": "2017-10-10T08:37:40.8069704"
 },
 {
 "Id": "0144d77a-8fb1-4fd7-84da-aa7fa35cf1e7",
 "UserFullName": "",
 "UserEmail": "...",
 "Status": "Waiting for process",
 "RequestDate": "2017-10-09T10:01:56.0334108"
 },
 //and so on......
 ]
 }

 The related data structure are as following:
 The following is the definition for dataResponse for equipment:

 public class EquipmentRequestSummaryResponse : ResponseData
 {
 public List&lt;EquipmentRequest&gt; EquipmentRequests{ get; set; }
 public EquipmentRequestSummaryResponse()
 {

 }

 public EquipmentRequestSummaryResponse(int errorc, string errorm) : base(errorc, errorm)
 {

 }
 }
 public class EquipmentRequest : ResponseData
 {
 public Guid Id { get; set; }
 public string UserEmail { get; set; }
 public string UserFullName { get; set; }
 public string Status { get; set; }
 public DateTime? RequestDate { get; set; }
 }
 </pre>
 */

public class GetEquipmentRequestList extends BaseHttpRequestTask<String, Void> {
    /**
     * tag is sent as the keyword filter; skipNum and count page the list, for example skipNum=40
     * with count=20 requests items 41 to 60.
     */
    private String tag;
    private int type; //0=request; 1=picture (sent separate as some pictures are very large); 2=request with hierarchy; 3=re-request
    private int skipNum;
    /**
     * The page size is fixed at 20 unless changed here.
     */
    private int count = 20;
    public GetEquipmentRequestList(Context context, String tag, int type, int skipNum) {
        super(context);
        this.tag = tag;
        this.type = type;
        this.skipNum = skipNum;
    }
    /**
     * All five parameters are always sent; queryTime is sent empty.
     */
    @Override
    protected void appendQueryStringParams(Map<String, String> params, String... args) {
        params.put("type", String.valueOf(type));
        params.put("keyword", tag);
        // An empty queryTime is still included in the query string.
        params.put("queryTime", "");
        params.put("skipNum", String.valueOf(skipNum));
        params.put("count", String.valueOf(count));
    }
    @Override
    protected String getHttpMethod() {
        return "GET";
    }
    @Override
    protected String getResourceType() {
        return "EquipmentRequests";
    }

    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) throws IOException {
        if (jsonObj != null) {

            return jsonObjectMapper.readValue(jsonObj.toString(), EquipmentRequestSummaryResponse.class);
        }
        return null;
    }

    /**
     * On ErrorCode 0 the listener is called here with the parsed response and true is returned.
     */
    @Override
    protected boolean requestSuccess(Object result) {
        // No null check is made, so a null result throws NullPointerException.
        ResponseData response = (ResponseData) result;

            if(response.getErrorCode() == 0) {
                mListener.onRequestEnd(this, true, response.getErrorMessage(), response);
                return true;
            }

        return false;
    }
}
