package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetEquipLocationsResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 *<pre>

Get the list of available locations to filter the Google Maps API
Request

HTTP Method: GET
Endpoint: pivotapi/rest/users/{userId}/availableLocations
 
URI Parameters

Parameter Name	Parameter Type	Type	Description 
userId	in header	integer 	User identifier
 
For example, the following request could be used to get all the equipment location
 Countries for the user with identifier 1234
 
GET /rest/users/1234/availableLocations 
 
Response

If successful, the service returns a GetEquipLocationsResponse JSON object. ErrorCode contains an error code if the operation was unsuccessful. Zero means that no error was found during the request. A detailed error message is returned in ErrorMessage.
The JSON response message format is as follows:
public class GetEquipLocationsResponse: ResponseData {
	//The list of locations
	public List&lt;Location&gt; Locations { get; set; }
}

//Response data structure, this is the wrapper
public class Location: ResponseData {
	//Location name.
	public string Name { get; set; }
	//Region - used ONLY for selections does not relate to anything in the data
	public string Region { get; set; }
	//The SAP code representing the location
	public string SapCode { get; set; }
	//Latitude
	public double Latitude { get; set; }
	//Longitude
	public double Longitude { get; set; }
	//Is in a region
	public bool IsInRegion { get; set; }
}

"IsInRegion" is used internally to represent that the location holds children, not used client side yet, scheduled to be deprecated in case no usage is found.
JSON example:
{
  "Locations": [
    {
      "Name": "California BU Brea",
      "Region": "California BU Brea",
      "SapCode": "17US01",
      "Latitude": 33.5663146972656,
      "Longitude": -117.701988220215,
      "IsInRegion": true
    },
    {
      "Name": "Canada",
      "Region": "Canada",
      "SapCode": "04CA01",
      "Latitude": 50.0000305175781,
      "Longitude": -96.3542709350586,
      "IsInRegion": true
    }
  ],
  "ErrorCode": 0,
  "ErrorMessage": null
}
 

          
</pre>
 */
public class GetEquipmentLocationList extends BaseHttpRequestTask<Void, Void> {

    /**
     * The path is users/{userId}/availableLocations, with the user id resolved at send time.
     */
    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        return UserManager.getInstance().getUserIdAsString();
    }

    @Override
    protected String getSubResourceType() {
        return "availableLocations";
    }

    public GetEquipmentLocationList(Context context) {
        super(context);
    }

    /**
     * Maps the JSON onto GetEquipLocationsResponse; a null JSON object gives a null result.
     */
    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) throws IOException {
        if (jsonObj != null) {
            return jsonObjectMapper.readValue(jsonObj.toString(), GetEquipLocationsResponse.class);
        }
        return null;
    }
}
