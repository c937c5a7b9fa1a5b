/*
 * Holds a list of manufacturer name strings taken from the reply's "items" key.
 */
package com.braverel.pivot.data.parser.response;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetManufacturersResponse extends ResponseData{

	@JsonProperty("items")
	private List<String> mManufactures;
	
	public List<String> getManufactures() {
		return mManufactures;
	}
}
