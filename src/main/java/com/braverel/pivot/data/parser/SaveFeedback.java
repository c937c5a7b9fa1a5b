/*
 * POSTs the current user's feedback, naming the users resource, the user id and the feedback
 * sub-resource. The user id is read from the UserManager singleton when getResourceTypeId runs.
 * getRequestBody flattens FeedbackData into a map keyed by the public KEY_ constants.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.model.FeedbackData;

import java.util.HashMap;
import java.util.Map;

public class SaveFeedback extends BaseHttpRequestTask<Void, Void>{
    public final static String KEY_TOPIC_ID = "topicId";
    public final static String KEY_FREQUENCY_ID = "frequencyId";
    public final static String KEY_COMMENTS = "comments";
    public final static String KEY_EMAIL = "contactEmail";
    /**
     * Whatever the constant's name, this key sends getQuestionRateHeaderIdsPair() under the JSON
     * name questionAnswers.
     */
    public final static String KEY_QUESTION_ID = "questionAnswers";
    private FeedbackData mFeedback;

    public SaveFeedback(Context context, FeedbackData feedback) {
        super(context);
        mFeedback = feedback;
    }

    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        return UserManager.getInstance().getUserIdAsString();
    }

    @Override
    protected String getSubResourceType() {
        return "feedback";
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // With no feedback the body is null rather than an empty map.
        if (mFeedback == null) {
            return null;
        }
        // A HashMap gives no fixed key order. Values are put exactly as FeedbackData returns them,
        // and a HashMap accepts null values, so null fields are kept.
        Map<String, Object> rst = new HashMap<String, Object>();
        rst.put(KEY_TOPIC_ID, mFeedback.getTopicId());
        rst.put(KEY_FREQUENCY_ID, mFeedback.getFrequencyId());
        rst.put(KEY_COMMENTS, mFeedback.getComments());
        rst.put(KEY_EMAIL, mFeedback.getContactEmail());
        rst.put(KEY_QUESTION_ID, mFeedback.getQuestionRateHeaderIdsPair());
        return rst;
    }
}
