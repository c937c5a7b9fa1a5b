/*
 * Holds the detailed reservation list from the "reservationDetailedList" key; the setter lets code
 * replace the list after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.Reservation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetReservationResponse extends ResponseData {
	@JsonProperty("reservationDetailedList")
	private List<Reservation> mReservations;
	
	public List<Reservation> getReservations() {
		return mReservations;
	}

	public void setReservations(List<Reservation> reservations) {
		this.mReservations = reservations;
	}
	
}
