/*
 * Holds a list of service calls from "items", plus a session timestamp and a total record count.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.ServiceCallData;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetMyServiceCallListResponse extends ResponseData{
    /**
     * This key is named through a Jackson annotation while the two fields below use Gson
     * annotations, so which names apply depends on the mapper that reads this class.
     */
    @JsonProperty("items")
    private ArrayList<ServiceCallData> mServiceCallList;

    /**
     * A Long, so it stays null when not set, unlike totalRecordCount, which defaults to 0.
     */
    @SerializedName("sessionTimestamp")
    private Long sessionTimestamp;

    public Long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }

    @SerializedName("totalRecordCount")
    private int totalRecordCount;

    public ArrayList<ServiceCallData> getmServiceCallList() {
        return mServiceCallList;
    }
}
