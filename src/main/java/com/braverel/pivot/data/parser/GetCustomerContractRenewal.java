package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.CustomerContractRenewalResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
<pre>
Get a list of contracts marked for renewal for a specified customer
Request

HTTP Method: GET
Endpoint: /pivotapi/rest/customers/{customerId}/contractrenewal
 
For example, the following request could be used to get the Contract marked for renewal for the customer with CustomerId 214733:
 
GET /pivotapi/rest/customers/214733/ContractRenewal
 
Response

If no error occurs, the service returns an CustomerContractRenewalResponse JSON object:
Response structure:
public class CustomerContractRenewalResponse : ResponseData{

    public List&lt;CustomerContractRenewal&gt; Contracts;
}
public class CustomerContractRenewal : ResponseData{
    public int CustomerId { get; set; }
    public int ServiceContractId { get; set; }
    public int RenewalRequestId { get; set; }
    public string ContractNumber { get; set; }
    public string RenewalContractId { get; set; }
    public DateTime? RequestStartDate { get; set; }
    public DateTime? RequestEndDate { get; set; } 
    public CustomerContractRenewalStatus Status { get; set; }
     
    public double? RenewalPriceUSD { get; set; } //Estimated renewal price in USD
     
    public Customer Customer { get; set; }
     
    /// &lt;summary&gt;
    /// Flag indicating that the value supplied to RenewalPriceUSD is an estimate only.
    /// &lt;/summary&gt;
    public bool IsRenewalPriceEstimate { get; set; }

}
public class CustomerContractRenewalStatus {
			None = 0,
			Submitted = 10,
			AwaitingApproval = 20,
			Enroute = 30,
			Rejected = 40,
			SuccessfullyRenewed = 50
}
 
By default, if there are no contracts marked for renewal for the specified customer, then the service will return null Contracts with ErrorCode = 0 and error Message as null.
If there is any contract marked for renewal, then the service will return a list of Contracts.


Response Example:

{ContractRenewalResponse} Object
** notice that Customer property is always set to null.
{
	Contracts: [
		{
			RequestStartDate: "2010-04-25T06:00:00",
			RequestEndDate: "2011-04-26T05:59:59",
			Status: 0,
			RenewalContractId: "7400008138",
			ContractNumber: "0740005872",
			CustomerId:3013,
			ServiceContractId:3829,
			RenewalPrice:0,
			RenewalRequestId: -1,
			Customers: null
		}
	],
	ErrorCode: 0,
	ErrorMessage: null
}

Status refers to the following values
public class CustomerContractRenewalStatus {
			None = 0,
			Submitted = 10,
			AwaitingApproval = 20,
			Enroute = 30,
			Rejected = 40,
			SuccessfullyRenewed = 50
}
</pre>
 */
public class GetCustomerContractRenewal extends
		BaseHttpRequestTask<Void, Void> {

	/**
	 * The path is customers/{customerId}/ContractRenewal, keyed by customer rather than by user.
	 */
	@Override
	protected String getResourceType() {
		return "customers";
	}

	@Override
	protected String getResourceTypeId() {
		// The customer id is read from UserManager when the path is built, so switching the active
		// customer changes which contracts are fetched.
		return String.valueOf(UserManager.getInstance().getCustomerId());
	}

	@Override
	protected String getSubResourceType() {
		// Capitalised as in the documented example request.
		return "ContractRenewal";
	}

	public GetCustomerContractRenewal(Context context) {
		super(context);

	}

	/**
	 * Per the service contract, no renewals gives ErrorCode 0 with null Contracts, so consumers of
	 * the parsed response must handle a null list as well as a null response.
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj,
			ObjectMapper jsonObjectMapper) throws IOException {
		if (jsonObj != null) {
			return jsonObjectMapper.readValue(jsonObj.toString(), CustomerContractRenewalResponse.class);
		}
		return null;
	}
}
