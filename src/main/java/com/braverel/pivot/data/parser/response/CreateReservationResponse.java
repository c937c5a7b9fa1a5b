/*
 * Reply wrapper exposing the "reservationId" value, bound by Jackson as a string.
 */
package com.braverel.pivot.data.parser.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class CreateReservationResponse extends ResponseData {

    public String getReservationId() {
        return mReservationId;
    }

    @JsonProperty("reservationId")
    private String mReservationId;
}
