/*
 * Logs a user in by sending the constructor's credentials as a Basic Authorization header to
 * users/authenticate and parsing the reply as an AuthenticateResponse. When a response arrives,
 * requestSuccess stores the user in UserManager. Unless the listener is a SpotFireActivity, it
 * then finishes the login on the main thread and starts sync requests for fields, favorites,
 * notifications and, when allowed, reservations and chats. Its return value decides whether the
 * listener gets onRequestEnd.
 */
package com.braverel.pivot.data.parser;

import android.app.Activity;
import java.io.IOException;

import com.braverel.pivot.ChatManager;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.data.model.UserData;
import com.braverel.pivot.data.parser.response.AuthenticateResponse;
import com.braverel.pivot.ui.settings.SpotFireActivity;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class Authenticate extends BaseHttpRequestTask<String, Void> {

	private Activity activity;
	/**
	 * These shadow the base class's stored credentials, so the header built below uses the values
	 * passed in rather than those read from shared preferences.
	 */
	private String mUserName;
	private String mPassword;

	public Authenticate(
			Activity context,
			String userName, 
			String password) {
		super(context);
		activity = context;
		mUserName = userName;
		mPassword = password;
	}

	private void getSelectionFields(HttpRequestListener listener){
		GetFields getFields =new GetFields(activity,GetFields.CONFIGURATION_TYPE_COMMON);
		getFields.setHttpRequestListener(listener);
		// Runs on AsyncTask's thread pool executor rather than its default executor.
		getFields.executeOnExecutor(THREAD_POOL_EXECUTOR,new Void[0]);
	}
	
	@Override
	protected void appendAuthenticateInfo(Map<String, String> headers) {
		headers.put("Authorization", getBase64Auth(mUserName, mPassword));
	}
	
	@Override
	protected String getResourceType() {
		return "users";
	}
	
	@Override
	protected String getSubResourceType() {
		return "authenticate";
	}
	
	@Override
	protected Object parseResult(JSONObject jsonData, ObjectMapper mapper) throws IOException {
		AuthenticateResponse response = null;
		if(jsonData != null){
			response = mapper.readValue(jsonData.toString(), AuthenticateResponse.class);
		}
		return response;
	}
	
	@Override
	protected boolean requestSuccess(Object result) {
		AuthenticateResponse response = (AuthenticateResponse)result;
		// Error code 0 with a forced password change only stores the user data and returns false,
		// so the listener gets onRequestEnd and no login or sync runs.
		if (response.getErrorCode() == 0) {
			final UserData data = response.getUserData();
			if (data.isPwordForceChange()) {
				UserManager.getInstance().setLoginUserInfo(data);
			} else {
				// skipped when the listener is a SpotFireActivity
				if(!(mListener instanceof SpotFireActivity)){
					UIHandler.getInstance().postToMainThread(new Runnable() {
						@Override
						public void run() {
							UserManager.getInstance().userLogin(data,mPassword);
							synchronizeUserData(mListener);
						}
					});
					// Returns true, which suppresses onRequestEnd, only when no info message came
					// back; a non-empty message returns false so the listener still receives the
					// response.
					if (!StrUtil.isEmpty(response.getInfoMessage())) {
						return false;
					} else {
						return true;
					}
				}
			
			}
		}else if(response.getErrorCode() == 1010){
			UserData userData = response.getUserData();
			UserManager.getInstance().setLoginUserInfo(userData);
		}
		return false;
	}

	public void synchronizeUserData(HttpRequestListener listener){
		getSelectionFields(listener);
		// send the request to get user's favorite and notification
		TagManager.getInstance().getFavoritesFromServer(listener);
		TagManager.getInstance().getNotificationListFromServer(listener, true);
		// This runs inside the runnable posted after userLogin, so these checks read UserManager
		// state as that call left it.
		if (UserManager.getInstance().isAllowReservation()) {
			ReservationManager.getInstance().getMyReservations(
					System.currentTimeMillis(), listener);
		}
		if (UserManager.getInstance().isAllowChat()) {
			ChatManager.getInstance().getCompletedConversationsFromServer(
					mContext, 0, listener);
		}
	}
	
}
