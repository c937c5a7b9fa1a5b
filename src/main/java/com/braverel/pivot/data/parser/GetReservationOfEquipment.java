/*
 * Fetches detailed reservations of one piece of equipment between a start and end time, optionally
 * narrowed to given users. The pushed segments are equipments with the id, then reservation, then
 * detailed. The query holds start, end and a comma-joined user list. When its error code is zero,
 * the Jackson-mapped GetReservationResponse gets nicknames set through ReservationManager.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetReservationOfEquipment extends BaseHttpRequestTask<Void, Void> {
	
	private String mEquipmentId;
	private long mStartTime;
	private long mEndTime;
	/**
	 * The users varargs array as passed in; it may be null or empty, and in that case the users
	 * parameter is sent as an empty string.
	 */
	private String[] mUsers;
	
	public GetReservationOfEquipment(Context context, String equipmentId, long startTime, long endTime, String... users) {
		super(context);
		mEquipmentId = equipmentId;
		mStartTime = startTime;
		mEndTime = endTime;
		mUsers = users;
	}
	
	/**
	 * Joins user ids with commas and no spaces: ("a","b","c") gives "a,b,c", a single id gives
	 * just that id, and null or no ids give the empty string. The first id is appended alone so
	 * that no leading comma appears.
	 */
	private String getUserIds() {
		StringBuilder sb = new StringBuilder(StrUtil.EMPTYSTRING);
		if (mUsers != null && mUsers.length > 0) {
			// comma separated indicates more than one
			sb.append(mUsers[0]);
			for (int i = 1; i < mUsers.length; i++) {
				sb.append(",").append(mUsers[i]);
			}
		}
		
		return sb.toString();
	}
	
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
		urlPaths.push(KeyValuePairs.create("equipments", mEquipmentId));		//{VERSION}/equipments/{EID}/reservation/detailed
		urlPaths.push(KeyValuePairs.create("reservation", null));
		urlPaths.push(KeyValuePairs.create("detailed", null));
	}
	
	@Override
	protected void appendQueryStringParams(Map<String, String> qsParams, Void... params) {
		// Times are sent as decimal long text, unchanged from the constructor arguments.
		qsParams.put("start", String.valueOf(mStartTime));
		qsParams.put("end", String.valueOf(mEndTime));
		qsParams.put("users", getUserIds());
	}

	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper) throws java.io.IOException {
		if (json != null) {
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
        // Nicknames are set only on a zero error code; other replies are left as decoded.
        if (resp.getErrorCode() == 0) {
			List<Reservation> reservations = resp.getReservations();
			ReservationManager.getInstance().setNicknameForReservations(reservations);
        }
        return false;
	}

}
