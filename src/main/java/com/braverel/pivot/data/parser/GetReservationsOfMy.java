/*
 * Fetches the current user's reservations between a start and end time, with paging, favourite and
 * completed filters in the query. When isSave is true, requestSuccess saves the server list to the
 * local database, reloads the same time range from it, drops database rows no longer on the
 * server, sets nicknames, sorts, updates ReservationManager's in-memory data and swaps the merged
 * list into the response. When isSave is false, the decoded response is left untouched.
 */
package com.braverel.pivot.data.parser;

import android.annotation.TargetApi;
import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.widgets.calendarview.adapter.BaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetReservationsOfMy extends BaseHttpRequestTask<Void, Void> {
	
	private boolean isSave = true;
	/**
	 * Page size used when the short constructor is chosen; the long constructor replaces it with
	 * its size argument.
	 */
	private int pageSize = 99999;
	private String lastReservationId = "";
	private boolean isFavourite = false;
	private boolean isCompleted = false;
	private long mStartTime;
	private long mEndTime;
	
	public GetReservationsOfMy(Context context, long startTime, long endTime) {
		super(context);
		mStartTime = startTime;
		mEndTime = endTime;
		isSave = true;
	}
	
	public GetReservationsOfMy(Context context, long startTime, long endTime, boolean isSaveData, int size, String id, boolean isMineFavourite, boolean isCompletedData) {
		super(context);
		mStartTime = startTime;
		mEndTime = endTime;
		isSave = isSaveData;
		pageSize = size;
		lastReservationId = id;
		isFavourite = isMineFavourite;
		isCompleted = isCompletedData;
	}

	public long getStartTime() {
		return mStartTime;
	}
	
	/**
	 * True only for a range of exactly 86,400,000 ms, the same check as in GetReservations; it
	 * decides which memory update runs below.
	 */
	public boolean isRetrieveOneDay() {
		return mEndTime - mStartTime == 24 * 3600 * 1000;
	}
	
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
		urlPaths.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));	//{VERSION}/users/{UID}/reservation
		urlPaths.push(KeyValuePairs.create("reservation", ""));
	}
	
	@Override
	protected void appendQueryStringParams(Map<String, String> qsParams, Void... params) {
		qsParams.put("start", String.valueOf(mStartTime));
		qsParams.put("end", String.valueOf(mEndTime));
		qsParams.put("pageSize", "" + pageSize);
		qsParams.put("lastReservationId", lastReservationId);
		qsParams.put("favoriteOnly", Boolean.toString(isFavourite));
		// completed is sent as "true" only when set; otherwise it is sent as the empty string
		// rather than "false".
		if(isCompleted){
			qsParams.put("completed", Boolean.toString(isCompleted));
		}else{
			qsParams.put("completed", "");
		}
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
		if (isSave) {
			GetReservationResponse resp = (GetReservationResponse) obj;
			ReservationManager resMgr = ReservationManager.getInstance();
			// Saving first means the database read below returns the server data merged with any
			// local rows already in the range.
			resMgr.saveMyReservationToDb(resp.getReservations());
			// load from DB for modified reservations
        	List<Reservation> dbReservations = resMgr.getMyReservationFromDb(mStartTime, mEndTime);
        	// drop reservations that are no longer on the server
			checkReservation(dbReservations, resp.getReservations());
			resMgr.setNicknameForReservations(dbReservations);
			
			// sort by start time, then tag number
			Collections.sort(dbReservations, new Comparator<BaseEvent>() {
				
				@TargetApi(19)
				@Override
				public int compare(BaseEvent lhs, BaseEvent rhs) {
					// Same ordering as in GetReservations: by start time first, then by tag
					// number.
					if (lhs.getStartTime() != rhs.getStartTime()) {
						return Long.compare(lhs.getStartTime(), rhs.getStartTime());
					}
					
					return lhs.getTagNum().compareTo(rhs.getTagNum());
				}
			});
			// update memory
			if (isRetrieveOneDay()) {
				// A one-day range goes to updateOneDayReservationFromMemory keyed by the day's
				// start; any other range is passed to addMyReservationToMemory.
				resMgr.updateOneDayReservationFromMemory(mStartTime, dbReservations);
			} else {
				resMgr.addMyReservationToMemory(dbReservations);
			}
			resp.setReservations(dbReservations);
			return false;
		}
		
		return false;
	}
	
	/**
	 * Reconciles the database list with the server list by ID, changing dbReservations in place.
	 * Each database row whose ID matches a remaining server entry moves into tmp, and that server
	 * entry leaves dup; unmatched database rows are deleted from the database. The list is then
	 * rebuilt as matched database rows followed by unmatched server entries. Example: database
	 * {A,B} and server {B,C} give tmp {B} and dup {C}, delete A, and end as {B,C}.
	 */
	private void checkReservation(final List<Reservation> dbReservations, final List<Reservation> serverReservations) {
		if (dbReservations == null || serverReservations == null) {
			return;
		}
		List<Reservation> dup = new ArrayList<Reservation>(serverReservations);
		List<Reservation> tmp = new ArrayList<Reservation>();
		// Walks backward so that removing index i does not shift the entries still to be visited.
		for (int i = dbReservations.size() - 1; i >= 0; i--) {
			for (int j = 0; j < dup.size(); j++) {
				if (dup.get(j).getID().equals(dbReservations.get(i).getID())) {
					tmp.add(dbReservations.remove(i));
					// Removing the matched server entry lets each server entry match only one
					// database row; a second database row with the same ID finds no match and is
					// deleted.
					dup.remove(j);
					break;
				}
			}
		}
		
		if (!dbReservations.isEmpty()) {
			ReservationManager.getInstance().deleteReservationFromDB(dbReservations);
		}
		
		dbReservations.clear();
		dbReservations.addAll(tmp);
		dbReservations.addAll(dup);
	}

}
