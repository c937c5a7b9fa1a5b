/*
 * Reply wrapper binding the Jackson "EHSDetails" key, capitalised as written, to an EHS object.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EHS;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetEHSDetailsResponse extends ResponseData {
    public EHS getEHSDetails() {
        return mEHSDetails;
    }

    @JsonProperty("EHSDetails")
    private EHS mEHSDetails;
}
