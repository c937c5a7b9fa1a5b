/*
 * Jackson-mapped response holding the single "serviceCallNumber" string along with the inherited
 * error fields.
 */
package com.braverel.pivot.data.parser.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewRequestResponse extends ResponseData {
    @JsonProperty("serviceCallNumber")
    private String serviceCallNumber;

    public String getServiceCallNumber () {
        return serviceCallNumber;
    }
}
