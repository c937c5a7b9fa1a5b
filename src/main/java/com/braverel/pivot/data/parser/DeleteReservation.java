/*
 * Deletes one reservation of an equipment with DELETE
 * equipments/{equipmentId}/reservation/{reservationId}, then drops it from the in-memory list and
 * from the database.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.apache.http.client.methods.HttpDelete;

public class DeleteReservation extends BaseHttpRequestTask<Void, Void> {

	private String mEquipmentId;
	private String mReservationId;
	
	public DeleteReservation(Context context, String equipmentId,
			String reservationId) {
		super(context);
		mReservationId = reservationId;
		mEquipmentId = equipmentId;
	}
	
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> queue) {
		queue.push(KeyValuePairs.create("equipments", mEquipmentId));
		queue.push(KeyValuePairs.create("reservation", mReservationId));
	}

	@Override
	protected String getHttpMethod() {
		return HttpDelete.METHOD_NAME;
	}
	
	@Override
	protected boolean requestSuccess(Object result) {
		if (result != null) {
			ResponseData response = (ResponseData)result;
			// Local copies are removed only on error code 0; returning false in every case still
			// hands the response to the listener, so it sees failures too.
			if (response.getErrorCode() == 0) {
				ReservationManager.getInstance().deleteMyReservation(mReservationId);
				ReservationManager.getInstance().deleteReservationFromDB(mReservationId);
			}
		} 
		return false;
	}
}
