/*
 * Builds a feedback form from page data fetched from the server, collects the user's answers and
 * submits them. On a fresh start a GetFields request loads the page data; requestSuccess stores it
 * and presentView shows the form with a frequency spinner, a topic spinner and one spinner per
 * rating question. Each selection writes an id into the shared mFeedbackData. The submit button
 * runs checkMandatoryFields, may add the user's email, and sends a SaveFeedback request. The
 * request callbacks switch the submit button and show progress, error or confirmation dialogs.
 * Both data objects are saved in instance state, so a recreated screen is rebuilt without fetching
 * again.
 */
package com.braverel.pivot.ui.settings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.FeedbackItemAdapter;
import com.braverel.pivot.data.model.FeedbackData;
import com.braverel.pivot.data.model.FeedbackPageData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetFields;
import com.braverel.pivot.data.parser.SaveFeedback;
import com.braverel.pivot.data.parser.response.GetFeedbackPageDataResponse;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends HttpRequestActivity
		implements AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {

	private View mContainer;
	private RelativeLayout mContentLayout;

	private Spinner mUseFrequencySpinner;
	private Spinner mTopicSpinner;

	private LinearLayout mRatingItemsContainer;
	/**
	 * Maps each rating spinner to its label. initRatingsItemsView fills it, and onItemSelected
	 * reads it to recolour the mandatory mark once that question is answered.
	 */
	private Map<Spinner, TextView> rateItems = new ArrayMap<Spinner, TextView>();

	private EditText mCommentEditText;
	private TextView mCommentTextView;
	private Switch mContactEmailSwitcher;
	private Button mSubmmitButton;

	private TextView mNoteText;

	private FeedbackPageData mFeedbackPageData;
	private FeedbackData mFeedbackData;

	/**
	 * Reset and recomputed on each checkMandatoryFields call, and only that method reads it.
	 */
	private boolean isComplete = true;

	/**
	 * Appended to mandatory labels. Index 0 is a space and index 1 is the asterisk, which is the
	 * only character that gets coloured.
	 */
	private final static String MANDATORY_FIELD_MARK = " *";

	private final static int WEB_RATINGS_COUNT = 4;

	@Override
	protected boolean logFlurryEvent() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		this.init();

		// saved state is restored in onRestoreInstanceState
		if(savedInstanceState == null){
			// With saved state, onRestoreInstanceState decides whether to fetch, so fetching here
			// as well would send a second request.
			this.retrieveFeedbackPageData();
		}
	}

	private void init(){
		this.mFeedbackData = new FeedbackData();

		this.initViews();

		this.setTitle(R.string.title_feedback);
	}

	private void initViews(){
		mContainer = this.findViewById(R.id.feedback_views_container);
		// Stays hidden until presentView has page data to show.
		mContainer.setVisibility(View.GONE);

		/**
		 * 1. this can avoid user's focus remaining on buttons or spinners
		 * when clicking out of edit text.
		 * 2. remove focus on edit text after user inputs
		 */
		mContentLayout = (RelativeLayout)this.findViewById(R.id.feedback_content_layout);
		mContentLayout.setOnTouchListener(this);

		mUseFrequencySpinner = (Spinner) this.findViewById(R.id.feedback_use_frequency);
		mTopicSpinner = (Spinner) this.findViewById(R.id.feedback_topic);

		mRatingItemsContainer = (LinearLayout)this.findViewById(R.id.feedback_rating_items_container);

		mNoteText = (TextView)this.findViewById(R.id.feedback_note);

		String noteText = this.getString(R.string.feedback_note_for_mandatory_field);
		Spannable s = Spannable.Factory.getInstance().newSpannable(MANDATORY_FIELD_MARK + " " + noteText);
		// Span 1..2 covers only the asterisk in " * note", so the leading space and the note keep
		// their normal colour.
		s.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoteText.setText(s);

		mCommentTextView = (TextView)this.findViewById(R.id.feedback_comment_lable);
		this.setLabel(mCommentTextView, this.getString(R.string.feedback_activity_comment_lable), false);
		mCommentEditText = (EditText) this.findViewById(R.id.feedback_comment);

		mCommentEditText.addTextChangedListener(new TextWatcher() {
			// Records whether the box held text after the last edit. Typing the first character
			// then whitens the mark once, and clearing the box turns it red again.
			private boolean haveText = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!haveText){
					setLabel(mCommentTextView, getString(R.string.feedback_activity_comment_lable), true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the box becomes empty the mark goes back to red and the flag resets, so the
				// next character typed whitens it again.
				if(s.length() == 0){
					setLabel(mCommentTextView, getString(R.string.feedback_activity_comment_lable), false);
					haveText = false;
				}
				else{
					haveText = true;
				}

			}
		});


		mContactEmailSwitcher = (Switch) this.findViewById(R.id.feedback_contact_email_confirm_switcher);

		mSubmmitButton = (Button) this.findViewById(R.id.feedback_submit_button);
		mSubmmitButton.setOnClickListener(this);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on touch down on a view other than the comment box. Returning false leaves the
		// event unconsumed, so the touched spinner or button still handles it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(v != mCommentEditText){

				/**
				 * this can avoid user's focus remaining on buttons or spinners
				 * when clicking out of edit text.
				 */
				mCommentEditText.clearFocus();
				this.hideSoftKeyboard(v);
				v.requestFocus();
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void networkOffline(BaseHttpRequestTask<?, ?> requestTask) {
		this.dismissDialog();
		// Without page data the form cannot be built, so a failed fetch leads to a dialog that
		// closes the screen. A failed submit re-enables the button so the user can retry.
		if(requestTask instanceof GetFields){
			this.showErrorDialog();
		}
		else{
			mSubmmitButton.setEnabled(true);
			this.showAlertDialog(R.string.alertbox_title_error, R.string.dialog_no_network_text);
		}
	}

	/**
	 * Uses the same text as title and body. Only the confirm button acts, and it finishes the
	 * activity.
	 */
	public void showErrorDialog(){
		String message = this.getString(R.string.dialog_no_network_text);
		this.showAlertDialog(message, message, new DialogPresentInterface.DialogButtonClickListener() {
			@Override
			public void onClickRightButton(DialogInterface dialog, Object data) {

			}

			@Override
			public void onClickLeftButton(DialogInterface dialog, Object data) {

			}

			@Override
			public void onClickConfirmButton(DialogInterface dialog, Object data) {
				FeedbackActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		this.clearEditTextFocus();
		view.requestFocus();

		FeedbackItemAdapter adapter = (FeedbackItemAdapter) parent.getAdapter();
		FeedbackPageData.FeedbackPageItem item = (FeedbackPageData.FeedbackPageItem)adapter.getItem(position);
		// configSpinner first selects position adapter.getCount(), the hint, so this guard returns
		// for it and no id is recorded until the user picks a real item.
		if(item == null || position >= adapter.getCount()){
			return;
		}
		TextView textView = (TextView) view;
		// A real pick sets the chosen text back to the default label colour.
		textView.setTextColor(this.getResources().getColor(R.color.default_label_text));

		if(parent == mUseFrequencySpinner){
			mFeedbackData.setFrequencyId(item.getId());

		}
		else if(parent == mTopicSpinner){
			mFeedbackData.setTopicId(item.getId());
		}
		else{
			// Rating spinners carry their question as a tag, set in initRatingsItemsView. The
			// chosen option id is stored against the question id.
			FeedbackPageData.FeedbackRatingQuestion question = (FeedbackPageData.FeedbackRatingQuestion) parent.getTag();
			mFeedbackData.addQuestionRateHeaderId(question._ratingQuestionId, item.getId());
			setLabel(rateItems.get(parent), question._ratingQuestionDesc, true);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		if(v == mSubmmitButton){
			this.clearEditTextFocus();

			// Incomplete input only shows an alert, and no request is sent.
			if(!this.checkMandatoryFields()){
				this.showAlertDialog(R.string.alertbox_title_error, R.string.feedback_submit_incomplete);
				return;
			}

			// The email is attached only while the switch is on, and UserManager supplies it.
			if(mContactEmailSwitcher.isChecked()){
				String email = UserManager.getInstance().getUserEmail();
				mFeedbackData.setContactEmail(email);
			}

			MyApplication.recordAnalyticsEvent("Submit Feedback");
			SaveFeedback requestTask = new SaveFeedback(this, mFeedbackData);
			requestTask.setHttpRequestListener(this);
			// The request runs on the thread pool. requestStarted disables the button until a
			// result or an error comes back.
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String description) {
		// A failed submit shows the failure dialog, which leaves the form open. A failed page
		// fetch dismisses the progress dialog and shows the dialog that finishes the screen.
		if(requestTask instanceof SaveFeedback){
			mSubmmitButton.setEnabled(true);
			this.showFeedbackSubmitConfirmDialog(false);
		}
		else if(requestTask instanceof GetFields){
			this.dismissDialog();
			this.showErrorDialog();
		}
	}

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
		// Stays 0 for any other task type, and that value is what showProgressDialog receives.
		int content = 0;
		if(requestTask instanceof GetFields){
			content = R.string.retrieving_data_async_task_dialog_text;
		}
		else if(requestTask instanceof SaveFeedback){
			mSubmmitButton.setEnabled(false);
			content = R.string.feedback_activity_save_feedback_waiting_dialog_content;
		}
		this.showProgressDialog(content);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object responseResult) {
		super.requestSuccess(requestTask, responseResult);
		if(requestTask instanceof GetFields){
			this.mFeedbackPageData = ((GetFeedbackPageDataResponse)responseResult).getFeedbackPageData();
			this.presentView();
		}
		else if(requestTask instanceof SaveFeedback){
			mSubmmitButton.setEnabled(true);
			this.showFeedbackSubmitConfirmDialog(true);
		}
	}

	private void retrieveFeedbackPageData(){
		GetFields requestTask = new GetFields(this,
				GetFields.CONFIGURATION_TYPE_FEEDBACK_PAGE_DATA);
		requestTask.setHttpRequestListener(this);
		requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	private void presentView(){
		// This is null after a restore that found no saved page data. The refetch then calls this
		// again from requestSuccess.
		if(this.mFeedbackPageData == null){
			return;
		}

		mContainer.setVisibility(View.VISIBLE);

		this.configSpinner(mUseFrequencySpinner, mFeedbackPageData.getVisitFrequencies(), null, null, R.string.feedback_activity_portal_use_frequency_hint);
		this.configSpinner(mTopicSpinner, mFeedbackPageData.getTopics(), null, null, R.string.feedback_activity_select_topic_hint);

		this.initRatingsItemsView();
	}

	private void initRatingsItemsView(){
		LayoutInflater inflater = LayoutInflater.from(this);
		Spinner ratingSpinner;
		TextView labelView;
		// Adds one inflated row per rating question. Each spinner is tagged with its question and
		// mapped to its label, which onItemSelected later relies on.
		for(FeedbackPageData.FeedbackRatingQuestion question : mFeedbackPageData.getRatingQuestions()){
			View ratingQuestionItem = inflater.inflate(R.layout.feedback_rating_question_item_layout,
					mRatingItemsContainer, false);

			ratingSpinner = (Spinner)ratingQuestionItem.findViewById(R.id.feedback_ratings_qustion_item_option);
			labelView = (TextView)ratingQuestionItem.findViewById(R.id.feedback_ratings_qustion_item_label);
			ratingSpinner.setTag(question);
			this.configSpinner(ratingSpinner, question._questionOptions, labelView,
					question._ratingQuestionDesc, R.string.feedback_activity_rate_hint);
			mRatingItemsContainer.addView(ratingQuestionItem);

			rateItems.put(ratingSpinner, labelView);
		}
	}

	/**
	 * A null list becomes empty, leaving only the hint. The hint's id is -1, the same value
	 * checkMandatoryFields treats as unset.
	 */
	private void configSpinner(Spinner spinner, List<FeedbackPageData.FeedbackPageItem> items, TextView labelView, String label, int hint){
		if(items == null){
			items = new ArrayList<FeedbackPageData.FeedbackPageItem>();
		}

		FeedbackPageData.FeedbackPageItem hintItem = new FeedbackPageData.FeedbackPageItem(-1, this.getString(hint));
		FeedbackItemAdapter adapter = new FeedbackItemAdapter(this, items, hintItem);

		spinner.setAdapter(adapter);

		// the hint item sits after the real items
		spinner.setSelection(adapter.getCount());

		spinner.setOnItemSelectedListener(this);
		spinner.setOnTouchListener(this);

		// labelView and label are null for the frequency and topic spinners, so setLabel does
		// nothing there.
		this.setLabel(labelView, label, false);
	}


	/**
	 * Every check runs even after one fails, so the comment clean-up below always happens.
	 * Example: with three rating questions and two answered, the pair count is 2 against 3, so the
	 * result is false.
	 */
	private boolean checkMandatoryFields(){
		this.isComplete = true;
		if(mFeedbackData.getFrequencyId() == -1){
			this.isComplete = false;
		}

		if(mFeedbackData.getTopicId() == -1){
			this.isComplete = false;
		}

		String comment = mCommentEditText.getText().toString().trim();
		if(StrUtil.isEmpty(comment)){
			this.setLabel(mCommentTextView, this.getString(R.string.feedback_activity_comment_lable), false);
			// A comment of only whitespace is cleared. Through the TextWatcher this also resets
			// its haveText flag.
			mCommentEditText.setText("");
			this.isComplete = false;
		}
		// The trimmed comment is stored whether or not the form is complete.
		mFeedbackData.setComments(comment);

		if(mFeedbackData.getQuestionRateHeaderIdsPair() == null ||
				mFeedbackData.getQuestionRateHeaderIdsPair().size() != mFeedbackPageData.getRatingQuestions().size()){
			this.isComplete = false;
		}

		return this.isComplete;
	}

	private void clearEditTextFocus(){
		mCommentEditText.clearFocus();
	}

	/**
	 * Appends " *" and colours only the asterisk, red while the field is incomplete and white once
	 * it is done. Example: "Comment" has length 7, so the text is "Comment *" and the span covers
	 * 8..9, the asterisk. A null view or label makes this a no-op.
	 */
	private void setLabel(TextView textView, String label, boolean isComplete){
		if(textView != null && label != null){
			final int labelLength = label.length();
			Spannable s = Spannable.Factory.getInstance().newSpannable(label + MANDATORY_FIELD_MARK);
			ForegroundColorSpan span = null;
			if(!isComplete){
				span = new ForegroundColorSpan(Color.RED);
			}
			else{
				span = new ForegroundColorSpan(Color.WHITE);
			}
			s.setSpan(span, labelLength + 1, labelLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(s);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The page data is rebuilt from saved state here, or fetched again if none was saved, which
		// is why onCreate does not fetch it when state exists.
		mFeedbackPageData = (FeedbackPageData)savedInstanceState.getSerializable("mFeedbackPageData");
		mFeedbackData = (FeedbackData)savedInstanceState.getSerializable("mFeedbackData");
		if(mFeedbackPageData == null){
			this.retrieveFeedbackPageData();
		}
		this.presentView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match those read in onRestoreInstanceState.
		outState.putSerializable("mFeedbackPageData", mFeedbackPageData);
		outState.putSerializable("mFeedbackData", mFeedbackData);
	}

	/**
	 * Only the confirm button on the success dialog finishes the activity. After a failure the
	 * form stays open for another try.
	 */
	private void showFeedbackSubmitConfirmDialog(final boolean isSuccess){
		String message = this.getString(
				isSuccess ? R.string.feedback_submit_successful_confirm_dialog_content :
					R.string.feedback_submit_failed_confirm_dialog_content);
		String title = this.getString(
				isSuccess ? R.string.feedback_submit_successful_confirm_dialog_title : R.string.alertbox_title_error);

		this.showAlertDialog(title, message, new DialogPresentInterface.DialogButtonClickListener() {
			@Override
			public void onClickRightButton(DialogInterface dialog, Object data) {

			}

			@Override
			public void onClickLeftButton(DialogInterface dialog, Object data) {

			}

			@Override
			public void onClickConfirmButton(DialogInterface dialog, Object data) {
				if(isSuccess){
					FeedbackActivity.this.finish();
				}
			}
		});
	}
}
