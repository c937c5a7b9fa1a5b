/*
 * Downloads the current user's favourite tags from users, keyed by the current user id, using the
 * favoriteTags sub-resource. The reply is bound to a GetCurrentFavoriteResponse, the same type the
 * recents request uses. When the error code is 0, requestSuccess replaces TagManager's favourite
 * list and records the update time in Config.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.parser.response.GetCurrentFavoriteResponse;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetUserFavorites extends BaseHttpRequestTask<String, Void> {

	public GetUserFavorites(Context c) {
		super(c);
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
        GetCurrentFavoriteResponse ret = null;
        if (result != null) {
            ret = mapper.readValue(result.toString(), GetCurrentFavoriteResponse.class);
        }

        return ret;
	}

	@Override
	protected boolean requestSuccess(Object result) {
        GetCurrentFavoriteResponse response = (GetCurrentFavoriteResponse) result;
        // A missing reply leaves the stored favourites untouched.
        if (response == null) {
            return false;
        }
        if (response.getErrorCode() == 0) {
            List<EquipmentSummary> equipsInfo = response.getFavoriteRecent();
            TagManager instance = TagManager.getInstance();
            // The list from the reply replaces the favourites as it is, even when
            // getFavoriteRecent returns null.
            instance.setFavoriteList(equipsInfo);
            // The time is saved under this key prefix. The recents request uses its own prefix, so
            // the two sync times are kept apart.
            String prefKey = "favorite_last_updated_";
            Config.saveTagDataUpdateTime(prefKey);
        }
		// The method returns false on every path. The TagManager and Config updates are its real
		// outcome.
		return false;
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
}
