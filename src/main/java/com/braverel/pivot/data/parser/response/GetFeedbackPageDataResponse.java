/*
 * Reply wrapper holding three Jackson-bound lists for a feedback page: website rating questions,
 * topic options and visit-frequency options.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.FeedbackPageData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetFeedbackPageDataResponse extends ResponseData {
    @JsonProperty("websiteQuestions")
    private List<FeedbackPageData.FeedbackRatingQuestion> mWebsiteQuestions;
    @JsonProperty("topicOptions")
    private List<FeedbackPageData.FeedbackPageItem> mTopicOptions;
    @JsonProperty("visitFrequencyOptions")
    private List<FeedbackPageData.FeedbackPageItem> mVisitFrequencyOptions;

    /**
     * Builds a new FeedbackPageData on every call and hands it the three lists, so separate calls
     * return distinct objects. Any list absent from the reply is passed on as null.
     */
    public FeedbackPageData getFeedbackPageData() {
        FeedbackPageData feedbackPageData = new FeedbackPageData();
        feedbackPageData.setTopics(mTopicOptions);
        feedbackPageData.setVisitFrequencies(mVisitFrequencyOptions);
        feedbackPageData.setRatingQuestions(mWebsiteQuestions);
        return feedbackPageData;
    }
}
