package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of the report list: the id used to fetch the report's detail and the name shown in
 * the menu.
 */
public class SpotFileReportSummary {

	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
