package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetCurrentCustomerResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Get the current Customer: For a customer union (having several customers (or SAP Accounts) but only one active) will return only the
 * customer currently set to be the active one
 * <p/>
 * <b>Request</b>
 * <p/>
 * HTTP Method: GET
 * <p/>
 * Endpoint: pivotapi/rest/users/{userId}/currentCustomer
 * <p/>
 * <p/>
 * For example, the following request could be used to get back the current customer of the logged in user with user Id 208
 * <p/>
 * GET /rest/users/208/currentCustomer
 * <p/>
 * <b>Response</b>
 * <p/>
 * If successful, the service returns a GetCurrentCustomerResponse JSON object.
 * <p/>
 * <b>Response Example:</b>
 * <p/>
 * <pre>
 *
 *GetCurrentCustomerResponse data structure:
 *
 *      public class GetCurrentCustomerResponse extends ResponseData {
 *          private Customer Customer;
 *
 *          public Customer getCustomer() {
 *              return Customer;
 *          }
 *
 *          public void setCustomer(Customer customer) {
 *              Customer = customer;
 *          }
 *      }
 *
 *      and the Customer data structure:
 *		public class Customer
 *		{
 *			private int Id;
 *			private String Name;
 *			private String SapNum;
 *			private String SalesOrg;
 *
 *			public Customer()
 *			{
 *				this.Id = 0;
 *				this.Name = "";
 *				this.SapNum = "";
 *				this.SalesOrg = "";
 *			}
 *
 *			public int getId() {
 *				return Id;
 *			}
 *			public void setId(int id) {
 *				this.Id = id;
 *			}
 *			public String getName() {
 *				return Name;
 *			}
 *			public void setName(String name) {
 *				this.Name = name;
 *			}
 *			public String getSapNum() {
 *				return SapNum;
 *			}
 *			public void setSapNum(String sapnum) {
 *				this.SapNum = sapnum;
 *			}
 *			public String getSalesOrg() {
 *				return SalesOrg;
 *			}
 *			public void setSalesOrg(String salesorg) {
 *				this.SalesOrg = salesorg;
 *			}
 *		}
 *
 *
 * JSON example:
 *
 *  {
 *      "Customer": {
 *          "Id": 132866,
 *          "Name": "...",
 *          "SapNum": "0191118318",
 *          "SalesOrg": "US01",
 *      },
 *      "ErrorCode": 0,
 *      "ErrorMessage": null
 *  }
 * </pre>
 */
public class GetCurrentCustomer extends
        BaseHttpRequestTask<Void, Void> {

    /**
     * The path is users/{userId}/currentCustomer, resolved at send time from UserManager.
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
        return "currentCustomer";
    }

    public GetCurrentCustomer(Context context) {
        super(context);
    }

    /**
     * A null JSON object gives a null result.
     */
    @Override
    protected Object parseResult(JSONObject jsonObj,
                                 ObjectMapper jsonObjectMapper) throws IOException {
        if (jsonObj != null) {
            return jsonObjectMapper.readValue(jsonObj.toString(), GetCurrentCustomerResponse.class);
        }
        return null;
    }

    /**
     * On ErrorCode 0 the returned customer replaces the stored customer info in UserManager; a
     * null or failed response changes nothing.
     */
    @Override
    protected boolean requestSuccess(Object result) {

        // The cast assumes parseResult produced a GetCurrentCustomerResponse or null.
        GetCurrentCustomerResponse response = (GetCurrentCustomerResponse) result;
        if((response != null) && (response.getErrorCode() == 0)) {
            // update user
            UserManager.getInstance().updateCustomerInfo(response.getCustomer());
        }
        // Returns false in every case, even after updating the user.
        return false;
    }
}
