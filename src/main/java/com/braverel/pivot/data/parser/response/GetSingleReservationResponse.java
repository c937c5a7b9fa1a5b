/*
 * Holds one reservation from the "reservationDetail" key; the setter lets code replace it after
 * parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.Reservation;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetSingleReservationResponse extends ResponseData {
	@JsonProperty("reservationDetail")
	private Reservation mReservation;
	
	public Reservation getReservation() {
		return mReservation;
	}

	public void setReservation(Reservation reservation) {
		this.mReservation = reservation;
	}
	
}
