/*
 * Login screen that reads a user name and password, checks them and asks UserManager to
 * authenticate, then handles the outcome through the request hooks it overrides. The user name
 * field is an AutoCompleteTextView. Its LoginUserAdapter lists remembered names, filters them by
 * prefix and deletes single names from UserManager. A tap on login trims both fields and shows an
 * alert for empty ones. It sends the request only when external storage permission is already
 * held; otherwise it requests the permission with code 1, and onRequestPermissionsResult sends it.
 * Error code 1010 gets an alert that leads to the change-password screen.
 */
package com.braverel.pivot.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.profile.ForgetPassword;
import com.braverel.pivot.ui.settings.WebviewMore;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LogIn extends BaseLoginActivity implements View.OnClickListener {

	private AutoCompleteTextView mTxtUser;

	private EditText mTxtPassword;

	private TextView mTxtFAQs, mTxtForgotPassword, mLoginVersion;

	private View mLoginInfoContainer;

	private Button mBtnLogin;

	/**
	 * Row views are cached in each row's tag, so a recycled row needs no new findViewById calls.
	 */
	class LoginUserHolder{
		TextView userName;
		ImageView delete;
	}

	/**
	 * userNameList is what the dropdown shows and is replaced on every filter publish.
	 * originalList is the full snapshot taken on the first filtering run, shared with the filter
	 * thread under mLock.
	 */
	class LoginUserAdapter extends BaseAdapter implements Filterable{

		private Context context;
		private List<String> userNameList;
		private List<String> originalList;

		public LoginUserAdapter(Context context, String[] userNames){
			this.context = context;
			this.userNameList = new ArrayList<>();
			// A null array leaves the list empty, so getCount returns 0 and the dropdown has no
			// rows.
			if(userNames != null){
				for(String userName: userNames)
					userNameList.add(userName);
			}
		}

		@Override
		public int getCount() {
			return userNameList.size();
		}

		@Override
		public Filter getFilter() {
			// The filter is created once and reused, so the snapshot in originalList lasts across
			// filter runs.
			if(mFilter == null)
				mFilter = new ArrayFilter();
			return mFilter;
		}

		@Override
		public Object getItem(int position) {
			return userNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LoginUserHolder holder = null;
			if(convertView == null){
				holder = new LoginUserHolder();
				convertView = View.inflate(context, R.layout.item_login_user, null);
				holder.userName = (TextView) convertView.findViewById(R.id.item_login_user);
				holder.delete = (ImageView) convertView.findViewById(R.id.item_login_user_delete);
				convertView.setTag(holder);
			}else
				holder = (LoginUserHolder) convertView.getTag();



			holder.userName.setText(StrUtil.strNotNull(userNameList.get(position)));
			// The listener is set again on every bind, so a recycled row deletes the name at its
			// current position.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// The name is read before the list entry is removed, because it is needed
				// afterwards for UserManager and for originalList.
				String userName = userNameList.get(position);
				UserManager.getInstance().removeRememberedLoginUserName(userName);
				// Removed from the filter's snapshot too, so clearing the text does not bring the
				// name back.
				userNameList.remove(position);
				synchronized (mLock) { if (originalList != null) originalList.remove(userName); }
				notifyDataSetChanged();
				}
			});

			return convertView;
		}

		/**
		 * Guards originalList, which performFiltering reads on the filter's worker thread while
		 * row deletes change it on the UI thread.
		 */
		private final Object mLock= new Object();
		private LoginUserAdapter.ArrayFilter mFilter;

		private class ArrayFilter extends Filter{

			@Override
			protected FilterResults performFiltering(CharSequence str) {
				FilterResults result = new FilterResults();
				int count;

				// The snapshot is taken only on the first run. Later runs filter from it and not
				// from userNameList, which may hold an earlier filtered subset.
				if(originalList == null){
					synchronized (mLock){
						originalList = new ArrayList<>(userNameList);
					}
				}

				if(str != null && str.length() != 0){
					// Matching ignores case, because both the prefix and each name are
					// lower-cased.
					String prefix = str.toString().toLowerCase();

					ArrayList<String> templeList;
					synchronized (mLock){
						templeList = new ArrayList<>(originalList);
					}

					count = templeList.size();
					ArrayList<String> newValues = new ArrayList<>();

					for (int i = 0; i < count; i++) {
						String value = templeList.get(i);
						String userName = value.toString().toLowerCase();

						// First match against the whole, non-splitted value
						if (userName.startsWith(prefix)) {
							newValues.add(value);
						} else {
							// For prefix "sm", the name "John Smith" fails the whole-name test.
							// Its second word "smith" then matches, and break stops the name from
							// being added twice.
							final String[] words = userName.split(" ");
							final int wordCount = words.length;

							// Start at index 0, in case valueText starts with space(s)
							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefix)) {
									newValues.add(value);
									break;
								}
							}
						}
					}
					result.values = newValues;
					count = newValues.size();
				}else{
					// A null or empty constraint returns a copy of the whole snapshot, so clearing
					// the text restores every remembered name.
					synchronized (mLock) {
						ArrayList<String> newValues = new ArrayList<>(originalList);
						result.values = newValues;
						count = newValues.size();
					}
				}

				result.count=count;
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// This runs on the UI thread and swaps in the new list; with zero matches the
				// adapter reports itself invalidated instead of changed.
				userNameList = (List<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasLogo = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_backgroud);

		mTxtUser = (AutoCompleteTextView) findViewById(R.id.edit_user_name);
		LoginUserAdapter adapter = new LoginUserAdapter(this, UserManager.getInstance().getRememberedLoginUserName());
		mTxtUser.setThreshold(0);
		mTxtUser.setAdapter(adapter);

		//show the remembered user names when the field is empty
		mTxtUser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The dropdown is opened by hand for an empty field. Returning false leaves the
				// touch to the view's normal handling, so focus and cursor placement still work.
				if(StrUtil.isEmpty(mTxtUser.getText().toString()))
					mTxtUser.showDropDown();
				return false;
			}
		});
		mTxtPassword = (EditText) findViewById(R.id.edit_password);
		mBtnLogin = (Button) findViewById(R.id.button_login);
		mTxtFAQs = (TextView) findViewById(R.id.textview_faqs);
		mTxtForgotPassword = (TextView) findViewById(R.id.textview_forget_password);
		mLoginVersion = (TextView) findViewById(R.id.login_pki_version);
		mBtnLogin.setOnClickListener(this);
		mTxtForgotPassword.setOnClickListener(this);
		mTxtFAQs.setOnClickListener(this);
		mLoginVersion.setText(getString(R.string.layout_about_version_text)	+ " : "+ Config.getAppVersionName());

		// On tablets the form container loses its padding and is centred in its RelativeLayout
		// parent; -1 is RelativeLayout.TRUE.
		if(isTablet()){
			mLoginInfoContainer = findViewById(R.id.layout_outer);
			mLoginInfoContainer.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mLoginInfoContainer.getLayoutParams();
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mLoginInfoContainer.setLayoutParams(rlp);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches requestExternalStoragePermission(this, 1) in authenticateUser;
		// the request is resent without checking grantResults, trimmed as authenticateUser does.
		if(requestCode == 1){
			// Exceptions from the resend are only logged, so a failed resend leaves the screen
			// unchanged.
			try {
				sendAuthenticRequest(mTxtUser.getText().toString().trim(), mTxtPassword.getText().toString().trim());
			} catch (Exception e) {
				OSLog.i("Can't send authenticate request.", e);
			}
		}
	}

	@Override
	protected boolean logFlurryEvent() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each click is matched by view identity against the fields set in onCreate.
		if (v == mBtnLogin) {
			authenticateUser();
		} else if (v == mTxtFAQs) {
			Intent intWebview = new Intent(this,WebviewMore.class);
			intWebview.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_TITLE", getString(R.string.login_faq_text));
			intWebview.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_URL", Config.WebService.getSetupFAQHost());
			startActivity(intWebview);
		} else if (v == mTxtForgotPassword) {
			Intent intWebview = new Intent(this,ForgetPassword.class);
			startActivity(intWebview);
		}
	}

	private void authenticateUser() {
		String userName = null;
		String password = null;

		try {
			userName = mTxtUser.getText().toString();
			password = mTxtPassword.getText().toString();
			// Trimming makes input that is only spaces count as empty, since matches("") is true
			// only for the empty string.
			userName = userName.trim();
			password = password.trim();

			// One alert is chosen by which fields are empty. For example, "bob" with an empty
			// password gets the empty-password text.
			if (userName.matches("") || password.matches("")) {
				if (userName.matches("") && password.matches("")) {
					showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_fields_text);
				} else if (userName.matches("")) {
					showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_email_address_text);
				} else {
					showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_password_text);
				}
				changeLoginTextColor();
			} else {
				// The request is held back until permission exists; request code 1 ties the answer
				// back to onRequestPermissionsResult.
				if(PermissionManager.hasExternalStoragePermission(this))
					sendAuthenticRequest(userName, password);
				else
					PermissionManager.requestExternalStoragePermission(this, 1);
			}
		} catch (Exception e) {
			// Both values start as null, so the alert depends on how far the reading got before
			// the exception. An exception after both were read, such as one thrown by the send,
			// gives the empty-password alert.
			e.printStackTrace();
			if (password == null && userName == null)
			{
				showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_fields_text);
			}
			else
			{
				if (userName == null)
				{
					showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_email_address_text);
				}
				else
				{
					showAlertDialog(R.string.alertbox_title_error, R.string.login_empty_password_text);
				}
				changeLoginTextColor();
			}

		}
	}

	/**
	 * Send request to authenticate the user
	 * @param userName user name
	 * @param password user password
	 */
	private void sendAuthenticRequest(String userName, String password) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		UserManager.getInstance().sendAuthenticateRequest(this, this, userName, password);
	}

	public void changeLoginTextColor()
	{
		// TODO change login texts color.
	}

	@Override
	protected void onFinishLogin(boolean isLoginOK, boolean giveRegistFailedFeedback) {

		// Receives (hasExtraMessage, isLoginSuccess): navigates home when no message is pending and
		// the login succeeded.
		if(!isLoginOK && giveRegistFailedFeedback)
			gotoHomeScreen();
	}

	@Override
	protected void onRequestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMessage) {
		// Only code 1010 is handled specially here. Every other code, including 1002 and 1020,
		// goes straight to requestError, and this override never calls CommonHttpErrorHandler.
		if (errorCode != 1010) {
			requestError(task, errorCode, errorMessage);
		}else{

			showAlertDialog(MyApplication.getContext().getString(R.string.alertbox_title_error), errorMessage, new DialogPresentInterface.DialogButtonClickListener() {
				@Override
				public void onClickLeftButton(DialogInterface dialogInterface, Object data) {

				}

				@Override
				public void onClickConfirmButton(DialogInterface dialogInterface, Object data) {
					// The user name is read untrimmed at the moment confirm is tapped and is
					// handed to the change-password screen.
					gotoChangePasswordScreen(mTxtUser.getText().toString());
				}

				@Override
				public void onClickRightButton(DialogInterface dialogInterface, Object data) {

				}
			});
		}
	}

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
		super.requestStarted(requestTask);
		// The progress dialog stays up until the success or error path calls dismissDialog.
		showProgressDialog(R.string.authenticate_async_task_dialog_text);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		return;
	}

	/**
	 * Counts sprints as whole two-week periods since SPRINT_START_DATE, numbered from
	 * SPRINT_START_NUMBER.
	 */
	private static class SprintNumberHelper
	{
		private static int SPRINT_PERIOD = 1000*60*60*24*14; // 2 weeks: 14 days = 1209600000 msec

		private static byte SPRINT_START_NUMBER = 1;
		private static long SPRINT_START_DATE = new GregorianCalendar(2015, 9, 12).getTimeInMillis();

		public static String getSprintNumber()
		{
			long delta = Calendar.getInstance().getTimeInMillis() - SPRINT_START_DATE;
			// Negative deltas round away from zero: a delta of -1 ms gives -(0 + 1) = -1, plus 1
			// gives "0". A delta of three weeks gives 21 / 14 = 1, plus 1 gives "2".
			int sprintNumber = (int) ((delta < 0) ? -(-delta / SPRINT_PERIOD + 1) : delta / SPRINT_PERIOD);
			sprintNumber += SPRINT_START_NUMBER;

			return Integer.toString(sprintNumber);
		}
	}
	
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() 
    {
    	// Focus goes back to the user name field every time the screen resumes, not only when it
    	// is first created.
    	super.onResume();
    	//request focus on the user name field
    	mTxtUser.requestFocus();
    }
    
}
