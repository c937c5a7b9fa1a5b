/*
 * Holds the model summaries from the reply's "items" key, named through a Jackson annotation, with
 * no parsing code of its own.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.ModelSummary;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetModelResponse extends ResponseData {

	@JsonProperty("items")
	private List<ModelSummary> mModels;

	public List<ModelSummary> getModels() {
		return mModels;
	}
}
