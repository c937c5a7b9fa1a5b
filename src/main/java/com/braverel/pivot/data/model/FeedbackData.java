/*
 * Collects one feedback submission as a Serializable bean: a topic, a frequency, free-text
 * comments, a contact email and a rating header chosen for each question. The topic and frequency
 * ids start at -1 until they are set.
 */
package com.braverel.pivot.data.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class FeedbackData implements Serializable {

    private static final long serialVersionUID = -4188777868164000691L;

    private int mTopicId = -1;

    private int mFrequencyId = -1;

    private String mComments = null;

    private String mContactEmail = null;

    private Map<String, Integer> mQuestionRateHeaderIdsPair = new HashMap<String, Integer>();

    public FeedbackData() {
    }

    /**
     * Keys the map by the question id as text, so question 7 with rating header 3 stores "7"
     * mapped to 3. A second call for question 7 replaces the earlier value.
     */
    public void addQuestionRateHeaderId(int questionId, int rateHeaderId) {
        mQuestionRateHeaderIdsPair.put("" + questionId, Integer.valueOf(rateHeaderId));
    }

    public String getComments() {
        return mComments;
    }

    public String getContactEmail() {
        return mContactEmail;
    }

    public int getFrequencyId() {
        return mFrequencyId;
    }

    /**
     * Returns the live map rather than a copy, so changes a caller makes reach this object.
     */
    public Map<String, Integer> getQuestionRateHeaderIdsPair() {
        return mQuestionRateHeaderIdsPair;
    }

    public int getTopicId() {
        return mTopicId;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public void setContactEmail(String contactEmail) {
        mContactEmail = contactEmail;
    }

    public void setFrequencyId(int frequencyId) {
        mFrequencyId = frequencyId;
    }

    public void setTopicId(int topicId) {
        mTopicId = topicId;
    }
}
