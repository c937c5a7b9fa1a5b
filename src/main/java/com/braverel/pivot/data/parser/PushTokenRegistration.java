/*
 * Registers a device token with a POST to the current user's deviceToken path. The variadic
 * strings carry the token first and an optional provider user id second. The platform code is sent
 * as decimal text.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;

import java.util.Map;

/**
 * Calling this parser makes an HTTP request to register the user's device for push notifications
 */
public class PushTokenRegistration extends BaseHttpRequestTask<Void, Void> {
	private int mPlatform;
	private String[] mToken;

	public PushTokenRegistration(Context c, int platform, String...strings) {
		super(c);
		mPlatform = platform;
		mToken = strings;
		// No strings, or a null array, become a one-element array holding null. Reading mToken[0]
		// then cannot go out of bounds, and deviceToken is put with a null value.
		if (mToken == null || mToken.length == 0) {
			mToken = new String[1];
		}
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		params.put("platform", String.valueOf(mPlatform));
		params.put("deviceToken", mToken[0]);
		// Exactly two strings add providerUserId. With three or more, only the token is sent.
		if (mToken.length == 2) {
			params.put("providerUserId", mToken[1]);
		}
	}

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> result) {
        // Segments are pushed in order: users keyed by the current user id, then deviceToken with
        // no id.
        result.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
        result.push(KeyValuePairs.create("deviceToken", null));
    }

	@Override
	protected String getHttpMethod() {
		return "POST";
	}
}
