/*
 * Sends DELETE users/{userId}/favoriteTags/{equipmentId}; on error code 0 it removes the tag from
 * TagManager and broadcasts view refreshes.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import android.os.Bundle;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.apache.http.client.methods.HttpDelete;

/**
 * Deletes an equipment from the user's favorite tags
 */
public class DeleteUserFavoriteRecent extends
		BaseHttpRequestTask<String, Void> {

	private String mEquipmentId;

	public DeleteUserFavoriteRecent(Context context,
			HttpRequestListener listener,String equipmentId) {
		super(context);
		// Setting the listener before execution means onPreExecute already reports onRequestStart
		// to it.
		mListener = listener;
		mEquipmentId = equipmentId;
	}

	@Override
	protected String getHttpMethod() {
		return HttpDelete.METHOD_NAME;
	}

	@Override
	protected String getResourceType() {
		return "users";
	}

	@Override
	protected String getResourceTypeId() {
		// This is read when the URL is built in the background, so it uses the user id current at
		// execution time.
		return UserManager.getInstance().getUserIdAsString();
	}

	@Override
	protected String getSubResourceType() {
		return "favoriteTags";
	}

	@Override
	protected String getSubResourceTypeId() {
		return mEquipmentId;
	}

	@Override
	protected boolean requestSuccess(Object response) {
			// The cast assumes a non-null ResponseData, which holds because the base task calls
			// this only with a parsed, non-null response.
			if (((ResponseData) response).getErrorCode() == 0) {
				TagManager.getInstance().deleteFavoriteTag(
						mEquipmentId);
				// The tag detail refresh carries the equipment id under the tag-number key, while
				// the favorites and followed refreshes carry no extras.
				Bundle bundle = new Bundle();
				bundle.putString("com.braverel.pivot.ui.detail.TagDetails.KEY_TAG_NUMBER",
						mEquipmentId);
				MyApplication.sendRefreshViewBroadcast(bundle,
						"com.braverel.pivot.ui.detail.TagDetails.CATEGORY_TAGDETAIL_REFRESHED");
				MyApplication
						.sendRefreshViewBroadcast(null,
								"com.braverel.pivot.ui.CATEGORY_REFRESH_FAVORITES");
				MyApplication.sendRefreshViewBroadcast(null,
						"com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED");
			}
		return false;
	}

}
