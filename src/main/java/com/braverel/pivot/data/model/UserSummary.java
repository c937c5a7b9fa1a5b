/*
 * Compact description of a user (id, names, email and avatar URL). It can travel as JSON through
 * Gson, as an Android Parcel or by Java serialization. genCurrentUserSummary builds one for the
 * logged-in user from UserManager.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;

import java.io.Serializable;

public class UserSummary implements Parcelable, Serializable{

	@SerializedName("userId")
	private int mUserId;

	@SerializedName("firstName")
	private String mFirstName;

	@SerializedName("lastName")
	private String mLastName;

	@SerializedName("email")
	private String mEmail;

	/**
	 * The JSON key is the thumbnail URL, so getAvatarUrl returns the thumbnail address.
	 */
	@SerializedName("avatarThumbnailUrl")
	private String mAvatarUrl;

	/**
	 * Needs a logged-in user: getLoginUser is dereferenced twice, so a null login user throws
	 * here.
	 */
	public static UserSummary genCurrentUserSummary() {
		UserManager manager = UserManager.getInstance();
		UserSummary userSummary = new UserSummary();
		userSummary.mEmail = manager.getUserEmail();
		userSummary.mFirstName = manager.getLoginUser().getFirstName();
		userSummary.mLastName = manager.getLoginUser().getLastName();
		userSummary.mUserId = manager.getUserId();
		userSummary.mAvatarUrl = manager.getUserAvatarThumbnilUrl();
		return userSummary;
	}

	public static final Parcelable.Creator<UserSummary> CREATOR = new Creator<UserSummary>() {

		public UserSummary[] newArray(int size) {
			return new UserSummary[size];
		}

		// Reads in the same order writeToParcel writes: id, first name, last name, email, avatar
		// URL.
		public UserSummary createFromParcel(Parcel parcel) {
			UserSummary summary = new UserSummary();
			summary.mUserId = parcel.readInt();
			summary.mFirstName = parcel.readString();
			summary.mLastName = parcel.readString();
			summary.mEmail = parcel.readString();
			summary.mAvatarUrl = parcel.readString();
			return summary;
		}
	};

	public int describeContents() {
		return 0;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public int getUserId() {
		return mUserId;
	}

	/**
	 * Joins the names with one space only when both are non-null. A first name of "first" with a
	 * null last name therefore yields an empty string, not "first". An empty last name still gives
	 * "first " with a trailing space.
	 */
	public String getUserName() {
		if(mFirstName!=null&&mLastName!=null){
			return mFirstName + " " + mLastName;
		}
		
		return StrUtil.EMPTYSTRING;
	}

	public void setAvatarUrl(String mAvatar) {
		this.mAvatarUrl = mAvatar;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(mUserId);
		parcel.writeString(mFirstName);
		parcel.writeString(mLastName);
		parcel.writeString(mEmail);
		parcel.writeString(mAvatarUrl);
	}
}
