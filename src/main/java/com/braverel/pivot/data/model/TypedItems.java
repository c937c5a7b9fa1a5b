/*
 * Jackson binding for a JSON object whose "TypedItems" key holds a map of untyped values.
 */
package com.braverel.pivot.data.model;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class TypedItems {
	@JsonProperty("TypedItems") private Map<String, Object> TypedItems;

	public Map<String, Object> getTypedItems() {
		return TypedItems;
	}
}
