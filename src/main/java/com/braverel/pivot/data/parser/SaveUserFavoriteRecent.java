/*
 * Creates or renames a favorite tag for the current user. The mIsNewFavorite flag chosen at
 * construction drives three hooks together: a new favorite is a POST to the user's favoriteTags
 * with a map body, and an existing one is a PUT that adds the equipment id as the sub-resource id
 * and sends the nickname as the body. On errorCode 0 it updates TagManager and broadcasts a
 * favorites refresh.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.HashMap;
import java.util.Map;

public class SaveUserFavoriteRecent extends BaseHttpRequestTask<String, Void>{
	private EquipmentData mEquipment;
    private String mNickName;
    private boolean mIsNewFavorite;

	public SaveUserFavoriteRecent(Context context, boolean isNewFavorite, EquipmentData data, String nickName) {
		super(context);
		mIsNewFavorite = isNewFavorite;
		mEquipment = data;
        mNickName = nickName;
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
		return "favoriteTags";
	}

	@Override
	protected String getSubResourceTypeId() {
		// For a new favorite no sub-resource id is given, and the equipment id is sent inside the
		// body as tagId instead.
		if (mIsNewFavorite) {
			return null;
		}
		return mEquipment.getmEquipmentId();
	}

	@Override
	protected String getHttpMethod() {
		if (mIsNewFavorite) {
			return "POST";
		}
		return "PUT";
	}

	@Override
	protected Object getRequestBody(String... params) {
		// Rename case: the bare nickname string is the whole body.
		if (!mIsNewFavorite) {
			return mNickName;
		}

        // Create case: e.g. nickname "Lab A" and equipment id "42" give {nickName: "Lab A", tagId:
        // "42"}.
        Map<String, Object> rst = new HashMap<String, Object>();
        rst.put("nickName", mNickName);
        rst.put("tagId", mEquipment.getmEquipmentId());
        return rst;
	}

	@Override
	protected boolean requestSuccess(Object obj) {
		ResponseData result = (ResponseData)obj;
		// Only errorCode 0 updates TagManager and sends the CATEGORY_REFRESH_FAVORITES broadcast,
		// and mIsNewFavorite is passed through to addFavoriteTag.
		if (result.getErrorCode() == 0) {
			TagManager.getInstance().addFavoriteTag(mEquipment, mNickName, mIsNewFavorite);

			MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.CATEGORY_REFRESH_FAVORITES");
		}
		// Returns false whatever the error code.
		return false;
	}
}
