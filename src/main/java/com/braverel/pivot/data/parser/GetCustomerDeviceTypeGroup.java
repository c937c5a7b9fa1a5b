package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.CustomerTypeGroupResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 *<pre>

Get a list of device type group available for the specified customer

Request

HTTP Method: GET
Endpoint: /pivotapi/rest/customers/{customerId}/devicetypegroup
 
For example, the following request could be used to get device type group for the customer with CustomerId 214733:
 
GET /pivotapi/rest/customers/214733/DeviceTypeGroup
 
Response

If no error occurs, the service returns an CustomerTypeGroupResponse JSON object:
The JSON response message format is as follows:

//Device Type Group Response data structure:
public class CustomerTypeGroupResponse: ResponseData {
    public List&lt;CustomerTypeGroup&gt; TypeGroups { get; set; }
    public Customer Customer{ get; set; }
}

public class CustomerTypeGroup: ResponseData {
	//Makes extensive use of strings instead of ints, DoubleType was
	//proving a problem as it decode negative values as '-1.0E-42MIN'
	//Decided to move to strings and convert

	public string Id { get; set; }
	public string Name { get; set; }
}

public class Customer: ResponseData {
	public int Id{ get; set; }
	public string Name{ get; set; }
	public string SapNum{ get; set; }
	public string SalesOrg{ get; set; }
}


The service returns a list of device type groups for the specified customer id.

JSON example: of a response request from customer/214733/devicetypegroup

{
    "Customer": {
        "Id": 214733,
        "Name": "...",
        "SapNum": "0400318443",
        "SalesOrg": "UK01"
    },
    "TypeGroups": [
        {
            "Id": "Viewers",
            "Name": "Viewers"
        },
        {
            "Id": "Software",
            "Name": "Software"
        },
        {
            "Id": "Service Loaners",
            "Name": "Service Loaner"
        },
        {
            "Id": "Reagent Bars",
            "Name": "Reagent Bar"
        },
        {
            "Id": "Controller",
            "Name": "Controller"
        },
        {
            "Id": "Quantitative",
            "Name": "Quantitative"
        }
    ],
    "ErrorCode": 0,
    "ErrorMessage": null
}
 
### JSON sample - Error Scenarios##
a) there are no device type groups available for the customer...

{
	"TypeGroups": null,
	...
}
	

          
</pre>
 */
public class GetCustomerDeviceTypeGroup extends
		BaseHttpRequestTask<Void, Void> {
	/**
	 * Requests customers/{customerId}/DeviceTypeGroup for the customer currently set in
	 * UserManager.
	 */
	public GetCustomerDeviceTypeGroup(Context context) {
		super(context);
	}

	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {
		// The customer id is read at send time, not when the task is created.
		pathSegments.push(KeyValuePairs.create("customers", String.valueOf(UserManager.getInstance().getCustomerId())));
		pathSegments.push(KeyValuePairs.create("DeviceTypeGroup", null));
	}

	/**
	 * A customer with no groups gives null TypeGroups rather than an empty list; a null JSON
	 * object gives a null result.
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj,
			ObjectMapper jsonObjectMapper) throws IOException {
		if (jsonObj != null) {
			return jsonObjectMapper.readValue(jsonObj.toString(), CustomerTypeGroupResponse.class);
		}
		return null;
	}
}
