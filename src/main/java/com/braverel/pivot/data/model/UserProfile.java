/*
 * Holds a user's contact, organisation, locale and avatar details plus push notification settings.
 * Each field carries both a Gson and a Jackson annotation with the same key, so either library
 * maps the same JSON onto it. The copy constructor duplicates every field of another instance.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserProfile {

	/**
	 * The text fields from here through mCulture start as empty strings. mCountryName, mAvatar and
	 * mAvatarThumbnailUrl below start as null, so callers must handle null on those three.
	 */
	@SerializedName("cellphone")
	@JsonProperty("cellphone")
	private String mCellPhone = "";

	@SerializedName("officePhone")
	@JsonProperty("officePhone")
	private String mOfficePhone = "";

	@SerializedName("faxPhone")
	@JsonProperty("faxPhone")
	private String mFaxPhone = "";

	@SerializedName("employeeId")
	@JsonProperty("employeeId")
	private String mEmplyeeId = "";

	@SerializedName("department")
	@JsonProperty("department")
	private String mDepartment = "";

	@SerializedName("locationName")
	@JsonProperty("locationName")
	private String mLocationName = "";

	@SerializedName("languageName")
	@JsonProperty("languageName")
	private String mLanguageName = "";

	@SerializedName("culture")
	@JsonProperty("culture")
	private String mCulture = "";

	/**
	 * The numeric ids default to 0 when the JSON omits them.
	 */
	@SerializedName("locationId")
	@JsonProperty("locationId")
	private int mLocaionId;

	@SerializedName("languageId")
	@JsonProperty("languageId")
	private int mLanguageId;

	@SerializedName("countryId")
	@JsonProperty("countryId")
	private int mCountryId;

	@SerializedName("countryName")
	@JsonProperty("countryName")
	private String mCountryName;

	@SerializedName("avatarUrl")
	@JsonProperty("avatarUrl")
	private String mAvatar;
	
	@SerializedName("avatarThumbnailUrl")
	@JsonProperty("avatarThumbnailUrl")
	private String mAvatarThumbnailUrl;

	/**
	 * Shared by reference through getPushSettings and setPushSettings; no copy is taken.
	 */
	@SerializedName("pushNotificationSettingItems")
	@JsonProperty("pushNotificationSettingItems")
	private List<OSPushSettingsItem> mPushSettings;

	public UserProfile() {
		super();
	}

	/**
	 * Copies each field from profile, which must not be null. The strings are immutable, so
	 * sharing them has no effect. mPushSettings, however, ends up pointing at the same list, so
	 * adding or removing items through either profile changes both.
	 */
	public UserProfile(UserProfile profile) {
		super();
		this.mCellPhone = profile.getCellPhone();
		this.mOfficePhone = profile.getOfficePhone();
		this.mFaxPhone = profile.getFaxPhone();
		this.mEmplyeeId = profile.getEmployeeId();
		this.mDepartment = profile.getDepartment();
		this.mLocaionId = profile.getLocationId();
		this.mLocationName = profile.getLocationName();
		this.mLanguageId = profile.getLanguageId();
		this.mLanguageName = profile.getLanguageName();
		this.mCulture = profile.getCulture();
		this.mCountryId = profile.getCountryId();
		this.mCountryName = profile.getCountryName();
		this.mAvatar = profile.getAvatar();
		// Reads the field directly, which gives the same value getAvatarThumbnailUrl returns.
		this.mAvatarThumbnailUrl = profile.mAvatarThumbnailUrl;
		this.mPushSettings = profile.getPushSettings();
	}

	public String getAvatar() {
		return this.mAvatar;
	}

	public String getAvatarThumbnailUrl() {
		return mAvatarThumbnailUrl;
	}

	public String getCellPhone() {
		return this.mCellPhone;
	}

	public int getCountryId() {
		return this.mCountryId;
	}

	public String getCountryName() {
		return this.mCountryName;
	}

	public String getCulture() {
		return this.mCulture;
	}

	public String getDepartment() {
		return this.mDepartment;
	}

	public String getEmployeeId() {
		return this.mEmplyeeId;
	}

	public String getFaxPhone() {
		return this.mFaxPhone;
	}

	public int getLanguageId() {
		return this.mLanguageId;
	}

	public String getLanguageName() {
		return this.mLanguageName;
	}

	public int getLocationId() {
		return this.mLocaionId;
	}

	public String getLocationName() {
		return this.mLocationName;
	}

	public String getOfficePhone() {
		return this.mOfficePhone;
	}

	public List<OSPushSettingsItem> getPushSettings() {
		return this.mPushSettings;
	}

	public void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}

	public void setAvatarThumbnailUrl(String mAvatarThumbnailUrl) {
		this.mAvatarThumbnailUrl = mAvatarThumbnailUrl;
	}

	public void setCellPhone(String mCellPhone) {
		this.mCellPhone = mCellPhone;
	}

	public void setCountryId(int mCountryId) {
		this.mCountryId = mCountryId;
	}

	public void setCountryName(String mCountryName) {
		this.mCountryName = mCountryName;
	}

	public void setCulture(String mCulture) {
		this.mCulture = mCulture;
	}

	public void setDepartment(String mDepartment) {
		this.mDepartment = mDepartment;
	}

	public void setEmployeeId(String mEmplyeeId) {
		this.mEmplyeeId = mEmplyeeId;
	}

	public void setFaxPhone(String mFaxPhone) {
		this.mFaxPhone = mFaxPhone;
	}

	public void setLanguageId(int mLanguageId) {
		this.mLanguageId = mLanguageId;
	}

	public void setLanguageName(String mLanguageName) {
		this.mLanguageName = mLanguageName;
	}

	public void setLocationId(int mLocaionId) {
		this.mLocaionId = mLocaionId;
	}

	public void setLocationName(String mLocationName) {
		this.mLocationName = mLocationName;
	}

	public void setOfficePhone(String mOfficePhone) {
		this.mOfficePhone = mOfficePhone;
	}

	public void setPushSettings(List<OSPushSettingsItem> mPushSettings) {
		this.mPushSettings = mPushSettings;
	}

}
