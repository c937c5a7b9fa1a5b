package com.braverel.pivot.s3;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Holds the S3 settings read from the stored "cloudConfiguration" selection field; any field may
 * be null when the stored value lacks it.
 */
public class CloudConfiguration {
    @SerializedName("identityPoolId")
    @JsonProperty("identityPoolId")
    public String identityPoolId;

    @SerializedName("identityProviderName")
    @JsonProperty("identityProviderName")
    public String identityProviderName;

    @SerializedName("mobileHubAppId")
    @JsonProperty("mobileHubAppId")
    public String mobileHubAppId;

    @SerializedName("region")
    @JsonProperty("region")
    public String region;

    /**
     * The JSON key is plural while the field is singular; renaming the field does not change the
     * key. Maps a file type such as "Chat" to a bucket name.
     */
    @SerializedName("fileTypeBucketNameMaps")
    @JsonProperty("fileTypeBucketNameMaps")
    public Map<String, String> fileTypeBucketNameMap;

    /**
     * Host that answers the S3 and Cognito calls in place of AWS, e.g. "http://host:port"; unset
     * for AWS itself.
     */
    @SerializedName("endpoint")
    @JsonProperty("endpoint")
    public String endpoint;
}
