/*
 * Holds the option lists for a feedback page: rating questions, each with its own list of options,
 * plus topic and visit-frequency option lists. Jackson annotations map the JSON names onto the
 * fields. Every type implements Serializable, so the whole structure can be passed or stored in
 * one piece.
 */
package com.braverel.pivot.data.model;

import com.braverel.pivot.common.StrUtil;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class FeedbackPageData implements Serializable
{   
	/**
	 * One rating question, whose public fields are filled directly from the JSON keys questionId,
	 * questionDescription and questionOptions.
	 */
	public static class FeedbackRatingQuestion implements Serializable 
	{
		private static final long serialVersionUID = 1703850755616665443L;
		
		@JsonProperty("questionId")
		public int    _ratingQuestionId;
		
		@JsonProperty("questionDescription")
		public String _ratingQuestionDesc;
		
		@JsonProperty("questionOptions")
		public List<FeedbackPageItem> _questionOptions;
	}
	
	public static class FeedbackPageItem implements Serializable
	{
		private static final long serialVersionUID = -7169885960785824212L;
		
		/**
		 * Starts at id 0 with the StrUtil.EMPTYSTRING name; Jackson then overwrites both from
		 * optionId and optionDescription.
		 */
		public FeedbackPageItem()
		{
			_id   = 0;
			_name = StrUtil.EMPTYSTRING;
		}
		
		public FeedbackPageItem(int id, String name)
		{
			_id   = id;
			_name = name;
		}
		
		public int getId() 
		{
			return _id;
		}

		public String getName() 
		{
			return _name;
		}
		
		@JsonProperty("optionId")
		int _id;
		@JsonProperty("optionDescription")
		String _name;
	}
	
	private List<FeedbackRatingQuestion> mRatingQuestions;
	private List<FeedbackPageItem>       mTopics;
	private List<FeedbackPageItem>       mVisitFrequency;

	private static final long serialVersionUID = 3793693040898573107L;
	
	public List<FeedbackRatingQuestion> getRatingQuestions() 
	{
		return mRatingQuestions;
	}
	
	public List<FeedbackPageItem> getTopics() 
	{
		return mTopics;
	}
	
	public List<FeedbackPageItem> getVisitFrequencies() 
	{
		return mVisitFrequency;
	}
	
	/**
	 * Setters keep the caller's list itself, so later changes to that list show through the
	 * getters.
	 */
	public void setRatingQuestions(List<FeedbackRatingQuestion> ratingQuestions) 
	{
		this.mRatingQuestions = ratingQuestions;
	}
	
	public void setTopics(List<FeedbackPageItem> topics) 
	{
		this.mTopics = topics;
	}
		
	public void setVisitFrequencies(List<FeedbackPageItem> visitFrequencies) 
	{
		this.mVisitFrequency = visitFrequencies;
	}	
}
