/*
 * Switches the current user's active customer and location with a PUT to the user's
 * currentCustomer path, sending both ids in a map body. parseResult maps the reply into a
 * GetCurrentCustomerResponse, and requestSuccess casts its argument to that type. On errorCode 0
 * the customer carried by the response is handed to UserManager.switchCustomer.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetCurrentCustomerResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class UpdateCurrentCustomer extends BaseHttpRequestTask<Void, Void> {

    private int mCustomerId;
    private int mLocationId;

    public UpdateCurrentCustomer(Context context, final int customerId, final int locationId) {
        super(context);
        mCustomerId = customerId;
        mLocationId = locationId;
    }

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

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        Map<String, Object> rst = new HashMap<String, Object>();
        // The int ids are autoboxed into the map, e.g. customerId 7 and locationId 3 give
        // {customerId: 7, locationId: 3}.
        rst.put("customerId", mCustomerId);
        rst.put("locationId", mLocationId);
        return rst;
    }

    @Override
    protected Object parseResult(JSONObject jsonObj, ObjectMapper mapper)
            throws JsonParseException, JsonMappingException, IOException {
        Object obj = null;
        // A null JSON object gives null, which requestSuccess treats as failure.
        if (jsonObj != null) {
            obj = mapper.readValue(jsonObj.toString(), GetCurrentCustomerResponse.class);
        }
        return obj;
    }

    @Override
    protected boolean requestSuccess(Object jsonObj) {
        GetCurrentCustomerResponse obj = (GetCurrentCustomerResponse) jsonObj;
        // A null result or a nonzero errorCode returns early and leaves the current customer
        // unchanged.
        if (obj == null || obj.getErrorCode() != 0) {
            return false;
        }
        // Switches to the customer returned by the server, not to mCustomerId.
        UserManager.getInstance().switchCustomer(obj.getCustomer());
        // Returns false on success as well as on failure.
        return false;
    }

}
