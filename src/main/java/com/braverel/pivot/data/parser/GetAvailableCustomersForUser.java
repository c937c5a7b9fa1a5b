package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetAvailableCustomersResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Get the available customer list:
 * <p>
 * <b>Request</b>
 * <p>
 * HTTP Method: GET
 * <p>
 * Endpoint: pivotapi/rest/users/{userId}/availableCustomers
 * <p>
 * <p>
 * For example, the following request could be used to get back the available customer list for logged in user with user Id 208
 * <p>
 * GET /rest/users/208/availableCustomers
 * <p>
 * <b>Response</b>
 * <p>
 * If successful, the service returns a GetAvailableCustomersResponse JSON object.
 * <p>
 * <b>Response Example:</b>
 * <p>
 * <pre>
 *
 *GetAvailableCustomersResponse data structure:
 *
 *      public class GetAvailableCustomersResponse extends ResponseData {
 *          private List<Customer> Customers;
 *          public List<Customer> getCustomers() {
 *              return Customers;
 *          }
 *          public void setCustomers(List<Customer> Customers) {
 *              this.Customers = Customers;
 *          }
 *      }
 *
 *      and the Customer data structure:
 *
 *      public class Customer
 *      {
 *          private int Id;
 *          private String SalesOrg;
 *          private String SapNum;
 *          private String Name;
 *
 *          public Customer()
 *          {
 *              Id = 0;
 *              SalesOrg = "";
 *              SapNum = "";
 *              Name = "";
 *          }
 *
 *          public int getId() {
 *              return Id;
 *          }
 *          public void setId(int id) {
 *              Id = id;
 *          }
 *          public String getSalesOrg() {
 *              return SalesOrg;
 *          }
 *          public void setSalesOrg(String salesOrg) {
 *              SalesOrg = salesOrg;
 *          }
 *          public String getSapNum() {
 *              return SapNum;
 *          }
 *
 *          public void setSapNum(String sapNum) {
 *              SapNum = sapNum;
 *          }
 *          public String getName() {
 *              return Name;
 *          }
 *          public void setName(String name) {
 *              Name = name;
 *          }
 *      }
 *
 *
 * JSON example:
 *
 *  {
 *      "Customers": [
 *          {
 *          "Id": 130599,
 *          "SalesOrg": "US01",
 *          "SapNum": "0161413641",
 *          "Name": "..."
 *          },
 *          {
 *          "Id": 132886,
 *          "SalesOrg": "US01",
 *          "SapNum": "0191118318",
 *          "Name": "..."
 *          }
 *      ],
 *      "ErrorCode": 0,
 *      "ErrorMessage": null
 *  }
 * </pre>
 */
public class GetAvailableCustomersForUser extends
		BaseHttpRequestTask<Void, Void> {

	/**
	 * The endpoint comes from three parts: resource type, resource id and sub-resource, giving
	 * users/{userId}/availableCustomers.
	 */
	@Override
	protected String getResourceType() {
		return "users";
	}

	@Override
	protected String getResourceTypeId() {
		// The user id is read when the path is built, not when the task is built, so it reflects
		// whoever is logged in at send time.
		return UserManager.getInstance().getUserIdAsString();
	}

	@Override
	protected String getSubResourceType() {
		// This segment is case-sensitive only as far as the server is; keep it matching the
		// documented endpoint.
		return "availableCustomers";
	}

	public GetAvailableCustomersForUser(Context context) {
		super(context);
	}

	/**
	 * A null JSON object yields a null result instead of an exception, so callers must treat null
	 * as "no response".
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj,
			ObjectMapper jsonObjectMapper) throws IOException {
		// Jackson maps the JSON by property name onto GetAvailableCustomersResponse, so the
		// server's capitalised keys such as "Customers" must match the response class.
		return jsonObj != null ? 
				jsonObjectMapper.readValue(jsonObj.toString(), GetAvailableCustomersResponse.class) :
				null;
	}
}
