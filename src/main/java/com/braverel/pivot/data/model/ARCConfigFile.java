package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Template form offered with ARC requests (ARCConfiguration.templateForms). The file identifier is
 * the JSON text of an S3FileIdentifier; the id is a UUID string.
 */
public class ARCConfigFile {

    @SerializedName("id")
    @JsonProperty("id")
    private String id;

    @SerializedName("fileName")
    @JsonProperty("fileName")
    private String fileName;

    @SerializedName("fileIdentifier")
    @JsonProperty("fileIdentifier")
    private String fileIdentifier;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileIdentifier() {
        return fileIdentifier;
    }
}
