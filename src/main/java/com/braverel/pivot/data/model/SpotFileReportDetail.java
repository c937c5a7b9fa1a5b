/*
 * Holds one report detail deserialized from JSON, where each field's key comes from its annotation
 * and is reached only through its matching getter and setter. No field has an initializer, so
 * missing keys leave the strings null and id at 0.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class SpotFileReportDetail {

	@JsonProperty("id")
    private int id;
	@JsonProperty("key")
	private String key;
	@JsonProperty("name")
    private String name;
	/**
	 * The HTML and its base URL are kept as separate strings; nothing here combines them.
	 */
	@JsonProperty("descriptionHtml")
    private String descriptionHtml;
	@JsonProperty("descriptionBaseUrl")
    private String descriptionBaseUrl;
	@JsonProperty("launchUrl")
    private String launchUrl;
   
	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public String getDescriptionHtml() {
		return descriptionHtml;
	}
	public String getDescriptionBaseUrl() {
		return descriptionBaseUrl;
	}
	public String getLaunchUrl() {
		return launchUrl;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescriptionHtml(String descriptionHtml) {
		this.descriptionHtml = descriptionHtml;
	}

	public void setDescriptionBaseUrl(String descriptionBaseUrl) {
		this.descriptionBaseUrl = descriptionBaseUrl;
	}

	public void setLaunchUrl(String launchUrl) {
		this.launchUrl = launchUrl;
	}
}
