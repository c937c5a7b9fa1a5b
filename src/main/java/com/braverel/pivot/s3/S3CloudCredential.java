/*
 * Holds the Cognito identity id and token the server returns, filled by Jackson from the JSON keys
 * identityId and token.
 */
package com.braverel.pivot.s3;

import org.codehaus.jackson.annotate.JsonProperty;

public class S3CloudCredential {

    @JsonProperty("identityId")
    private String identityId;

    @JsonProperty("token")
    private String token;

    public String getIdentityId() {
        return identityId;
    }

    public String getToken() {
        return token;
    }

}
