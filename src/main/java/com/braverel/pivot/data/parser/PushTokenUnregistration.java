/*
 * Removes a device token with a DELETE on the same deviceToken path that registration uses. It
 * builds the same query values, platform, deviceToken and an optional providerUserId, so a token
 * must be passed exactly as it was registered.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;

import java.util.Map;

/**
 * Calling this parser makes an HTTP request to remove the user's device for push notifications
 */
public class PushTokenUnregistration extends BaseHttpRequestTask<Void, Void> {
	private String[] mToken;
	private int mPlatform;

	public PushTokenUnregistration(Context c, int platform, String...strings) {
		super(c);
		mPlatform = platform;
		mToken = strings;
		// With no strings, the array becomes a single null entry. The deviceToken value is then
		// null rather than an index error.
		if (mToken == null || mToken.length == 0) {
			mToken = new String[1];
		}
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		params.put("platform", String.valueOf(mPlatform));
		params.put("deviceToken", mToken[0]);
		// providerUserId is added only when the caller passes exactly two strings. Any other count
		// sends the token alone.
		if (mToken.length == 2) {
			params.put("providerUserId", mToken[1]);
		}
	}

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> result) {
        result.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
        result.push(KeyValuePairs.create("deviceToken", null));
    }

	@Override
	protected String getHttpMethod() {
		return "DELETE";
	}
}
