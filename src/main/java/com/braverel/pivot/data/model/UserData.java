/*
 * Holds the signed-in user's account data, bound by Jackson from the JSON keys in its annotations,
 * along with a login cookie map and a full-name cache. Each customer check first makes sure
 * CustomerInfo (and, where used, its nested Customer) exists, then hands the question to it; if
 * either is missing the answer is false or 0. UserPermission carries permission flags under the
 * same key names for Gson and Jackson.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserData {

	@JsonProperty("customerInfo") private CustomerInfo mCurrentCustomer;
	@JsonProperty("isSuperAdmin") private boolean mIsSuperAdmin;
	@JsonProperty("permission") private UserPermission mPermission;
	@JsonProperty("pwordExpiration") private long mPwordExpiration;
	@JsonProperty("pwordForceChange") private boolean mPwordForceChange;
	@JsonProperty("userId") private int mUserId;
	@JsonProperty("profile") private UserProfile mUserProfile;
	@JsonProperty("userName") private String mUserName = "";
	@JsonProperty("firstName") private String mFirstName = "";
	@JsonProperty("lastName") private String mLastName = "";
	@JsonProperty("email") private String mUserEmail = "";

	/**
	 * Has no JSON key; getUserFullName rebuilds it from the first and last names on every call.
	 */
	private String mFullName = "";
	/**
	 * Has no JSON annotation; it is filled through setLoginCookie.
	 */
	private Map<String, String> loginCookie;

	@JsonProperty("isPEUser") private boolean isPEUser;

	public boolean allowInitialConversation() {
		if(mCurrentCustomer == null) {
			return false;
		}

		return mCurrentCustomer.allowInitialConversation();
	}

	public CustomerInfo getCurrentCustomer() {
		return mCurrentCustomer;
	}

	/**
	 * Returns 0 when the customer info or its Customer is missing, so 0 also stands for no
	 * customer.
	 */
	public int getCustomerId() {
		if(mCurrentCustomer == null || mCurrentCustomer.getCustomer() == null) {
			return 0;
		}

		return mCurrentCustomer.getCustomer().getCustomerId();
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public Map<String, String> getLoginCookie() {
		return loginCookie;
	}

	public UserPermission getPermission() {
		return mPermission;
	}

	public long getPwordExpiration() {
		return mPwordExpiration;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	/**
	 * Overwrites the cached name each time. With firstName "Ann" and lastName "Lee", this gives
	 * "Ann Lee". A null first name with a non-null last name gives just the last name.
	 */
	public String getUserFullName() {
		mFullName = "";
		if(mFirstName != null) {

			// The space is added even when the last name is null or empty, so the default empty
			// names give " " and a first name alone such as "Ann" gives "Ann ".
			mFullName = mFirstName + " ";
		}
		if(mLastName != null) {

			mFullName += mLastName;
		}

		return mFullName;
	}

	public int getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public UserProfile getUserProfile() {
		return mUserProfile;
	}

	public boolean isAllowARCRequest() {
		if(mCurrentCustomer == null || mCurrentCustomer.getCustomer() == null) {
			return false;
		}

		return mCurrentCustomer.getCustomer().allowARCRequest();
	}

	/**
	 * PE users get true whatever the customer flag says, but only after the null checks, so a PE
	 * user with no customer still gets false.
	 */
	public boolean isAllowRFIDFinding() {
		if(mCurrentCustomer == null || mCurrentCustomer.getCustomer() == null) {
			return false;
		}

		if(isPEUser()) {
			return true;
		} else {

			return mCurrentCustomer.getCustomer().isAllowRFIDFinding();
		}
	}

	public boolean isAllowSetServiceOrderPriority() {
		if(mCurrentCustomer == null || mCurrentCustomer.getCustomer() == null) {
			return false;
		}

		return mCurrentCustomer.getCustomer().isAllowSetServiceOrderPriority();
	}

	public boolean isAllowUploadInstrumentImage() {
		if(mCurrentCustomer == null || mCurrentCustomer.getCustomer() == null) {
			return false;
		}

		return mCurrentCustomer.getCustomer().isAllowUploadInstrumentImage();
	}

	/**
	 * Returns false if mCurrentCustomer is null.
	 */
	public boolean isCSR() {
		if(mCurrentCustomer == null) {
			return false;
		}

		return mCurrentCustomer.isCSR();
	}

	/**
	 * Returns false if mCurrentCustomer is null.
	 */
	public boolean isEHSAdmin() {
		if(mCurrentCustomer == null) {
			return false;
		}

		return mCurrentCustomer.isEHSAdmin();
	}

	public boolean isPEOnly() {
		return isPEUser();
	}

	public boolean isPEUser() {
		return isPEUser;
	}

	public boolean isPwordForceChange() {
		return mPwordForceChange;
	}

	public boolean isSuperAdmin() {
		return mIsSuperAdmin;
	}

	public void setCurrentCustomer(CustomerInfo customer) {
		this.mCurrentCustomer = customer;
	}

	/**
	 * Creates a missing CustomerInfo and Customer first, so a later getCustomerId returns this id.
	 */
	public void setCustomerId(int customerId) {
		if(mCurrentCustomer == null) {

			mCurrentCustomer = new CustomerInfo();
		}

		if(mCurrentCustomer.getCustomer() == null) {
			Customer customer = new Customer();
			mCurrentCustomer.setCustomer(customer);
		}

		mCurrentCustomer.getCustomer().setCustomerId(customerId);
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	/**
	 * Unlike setCustomerId, this needs mCurrentCustomer to exist beforehand, or it throws
	 * NullPointerException.
	 */
	public void setIsEHSAdmin(boolean isEhsAdmin) {
		mCurrentCustomer.setIsEHSAdmin(isEhsAdmin);
	}

	public void setIsSuperAdmin(boolean isSuperAdmin) {
		this.mIsSuperAdmin = isSuperAdmin;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public void setLoginCookie(Map<String, String> loginCookie) {
		this.loginCookie = loginCookie;
	}

	public void setPEUser(boolean isPEUser) {
		this.isPEUser = isPEUser;
	}

	public void setPermission(UserPermission permission) {
		this.mPermission = permission;
	}

	public void setPwordExpiration(long pwordExpiration) {
		this.mPwordExpiration = pwordExpiration;
	}

	public void setPwordForceChange(boolean pwordForceChange) {
		this.mPwordForceChange = pwordForceChange;
	}

	public void setUserEmail(String email) {
		this.mUserEmail = email;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public void setUserProfile(UserProfile profile) {
		this.mUserProfile = profile;
	}

	/**
	 * Each flag uses the same key for Gson and Jackson, so either library can fill it; a flag
	 * missing from the JSON stays false.
	 */
	public static class UserPermission {
		@SerializedName("hideServiceData") @JsonProperty("hideServiceData") private boolean mHideServiceData;
		@SerializedName("editSystemId") @JsonProperty("editSystemId") private boolean mCanEditSystemId;
		@SerializedName("uploadInstrumentImage") @JsonProperty("uploadInstrumentImage") private boolean mCanUploadInstrumentImage;

		public boolean canEditSystemId() {
			return mCanEditSystemId;
		}

		public boolean canUploadInstrumentImage() {
			return mCanUploadInstrumentImage;
		}

		public boolean ismHideServiceData() {
			return mHideServiceData;
		}

		public void setCanUploadInstrumentImage(boolean canUploadInstrumentImage) {
			this.mCanUploadInstrumentImage = canUploadInstrumentImage;
		}

		public void setEditSystemId(boolean canEditSystemId) {
			this.mCanEditSystemId = canEditSystemId;
		}

		public void setmHideServiceData(boolean mHideServiceData) {
			this.mHideServiceData = mHideServiceData;
		}
	}
}
