/*
 * Carries one customer's profile and feature switches as Jackson binds them from the JSON keys in
 * the field annotations. These cover identifiers, contact details, allow flags for chat, pictures,
 * reservations, ARC requests and other features, service call type options, and customizable
 * strings. The field annotations give each key its field, and some accessors use other names, such
 * as allowARCRequest for the "allowARC" key. Getters and setters read and write the fields
 * directly with no checks.
 */
package com.braverel.pivot.data.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Customer {
    /**
     * Primitive ints and booleans here fall back to 0 and false when the JSON omits their key, so
     * a missing allow flag reads as not allowed.
     */
    @JsonProperty("customerId")
    private int mCustomerId;

    /**
     * Strings with an empty-string initializer stay empty rather than null when the JSON omits
     * their key. customizeGeneral1 to customizeGeneral3 and customizeAssetId have no initializer,
     * so they stay null instead.
     */
    @JsonProperty("customerName")
    private String mCustomerName = "";

    @JsonProperty("customerLogoUrl")
    private String mCustomerLogoUrl = "";

    @JsonProperty("locationId")
    private int mLocationId;

    @JsonProperty("isActive")
    private boolean mIsActive;

    @JsonProperty("adminEmail")
    private String mAdminEmail = "";

    /**
     * A free string; no fixed set of values is enforced here.
     */
    @JsonProperty("dataSource")
    private String mDataSource = "";

    @JsonProperty("equipAdminEmail")
    private String mEquipAdminEmail = "";

    @JsonProperty("customerPhone")
    private String mCustomerPhone = "";

    @JsonProperty("officeCity")
    private String mOfficeCity = "";

    @JsonProperty("allowChat")
    private boolean mAllowChat;

    @JsonProperty("allowTakePicture")
    private boolean mAllowTakePicture;

    @JsonProperty("allowUploadInstrumentImage")
    private boolean mAllowUploadInstrumentImage;

    @JsonProperty("allowReservation")
    private boolean mAllowReservation;

    @JsonProperty("allowARC")
    private boolean mAllowARC;

    @JsonProperty("allowSetServiceOrderPriority")
    private boolean mAllowSetServiceOrderPriority;

    @JsonProperty("isCostCenterCustomizable")
    private boolean mIsCostCenterCustomizable;

    /**
     * Null when the key is absent. The getter returns this same list instance, so changes made
     * through it change this customer's options.
     */
    @JsonProperty("serviceCallTypeOptions")
    private List<OptionItemData> mServiceCallTypeOptions;

    @JsonProperty("allowEHSSetting")
    private boolean allowEHSSetting;

    @JsonProperty("allowRFIDFinding")
    private boolean allowRFIDFinding;

    @JsonProperty("customizeGeneral1")
    private String customizeGeneral1;

    @JsonProperty("customizeGeneral2")
    private String customizeGeneral2;

    @JsonProperty("customizeGeneral3")
    private String customizeGeneral3;

    @JsonProperty("customizeAssetId")
    private String customizeAssetId;

    /**
     * Reads the flag bound from the "allowARC" key.
     */
    public boolean allowARCRequest() {
        return mAllowARC;
    }

    public boolean allowReservation() {
        return mAllowReservation;
    }

    public String getAdminEmail() {
        return mAdminEmail;
    }

    public int getCustomerId() {
        return mCustomerId;
    }

    public String getCustomerLogoUrl() {
        return mCustomerLogoUrl;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public String getEquipAdminEmail() {
        return mEquipAdminEmail;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public boolean getIsCostCenterCustomizable() {
        return mIsCostCenterCustomizable;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public String getOfficeCity() {
        return mOfficeCity;
    }

    public List<OptionItemData> getServiceCallTypeOptions() {
        return mServiceCallTypeOptions;
    }

    /**
     * Each allow accessor returns its stored flag as is. Nothing here combines a flag with
     * isActive or any other state, so callers must check each flag they need.
     */
    public boolean isAllowChat() {
        return mAllowChat;
    }

    public boolean isAllowSetServiceOrderPriority() {
        return mAllowSetServiceOrderPriority;
    }

    public boolean isAllowTakePicture() {
        return mAllowTakePicture;
    }

    public boolean isAllowUploadInstrumentImage() {
        return mAllowUploadInstrumentImage;
    }

    public void setAdminEmail(String mAdminEmail) {
        this.mAdminEmail = mAdminEmail;
    }

    /**
     * Writes the flag that allowARCRequest reads and that binds to the "allowARC" key.
     */
    public void setAllowARCRequest(boolean mAllowARC){
        this.mAllowARC = mAllowARC;
    }

    public void setAllowChat(boolean mAllowChat) {
        this.mAllowChat = mAllowChat;
    }

    /**
     * The EHS and RFID flags use field names without the m prefix but follow the same rule: they
     * are false unless the JSON sets them true.
     */
    public boolean isAllowEHSSetting() {
        return allowEHSSetting;
    }

    public void setAllowEHSSetting(boolean allowEHSSetting) {
        this.allowEHSSetting = allowEHSSetting;
    }

    public boolean isAllowRFIDFinding() {
        return allowRFIDFinding;
    }

    public void setAllowRFIDFinding(boolean allowRFIDFinding) {
        this.allowRFIDFinding = allowRFIDFinding;
    }

    public void setAllowSetServiceOrderPriority(boolean mAllowSetServiceOrderPriority) {
        this.mAllowSetServiceOrderPriority = mAllowSetServiceOrderPriority;
    }

    public void setAllowTakePicture(boolean mAllowTakePicture) {
        this.mAllowTakePicture = mAllowTakePicture;
    }

    public void setAllowUploadInstrumentImage(boolean mAllowUploadInstrumentImage) {
        this.mAllowUploadInstrumentImage = mAllowUploadInstrumentImage;
    }

    public void setCustomerId(int mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    public void setCustomerLogoUrl(String mCustomerLogoUrl) {
        this.mCustomerLogoUrl = mCustomerLogoUrl;
    }

    public void setCustomerName(String mCustomerName) {
        this.mCustomerName = mCustomerName;
    }

    public void setCustomerPhone(String mCustomerPhone) {
        this.mCustomerPhone = mCustomerPhone;
    }

    public String getCustomizeGeneral1() {
        return customizeGeneral1;
    }

    public void setCustomizeGeneral1(String customizeGeneral1) {
        this.customizeGeneral1 = customizeGeneral1;
    }

    public String getCustomizeGeneral2() {
        return customizeGeneral2;
    }

    public void setCustomizeGeneral2(String customizeGeneral2) {
        this.customizeGeneral2 = customizeGeneral2;
    }

    public String getCustomizeGeneral3() {
        return customizeGeneral3;
    }

    public void setCustomizeGeneral3(String customizeGeneral3) {
        this.customizeGeneral3 = customizeGeneral3;
    }

    public String getCustomizeAssetId() {
        return customizeAssetId;
    }

    public void setCustomizeAssetId(String customizeAssetId) {
        this.customizeAssetId = customizeAssetId;
    }

    public void setDataSource(String mDataSource) {
        this.mDataSource = mDataSource;
    }

    public void setEquipAdminEmail(String mEquipAdminEmail) {
        this.mEquipAdminEmail = mEquipAdminEmail;
    }

    public void setIsActive(boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    /**
     * Writes the flag read by allowReservation, which is bound to the "allowReservation" key.
     */
    public void setIsAllowReservation(boolean mAllowReservation){
        this.mAllowReservation = mAllowReservation;
    }

    public void setLocationId(int mLocationId) {
        this.mLocationId = mLocationId;
    }

    public void setOfficeCity(String mOfficeCity) {
        this.mOfficeCity = mOfficeCity;
    }

    public void setServiceCallTypeOptions(List<OptionItemData> mServiceCallTypeOptions) {
        this.mServiceCallTypeOptions = mServiceCallTypeOptions;
    }

    /**
     * Setter for the flag read by getIsCostCenterCustomizable and bound to
     * "isCostCenterCustomizable".
     */
    public void setmIsCostCenterCustomizable(boolean mIsCostCenterCustomizable) {
        this.mIsCostCenterCustomizable = mIsCostCenterCustomizable;
    }
}
