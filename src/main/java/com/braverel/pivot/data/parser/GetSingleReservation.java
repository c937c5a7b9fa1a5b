/*
 * Fetches one reservation by id through three pushed path segments: equipments, reservation and
 * the id itself, each with an empty value. The reply maps to GetSingleReservationResponse. On a
 * zero error code, the contained reservation gets its nickname set by ReservationManager.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetSingleReservationResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetSingleReservation extends BaseHttpRequestTask<Void, Void> {
    private String reservationId;

    public GetSingleReservation(Context context, String reservationId) {
        super(context);
        this.reservationId = reservationId;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
        urlPaths.push(KeyValuePairs.create("equipments", ""));
        urlPaths.push(KeyValuePairs.create("reservation", ""));
        // The id is used as the segment's key with an empty value, unlike the equipment requests,
        // which pass an id as the value.
        urlPaths.push(KeyValuePairs.create(reservationId, ""));
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws java.io.IOException {
        if (json != null) {
            return (GetSingleReservationResponse) mapper.readValue(json.toString(), GetSingleReservationResponse.class);
        }
        return null;
    }

    @Override
    protected boolean requestSuccess(Object obj) {
        if (obj == null) {
            return false;
        }

        GetSingleReservationResponse resp = (GetSingleReservationResponse) obj;
        // Only a zero error code triggers the nickname update; other replies pass through as
        // decoded.
        if (resp.getErrorCode() == 0) {
            ReservationManager.getInstance().setNicknameForReservation(resp.getReservation());
        }
        return false;
    }

}
