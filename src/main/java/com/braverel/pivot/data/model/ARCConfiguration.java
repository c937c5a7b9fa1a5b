/*
 * Holds three configuration lists (status items, template forms and user groups) that are read
 * from JSON through either Gson or Jackson. The type is also declared Parcelable so that Android
 * can pass it between components.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ARC configuration information
 */

public class ARCConfiguration implements Parcelable {
	
	/**
	 * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
	 */
	public static final ARCConfiguration.Creator<ARCConfiguration> CREATOR = new ARCConfiguration.Creator<ARCConfiguration>() {

        @Override
        public ARCConfiguration createFromParcel(Parcel source) {
            return new ARCConfiguration(source);
        }

        @Override
        public ARCConfiguration[] newArray(int size) {
            return new ARCConfiguration[size];
        }

    };

    /**
     * The same key is given to both Gson and Jackson, so either library maps this field from the
     * same JSON name.
     */
    @SerializedName("statusItems")
    @JsonProperty("statusItems")
	private List<ARCStatusItem> statusItems;

    @SerializedName("templateForms")
    @JsonProperty("templateForms")
	private List<ARCConfigFile> templateForms;

    @SerializedName("userGroups")
    @JsonProperty("userGroups")
	private List<UserGroup> userGroups;

	/**
	 * The public no-argument constructor lets Jackson create the object before it sets the
	 * annotated fields.
	 */
	public ARCConfiguration() {
		super();
	}

    protected ARCConfiguration(Parcel source) {
	}

    @Override
    public int describeContents() {
        // Zero declares that the parcelled form contains no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public List<ARCStatusItem> getStatusItems() {
		return statusItems;
	}

	public List<ARCConfigFile> getTemplateForms() {
		return templateForms;
	}

	public List<UserGroup> getUserGroups() {
		return userGroups;
	}

    /**
     * Setters keep the caller's list reference, so later changes to that list show through the
     * getters.
     */
    public void setStatusItems(List<ARCStatusItem> statusItems) {
        this.statusItems = statusItems;
    }

    public void setTemplateForms(List<ARCConfigFile> templateForms) {
        this.templateForms = templateForms;
    }

    public void setUserGroups(List<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
}
