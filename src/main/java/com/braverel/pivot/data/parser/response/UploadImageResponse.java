/*
 * Jackson-mapped reply giving two URL strings, one from "thumbnailUrl" and one from "imageUrl",
 * next to the inherited error fields.
 */
package com.braverel.pivot.data.parser.response;

import org.codehaus.jackson.annotate.JsonProperty;

public class UploadImageResponse extends ResponseData {
    @JsonProperty("thumbnailUrl")
    private String mThumbnailUrl;
    @JsonProperty("imageUrl")
    private String mUrl;

    public String getThumbnailUrl () {
        return mThumbnailUrl;
    }

    public String getUrl () {
        return mUrl;
    }
}
