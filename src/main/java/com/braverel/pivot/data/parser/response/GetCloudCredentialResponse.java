/*
 * Reply wrapper binding the Jackson "credential" object to an S3CloudCredential, available only
 * through getCredential.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.s3.S3CloudCredential;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetCloudCredentialResponse extends ResponseData {

    public S3CloudCredential getCredential() {
        return mCredential;
    }

    @JsonProperty("credential")
    private S3CloudCredential mCredential;
}
