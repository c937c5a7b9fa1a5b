/*
 * Holds a set of shared record fields, mostly text with a few Integer and Double values, which
 * Jackson reads and writes as JSON by field and which Java serialization can also store.
 * copyCommonFields moves every one of them from another instance in one call. The getters and
 * setters each read or replace a single field without any checks.
 */
package com.braverel.pivot.data.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCCommonFields implements Serializable {
	@JsonProperty
	private String OSGeneral1;
	@JsonProperty
	private String OSGeneral2;
	@JsonProperty
	private String OSGeneral3;
	/**
	 * Every other boxed field starts as null, but this one starts at -1. A new instance, or one
	 * read from JSON that lacks this key, therefore holds -1 rather than null.
	 */
	@JsonProperty
	private Integer passThrough = -1;
	/**
	 * The date-named fields are plain strings, and this class never parses them or checks their
	 * format.
	 */
	@JsonProperty
	private String tpvContractEndDate;
	@JsonProperty
	private String tpvContractStartDate;
	@JsonProperty
	private String tpvCostingPeriod;
	/**
	 * Numbers are boxed, so a value that was never given stays null and can be told apart from 0
	 * or 0.0.
	 */
	@JsonProperty
	private Double tpvCoverageCost;
	@JsonProperty
	private String tpvCoverageDesc1;
	@JsonProperty
	private String tpvCoverageDesc2;
	@JsonProperty
	private String tpvCoverageDesc3;
	@JsonProperty
	private String tpvCoverageElements;
	@JsonProperty
	private String tpvCoverageNo;
	@JsonProperty
	private String tpvCoverageType;
	@JsonProperty
	private String tpvCurrency;
	@JsonProperty
	private Double tpvDiscount;
	@JsonProperty
	private Double tpvOriginalCost;
	@JsonProperty
	private Integer tpvPMIncluded;
	@JsonProperty
	private String tpvPrevCoverageEnd;
	@JsonProperty
	private String tpvPrevCoverageStart;
	@JsonProperty
	private String tpvPrevPurchaseOrderNo;
	@JsonProperty
	private String tpvPurchaseOrderNo;
	@JsonProperty
	private Integer tpvTravelIncluded;
	@JsonProperty
	private Integer tpvUpgradeIncluded;
	@JsonProperty
	private String tpvVendorContractName;
	@JsonProperty
	private String tpvVendorEmail;
	@JsonProperty
	private String tpvVendorName;
	@JsonProperty
	private String tpvVendorTelephone;
	
	/**
	 * Copies all 28 fields declared in this class from source and overwrites each current value,
	 * including with nulls. A null source throws NullPointerException on the first read. The copy
	 * is shallow, which does no harm because String, Integer and Double are immutable. Fields
	 * declared in a subclass are not copied.
	 */
	public void copyCommonFields(final ARCCommonFields source) {
		OSGeneral1 = source.OSGeneral1;
		OSGeneral2 = source.OSGeneral2;
		OSGeneral3 = source.OSGeneral3;
		// The value is copied as it is, so a source holding null replaces the -1 default here with
		// null.
		passThrough = source.passThrough;
		tpvContractStartDate = source.tpvContractStartDate;
		tpvContractEndDate = source.tpvContractEndDate;
		tpvCoverageType = source.tpvCoverageType;
		tpvCoverageNo = source.tpvCoverageNo;
		tpvPurchaseOrderNo = source.tpvPurchaseOrderNo;
		tpvPrevPurchaseOrderNo = source.tpvPrevPurchaseOrderNo;
		tpvCoverageElements = source.tpvCoverageElements;
		tpvTravelIncluded = source.tpvTravelIncluded;
		tpvPMIncluded = source.tpvPMIncluded;
		tpvUpgradeIncluded = source.tpvUpgradeIncluded;
		tpvCoverageDesc1 = source.tpvCoverageDesc1;
		tpvCoverageDesc2 = source.tpvCoverageDesc2;
		tpvCoverageDesc3 = source.tpvCoverageDesc3;
		tpvCoverageCost = source.tpvCoverageCost;
		tpvCurrency = source.tpvCurrency;
		tpvDiscount = source.tpvDiscount;
		tpvCostingPeriod = source.tpvCostingPeriod;
		tpvPrevCoverageStart = source.tpvPrevCoverageStart;
		tpvPrevCoverageEnd = source.tpvPrevCoverageEnd;
		tpvVendorName = source.tpvVendorName;
		tpvVendorContractName = source.tpvVendorContractName;
		tpvVendorEmail = source.tpvVendorEmail;
		tpvVendorTelephone = source.tpvVendorTelephone;
		// The order of these assignments has no effect, because each target field is written once
		// from the matching source field.
		tpvOriginalCost = source.tpvOriginalCost;		
	}

	/**
	 * Getters return the stored value unchanged. A field that was never set returns null, except
	 * getPassThrough, which returns -1.
	 */
	public String getOSGeneral1() {
		return OSGeneral1;
	}

	public String getOSGeneral2() {
		return OSGeneral2;
	}

	public String getOSGeneral3() {
		return OSGeneral3;
	}

	public Integer getPassThrough() {
		return passThrough;
	}

	public String getTpvContractEndDate() {
		return tpvContractEndDate;
	}

	public String getTpvContractStartDate() {
		return tpvContractStartDate;
	}

	public String getTpvCostingPeriod() {
		return tpvCostingPeriod;
	}

	/**
	 * The value is returned boxed, so a caller that unboxes a null into a double gets a
	 * NullPointerException.
	 */
	public Double getTpvCoverageCost() {
		return tpvCoverageCost;
	}

	public String getTpvCoverageDesc1() {
		return tpvCoverageDesc1;
	}

	public String getTpvCoverageDesc2() {
		return tpvCoverageDesc2;
	}

	public String getTpvCoverageDesc3() {
		return tpvCoverageDesc3;
	}

	public String getTpvCoverageElements() {
		return tpvCoverageElements;
	}

	public String getTpvCoverageNo() {
		return tpvCoverageNo;
	}

	public String getTpvCoverageType() {
		return tpvCoverageType;
	}

	public String getTpvCurrency() {
		return tpvCurrency;
	}

	public Double getTpvDiscount() {
		return tpvDiscount;
	}

	public Double getTpvOriginalCost() {
		return tpvOriginalCost;
	}

	/**
	 * These Integer flags hold whatever number was stored, because nothing in this class limits
	 * their range.
	 */
	public Integer getTpvPMIncluded() {
		return tpvPMIncluded;
	}

	public String getTpvPrevCoverageEnd() {
		return tpvPrevCoverageEnd;
	}

	public String getTpvPrevCoverageStart() {
		return tpvPrevCoverageStart;
	}

	public String getTpvPrevPurchaseOrderNo() {
		return tpvPrevPurchaseOrderNo;
	}

	public String getTpvPurchaseOrderNo() {
		return tpvPurchaseOrderNo;
	}

	public Integer getTpvTravelIncluded() {
		return tpvTravelIncluded;
	}

	public Integer getTpvUpgradeIncluded() {
		return tpvUpgradeIncluded;
	}

	public String getTpvVendorContractName() {
		return tpvVendorContractName;
	}

	public String getTpvVendorEmail() {
		return tpvVendorEmail;
	}

	public String getTpvVendorName() {
		return tpvVendorName;
	}

	public String getTpvVendorTelephone() {
		return tpvVendorTelephone;
	}
	
	/**
	 * Setters store their argument without checks, so null and empty strings are accepted and
	 * replace the old value.
	 */
	public void setOSGeneral1(String oSGeneral1) {
		OSGeneral1 = oSGeneral1;
	}

	public void setOSGeneral2(String oSGeneral2) {
		OSGeneral2 = oSGeneral2;
	}

	public void setOSGeneral3(String oSGeneral3) {
		OSGeneral3 = oSGeneral3;
	}

	/**
	 * Passing null removes the -1 default, and getPassThrough then returns null.
	 */
	public void setPassThrough(Integer passThrough) {
		this.passThrough = passThrough;
	}

	public void setTpvContractEndDate(String tpvContractEndDate) {
		this.tpvContractEndDate = tpvContractEndDate;
	}

	public void setTpvContractStartDate(String tpvContractStartDate) {
		this.tpvContractStartDate = tpvContractStartDate;
	}

	public void setTpvCostingPeriod(String tpvCostingPeriod) {
		this.tpvCostingPeriod = tpvCostingPeriod;
	}

	public void setTpvCoverageCost(Double tpvCoverageCost) {
		this.tpvCoverageCost = tpvCoverageCost;
	}

	public void setTpvCoverageDesc1(String tpvCoverageDesc1) {
		this.tpvCoverageDesc1 = tpvCoverageDesc1;
	}

	public void setTpvCoverageDesc2(String tpvCoverageDesc2) {
		this.tpvCoverageDesc2 = tpvCoverageDesc2;
	}

	public void setTpvCoverageDesc3(String tpvCoverageDesc3) {
		this.tpvCoverageDesc3 = tpvCoverageDesc3;
	}

	public void setTpvCoverageElements(String tpvCoverageElements) {
		this.tpvCoverageElements = tpvCoverageElements;
	}

	public void setTpvCoverageNo(String tpvCoverageNo) {
		this.tpvCoverageNo = tpvCoverageNo;
	}

	public void setTpvCoverageType(String tpvCoverageType) {
		this.tpvCoverageType = tpvCoverageType;
	}

	public void setTpvCurrency(String tpvCurrency) {
		this.tpvCurrency = tpvCurrency;
	}

	public void setTpvDiscount(Double tpvDiscount) {
		this.tpvDiscount = tpvDiscount;
	}

	public void setTpvOriginalCost(Double tpvOriginalCost) {
		this.tpvOriginalCost = tpvOriginalCost;
	}

	public void setTpvPMIncluded(Integer tpvPMIncluded) {
		this.tpvPMIncluded = tpvPMIncluded;
	}

	public void setTpvPrevCoverageEnd(String tpvPrevCoverageEnd) {
		this.tpvPrevCoverageEnd = tpvPrevCoverageEnd;
	}

	public void setTpvPrevCoverageStart(String tpvPrevCoverageStart) {
		this.tpvPrevCoverageStart = tpvPrevCoverageStart;
	}

	public void setTpvPrevPurchaseOrderNo(String tpvPrevPurchaseOrderNo) {
		this.tpvPrevPurchaseOrderNo = tpvPrevPurchaseOrderNo;
	}

	public void setTpvPurchaseOrderNo(String tpvPurchaseOrderNo) {
		this.tpvPurchaseOrderNo = tpvPurchaseOrderNo;
	}

	public void setTpvTravelIncluded(Integer tpvTravelIncluded) {
		this.tpvTravelIncluded = tpvTravelIncluded;
	}

	public void setTpvUpgradeIncluded(Integer tpvUpgradeIncluded) {
		this.tpvUpgradeIncluded = tpvUpgradeIncluded;
	}

	public void setTpvVendorContractName(String tpvVendorContractName) {
		this.tpvVendorContractName = tpvVendorContractName;
	}

	public void setTpvVendorEmail(String tpvVendorEmail) {
		this.tpvVendorEmail = tpvVendorEmail;
	}

    /**
     * As with the other setters, names, email and telephone text are stored without any format
     * check.
     */
    public void setTpvVendorName(String tpvVendorName) {
        this.tpvVendorName = tpvVendorName;
    }

    public void setTpvVendorTelephone(String tpvVendorTelephone) {
        this.tpvVendorTelephone = tpvVendorTelephone;
    }	
}
