/*
 * Jackson-mapped response whose "userProfileOptions" object becomes a single UserProfileFieldData,
 * exposed alongside the inherited error fields.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.UserProfileFieldData;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserProfileFieldResponse extends ResponseData {
    @JsonProperty("userProfileOptions")
    private UserProfileFieldData mProfileSelections;

    public UserProfileFieldData getUserProfilFieldData () {
        return mProfileSelections;
    }
}
