/*
 * Downloads the current user's recent tags from users, keyed by the current user id, using the
 * recentTags sub-resource. The reply is bound to a GetCurrentFavoriteResponse. When the error code
 * is 0 and a list is present, requestSuccess replaces the locally stored recents with the server's
 * list, resets the recent-list shared preference and records the sync time.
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

// Similar to GetUserFavorites.
public class GetUserRecents extends BaseHttpRequestTask<String, Void> {

	public GetUserRecents(Context c) {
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
        if (response == null) {
            return false;
        }
        if (response.getErrorCode() == 0) {
            List<EquipmentSummary> equipmentSumary = response.getFavoriteRecent();
            // This check runs before the delete, so a reply without a list leaves the stored
            // recents in place.
            if (equipmentSumary == null) {
                return false;
            }
            TagManager instance = TagManager.getInstance();
            // The stored recents are deleted before the server's list is saved, so the old entries
            // do not remain next to the new ones.
            instance.deleteRecentTagsFromLocal();
            instance.saveRecentToLocal(equipmentSumary);

            Config.resetUserRecentListSharedPref(mContext, false);
            // This prefix differs from the favourites prefix, so each list keeps its own sync
            // time.
            String prefKey = "recents_last_sync_time_";
            Config.saveTagDataUpdateTime(prefKey);
        }

		// The method returns false on every path, and the local store updates are its only effect.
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
		return "recentTags";
	}
}
