/*
 * Reply wrapper binding the Jackson "customerInfo" object to CustomerInfo, exposed through
 * getCustomer.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.CustomerInfo;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetCurrentCustomerResponse extends ResponseData {

    public CustomerInfo getCustomer() {
        return mCustomer;
    }

    @JsonProperty("customerInfo")
    private CustomerInfo mCustomer;
}
