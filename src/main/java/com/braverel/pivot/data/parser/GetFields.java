/*
 * Fetches app configuration from the "configuration" resource. mConfigurationType picks what is
 * fetched and how it is handled: it is sent as the "type" query parameter, it picks the response
 * class in parseResult, and only the common type reaches saveSelectionOptions2Local. That method
 * writes the selection fields to the local table and fills static option lists on ARCMainFragment
 * and ChatRoomFragment. It then starts the S3, AWSMobileClient and Pinpoint analytics setup and
 * records a "Login" event. The chosen activity is the context for that setup and also decides how
 * much of it runs.
 */
package com.braverel.pivot.data.parser;

import android.app.Activity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.CurrencyItem;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItem;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.response.GetAddInstrumentFieldSelectOptionsResponse;
import com.braverel.pivot.data.parser.response.GetFeedbackPageDataResponse;
import com.braverel.pivot.data.parser.response.GetFieldsResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.SelectionFieldsTable;
import com.braverel.pivot.s3.CloudConfiguration;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.chat.ChatRoomFragment;
import com.braverel.pivot.ui.profile.CustomerSelectActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFields extends BaseHttpRequestTask<Void, Void>
{
    /**
     * Values for mConfigurationType. The same number is sent to the server as the "type" query
     * parameter and is tested again in parseResult and requestSuccess.
     */
    public static int CONFIGURATION_TYPE_COMMON = 1;
    public static int CONFIGURATION_TYPE_FEEDBACK_PAGE_DATA = 2;
    public static int CONFIGURATION_TYPE_ADD_INSTRUMENT = 3;

    /**
     * The constructor always overwrites this default, so the value passed by the caller is the one
     * used.
     */
    private int mConfigurationType = CONFIGURATION_TYPE_COMMON;
    /**
     * Kept for two uses: its class decides how much of the common configuration is saved, and it
     * is the context for AWSMobileClient and Pinpoint setup.
     */
    private Activity activity;

    public GetFields(Activity activity, int configurationType) {
        super(activity);
        this.activity = activity;
        mConfigurationType = configurationType;
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, Void... params) {
        // For example, CONFIGURATION_TYPE_ADD_INSTRUMENT adds type=3 to the query string.
        queryStringParams.put("type", Integer.toString(mConfigurationType));
    }

    @Override
    protected String getResourceType() {
        return "configuration";
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws JSONException, IOException
    {
        ResponseData retObj = null;

        // A null json skips every branch, so null is returned and requestSuccess saves nothing.
        if (json != null)
        {
            // The feedback and add-instrument types are bound by the Jackson mapper from the JSON
            // text. Every other value, the common type and unknown numbers alike, falls to the
            // else branch and is built with GetFieldsResponse.deserializeFrom.
            if (mConfigurationType == CONFIGURATION_TYPE_FEEDBACK_PAGE_DATA)
            {
                String jsonString = json.toString();
                retObj = mapper.readValue(jsonString, GetFeedbackPageDataResponse.class);
            }
            else if (mConfigurationType == CONFIGURATION_TYPE_ADD_INSTRUMENT)
            {
                String jsonString = json.toString();
                retObj = mapper.readValue(jsonString, GetAddInstrumentFieldSelectOptionsResponse.class);
            }
            else
            {
                // saveSelectionOptions2Local casts the result to GetFieldsResponse, and this
                // branch is what makes that cast hold for the common type.
                retObj = new GetFieldsResponse();
                ((GetFieldsResponse)retObj).deserializeFrom(json);
                return retObj;
            }

        }

        return retObj;
    }

    @Override
    protected boolean requestSuccess(Object result) {
        // Only a non-null result of the common type is stored locally. Feedback and add-instrument
        // results are only parsed here, and false is returned in every case.
        if(result != null) {
            if(mConfigurationType == CONFIGURATION_TYPE_COMMON) {
                saveSelectionOptions2Local(result);
            }
        }
        return false;
    }

    /**
     * Turns contract types into option items. Each option id is the item's position in the list,
     * its description is copied, and the whole ContractType is kept as the option. For example,
     * two contract types give ids 0 and 1. A null or empty input gives an empty list, never null.
     */
    private ArrayList<OptionItemData> contractTypes2OptionItems(List<EquipmentData.ContractType> contractTypes) {
        ArrayList<OptionItemData> optionItems = new ArrayList<>();
        if (contractTypes == null || contractTypes.isEmpty()) {
            return optionItems;
        } else {
            for (int i = 0; i < contractTypes.size(); i++) {
                OptionItemData optionItem = new OptionItemData();
                EquipmentData.ContractType contractType = contractTypes.get(i);

                optionItem.setDescription(contractType.getDescription());
                optionItem.setOptionId(i);
                optionItem.setOption(contractType);

                optionItems.add(optionItem);
            }
        }

        return optionItems;
    }

    /**
     * The EHS field options are refreshed for every caller. When the activity is a
     * CustomerSelectActivity, the method stops there: the other selection fields, the static
     * option lists, the chat limits, the AWS and Pinpoint setup and the "Login" event are all
     * skipped.
     */
    private void saveSelectionOptions2Local(Object result) {
        SelectionFieldsTable dbTable = (SelectionFieldsTable)DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
        GetFieldsResponse getFieldsResponse = (GetFieldsResponse)result;

        dbTable.refreshSelectionFieldData(getFieldsResponse.getEHSFieldOptions());

        if (!(activity instanceof CustomerSelectActivity)) {
            dbTable.refreshSelectionFieldData(getFieldsResponse.getServiceCallTypeOptions());
            dbTable.refreshSelectionFieldData(getFieldsResponse.getServiceOrderPriorityOptionMap());
            dbTable.refreshSelectionFieldData(getFieldsResponse.getCloudConfigMap());
            dbTable.refreshSelectionFieldData(getFieldsResponse.getEquipmentDeleteReplaceByMap());

            // One Gson instance parses every option payload below. Each call uses an anonymous
            // TypeToken so that Gson receives the full generic list type, which erasure would
            // otherwise lose.
            Gson gson = new Gson();

            ARCMainFragment.mServiceRequired = gson.fromJson(getFieldsResponse.getServicesRequiredOptions(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.mGxpOptions = gson.fromJson(getFieldsResponse.getGxpOptions(),new TypeToken<List<OptionItemData>>() {
            }.getType());
            // The on-warranty options are parsed as contract types and then converted. Their
            // option ids are therefore list positions, not values sent by the server.
            ARCMainFragment.OnWarrantyData = contractTypes2OptionItems(gson.fromJson(getFieldsResponse.getOnWarrantyOptions(),new TypeToken<List<EquipmentData.ContractType>>() {
            }.getType()));
            ARCMainFragment.replaceBy = gson.fromJson(getFieldsResponse.getEquipmentDeletionReplacedByOption(),new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.instrumentCondition = gson.fromJson(getFieldsResponse.getInstrumentConditionOptions(),new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.standardEnhancedPM = gson.fromJson(getFieldsResponse.getStandardEnhancedPMOptions(),new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.engineerLocation = gson.fromJson(getFieldsResponse.getEngineerLocationOptions(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.viewExistingOption = gson.fromJson(getFieldsResponse.getStatusOptions(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.criticalityOption = gson.fromJson(getFieldsResponse.getCriticalityOptions(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.PMServicesOption = gson.fromJson(getFieldsResponse.getPMServicesOption(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.AdditionalRepairsSystemChecks = gson.fromJson(getFieldsResponse.getAdditionalRepairsSystemChecksOption(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.AdditionalCoverageIncluded = gson.fromJson(getFieldsResponse.getAdditionalCoverageIncludedOption(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.coverageRequestedOptions = gson.fromJson(getFieldsResponse.getCoverageRequestedOptions(), new TypeToken<List<OptionItemData>>() {
            }.getType());
            ARCMainFragment.booleanOption = gson.fromJson(getFieldsResponse.getBoolOptions() , new TypeToken<List<OptionItemData>>() {}.getType());
            // The chat video-length and image-size limits come from the same response and are
            // stored in static fields of ChatRoomFragment.
            ChatRoomFragment.videoLength = getFieldsResponse.getChatConfiguration().getVideoMaximumDuration();
            ChatRoomFragment.maxSize = getFieldsResponse.getChatConfiguration().getImageMaximumSize();

            // The coverage type, coverage element and costing period lists use OptionItem, and the
            // currencies use CurrencyItem, rather than the OptionItemData used above.
            ARCMainFragment.coverageType = gson.fromJson(getFieldsResponse.getCoverageType(), new TypeToken<List<OptionItem>>(){}.getType());
            ARCMainFragment.coverageElement = gson.fromJson(getFieldsResponse.getCoverageElement(), new TypeToken<List<OptionItem>>(){}.getType());

            ARCMainFragment.currencies = gson.fromJson(getFieldsResponse.getCurrencies(), new TypeToken<List<CurrencyItem>>(){}.getType());
            ARCMainFragment.costingPeriod = gson.fromJson(getFieldsResponse.getCostingPeriod(), new TypeToken<List<OptionItem>>(){}.getType());

            /* Initialize S3 and AWSMobileClient */
            S3Manager.getInstance().setup();
            // The mobile client is initialized here, before its credentials provider and
            // configuration are read into the Pinpoint configuration below.
            AWSMobileClient.getInstance().initialize(activity).execute();

            PinpointConfiguration pinpointConfig = new PinpointConfiguration(
                    activity,
                    AWSMobileClient.getInstance().getCredentialsProvider(),
                    AWSMobileClient.getInstance().getConfiguration());

            try {
                // Reads the cloudConfiguration entry from the selection-field table refreshed
                // above and uses its mobileHubAppId as the Pinpoint app id.
                String cloudConfiguration = SelectionFieldsTable.getInstance().getSelectionFieldByKey("cloudConfiguration", CloudConfiguration.class).mobileHubAppId;
                pinpointConfig.withAppId(cloudConfiguration);
            } catch (Exception ignored) {
                // getSelectionFieldByKey rethrows Jackson's IOException unchecked (SneakyThrows).
                if (ignored instanceof RuntimeException) throw (RuntimeException) ignored;
                ignored.printStackTrace();
            }

            // A new PinpointManager replaces the one held in MyApplication. Its session is started
            // and any queued events are submitted before the "Login" event is recorded.
            MyApplication.mPinpointManager = new PinpointManager(pinpointConfig);
            MyApplication.mPinpointManager.getSessionClient().startSession();
            MyApplication.mPinpointManager.getAnalyticsClient().submitEvents();

            MyApplication.recordAnalyticsEvent("Login");
        }
    }
}
