/*
 * Reads a server reply that lists option values for many form fields and keeps each value as a raw
 * string, without parsing its contents. deserializeFrom lets the superclass read the shared part
 * first. It then reads each key in its own try block, so a missing key is only logged and never
 * stops the keys after it. A few values are also copied into one-entry maps keyed by their JSON
 * key name, and the two chat limits are built into a ChatConfiguration. The getters return
 * whatever was read, or null for a string whose key was absent.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.ChatConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFieldsResponse extends ResponseData {
	/**
	 * Each of these maps is created with the object, so its getter never returns null. Where
	 * deserializeFrom fills a map, it puts at most one entry, keyed by the JSON key name, and
	 * leaves the map empty when that key is missing; a second call overwrites the same key.
	 */
	private Map<String, String> mEHSOptionMap = new HashMap<String, String>();
	private Map<String, String> mServiceCallOptionMap = new HashMap<String, String>();
	private Map<String, String> mServiceOrderPriorityOptionMap = new HashMap<String, String>();
	private Map<String, String> mCloudConfigMap = new HashMap<String, String>();
	private Map<String, String> mEquipmentDeleteReplaceByMap = new HashMap<String, String>();
	private Map<String, String> mGxpOptionsMap = new HashMap<String, String>();
	private Map<String, String> mContractServiceTypesMap = new HashMap<String, String>();
	private Map<String, String> mContractTypesMap = new HashMap<String, String>();
	private Map<String, String> mContractTypesForAddMap = new HashMap<String, String>();

	/**
	 * These are raw option strings as the server sent them. Each stays null until deserializeFrom
	 * reads its key, and stays null if the key is absent.
	 */
	private String mEHSOptions;
	private String mChatCategoryOptions;
	private String statusOptions;
	private String servicesRequiredOptions;
	private String gxpOptions;
	private String PMServicesOption;
	private String AdditionalRepairsSystemChecksOption;
	private String AdditionalCoverageIncludedOption;
	private String onWarrantyOptions;
	private String equipmentDeletionReplacedByOption;
	private String instrumentConditionOptions;
	private String engineerLocation;
	private String criticalityOptions;
	private String standardEnhancedPM;
	private String coverageRequestedOptions;
	private String coverageType;
	private String coverageElement;
	private String currencies;
	private String costingPeriod;
	private String boolOptions;
	private String mServiceOrderPriorityOptions;
	private String mEquipmentDeleteReplaceByOptions;
	private String mCloudConfig;

	/**
	 * Null unless the reply carried a chatConfiguration object with both integer limits, or
	 * setChatConfiguration was called.
	 */
	private ChatConfiguration chatConfiguration;

	@Override
	public void deserializeFrom(JSONObject aJSONObject) throws JSONException {
		// The superclass reads the fields shared by all replies before any field here is read.
		super.deserializeFrom(aJSONObject);

		try {
			// Both limits are read before the object is created, so if either key is missing the
			// exception skips creation and chatConfiguration stays null rather than half filled.
			// Example: {"chatConfiguration":{"imageMaximumSize":5}} has no videoMaximumDuration,
			// so getInt throws and getChatConfiguration returns null.
			JSONObject chatConfigurationObject = aJSONObject.getJSONObject("chatConfiguration");
			int imageMaximumSize = chatConfigurationObject.getInt("imageMaximumSize");
			int videoMaximumDuration = chatConfigurationObject.getInt("videoMaximumDuration");

			chatConfiguration = new ChatConfiguration();
			chatConfiguration.setImageMaximumSize(imageMaximumSize);
			chatConfiguration.setVideoMaximumDuration(videoMaximumDuration);
		} catch (Exception e) {
			OSLog.v("have no ChatConfiguration Options field.", e);
		}

		// Every block catches any Exception, so a missing key only writes a verbose log line. The
		// field keeps its earlier value, which is null on a new object.
		try {
			mEHSOptions = aJSONObject.getString("ehsOptions");
			// The same string is also stored under the key "ehsOptions", for callers that take
			// options as a map.
			mEHSOptionMap.put("ehsOptions", mEHSOptions);
		} catch (Exception e) {
			OSLog.v("have no EHS Options field.", e);
		}

		try {
			mChatCategoryOptions = aJSONObject.getString("chatCategoryOptions");
			mServiceCallOptionMap.put("chatCategoryOptions", mChatCategoryOptions);
		} catch (Exception e) {
			OSLog.v("have no chat category Options field.", e);
		}

		try {
			mServiceOrderPriorityOptions = aJSONObject.getString("serviceOrderPriorityOptions");
			mServiceOrderPriorityOptionMap.put("serviceOrderPriorityOptions", mServiceOrderPriorityOptions);
		} catch (Exception e) {
			OSLog.v("have no serviceOrderPriorityOptions field.", e);
		}

		try {
			mCloudConfig = aJSONObject.getString("cloudConfiguration");
			mCloudConfigMap.put("cloudConfiguration", mCloudConfig);
		} catch (Exception e) {
			OSLog.v("have no cloud configuration.", e);
		}

		try {
			// This key is read again below into equipmentDeletionReplacedByOption, so the map,
			// mEquipmentDeleteReplaceByOptions and that field all hold the same string.
			mEquipmentDeleteReplaceByOptions = aJSONObject.getString("equipmentDeletionReplacedByOption");
			mEquipmentDeleteReplaceByMap.put("equipmentDeletionReplacedByOption",
					mEquipmentDeleteReplaceByOptions);
		} catch (Exception e) {
			OSLog.v("have no cloud configuration.", e);
		}

		try {
			// From here on, values are kept only as strings, with no map copy.
			servicesRequiredOptions = aJSONObject.getString("servicesRequiredOptions");
		} catch (Exception e) {
			OSLog.v("have no Services Required Options field.", e);
		}

		try {
			gxpOptions = aJSONObject.getString("gxpOptions");
		} catch (Exception e) {
			OSLog.v("have no GXP Options field.", e);
		}

		try {
			// Several JSON keys differ from their field names: "PMServicesOptions" goes into
			// PMServicesOption. The additional repairs, warranty, engineer location and
			// standard/enhanced PM keys below do the same. A renamed key must be matched here, not
			// in the getter name.
			PMServicesOption = aJSONObject.getString("PMServicesOptions");
		} catch (Exception e) {
			OSLog.v("have no GXP Options field.", e);
		}

		try {
			AdditionalRepairsSystemChecksOption = aJSONObject.getString("additionalRepairsOrSystemChecksOptions");
		} catch (Exception e) {
			OSLog.v("have no GXP Options field.", e);
		}

		try {
			AdditionalCoverageIncludedOption = aJSONObject.getString("additionalCoverageIncluded");
		} catch (Exception e) {
			OSLog.v("have no GXP Options field.", e);
		}

		try {
			onWarrantyOptions = aJSONObject.getString("warrantyOptions");
		} catch (Exception e) {
			OSLog.v("have no On Warranty Data Options field.", e);
		}

		try {
			equipmentDeletionReplacedByOption = aJSONObject.getString("equipmentDeletionReplacedByOption");
		} catch (Exception e) {
			OSLog.v("have no Replaced By Options field.", e);
		}

		try {
			instrumentConditionOptions = aJSONObject.getString("instrumentConditionOptions");
		} catch (Exception e) {
			OSLog.v("have no Instrument Condition Options field.", e);
		}

		try {
			engineerLocation = aJSONObject.getString("engineerLocationOptions");
		} catch (Exception e) {
			OSLog.v("have no engineerLocation Options field.", e);
		}

		try {
			criticalityOptions = aJSONObject.getString("criticalityOptions");
		} catch (Exception e) {
			OSLog.v("have no criticality Options field.", e);
		}

		try {
			standardEnhancedPM = aJSONObject.getString("standardEnhancedPMOptions");
		} catch (Exception e) {
			OSLog.v("have no standardEnhancedPM Options field.", e);
		}

		try{
			statusOptions = aJSONObject.getString("statusOptions");
		}catch(Exception e){
			OSLog.v("have no status Options field.", e);
		}

		try{
			coverageRequestedOptions = aJSONObject.getString("coverageRequestedOptions");
		}catch(Exception e){
			OSLog.v("have no coverage Requested Options field.", e);
		}

		try{
			boolOptions = aJSONObject.getString("boolOptions");
		}catch(Exception e){
			OSLog.v("have no bool Options field.", e);
		}

		try{
			coverageType = aJSONObject.getString("coverageType");
		}catch(Exception e){
			OSLog.v("have no coverage type Options field.", e);
		}

		try{
			coverageElement = aJSONObject.getString("coverageElement");
		}catch(Exception e){
			OSLog.v("have no coverage element Options field.", e);
		}

		try{
			currencies = aJSONObject.getString("currencies");
		}catch(Exception e){
			OSLog.v("have no currency Options field.", e);
		}

		try{
			costingPeriod = aJSONObject.getString("costingPeriod");
		}catch(Exception e){
			OSLog.v("have no costing period Options field.", e);
		}

	}

	public String getServicesRequiredOptions() {
		return servicesRequiredOptions;
	}

	/**
	 * Returns the field itself, not a copy, so a caller's changes are seen by every other holder
	 * of this response.
	 */
	public Map<String, String> getEHSFieldOptions() {
		return mEHSOptionMap;
	}

	public Map<String, String> getServiceCallTypeOptions() {
		return mServiceCallOptionMap;
	}

	public Map<String, String> getServiceOrderPriorityOptionMap() {
		return mServiceOrderPriorityOptionMap;
	}

	public Map<String, String> getCloudConfigMap() {
		return mCloudConfigMap;
	}

	public Map<String, String> getGxpOptionsMap() {
		return this.mGxpOptionsMap;
	}

	public ChatConfiguration getChatConfiguration() {
		return chatConfiguration;
	}

	public String getGxpOptions() {
		return gxpOptions;
	}

	public String getStatusOptions() {
		return statusOptions;
	}

	/**
	 * Replaces whatever deserializeFrom built, and accepts null.
	 */
	public void setChatConfiguration(ChatConfiguration chatConfiguration) {
		this.chatConfiguration = chatConfiguration;
	}

	public String getPMServicesOption(){
		return PMServicesOption;
	}

	public String getAdditionalRepairsSystemChecksOption(){
		return AdditionalRepairsSystemChecksOption;
	}

	public String getAdditionalCoverageIncludedOption() { return AdditionalCoverageIncludedOption; }

	public String getOnWarrantyOptions(){
		return onWarrantyOptions;
	}

	public String getEquipmentDeletionReplacedByOption(){
		return equipmentDeletionReplacedByOption;
	}

	public String getInstrumentConditionOptions(){
		return instrumentConditionOptions;
	}

	public String getEngineerLocationOptions(){
		return engineerLocation;
	}

	public String getCriticalityOptions(){
		return criticalityOptions;
	}

	public String getStandardEnhancedPMOptions(){
		return standardEnhancedPM;
	}

	public String getCoverageRequestedOptions(){
		return coverageRequestedOptions;
	}

	public String getBoolOptions(){
		return boolOptions;
	}

	public String getCoverageType(){
		return coverageType;
	}

	public String getCoverageElement(){
		return coverageElement;
	}

	public String getCurrencies(){
		return currencies;
	}

	public String getCostingPeriod(){
		return costingPeriod;
	}

	public Map<String, String> getEquipmentDeleteReplaceByMap(){
		return mEquipmentDeleteReplaceByMap;
	}

	public Map<String, String> getContractServiceTypesMap() {
		return mContractServiceTypesMap;
	}

	public Map<String, String> getContractTypesMap() {
		return mContractTypesMap;
	}

	public Map<String, String> getContractTypesForAddMap() {
		return mContractTypesForAddMap;
	}

}
