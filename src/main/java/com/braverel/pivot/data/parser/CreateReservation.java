/*
 * Posts a new reservation for one equipment as the JSON request body to
 * equipments/{id}/reservation. On a zero error code it stores the reservation, with its
 * server-assigned id and the chosen alert time, in memory and in the database.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.response.CreateReservationResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CreateReservation extends BaseHttpRequestTask<Void, Void> {

	private Reservation mReservation;
	private String mEquipmentId;
	private int mAlertTime;

	public CreateReservation(Context context, Reservation reservation, String id, int alertTime) {
		super(context);
		mReservation = reservation;
		mEquipmentId = id;
		mAlertTime = alertTime;
	}

	/**
	 * Replaces the default path entirely, so the resource type methods are ignored; the
	 * reservation entry carries no id because the id is taken from the response in requestSuccess.
	 */
	protected void appendUrlPath(FastQueue<KeyValuePairs> queue) {
		queue.push(KeyValuePairs.create("equipments", mEquipmentId));
		queue.push(KeyValuePairs.create("reservation", null));
	}

	protected String getHttpMethod() {
		return "POST";
	}
	
	@Override
	protected Object getRequestBody(Void... params) {
		return mReservation;
	}
	
	@Override
	protected Object parseResult(JSONObject jsonData, ObjectMapper mapper) throws java.io.IOException {
		CreateReservationResponse response = null;
		if (jsonData != null)
			response = mapper.readValue(jsonData.toString(), CreateReservationResponse.class);
		return response;
	}

	@Override
	protected boolean requestSuccess(Object result) {
		CreateReservationResponse response = (CreateReservationResponse)result;
		if (response == null)
			return false;
		if (response.getErrorCode() == 0) {
			mReservation.setID(response.getReservationId());
			mReservation.setAlertTime(mAlertTime);
			ReservationManager.getInstance().addMyReservationToMemory(mReservation);
			ReservationManager.getInstance().addMyReservationToDB(mReservation);
		}
		// Always returns false, so the listener receives onRequestEnd with the response whether or
		// not the server accepted it.
		return false;
	}
}
