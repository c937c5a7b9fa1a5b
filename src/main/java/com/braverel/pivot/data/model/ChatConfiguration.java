/*
 * Holds two integer chat media limits, the maximum image size and the maximum video duration,
 * bound by Jackson from the keys in the field annotations; both are 0 until set.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ChatConfiguration {

    @JsonProperty("imageMaximumSize")
    private int imageMaximumSize;

    @JsonProperty("videoMaximumDuration")
    private int videoMaximumDuration;

    public int getImageMaximumSize() {
        return imageMaximumSize;
    }

    public int getVideoMaximumDuration() {
        return videoMaximumDuration;
    }

    public void setImageMaximumSize(int imageMaximumSize) {
        this.imageMaximumSize = imageMaximumSize;
    }

    public void setVideoMaximumDuration(int videoMaximumDuration) {
        this.videoMaximumDuration = videoMaximumDuration;
    }
}
