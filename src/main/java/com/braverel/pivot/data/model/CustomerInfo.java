/*
 * Wraps a Customer with the user's CSR and EHS admin role flags and whether starting a
 * conversation is allowed. Jackson binds all of them from the keys in the field annotations.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class CustomerInfo {

    /**
     * Null when the JSON has no "customer" key; the boolean flags default to false when their keys
     * are missing.
     */
    @JsonProperty("customer")
    private Customer mCustomer;

    @JsonProperty("isCSR")
    private boolean mIsCSR;

    @JsonProperty("isEHSAdmin")
    private boolean isEHSAdmin;

    @JsonProperty("allowInitialConversation")
    private boolean mAllowInitialConversation;

    public boolean allowInitialConversation() {
        return mAllowInitialConversation;
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public boolean isCSR() {
        return mIsCSR;
    }

    public boolean isEHSAdmin() {
        return isEHSAdmin;
    }

    public void setIsEHSAdmin(boolean EHSAdmin) {
        isEHSAdmin = EHSAdmin;
    }

    public void setAllowInitialConversation(boolean mAllowInitialConversation) {
        this.mAllowInitialConversation = mAllowInitialConversation;
    }

    public void setCustomer(Customer mCustomer) {
        this.mCustomer = mCustomer;
    }

    public void setIsCSR(boolean isCSR) {
        mIsCSR = isCSR;
    }
}
