/*
 * Jackson-only holder for the country, language and location choices, each a list of
 * id-and-description pairs. A list stays null when the JSON omits it.
 */
package com.braverel.pivot.data.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserProfileFieldData {
	
	@JsonProperty("countryOptions")
	private List<UserProfileOptionData> mCountryOptions;
	
	@JsonProperty("languageOptions")
	private List<UserProfileOptionData> mLanguageOptions;
	
	@JsonProperty("locationOptions")
	private List<UserProfileOptionData> mLocationsOptions;
	
	/**
	 * Serializable with a fixed serialVersionUID, so serialized forms stay readable while the
	 * fields are unchanged. There are no setters, so Jackson sets the private fields directly.
	 */
	public static class UserProfileOptionData implements Serializable{
		
		private static final long serialVersionUID = -7025078057815698588L;

		@JsonProperty("optionDescription")
		private String mOptionDescription;
		
		@JsonProperty("optionId")
		private int mOptionId;

		public String getOptionDescription() {
			return mOptionDescription;
		}

		public int getOptionId() {
			return mOptionId;
		}
	}
	
	public List<UserProfileOptionData> getCountryOptions() {
		return mCountryOptions;
	}

	public List<UserProfileOptionData> getLanguageOptions() {
		return mLanguageOptions;
	}

	public List<UserProfileOptionData> getLocationOptions() {
		return mLocationsOptions;
	}
	
}
