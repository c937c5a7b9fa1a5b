/*
 * Jackson-mapped response wrapping the "images" array as a list of OSImageInfo entries, with the
 * inherited error fields.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.OSImageInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UploadInstrumentImageInfoResponse extends ResponseData {
    @JsonProperty("images")
    private List<OSImageInfo> mImages;

    public List<OSImageInfo> getImages () {
        return mImages;
    }
}
