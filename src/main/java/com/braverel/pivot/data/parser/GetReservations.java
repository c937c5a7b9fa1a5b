/*
 * Fetches reservations across all equipment, narrowed by a ReservationFilter that becomes the
 * query string. The filter holds a time range, location fields and paging values (last reservation
 * id and page size). The task keeps a reference to the caller's filter and reads it when the query
 * is built. On a zero error code, the decoded reservations are sorted by start time and then tag
 * number, stored back into the response, and given nicknames through ReservationManager.
 */
package com.braverel.pivot.data.parser;

import android.annotation.TargetApi;
import android.content.Context;

import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.widgets.calendarview.adapter.BaseEvent;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

// get reservations for all equipments in the specified time range
public class GetReservations extends BaseHttpRequestTask<Void, Void> {

    /**
     * Serializable set of query values. Both constructors start from -1 for the times, location id
     * and page size, and from the empty string for the text fields.
     */
    public static class ReservationFilter implements Serializable {
    	public long _startTime;
    	public long _endTime;
    	public String _location;	//site
        public int _locationId;
    	public String _department;
    	public String _building;
    	public String _floor;
    	public String _room;
        public String _lastReservationId;
        public int _pageSize;
    	
        public ReservationFilter() {
        	_location = StrUtil.EMPTYSTRING;
        	_startTime = -1;
        	_endTime = -1;
            _locationId = -1;
        	_department = StrUtil.EMPTYSTRING;
        	_building = StrUtil.EMPTYSTRING;
        	_floor = StrUtil.EMPTYSTRING;
            _room = StrUtil.EMPTYSTRING;
            _lastReservationId  = StrUtil.EMPTYSTRING;
            _pageSize = -1;
        }
        
        /**
         * Copy constructor: it first resets each field to the no-argument defaults, then
         * overwrites every field with the source's value, so all ten fields end up equal to the
         * source's. String fields share the source's instances.
         */
        public ReservationFilter(ReservationFilter filter) {
        	_location = StrUtil.EMPTYSTRING;
        	_startTime = -1;
        	_endTime = -1;
            _locationId = -1;
        	_department = StrUtil.EMPTYSTRING;
        	_building = StrUtil.EMPTYSTRING;
        	_floor = StrUtil.EMPTYSTRING;
            _room = StrUtil.EMPTYSTRING;
            _lastReservationId  = StrUtil.EMPTYSTRING;
            _pageSize = -1;

            _startTime = filter._startTime;
            _endTime = filter._endTime;
            _location = filter._location;
            _locationId = filter._locationId;
            _department = filter._department;
            _building = filter._building;
            _floor = filter._floor;
            _room = filter._room;
        	_lastReservationId = filter._lastReservationId;
            _pageSize = filter._pageSize;
        }

		/**
		 * Writes every filter field except _locationId into the query map, defaults included. An
		 * untouched filter therefore sends start=-1, end=-1, pageSize=-1 and empty site,
		 * department, building, floor, room and lastReservationId. Because put replaces, any
		 * earlier value under these keys is overwritten.
		 */
		void buildQueryString(Map<String, String> qsParams) {
			qsParams.put("start", String.valueOf(_startTime));
	    	qsParams.put("end", String.valueOf(_endTime));
	    	qsParams.put("site", _location);
	    	qsParams.put("department", _department);
	    	qsParams.put("building", _building);
	    	qsParams.put("floor", _floor);
	    	qsParams.put("room", _room);
            qsParams.put("lastReservationId", _lastReservationId);
            qsParams.put("pageSize", String.valueOf(_pageSize));
		}

		/**
		 * Compares the text fields with EMPTYSTRING by value; location, locationId,
		 * lastReservationId and pageSize are ignored.
		 */
		public boolean isEmpty() {
			if (StrUtil.EMPTYSTRING.equals(_department) 
					&& StrUtil.EMPTYSTRING.equals(_building) 
					&& StrUtil.EMPTYSTRING.equals(_floor)
					&& StrUtil.EMPTYSTRING.equals(_room)
					&& _startTime == -1 
					&& _endTime == -1) {
				return true;
			}
			return false;
		}
    }
    
	/**
	 * The filter given to the constructor, kept by reference; changes the caller makes to it
	 * before the query is built appear in the request.
	 */
	private ReservationFilter mFilter;
	
	public GetReservations(Context context, ReservationFilter filter) {
		super(context);
		mFilter = filter;
	}

    public ReservationFilter getFilter() {
		return mFilter;
	}
    
    /**
     * True only when the range spans exactly 86,400,000 ms (24 * 3600 * 1000); for example, start
     * 0 and end 86400000. A range one millisecond shorter or longer gives false.
     */
    public boolean isRetrieveOneDay() {
    	return mFilter._endTime - mFilter._startTime == 24 * 3600 * 1000;
    }
    
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
		urlPaths.push(KeyValuePairs.create("equipments", ""));
		urlPaths.push(KeyValuePairs.create("reservation", ""));
	}
	
	@Override
	protected void appendQueryStringParams(Map<String, String> qsParams, Void... params) {
		// With a null filter, no filter keys are added to the query map.
		if (mFilter != null) {
			mFilter.buildQueryString(qsParams);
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
		
        GetReservationResponse resp = (GetReservationResponse) obj;
        if (resp.getErrorCode() == 0) {
            // Held as a raw List so the Comparator<BaseEvent> below can be applied; each element
            // must be a BaseEvent, or the comparator throws ClassCastException.
            List reservations = resp.getReservations();

            // sort
            Collections.sort(reservations, new Comparator<BaseEvent>() {
				
				// Long.compare needs Android API level 19, and this annotation declares that level
				// to lint.
				@TargetApi(19)
				@Override
				public int compare(BaseEvent lhs, BaseEvent rhs) {
					// Orders by start time, ascending. Equal start times fall back to comparing
					// tag numbers: two events at 1000 are ordered by getTagNum, while events at
					// 1000 and 2000 are ordered by time. Long.compare avoids the overflow that
					// subtracting two longs could cause.
					if (lhs.getStartTime() != rhs.getStartTime()) {
						return Long.compare(lhs.getStartTime(), rhs.getStartTime());
					}
					
					return lhs.getTagNum().compareTo(rhs.getTagNum());
				}
			});
            
            // Collections.sort reorders the list in place; setting it back keeps the response
            // holding the sorted list.
            resp.setReservations(reservations);
            ReservationManager.getInstance().setNicknameForReservations(resp.getReservations());
        }
        return false;
	}
	
}
