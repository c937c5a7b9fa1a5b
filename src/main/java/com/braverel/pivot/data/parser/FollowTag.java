/*
 * Makes the current user follow an equipment tag. It POSTs the bare equipment id to the users
 * resource under the current user's id and its followedTags sub-resource. On success it asks
 * TagManager to reload the notification list from the server.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.ResponseData;

/**
 * follow the new Tag
 *
 */
public class FollowTag extends BaseHttpRequestTask<String, Void>{
	private String mEquipmentId;
	
	public FollowTag(Context context, String equipId) {
		super(context);
		mEquipmentId = equipId;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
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
		return "followedTags";
	}
	
	@Override
	protected Object getRequestBody(String... params) {
		// The body is the plain id string, not an object wrapping it.
		return mEquipmentId;
	}
	
	@Override
	protected boolean requestSuccess(Object response) {
		ResponseData r = (ResponseData) response;
		
		// A nonzero error code fails the request, and the notification refresh is skipped.
		if (r.getErrorCode() != 0) return false;
		
		// Passes this task's listener along with true, so the refresh reports to the same
		// listener.
		TagManager.getInstance().getNotificationListFromServer(mListener, true);
		
		return true;
	}

}
