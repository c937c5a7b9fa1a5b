/*
 * Base for every response, keeping the error code, error message and info message. Each field
 * carries both Jackson and Gson names, so subclasses mapped by either library inherit them.
 * deserializeFrom offers a third, manual path through org.json.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData implements IHttpResponse {
    @JsonProperty("errorCode")
    @SerializedName("errorCode")
    private int mErrorCode;

    @JsonProperty("errorMessage")
    @SerializedName("errorMessage")
    private String mErrorMessage;

    @JsonProperty("infoMessage")
    @SerializedName("infoMessage")
    private String mInfoMessage;

    public String getErrorMessage () {
        return mErrorMessage;
    }

    public void setErrorMessage (String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public void setErrorCode (int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public int getErrorCode () {
        return mErrorCode;
    }

    @Override
    public void deserializeFrom (JSONObject jsonObject) throws JSONException {
        // A null object leaves all fields untouched rather than throwing.
        if (jsonObject == null) {
            return;
        }
        // getInt and getString throw JSONException when the key is missing, so both keys are
        // required here; infoMessage is not read and keeps its previous value.
        mErrorCode = jsonObject.getInt("errorCode");
        mErrorMessage = jsonObject.getString("errorMessage");
    }

    public String getInfoMessage () {
        return mInfoMessage;
    }

    public void setInfoMessage (String infoMessage) {
        mInfoMessage = infoMessage;
    }
}
