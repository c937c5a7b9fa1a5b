/*
 * Gson-mapped result holding a numeric field type and the list of option strings offered for that
 * field, with setters so it can also be filled by hand.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTagDetailFieldOptionResult extends ResponseData {

    /**
     * Stays 0 when "fieldType" is missing from the JSON, since the field is never assigned in that
     * case.
     */
    @SerializedName("fieldType")
    private int mFieldType;

    @SerializedName("fieldOptions")
    private List<String> mFieldOptions;


    public GetTagDetailFieldOptionResult() {
    }

    public int getmFieldType() {
        return mFieldType;
    }

    public void setmFieldType(int mFieldType) {
        this.mFieldType = mFieldType;
    }

    public List<String> getmFieldOptions() {
        return mFieldOptions;
    }

    public void setmFieldOptions(List<String> mFieldOptions) {
        this.mFieldOptions = mFieldOptions;
    }
}
