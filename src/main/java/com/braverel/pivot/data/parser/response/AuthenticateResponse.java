/*
 * Reply wrapper that binds the Jackson "userDetail" object to UserData, read back through
 * getUserData.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.UserData;

import org.codehaus.jackson.annotate.JsonProperty;

public class AuthenticateResponse extends ResponseData {
    @JsonProperty("userDetail")
    private UserData mUserData;

    public UserData getUserData() {
        return mUserData;
    }
}
