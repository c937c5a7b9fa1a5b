package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetEquipmentTypesResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 *<pre>
  * "GET /pivotapi/rest/configuration/equipmentTypes"
 * The service returns a list of all equipment types sorted by parameter in ascending order.
* The JSON response message format is as follows:

public class GetEquipmentTypesResponse : DataResponse
{
    public List&lt;EquipmentType&gt; EquipmentTypes { get; set; }
    public int MaxAvailableIndex { get; set; }
}

//EquipmentType in detail is defined like this.
public class EquipmentType {
	public int Id{ get; set; }
	public string Label{ get; set; }
	public string Name{ get; set; }
	public int Order{ get; set; }
}

   //JSON example:
 
{
	"EquipmentTypes": [
		{
			"Id": 1,
			"Label": "1",
			"Name": "Computers",
			"Order": 20,
		},
		{
			"Id": 2,
			"Label": "2",
			"Name": "Detectors",
			"Order": 30,
		},
		{
			"Id": 3,
			"Label": "3",
			"Name": "Gases",
			"Order": 50,
		},....
 
 
 ],
	"ErrorCode": 0,
	"ErrorMessage": null,	
	"MaxAvailableIndex": 26
}        
</pre>
*/
public class GetEquipmentType extends BaseHttpRequestTask<Void, Void> {
    /**
     * The path is configuration/equipmentTypes; it does not depend on the user or customer.
     */
    public GetEquipmentType(Context context) {
        super(context);
    }

    /**
     * Both segments have null ids, so only the two names appear in the path.
     */
    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {
        pathSegments.push(KeyValuePairs.create("configuration", null));
        pathSegments.push(KeyValuePairs.create("equipmentTypes", null));
    }
    /**
     * The list arrives sorted by the server; a null JSON object gives a null result.
     */
    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) throws IOException {
        if (jsonObj != null) {
            return jsonObjectMapper.readValue(jsonObj.toString(), GetEquipmentTypesResponse.class);
        }
        return null;
    }
}
