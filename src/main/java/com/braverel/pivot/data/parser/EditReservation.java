/*
 * Updates an existing reservation with PUT equipments/{equipmentId}/reservation/{reservationId}
 * and sends the reservation itself as the JSON body. On error code 0 it applies the new alert time
 * to the reservation, its database row and the in-memory copy.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.ReservationTable;

public class EditReservation extends BaseHttpRequestTask<Void, Void> {

	private String mEquipmentId;
	private Reservation mReservation;
	private int mAlertTime;

	public EditReservation(Context context, String id, Reservation reservation, int AlertTime) {
		super(context);
		mEquipmentId = id;
		mReservation = reservation;
		// A null reservation is rejected here because the URL path and the request body both use
		// the reservation later, on the background thread.
		if (mReservation == null)
			throw new IllegalArgumentException("reservation must not be null");
		mAlertTime = AlertTime;
	}
	
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> queue) {
		queue.push(KeyValuePairs.create("equipments", mEquipmentId));
		queue.push(KeyValuePairs.create("reservation", mReservation.getID()));
	}
	
	@Override
	protected String getHttpMethod() {
		return "PUT";
	}
	
	@Override
	protected Object getRequestBody(Void... params) {
		return mReservation;
	}
	
	@Override
	protected boolean requestSuccess(Object result) {
		if (result != null) {
			ResponseData response = (ResponseData)result;
			ReservationTable resTable = (ReservationTable) DbTable.DatabaseTables.RESERVATION.getTable();
			if (response.getErrorCode() == 0) {
				mReservation.setAlertTime(mAlertTime);
				resTable.updateReservationWithAlertTime(mReservation);
				ReservationManager.getInstance().updateMyReservation(mReservation);
			}
		}
		// The base returns false, so the listener always receives onRequestEnd with the response.
		return super.requestSuccess(result);
	}
}
