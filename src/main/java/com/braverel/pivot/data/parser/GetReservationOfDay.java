/*
 * Fetches the reservations of one piece of equipment for a single day. The path segments name the
 * equipment and the reservation resource, and the query carries the day value. The reply is mapped
 * by Jackson into a GetReservationResponse. On a zero error code, requestSuccess passes the
 * reservation list to ReservationManager so nicknames are set on it before the caller sees the
 * response.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetReservationOfDay extends BaseHttpRequestTask<Void, Void> {
    private String mEquipmentId;
    private long mDay;

    public GetReservationOfDay(Context context, String equipmentId, long day) {
        super(context);
        mEquipmentId = equipmentId;
        mDay = day;
    }

    /**
     * Returns the day given to the constructor, so a caller can match a finished request to the
     * day it asked for.
     */
    public long getDayTime() {
        return mDay;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
    	urlPaths.push(KeyValuePairs.create("equipments", mEquipmentId));		//{VERSION}/equipments/{EID}/reservation
    	urlPaths.push(KeyValuePairs.create("reservation", null));
    }
    
    @Override
    protected void appendQueryStringParams(Map<String, String> qsParams, Void... params) {
    	qsParams.put("users", ""); // todo: add user ids
    	// The day is sent as its decimal text; for example, 1500000000000 becomes "1500000000000".
    	qsParams.put("day", "" + mDay);
    	qsParams.put("users", ""); // todo: add user ids
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws java.io.IOException {
        if (json != null) {
            // The cast to ResponseData is only a static type; the object is a
            // GetReservationResponse, which requestSuccess casts back to.
            return (ResponseData) mapper.readValue(json.toString(), GetReservationResponse.class);
        }
        return null;
    }

    @Override
    protected boolean requestSuccess(Object obj) {
        if (obj == null) {
            return false;
        }
        GetReservationResponse resp = (GetReservationResponse) obj;
        // Nicknames are set only when the server reports error code zero; a reply with any other
        // code is left untouched.
        if (resp.getErrorCode() == 0) {
            List<Reservation> reservations = resp.getReservations();
            ReservationManager.getInstance().setNicknameForReservations(reservations);
        }
        return false;
    }
}
