/*
 * Sends a PUT on users, keyed by the current user id, then on notifications, keyed by the
 * notification id, to set its read state. The only query value is isRead. The listener given to
 * the constructor receives the outcome. No parseResult is overridden here.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;

import java.util.Map;

/**
 * Calling this parser makes a REST request to change the status of a notification on the server
 */
public class MarkNotificationReadStatus extends BaseHttpRequestTask<Void, Void> {
	private String mNotificationId;
	private boolean mIsRead;

	/**
	 * The parameter order is listener, flag, id, which differs from RemoveNotification's
	 * id-then-listener order.
	 */
	public MarkNotificationReadStatus(Context c, HttpRequestListener listener, boolean isRead, String notificationId) {
		super(c);
		setHttpRequestListener(listener);
		this.mIsRead = isRead;
		this.mNotificationId = notificationId;
	}

	@Override
    protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		// The notification id travels in the path, so only the flag goes in the query, as "true"
		// or "false".
		params.put("isRead", Boolean.toString(mIsRead));
	}

	@Override
	protected String getHttpMethod() {
		return "PUT";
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
        // This supplies the final path segment that picks the notification to update.
        return mNotificationId;
    }
}
