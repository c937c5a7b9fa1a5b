/*
 * Reply wrapper whose "availableCustomers" list holds CustomerSummary entries, each binding the
 * id, name, logo URL and location id through Jackson.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.common.StrUtil;

import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetAvailableCustomersResponse extends ResponseData {
    /**
     * Fields are package-private and are set either by Jackson or by the public setters; the int
     * ids default to 0 when absent.
     */
    public static class CustomerSummary {
        @JsonProperty("customerId")
        int customerId;

        @JsonProperty("customerName")
        String customerName;

        @JsonProperty("customerLogoUrl")
        String customerLogoUrl;

        @JsonProperty("locationId")
        int locationId;

        public int getCustomerId() {
            return customerId;
        }

        public String getCustomerLogoUrl() {
            return customerLogoUrl;
        }

        public String getCustomerName() {
            return customerName;
        }

        public int getLocationId() {
            return locationId;
        }

        /**
         * Lowercases with the device's default locale, so the result can differ by locale; for
         * example, a Turkish locale maps "I" to a dotless i. A name that StrUtil.isEmpty reports
         * empty returns StrUtil.EMPTYSTRING instead.
         */
        public String getLowcaseCustomerName() {
            if (StrUtil.isEmpty(customerName)) {
                return StrUtil.EMPTYSTRING;
            }

            return customerName.toLowerCase(Locale.getDefault());
        }

        public void setCustomerId(int customerId) {
            this.customerId = customerId;
        }

        public void setCustomerLogoUrl(String customerLogoUrl) {
            this.customerLogoUrl = customerLogoUrl;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public void setLocationId(int locationId) {
            this.locationId = locationId;
        }

        /**
         * Returns the raw name, which may be null.
         */
        @Override
        public String toString() {
            return customerName;
        }
    }

    @JsonProperty("availableCustomers")
    private List<CustomerSummary> mCustomers;

    public List<CustomerSummary> getAvailableCustomers() {
        return mCustomers;
    }
}
