/*
 * Deletes one notification with a DELETE on users, keyed by the current user id, then on
 * notifications, keyed by the given id. The listener passed to the constructor is attached at
 * once.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;

public class RemoveNotification extends BaseHttpRequestTask<Void, Void> {
	private String mNotificationId;
	
	public RemoveNotification(Context c, String notificationId, HttpRequestListener listener) {
		super(c);
		setHttpRequestListener(listener);
		this.mNotificationId = notificationId;
	}
	
	@Override
	protected String getHttpMethod() {
		return "DELETE";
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
		return "notifications";
	}

    @Override
    protected String getSubResourceTypeId() {
        // The id given at construction becomes the last path segment that selects the notification
        // to delete.
        return mNotificationId;
    }
}
