/*
 * Runs a tabbed editor for an equipment request whose request type is 1 (add), 2 (change) or 3
 * (delete). It validates the request, uploads new photos to S3 and submits the request through
 * TagManager. onCreate builds one ARCEquipmentDetail from the arguments or from saved state and
 * hands it to every child tab. It then starts three server calls: device type groups, the contract
 * renewal window and the location configuration. Their results feed the tabs and decide whether a
 * new request may be submitted. A submit runs onActionDoneClicked, then submitRequest, then
 * checkMandatory. The save is then sent directly or, when photos need uploading, from the onFinish
 * upload callback. requestSuccess and requestError handle the reply. Static fields hold per-tab
 * badge counts, tab positions, option lists and the live instance, so onDestroy must reset them
 * before another instance is created.
 */
package com.braverel.pivot.ui.arc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.connection.HttpStatusCode;
import com.braverel.pivot.data.model.ARCConfigFile;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.ARCStatusChangeItem;
import com.braverel.pivot.data.model.ARCStatusItem;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.UserGroup;
import com.braverel.pivot.data.model.UserGroupItem;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.GetARCConfig;
import com.braverel.pivot.data.parser.GetCustomerContractRenewal;
import com.braverel.pivot.data.parser.GetCustomerDeviceTypeGroup;
import com.braverel.pivot.data.parser.response.ARCConfigurationResponse;
import com.braverel.pivot.data.parser.response.CustomerContractRenewalResponse;
import com.braverel.pivot.data.parser.response.CustomerTypeGroupResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.s3.UploadFileToS3Service;
import com.braverel.pivot.ui.arc.adapter.SimpleFragmentPagerAdapter;
import com.braverel.pivot.ui.arc.common.BadgeView;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.PhotoItemBean;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.fragment.CoverageDetailFragment;
import com.braverel.pivot.ui.arc.fragment.ModifyStatusFragment;
import com.braverel.pivot.ui.arc.fragment.OtherFragment;
import com.braverel.pivot.ui.arc.fragment.OtherInstrumentDeleteFragment;
import com.braverel.pivot.ui.arc.fragment.OtherInstrumentFragment;
import com.braverel.pivot.ui.arc.fragment.PEOnlyFragment;
import com.braverel.pivot.ui.arc.fragment.RegistrationFragment;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.home.SearchFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the S3 FileUploadListener passed to S3Manager in uploadPhoto, so a photo upload comes
 * back to onFinish here. The ListEditFragment hooks used here are onRequestSuccess,
 * onRequestError, requestSuccess and requestError, which receive the HTTP task that finished.
 */
public class ARCMainFragment extends ListEditFragment implements FileUploadListener {
    /**
     * Bundle key under which onSaveInstanceState stores details; onCreate reads it back only for
     * requests that are not view-existing.
     */
    public static final String ARC_EQUIPMENT = "ARCMainFragment:TAG_EQUIPMENT";
    public static final String ARC_EQUIPMENTDETAILS = "ARCMainFragment:TAG_EQUIPMENTDETAILS";
    /**
     * Set to the newest instance in onCreate and cleared in onDestroy; onRequestError reaches the
     * modify tab through this field rather than through this.
     */
    public static ARCMainFragment arcMainFragment;
    /**
     * Equipment snapshot before the change, taken from the arguments for change and view-existing
     * requests; onCreate fills its GxP description and onDestroy nulls it.
     */
    public static EquipmentData equipmentDataOld;
    /**
     * One error count per tab, in the same order as mFragmentList, also handed to the pager
     * adapter that draws the badges. initFragments only appends to it, so onDestroy must clear it
     * or a later instance would start with extra, stale entries.
     */
    public static List<Integer> mBadgeCountList = new ArrayList<>();
    /**
     * Tab index of the PE-only tab: 3 for add/change, 2 for delete. It is assigned only for
     * PE-only users, and checkMandatory reads it only in that case.
     */
    public static int PEFragmentPosition = 0;
    public static int OtherFragmentPosition = 0;
    /**
     * Option lists are only read by this class. onCreate iterates mGxpOptions and OnWarrantyData
     * for view-existing requests, so both must already be filled at that point.
     */
    public static ArrayList<OptionItemData> currencies;
    public static ArrayList<OptionItemData> costingPeriod;
    public static ArrayList<OptionItemData> booleanOption;
    public static ArrayList<OptionItemData> coverageType;
    public static ArrayList<OptionItemData> coverageElement;
    public static ArrayList<OptionItemData> replaceBy;
    public static ArrayList<OptionItemData> mServiceRequired;
    public static ArrayList<OptionItemData> coverageRequestedOptions;
    public static ArrayList<OptionItemData> AdditionalCoverageIncluded;
    public static ArrayList<OptionItemData> OnWarrantyData;
    public static ArrayList<OptionItemData> AdditionalRepairsSystemChecks;
    public static ArrayList<OptionItemData> PMServicesOption;
    public static ArrayList<OptionItemData> engineerLocation;
    public static ArrayList<OptionItemData> mGxpOptions;
    public static ArrayList<OptionItemData> criticalityOption;
    public static ArrayList<OptionItemData> instrumentCondition;
    public static ArrayList<OptionItemData> standardEnhancedPM;
    public static ArrayList<OptionItemData> viewExistingOption;
    public static final String LOCALE_SHOW_DATE = "LOCALE_SHOW_DATE";
    /**
     * Child tabs. Which of these exist depends on the request type, the PE-only flag and, for the
     * modify tab, view-existing super admin access (see initFragments).
     */
    public ModifyStatusFragment mModifyFragment;
    public OtherFragment mOtherFragment;
    public PEOnlyFragment mPEOnlyFragment;
    public RegistrationFragment mRegistrationFragment;
    private OtherInstrumentFragment mOtherInstrumentFragment;
    private CoverageDetailFragment mCoverageDetailFragment;
    private OtherInstrumentDeleteFragment mOtherInstrumentDeleteFragment;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private SimpleFragmentPagerAdapter mPagerAdapter;
    private List<String> mPageTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Equipment being edited; onCreate installs it into details except on the view-existing delete
     * path, which builds details from a request body plus this object.
     */
    private EquipmentData equipmentData;
    /**
     * The request model every tab edits, each getInstance receiving this same reference;
     * validation, upload and save all read from it.
     */
    private ARCEquipmentDetail details;
    private boolean mIsAddEquipment;
    private boolean isViewExisting;
    private boolean isDelete;
    /**
     * Copy of the photo list taken by submitRequest just before submitting. uploadPhoto rebuilds
     * details' photos from it, and requestError restores them from it.
     */
    private ArrayList<PhotoItemBean> tempPhoto;
    /**
     * Starts true so new submissions stay blocked until the renewal response decides otherwise.
     */
    private boolean customerContractRenewal = true;
    /**
     * The config fields below are filled by the GetARCConfig response in onRequestSuccess and stay
     * null until it arrives; onActionDoneClicked waits on modifyStatusOption for view-existing
     * requests.
     */
    public List<ARCConfigFile> configFiles;
    private int locationId;
    private String locationName;
    public List<UserGroup> groupToOption;
    public List<ARCStatusItem> modifyStatusOption;
    /**
     * Built once per tab by initBadgeViews.
     */
    private List<BadgeView> mBadgeViews;
    private LinearLayout timezone_layout;

    private TextView know_layout;

    /**
     * Replaces the title of item 2 and items 343 to 345 with the customer-specific labels from
     * UserManager. Any other id, or an empty configured label, leaves the existing title as it is.
     * For example, item 344 takes getCustomizeGeneral2(); if that is empty the method returns
     * early and setTitle is never reached.
     */
    public static void setCustomizeFieldTitle(ItemBean item) {
        String title;
        switch (item.getId()) {
            case 2:
                title = UserManager.getInstance().getCustomizeAssetId();
                if (StrUtil.isEmpty(title)) {
                    return;
                }
                break;
            case 343:
                title = UserManager.getInstance().getCustomizeGeneral1();
                if (StrUtil.isEmpty(title)) {
                    return;
                }

                break;
            case 344:
                title = UserManager.getInstance().getCustomizeGeneral2();
                if (StrUtil.isEmpty(title)) {
                    return;
                }
                break;
            case 345:
                title = UserManager.getInstance().getCustomizeGeneral3();
                if (StrUtil.isEmpty(title)) {
                    return;
                }
                break;
            default:
                return;

        }
        item.setTitle(title);
    }

    /**
     * Sets the PKI-mandatory error text on a field, for PE-only users only. A non-empty
     * compatibility value is wrapped as string_if + value + is_selected and inserted into the
     * pki_mandatory format. An empty or null value is inserted unchanged, so the message then
     * carries no condition.
     */
    public static void setPKIMandatory(Context mContext, ViewHolder holder, String pkiCompatibility) {
        if (UserManager.getInstance().isPEOnly()) {
            String ifStr = "";
            if (!StrUtil.isEmpty(pkiCompatibility)) {
                ifStr = mContext.getString(R.string.string_if) + pkiCompatibility + mContext.getString(R.string.is_selected);
            } else {
                ifStr = pkiCompatibility;
            }
            String txt = String.format(mContext.getString(R.string.pki_mandatory), ifStr);
            holder.text_input_layout.setError(txt);
        }
    }

    /**
     * Returns true only when an S3 upload was started, and the caller must then stop and let
     * onFinish complete the save. It requires tempPhoto to hold the snapshot taken in
     * submitRequest. details' photo list is emptied and refilled with just the not-yet-uploaded
     * photos, so photos that already have a key drop out of details. Example: a snapshot of
     * [first, A with a key, B without] leaves details holding [B], and B is the only file
     * uploaded.
     */
    private boolean uploadPhoto() {
        // A size of exactly 1 skips the upload; a size of 0 passes this test, but the loop then
        // finds nothing and returns false.
        if (details.getPhoto() != null && details.getPhoto().size() != 1) {
            details.getPhoto().clear();
            List<String> filePaths = new ArrayList<String>();
            File temFile;
            for (int i = 0; i < tempPhoto.size(); i++) {
                // The entry at index 0 is never uploaded nor copied back into details.
                if (i == 0) {
                    continue;
                }
                PhotoItemBean itemBean = tempPhoto.get(i);
                // An identifier with an empty resource key marks a photo that is not yet on S3.
                if (itemBean.getResourceFileIdentifier() != null && StrUtil.isEmpty(itemBean.getResourceFileIdentifier().getResourceKey())) {
                    temFile = new File(tempPhoto.get(i).getResourceFileIdentifier().getmLocalPath());
                    temFile = UploadFileToS3Service.compressImage(temFile);
                    // The key becomes the MD5 of the compressed file, which is what onFinish
                    // matches against the returned upload keys.
                    tempPhoto.get(i).getResourceFileIdentifier().setResourceKey(UploadFileToS3Service.getFileMD5(temFile));
                    filePaths.add(temFile.getPath());
                    details.getPhoto().add(tempPhoto.get(i));
                }
            }
            // With nothing new to send, false tells the caller to submit straight away.
            if (filePaths.size() == 0) {
                return false;
            }
            S3Manager.getInstance().uploadFileToS3(filePaths, S3Manager.getInstance().getBucketName("Equipment"), this, false);
            return true;
        }
        return false;
    }

    /**
     * Flags every registration item with this id as a missing mandatory field. For each match it
     * adds one to the first tab's count and redraws the tab badges.
     */
    public void addBadge(int id) {
        for (ItemBean item : mRegistrationFragment.getItemList()) {
            if (item.getId() == id) {
                item.setErrorMandatory(true);
                mBadgeCountList.set(0, mBadgeCountList.get(0) + 1);
                setUpTabBadge();
            }
        }
    }

    /**
     * Same as addBadge but sets the email-format error flag, used when a field has a value that
     * fails Utils.isEmail.
     */
    public void addBadgeEmail(int id) {
        for (ItemBean item : mRegistrationFragment.getItemList()) {
            if (item.getId() == id) {
                item.setErrorEmail(true);
                mBadgeCountList.set(0, mBadgeCountList.get(0) + 1);
                setUpTabBadge();
            }
        }
    }

    /**
     * Returns true when anything is invalid. It resets the counts of the tabs it checks, then runs
     * the modify-status check, the request-type field checks and the PE-only format checks. Each
     * failure flags its item and raises that tab's badge count. Finally it moves the pager to the
     * first tab with errors. The second tab's count is not reset here.
     */
    public boolean checkMandatory() {
        boolean result = false;
        mBadgeCountList.set(0, 0);
        mBadgeCountList.set(2, 0);
        // The last index is the modify-status tab when one was added and otherwise the Other tab.
        mBadgeCountList.set(mBadgeCountList.size() - 1, 0);
        mBadgeCountList.set(OtherFragmentPosition, 0);
        if (UserManager.getInstance().isPEOnly()) {
            mBadgeCountList.set(PEFragmentPosition, 0);
        }
        // Only the modify tab's recipient list is checked here, and only for view-existing
        // requests seen by a super admin.
        if (mModifyFragment != null) {
            mModifyFragment.setErrorVisible(false);
            if (isViewExisting && UserManager.getInstance().isSuperAdmin()) {
                // Drops a trailing blank recipient, the blank row submitRequest adds after a
                // failed check, so it neither counts as a recipient nor fails email validation.
                if (details.getStatusChangeItem().getToList() != null && details.getStatusChangeItem().getToList().size() != 0 && StrUtil.isEmpty(details.getStatusChangeItem().getToList().get(details.getStatusChangeItem().getToList().size() - 1))) {
                    details.getStatusChangeItem().getToList().remove(details.getStatusChangeItem().getToList().size() - 1);
                }
                // Recipients are required unless the selected status equals the fixed zero UUID
                // string; a null status also requires them.
                if ((details.getStatusChangeItem().getStatus() == null || !"00000000-0000-0000-0000-000000000000".equals(details.getStatusChangeItem().getStatus().toString())) && (details.getStatusChangeItem().getToList() == null || details.getStatusChangeItem().getToList().size() == 0)) {
                    result = true;
                    mModifyFragment.setErrorVisible(true);
                    mBadgeCountList.set(mBadgeCountList.size() - 1, mBadgeCountList.get(mBadgeCountList.size() - 1) + 1);
                    setUpTabBadge();
                }
            }
        }
        // Delete requests need an effective date (item 30) and the GxP (item 10), which the
        // request body reads.
        if (details.getRequestType() == 3) {
            if (details.getEffectiveDate() == null) {
                addBadge(30);
                result = true;
            }
            if (details.getEquipmentDetails().getGxpDetail() == null) {
                addBadge(10);
                result = true;
            }
            // Redraws the registration list so the newly set error flags show up.
            mRegistrationFragment.mAdapter.notifyDataSetChanged();
        } else {
            // PKI tag (item 1) is required only for change requests.
            if ((details.getEquipmentDetails().getmPkiTag() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmPkiTag())) && details.getRequestType() == 2) {
                addBadge(1);
                result = true;
            }
            if ((details.getEquipmentDetails().getSerial() == null || TextUtils.isEmpty(details.getEquipmentDetails().getSerial())) && details.getRequestType() != 3) {
                addBadge(4);
                result = true;
            }
            // Add and change requests need manufacturer (5), model (6), department (12), cost
            // center (13), contact name (15), contact email (17), location (23), building (24) and
            // room (26); GxP (10) is required only for change requests.
            if (details.getEquipmentDetails().getmMfg() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmMfg())) {
                addBadge(5);
                result = true;
            }
            if (details.getEquipmentDetails().getModel() == null || TextUtils.isEmpty(details.getEquipmentDetails().getModel())) {
                addBadge(6);
                result = true;
            }
            if (details.getRequestType() != 1) {
                if (details.getEquipmentDetails().getGxpDetail() == null) {
                    addBadge(10);
                    result = true;
                }
            }
            if (details.getEquipmentDetails().getDepartment() == null || TextUtils.isEmpty(details.getEquipmentDetails().getDepartment())) {
                addBadge(12);
                result = true;
            }

            if (details.getEquipmentDetails().getmCostCenter() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmCostCenter())) {
                addBadge(13);
                result = true;
            }

            if (details.getEquipmentDetails().getContactName() == null || TextUtils.isEmpty(details.getEquipmentDetails().getContactName())) {
                addBadge(15);
                result = true;
            }

            if (details.getEquipmentDetails().getContactEmail() == null || TextUtils.isEmpty(details.getEquipmentDetails().getContactEmail())) {
                addBadge(17);
                result = true;
            }

            if (details.getEquipmentDetails().getLocationName() == null || TextUtils.isEmpty(details.getEquipmentDetails().getLocationName())) {
                addBadge(23);
                result = true;
            }
            if (details.getEquipmentDetails().getmBuilding() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmBuilding())) {
                addBadge(24);
                result = true;
            }
            if (details.getEquipmentDetails().getRoom() == null || TextUtils.isEmpty(details.getEquipmentDetails().getRoom())) {
                addBadge(26);
                result = true;
            }
            // Format checks run only on non-empty values, so one field gets either the mandatory
            // flag or the email flag, never both. Lab manager email (21) may stay empty but must
            // be valid if given.
            if (details.getEquipmentDetails().getContactEmail() != null && !TextUtils.isEmpty(details.getEquipmentDetails().getContactEmail())
                    && !Utils.isEmail(details.getEquipmentDetails().getContactEmail())) {
                addBadgeEmail(17);
                result = true;
            }
            if (details.getEquipmentDetails().getmLabManagerEmail() != null && !TextUtils.isEmpty(details.getEquipmentDetails().getmLabManagerEmail())
                    && !Utils.isEmail(details.getEquipmentDetails().getmLabManagerEmail())) {
                addBadgeEmail(21);
                result = true;
            }

            // setDefaultValue gives change requests an effective date, so this fires only when
            // that date has been cleared since.
            if (details.getRequestType() == 2 && details.getEffectiveDate() == null) {
                addBadge(30);
                result = true;
            }
            if ((mRegistrationFragment != null) && (mRegistrationFragment.mAdapter != null)) {
                mRegistrationFragment.mAdapter.notifyDataSetChanged();
            }
        }
        // PE-only tab items 326 (assigned PE admin), 373 (vendor email) and 372 (vendor telephone)
        // may be empty but must be valid when filled. Each item's flag is cleared again when it
        // passes, and the phone check uses the email flag too.
        if (UserManager.getInstance().isPEOnly()) {
            for (ItemBean item : mPEOnlyFragment.getItemList()) {
                if (item.getId() == 326) {        //Assigned PE Admin
                    if (!StrUtil.isEmpty(details.getAssignedPEAdmin()) && !StrUtil.isEmail(details.getAssignedPEAdmin())) {
                        item.setErrorEmail(true);
                        mBadgeCountList.set(PEFragmentPosition, mBadgeCountList.get(PEFragmentPosition) + 1);
                        result = true;
                    } else {
                        item.setErrorEmail(false);
                    }
                }
                if (item.getId() == 373) {
                    if (!StrUtil.isEmpty(details.getEquipmentDetails().getTpvVendorEmail()) && !StrUtil.isEmail(details.getEquipmentDetails().getTpvVendorEmail())) {
                        item.setErrorEmail(true);
                        mBadgeCountList.set(PEFragmentPosition, mBadgeCountList.get(PEFragmentPosition) + 1);
                        result = true;
                    } else {
                        item.setErrorEmail(false);
                    }
                }
                if (item.getId() == 372) {
                    if (!StrUtil.isEmpty(details.getEquipmentDetails().getTpvVendorTelephone()) && !StrUtil.isPhone(details.getEquipmentDetails().getTpvVendorTelephone())) {
                        item.setErrorEmail(true);
                        mBadgeCountList.set(PEFragmentPosition, mBadgeCountList.get(PEFragmentPosition) + 1);
                        result = true;
                    } else {
                        item.setErrorEmail(false);
                    }
                }
            }
            // The earlier checks also set result, so an error on another tab redraws the badges
            // here as well.
            if (result && mPEOnlyFragment != null && mPEOnlyFragment.mAdapter != null) {
                setUpTabBadge();
                mPEOnlyFragment.mAdapter.notifyDataSetChanged();
            }
        }
        // Moves to the lowest-index tab with a positive count; isScroll stops later tabs from
        // overriding it. Counts [0, 0, 2, 1] select tab 2.
        boolean isScroll = true;
        for (int i = 0; i < mBadgeCountList.size(); i++) {
            if (mBadgeCountList.get(i) > 0) {
                if (isScroll) {
                    mViewPager.setCurrentItem(i);
                    isScroll = false;
                }
            }
        }

        return result;
    }

    /**
     * Builds details in one of six ways (view-existing or new, times add, delete or change). It
     * then creates the tabs, fills defaults and starts the server calls. Arguments take priority
     * for view-existing requests; new requests prefer savedInstanceState when there is one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arcMainFragment = this;
        Bundle data = getArguments();
        if (data != null) {
            mIsAddEquipment = data.getBoolean("isAdd");
            isDelete = data.getBoolean("com.braverel.pivot.ui.arc:IS_DELETE_TAG_INTENT_KEY");
            isViewExisting = data.getBoolean("view_existing");
            locationName = data.getString("locationName");
            locationId = data.getInt("locationId", 0);
        }

        // For view-existing requests the "view_existing_request" argument is an ARCEquipmentDetail
        // for add and change, but a DeleteEquipmentRequestBody for delete, which is turned into
        // details through its constructor.
        if (isViewExisting) {
            equipmentDataOld = (EquipmentData) data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD");
            equipmentData = (EquipmentData) data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA");
            if (mIsAddEquipment) {
                details = (ARCEquipmentDetail) data.getSerializable("view_existing_request");
                details.setEquipmentDetails(equipmentData);
            } else if (isDelete) {
                EquipmentADCRequest.DeleteEquipmentRequestBody requestBody = (EquipmentADCRequest.DeleteEquipmentRequestBody) data.getSerializable("view_existing_request");
                details = new ARCEquipmentDetail(requestBody, equipmentData);
            } else {
                details = (ARCEquipmentDetail) data.getSerializable("view_existing_request");
                equipmentDataOld = (EquipmentData) data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD");
                details.setEquipmentDetails(equipmentData);
            }
            // The notify recipients arrive as one semicolon-joined string and are split into a
            // list for editing. Two addresses joined by one semicolon become a two-element list.
            // submitRequest and onFinish join the list back before saving.
            if (!StrUtil.isEmpty(details.getNotify())) {
                String[] split = details.getNotify().split(";");
                List<String> emails = new ArrayList<String>();
                for (String email : split) {
                    emails.add(email);
                }
                details.setmNotify(emails);
            }
            // Copies the display text of the matching GxP option, matched by option id, into the
            // current and the old equipment so the tabs can show it.
            if (equipmentData.getGxpDetail() != null) {
                for (OptionItemData option : mGxpOptions) {
                    if (option.getOptionId() == equipmentData.getGxpDetail().getOptionId()) {
                        equipmentData.getGxpDetail().setDescription(option.getDescription());
                        break;
                    }
                }
            }
            if (equipmentDataOld != null && equipmentDataOld.getGxpDetail() != null) {
                for (OptionItemData option : mGxpOptions) {
                    if (option.getOptionId() == equipmentDataOld.getGxpDetail().getOptionId()) {
                        equipmentDataOld.getGxpDetail().setDescription(option.getDescription());
                        break;
                    }
                }
            }
            // OnWarrantyData options wrap EquipmentData.ContractType values; the first one whose
            // code equals the equipment's contract type code supplies the description.
            if (equipmentData.getCurrentContractType() != null) {
                for (OptionItemData option : OnWarrantyData) {
                    if (equipmentData.getCurrentContractType().getCode() != null && equipmentData.getCurrentContractType().getCode().equals(((EquipmentData.ContractType) option.getOption()).getCode())) {
                        equipmentData.getCurrentContractType().setDescription(option.getDescription());
                        break;
                    }
                }
            }
        } else {
            details = savedInstanceState == null ? new ARCEquipmentDetail() : (ARCEquipmentDetail) savedInstanceState.getSerializable(ARC_EQUIPMENT);

            // For a new add request the search category picks which field of the blank equipment
            // is seeded. The value is stored under the category number as a string key, so
            // category 2 reads data.getString("2") into the serial.
            if (mIsAddEquipment) {
                equipmentData = savedInstanceState == null ? new EquipmentData() : (EquipmentData) savedInstanceState.getSerializable(ARC_EQUIPMENTDETAILS);
                switch (data.getInt(SearchFragment.CATEGORY)) {
                    case 1:
                        String pkiTag = data.getString(String.valueOf(data.getInt(SearchFragment.CATEGORY)));
                        equipmentData.setPkiTag(pkiTag);
                        break;
                    case 2:
                        String serial = data.getString(String.valueOf(data.getInt(SearchFragment.CATEGORY)));
                        equipmentData.setSerial(serial);
                        break;
                    case 3:
                        String assetId = data.getString(String.valueOf(data.getInt(SearchFragment.CATEGORY)));
                        equipmentData.setmAssetId(assetId);
                        break;
                    case 4:
                        String sys = data.getString(String.valueOf(data.getInt(SearchFragment.CATEGORY)));
                        equipmentData.setmSystemId(sys);
                        break;
                    default:
                        break;
                }
                details.setRequestType(1);
            } else if (isDelete) {
                // Delete falls back to blank equipment when none was passed, so later calls on
                // equipmentData have an object to work with.
                equipmentData = (EquipmentData) (savedInstanceState == null ? data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA") : savedInstanceState.getSerializable(ARC_EQUIPMENTDETAILS));
                if (equipmentData == null) {
                    equipmentData = new EquipmentData();
                }
                details.setRequestType(3);
            } else {
                details.setRequestType(2);
                equipmentData = (EquipmentData) (savedInstanceState == null ? data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA") : savedInstanceState.getSerializable(ARC_EQUIPMENTDETAILS));
                equipmentDataOld = (EquipmentData) (data.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD"));

            }
            details.setEquipmentDetails(equipmentData);
        }
        // Only change requests show the initial values next to the edited ones.
        details.setShowInitialValue(details.getRequestType() == 2 ? true : false);
        // Defaults are written into details after the tabs have been built from it.
        initFragments();
        setDefaultValue();
        // Both responses arrive in onRequestSuccess. The renewal call also decides
        // customerContractRenewal, and on error it clears the flag in onRequestError.
        GetCustomerDeviceTypeGroup task = new GetCustomerDeviceTypeGroup(getContext());
        task.setHttpRequestListener(this);
        task.execute();

        GetCustomerContractRenewal contractRenewal = new GetCustomerContractRenewal(getContext());
        contractRenewal.setHttpRequestListener(this);
        contractRenewal.execute();

        // Config is fetched only when a location name is known. Delete requests read it from
        // equipmentData; other types read it from the equipment inside details.
        if ((details.getRequestType() == 3 && !StrUtil.isEmpty(equipmentData.getLocationName()))
                || (details.getRequestType() != 3 && !StrUtil.isEmpty(details.getEquipmentDetails().getLocationName()))
        ) {
            GetARCConfig getARCConfig = new GetARCConfig(getContext(), UserManager.getInstance().getCustomerId(),
                    details.getRequestType() == 3 ? equipmentData.getLocationName() : details.getEquipmentDetails().getLocationName(), details.getRequestId(), details.getRequestType());
            getARCConfig.setHttpRequestListener(this);
            getARCConfig.execute();
        }

        // A non-zero access code is turned into an error message resource through HttpStatusCode
        // and shown as a warning.
        if (details.getUserCanAccessRequest() != 0) {
            showAlertDialog(getString(R.string.alertbox_title_warning), getString(HttpStatusCode.getErrorDescriptionResId(details.getUserCanAccessRequest())));
        }
    }

    @Override
    protected int
    getContentViewResourceId() {
        return R.layout.activity_arc_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    /**
     * For view-existing requests a tap does nothing until the config response has filled
     * modifyStatusOption.
     */
    @Override
    protected void onActionDoneClicked() {
        // New requests are blocked during the contract renewal window. customerContractRenewal
        // starts true, so submit stays blocked until the renewal response arrives and clears it
        // (a failed renewal call clears it too).
        if (!isViewExisting) {
            if (customerContractRenewal) {
                showAlertDialog(R.string.alertbox_title_warning, R.string.contract_renewal_tip);
                return;
            }
        }
        if (!isViewExisting || (isViewExisting && modifyStatusOption != null)) {
            submitRequest();
        }
    }

    /**
     * Creates one BadgeView per tab, once; later calls keep the existing list.
     */
    private void initBadgeViews() {
        if (mBadgeViews == null) {
            mBadgeViews = new ArrayList<>();

            for (int i = 0; i < mFragmentList.size(); i++) {
                BadgeView mBadgeView = new BadgeView(getActivity());
                mBadgeView.setBadgeMargin(0, 6, 10, 0);
                mBadgeView.setTextSize(10);
                mBadgeViews.add(mBadgeView);
            }
        }
    }

    /**
     * Chooses the tabs, their titles, their badge slots and whether they are read-only; the three
     * lists must stay in the same order because they are read by index. For view-existing requests
     * isReadOnly is true when there is no creator. Otherwise it is true for a non-super admin when
     * the request is locked. It is also true when that user is not the creator, unless the
     * internal status equals the fixed UUID, the assign-to-customer type is 2 or 3, and the user's
     * email equals the lab manager email. A super admin with a known creator is never read-only.
     */
    private void initFragments() {
        boolean isReadOnly = false;
        if (isViewExisting) {
            isReadOnly = details.getCreateBy() == null ||
                    !UserManager.getInstance().isSuperAdmin() &&
                            (details.isLocked() ||
                                    (UserManager.getInstance().getUserId() != details.getCreateBy().getUserId() &&
                                            !("3AA67B71-A4F3-4944-A8D9-267BB92563FD".equalsIgnoreCase(details.getInternalStatus())
                                                    && (details.getAssignToCustomerType() == 2 ||
                                                    details.getAssignToCustomerType() == 3)
                                                    && (UserManager.getInstance().getUserEmail().equalsIgnoreCase(details.getEquipmentDetails().getmLabManagerEmail())))));
        }
        // True when the access code is non-zero; the later tabs receive isReadOnly || isAllowEdit
        // as their read-only flag.
        boolean isAllowEdit = details.getUserCanAccessRequest() != 0;

        // Example: a PE-only change request gets five tabs, PEFragmentPosition 3 and
        // OtherFragmentPosition 4. A delete request has no coverage tab and uses
        // OtherInstrumentDeleteFragment as its second tab.
        if (details.getRequestType() != 3) {
            mPageTitleList.add(getString(R.string.equipment_detail));
            mPageTitleList.add(getString(R.string.additional_details));
            mPageTitleList.add(getString(R.string.contract_coverage));

            if (UserManager.getInstance().isPEOnly()) {
                mPageTitleList.add(getString(R.string.pe_only));
            }
            mPageTitleList.add(getString(R.string.additional_information));

            mBadgeCountList.add(0);
            mBadgeCountList.add(0);
            mBadgeCountList.add(0);
            if (UserManager.getInstance().isPEOnly()) {
                mBadgeCountList.add(0);
                PEFragmentPosition = 3;
            }
            mBadgeCountList.add(0);

            mRegistrationFragment = RegistrationFragment.getInstance(details, mPageTitleList.get(0), isReadOnly, isAllowEdit, isViewExisting);
            mOtherInstrumentFragment = OtherInstrumentFragment.getInstance(details, mPageTitleList.get(1), isReadOnly || isAllowEdit);
            mCoverageDetailFragment = CoverageDetailFragment.getInstance(details, mPageTitleList.get(2), isReadOnly || isAllowEdit);
            if (UserManager.getInstance().isPEOnly()) {
                mPEOnlyFragment = PEOnlyFragment.getInstance(details, mPageTitleList.get(3), isReadOnly || isAllowEdit);
                mOtherFragment = OtherFragment.getInstance(details, mPageTitleList.get(4), isReadOnly || isAllowEdit, isViewExisting);
            } else {
                mOtherFragment = OtherFragment.getInstance(details, mPageTitleList.get(3), isReadOnly || isAllowEdit, isViewExisting);
            }

            mFragmentList.add(mRegistrationFragment);
            mFragmentList.add(mOtherInstrumentFragment);
            mFragmentList.add(mCoverageDetailFragment);
            if (UserManager.getInstance().isPEOnly()) {
                mFragmentList.add(mPEOnlyFragment);
            }
            mFragmentList.add(mOtherFragment);
            OtherFragmentPosition = mFragmentList.size() - 1;
        } else {
            mPageTitleList.add(getString(R.string.equipment_detail));
            mPageTitleList.add(getString(R.string.additional_details));

            if (UserManager.getInstance().isPEOnly()) {
                mPageTitleList.add(getString(R.string.pe_only));
            }
            mPageTitleList.add(getString(R.string.additional_information));

            mBadgeCountList.add(0);
            mBadgeCountList.add(0);
            if (UserManager.getInstance().isPEOnly()) {
                mBadgeCountList.add(0);
                PEFragmentPosition = 2;
            }
            mBadgeCountList.add(0);

            mRegistrationFragment = RegistrationFragment.getInstance(details, mPageTitleList.get(0), isReadOnly, isAllowEdit, isViewExisting);
            mOtherInstrumentDeleteFragment = OtherInstrumentDeleteFragment.getInstance(details, mPageTitleList.get(1), mIsAddEquipment);
            if (UserManager.getInstance().isPEOnly()) {
                mPEOnlyFragment = PEOnlyFragment.getInstance(details, mPageTitleList.get(2), isReadOnly || isAllowEdit);
                mOtherFragment = OtherFragment.getInstance(details, mPageTitleList.get(3), isReadOnly || isAllowEdit, isViewExisting);
            } else {
                mOtherFragment = OtherFragment.getInstance(details, mPageTitleList.get(2), isReadOnly || isAllowEdit, isViewExisting);
            }
            mFragmentList.add(mRegistrationFragment);
            mFragmentList.add(mOtherInstrumentDeleteFragment);
            if (UserManager.getInstance().isPEOnly()) {
                mFragmentList.add(mPEOnlyFragment);
            }
            mFragmentList.add(mOtherFragment);
            OtherFragmentPosition = mFragmentList.size() - 1;
        }
        // The modify-status tab, when added, is always last, which is why checkMandatory and
        // submitRequest use the last badge index for it.
        if (isViewExisting) {
            if (!isReadOnly && UserManager.getInstance().isSuperAdmin()) {
                mPageTitleList.add(getString(R.string.modify_status));
                mBadgeCountList.add(0);
                mModifyFragment = ModifyStatusFragment.getInstance(details, getString(R.string.modify_status));
                mFragmentList.add(mModifyFragment);
            }
        }
        // Hiding the menu removes the done action, so a read-only request cannot be submitted.
        if (isReadOnly) {
            setMenuVisibility(false);
        }
    }

    /**
     * Binds the pager, the tabs and the badge counts; init calls it after the layout is inflated,
     * and it must run before any badge update because setUpTabBadge reads mTabLayout.
     */
    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mPagerAdapter = new SimpleFragmentPagerAdapter(getContext(), getFragmentManager(), mFragmentList, mPageTitleList, mBadgeCountList);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of size minus one keeps every tab's page created and kept, so validation can
        // reach each tab's adapter whichever tab is showing.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Selecting the Other tab calls setCheckBoxEnable on it each time; the -1 check covers the
        // case where the fragment is not in the list.
        if (mOtherFragment != null) {
            final int additionalPosition = mFragmentList.indexOf(mOtherFragment);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (additionalPosition == -1) {
                        return;
                    }
                    if (position == additionalPosition && mOtherFragment != null) {
                        mOtherFragment.setCheckBoxEnable();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // The time zone notice stays visible until the user taps it. That tap stores false with a
        // synchronous commit, so the notice stays hidden in later sessions.
        timezone_layout = (LinearLayout) findViewById(R.id.timezone_layout);
        SharedPreferences sharedPreferences = MyApplication.getDefaultPreferences();
        boolean localShowDate = sharedPreferences.getBoolean(LOCALE_SHOW_DATE, true);
        if (localShowDate) {
            timezone_layout.setVisibility(View.VISIBLE);
            know_layout = (TextView) findViewById(R.id.know_layout);
            know_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = MyApplication.getDefaultPreferences();
                    sharedPreferences.edit().putBoolean(LOCALE_SHOW_DATE, false).commit();
                    timezone_layout.setVisibility(View.GONE);
                }
            });
        } else {
            timezone_layout.setVisibility(View.GONE);
        }

        // The add-request note is shown only while creating a new add request; tapping it shows
        // the instructions.
        if (!isViewExisting && details.getRequestType() == 1) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.create_add_request_note);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(R.string.instructions, R.string.add_request_note);
                }
            });
        }

        // Badge views come first, then the tab views are drawn from the current counts.
        initBadgeViews();
        setUpTabBadge();
    }

    /**
     * Both objects are stored so a recreated new request resumes its edits in onCreate;
     * view-existing requests reload from the arguments instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARC_EQUIPMENTDETAILS, equipmentData);
        outState.putSerializable(ARC_EQUIPMENT, details);
    }

    /**
     * Resets the static state listed here, so the next instance starts with an empty badge list
     * and no leftover references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBadgeCountList.clear();
        arcMainFragment = null;
        equipmentDataOld = null;
        RegistrationFragment.modelItems = null;
    }

    @Override
    public void onStartUploadFile(String bucketName) {
    }

    /**
     * Called when S3 finishes. Each photo whose resource key is among the uploaded keys becomes
     * one JSON string in the request's files, so photos whose upload failed are left out. The
     * request is then sent: delete goes out directly. Other types join the notify list, for
     * example two entries become "first;second", and must pass checkMandatory again before they
     * are saved.
     */
    @Override
    public void onFinish(List<String> uploadKeys, List<String> failedKeys) {
        ArrayList<String> fileString = new ArrayList<>();
        for (int i = 0; i < details.getPhoto().size(); i++) {
            if (details.getPhoto().get(i).getResourceFileIdentifier() != null && uploadKeys.contains(details.getPhoto().get(i).getResourceFileIdentifier().getResourceKey())) {
                fileString.add(new Gson().toJson(details.getPhoto().get(i).getResourceFileIdentifier()));
            }
        }
        details.setFiles(fileString);

        // The delete path skips the notify join and the mandatory re-check.
        if (details.getRequestType() == 3) {
            EquipmentADCRequest.DeleteEquipmentRequestBody deleteEquipmentRequestBody = new EquipmentADCRequest.DeleteEquipmentRequestBody(details);
            TagManager.getInstance().deleteEquipmentFromServer(deleteEquipmentRequestBody, this, isViewExisting);
        } else {
            if (details.getmNotify() != null && details.getmNotify().size() != 0) {
                String resultStr = "";
                for (String str : details.getmNotify()) {
                    if (TextUtils.isEmpty(resultStr)) {
                        resultStr = str;
                    } else {
                        resultStr = resultStr + ";" + str;
                    }
                    details.setNotify(resultStr);
                }
            }
            if (!checkMandatory()) {
                // The mode argument is 1 for add and 2 for change, matching submitRequest.
                TagManager.getInstance().saveEquipDetailToServer(details, "", true, 0, mIsAddEquipment ? 1 : 2, this, isViewExisting);
            } else {
                showToast("Mandatory error");
            }
        }
    }

    @Override
    public void onFinishUploadFile(String bucketName, boolean hasFailedFile, Exception e) {
    }

    @Override
    public void onProgressChanged(String bucketName, long bytesCurrent, long bytesTotal) {
    }

    @Override
    protected void onProcessResult(final int requestCode, final int resultCode, int arg2, final Intent data) {

    }

    /**
     * A failed config call leaves no server status list, so the modify tab falls back to its
     * default status group.
     */
    @Override
    protected void onRequestError(BaseHttpRequestTask<?, ?> task, int result, String message) {
        super.onRequestError(task, result, message);
        if (task instanceof GetARCConfig) {
            if (arcMainFragment.mModifyFragment != null)
                arcMainFragment.mModifyFragment.setDefaultStatusGroup();
        } else if (task instanceof GetCustomerContractRenewal) {
            // Without a renewal window from the server, new requests are not blocked.
            customerContractRenewal = false;
        }
    }

    /**
     * Handles the three calls started in onCreate: device type groups go to the registration tab,
     * the renewal window sets the submit block, and the config fills the status, group and
     * template lists.
     */
    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData result) {
        super.onRequestSuccess(task, result);
        if (task instanceof GetCustomerDeviceTypeGroup) {
            CustomerTypeGroupResponse response = (CustomerTypeGroupResponse) result;
            mRegistrationFragment.setCustomerTypeGroup(response.getResult());
        }else if (task instanceof GetCustomerContractRenewal) {
            CustomerContractRenewalResponse response = (CustomerContractRenewalResponse) result;
            // Both Date values are local midnights, built with the same getYear base, so their
            // difference is the milliseconds from 1 January to today. passDays holds milliseconds,
            // and the check is inclusive against start and end from the response. On 11 January
            // the difference is 10 × 86,400,000 = 864,000,000, ignoring daylight-saving shifts. A
            // missing response, window or bound leaves the flag false.
            Date date = new Date();
            long currentTime = new Date(date.getYear(), 0, 1).getTime();
            long passDays = (new Date(date.getYear(), date.getMonth(), date.getDate()).getTime() - currentTime);
            customerContractRenewal = response != null && response.contractRenewal != null && response.contractRenewal.start != null &&
                    response.contractRenewal.end != null && passDays >= response.contractRenewal.start && passDays <= response.contractRenewal.end;
            // New requests are warned as soon as the window is known to be active;
            // onActionDoneClicked then blocks their submit.
            if (!isViewExisting) {
                if (customerContractRenewal) {
                    showAlertDialog(R.string.alertbox_title_warning, R.string.contract_renewal_tip);
                }
            }
        } else if (task instanceof GetARCConfig) {
            // generateStatusItem runs before the modify tab refresh so the tab finds a status item
            // with recipients filled from the fresh group list.
            ARCConfigurationResponse response = (ARCConfigurationResponse) result;
            modifyStatusOption = response.getEquipmentRequest().getStatusItems();
            groupToOption = response.getEquipmentRequest().getUserGroups();

            configFiles = response.getEquipmentRequest().getTemplateForms();

            generateStatusItem();
            if (mModifyFragment != null) {
                mModifyFragment.refreshView(modifyStatusOption, groupToOption);
            }
            if (mOtherFragment != null) {
                mOtherFragment.refreshConfigFile(configFiles);
            }
        }
    }

    /**
     * Creates the status change item once, when details has none. It takes the status and group
     * from the stored strings through UUID.fromString, which throws IllegalArgumentException on a
     * malformed value. The recipient list is filled from the emails of the group whose id string
     * equals the UUID's string form. Before the config arrives, groupToOption is null and no
     * recipients are added.
     */
    public void generateStatusItem() {
        if (details.getStatusChangeItem() == null) {
            ARCStatusChangeItem statusChangeItem = new ARCStatusChangeItem();
            if (!StrUtil.isEmpty(details.getInternalStatus())) {
                statusChangeItem.setStatus(UUID.fromString(details.getInternalStatus()));
            }
            if (!StrUtil.isEmpty(details.getUserGroup())) {
                statusChangeItem.setUserGroup(UUID.fromString(details.getUserGroup()));
            }
            details.setStatusChangeItem(statusChangeItem);

            if (details.getStatusChangeItem().getUserGroup() != null && groupToOption != null) {
                for (UserGroup userGroup : groupToOption) {
                    if (userGroup.getId().equals(details.getStatusChangeItem().getUserGroup().toString())) {
                        details.getStatusChangeItem().setToList(new ArrayList<String>());
                        for (UserGroupItem item : userGroup.getItems()) {
                            details.getStatusChangeItem().getToList().add(item.getEmail());
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles save and delete results. A delete shows a success dialog whose confirm button closes
     * the activity. An add or change shows a success dialog whose confirm either closes the
     * activity or, when the user asked to add the next system component, resets the form for
     * another entry.
     */
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        super.requestSuccess(task, result);
        if (task instanceof EquipmentADCRequest) {
            if (details.getRequestType() == 3) {
                showAlertDialog(-1, R.string.layout_delete_success_prompt, new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                        ARCMainFragment.this.getActivity().finish();
                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {

                    }
                });
            } else {

                showAlertDialog(getContext().getString(R.string.alertbox_title_success), getContext().getString(R.string.details_change_equipment_details_wait_for_verify), new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                        // Clears the component-specific, coverage, pricing, vendor and attachment
                        // fields. Contact, location, department and GxP are kept so the next
                        // component starts from the same site details.
                        if (details.isAddNextSystemComponent()) {
                            details.getEquipmentDetails().setPkiTag(null);
                            details.getEquipmentDetails().setmAssetId(null);
                            details.getEquipmentDetails().setSerial(null);
                            details.getEquipmentDetails().setModel(null);
                            details.getEquipmentDetails().setMfg(null);
                            details.getEquipmentDetails().setContractMaterial(null);
                            details.getEquipmentDetails().setContractMaterialDescription(null);
                            details.getEquipmentDetails().setProductHierarchy(null);
                            details.getEquipmentDetails().setProductLine(null);
                            details.getEquipmentDetails().setTypePEDefinedList(null);
                            details.getEquipmentDetails().setDeviceType(null);
                            details.getEquipmentDetails().setComments(null);
                            details.getEquipmentDetails().setContractNote(null);
                            // Coverage start is reset to the same first-of-next-month default that
                            // setDefaultValue uses.
                            details.getEquipmentDetails().setCoverageStartDate(Utils.getFirstDayOfNextMonth());
                            details.getEquipmentDetails().setEquipmentId(null);
                            details.getEquipmentDetails().setmContractNumber(null);
                            details.getEquipmentDetails().setmContractLine(null);
                            details.getEquipmentDetails().setCoverageEndDate(null);
                            details.getEquipmentDetails().setStartUpDate(null);
                            details.getEquipmentDetails().setmPurchaseOrderNumber(null);
                            details.setCostForProposedMaintanence(null);
                            details.setDiscount(null);
                            details.getEquipmentDetails().setAnnualPrice(null);
                            details.setNeedAdjustContractPrice(null);
                            details.setOriginalPO(null);
                            details.setQuoteNoOfAdjustment(null);
                            details.setApprovedByCustomer(null);
                            details.setApprovedOnDate(null);
                            details.getEquipmentDetails().setmServiceEngineer(null);
                            details.setServiceProvider(null);
                            details.setAssignedPEAdmin(null);
                            details.getEquipmentDetails().setPTFee(null);
                            details.getEquipmentDetails().setCoverageAfterWarranty(null);
                            details.setCreditValueProvidedToTheCustomer(null);
                            details.setCreditValueReceivedFromVendor(null);

                            details.getEquipmentDetails().setTpvContractStartDate(null);
                            details.getEquipmentDetails().setTpvContractEndDate(null);
                            details.getEquipmentDetails().setTpvCoverageType(null);
                            details.getEquipmentDetails().setTpvCoverageNo(null);
                            details.getEquipmentDetails().setTpvPurchaseOrderNo(null);
                            details.getEquipmentDetails().setTpvPrevPurchaseOrderNo(null);
                            details.getEquipmentDetails().setTpvCoverageElements(null);
                            details.getEquipmentDetails().setTpvCoverageDesc1(null);
                            details.getEquipmentDetails().setTpvCoverageDesc2(null);
                            details.getEquipmentDetails().setTpvCoverageDesc3(null);
                            details.getEquipmentDetails().setTpvCoverageCost(null);
                            details.getEquipmentDetails().setTpvCurrency(null);
                            details.getEquipmentDetails().setTpvDiscount(null);
                            details.getEquipmentDetails().setTpvCostingPeriod(null);
                            details.getEquipmentDetails().setTpvPrevCoverageStart(null);
                            details.getEquipmentDetails().setTpvPrevCoverageEnd(null);
                            details.getEquipmentDetails().setTpvVendorName(null);
                            details.getEquipmentDetails().setTpvVendorContractName(null);
                            details.getEquipmentDetails().setTpvVendorEmail(null);
                            details.getEquipmentDetails().setTpvVendorTelephone(null);
                            details.getEquipmentDetails().setTpvOriginalCost(null);

                            details.getEquipmentDetails().setOSGeneral1(null);
                            details.getEquipmentDetails().setOSGeneral2(null);
                            details.getEquipmentDetails().setOSGeneral3(null);

                            details.setComment(null);
                            details.setLocked(false);
                            // The flag is cleared so the next successful save closes the screen
                            // unless the user asks again.
                            details.setAddNextSystemComponent(false);


                            details.setPhoto(null);
                            details.setFiles(null);

                            // Dropped, so the additional-information tab starts a new list with its blank row.
                            details.setmNotify(null);
                            details.setNotify(null);
                            // Each existing tab adapter is refreshed so the cleared fields
                            // disappear; the Other tab uses its own refreshView.
                            if (mRegistrationFragment != null && mRegistrationFragment.mAdapter != null) {
                                mRegistrationFragment.mAdapter.notifyDataSetChanged();
                            }
                            if (mOtherInstrumentFragment != null && mOtherInstrumentFragment.mAdapter != null) {
                                mOtherInstrumentFragment.mAdapter.notifyDataSetChanged();
                            }
                            if (mCoverageDetailFragment != null && mCoverageDetailFragment.mAdapter != null) {
                                mCoverageDetailFragment.mAdapter.notifyDataSetChanged();
                            }
                            if (mPEOnlyFragment != null && mPEOnlyFragment.mAdapter != null) {
                                mPEOnlyFragment.mAdapter.notifyDataSetChanged();
                            }
                            if (mOtherFragment != null) {
                                mOtherFragment.refreshView();
                            }
                        } else {
                            ARCMainFragment.this.getActivity().finish();
                        }
                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {
                    }
                });
            }
        }
    }

    /**
     * A failed save or delete puts every snapshot photo back into details with its resource key
     * set to null. This includes photos that had keys before, so a retry sends all of them to
     * uploadPhoto again.
     */
    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int result, String message) {
        super.requestError(task, result, message);
        if (task instanceof EquipmentADCRequest) {
            details.getPhoto().clear();
            for (PhotoItemBean bean : tempPhoto) {
                if (bean.getResourceFileIdentifier() != null) {
                    bean.getResourceFileIdentifier().setResourceKey(null);
                }
                details.getPhoto().add(bean);
            }
        }
    }

    /**
     * Fills empty fields only, so values restored from saved state or entered earlier are kept.
     * Add requests get the user's contact name, email and phone, a location and a department. A
     * location passed in the arguments wins over the profile location. Its id is stored as a
     * string, so locationId 12 becomes "12", and the default 0 becomes "0" when only a name was
     * passed.
     */
    public void setDefaultValue() {
        UserProfile userProfile = UserManager.getInstance().getUserProfile();
        if (details.getRequestType() == 1) {
            if (StrUtil.isEmpty(details.getEquipmentDetails().getContactName())) {
                details.getEquipmentDetails().setContactName(UserManager.getInstance().getUserFullName());
            }
            if (StrUtil.isEmpty(details.getEquipmentDetails().getContactEmail())) {
                details.getEquipmentDetails().setContactEmail(UserManager.getInstance().getUserEmail());
            }
            if (StrUtil.isEmpty(details.getEquipmentDetails().getContactPhone())) {
                details.getEquipmentDetails().setContactPhone(userProfile.getOfficePhone());
            }
            if (StrUtil.isEmpty(details.getEquipmentDetails().getLocationName())) {
                if (!TextUtils.isEmpty(locationName)) {
                    details.getEquipmentDetails().setLocationId("" + locationId);
                    details.getEquipmentDetails().setLocationName(locationName);
                } else {
                    details.getEquipmentDetails().setLocationId("" + userProfile.getLocationId());
                    details.getEquipmentDetails().setLocationName(userProfile.getLocationName());
                }
            }
            if (StrUtil.isEmpty(details.getEquipmentDetails().getDepartment())) {
                details.getEquipmentDetails().setDepartment(userProfile.getDepartment());
            }
        }
        // The first day of next month is the date default: add requests use it for the added-to-OS
        // date and the coverage start, and other types use it for the effective date.
        String value = Utils.getFirstDayOfNextMonth();
        if (details.getRequestType() == 1) {
            if (details.getEquipmentDetails().getAddedToOSDate() == null) {
                details.getEquipmentDetails().setAddedToOSDate(value);
            }
        } else {
            if (details.getEffectiveDate() == null) {
                details.setEffectiveDate(value);
            }
        }

        if (details.getRequestType() == 1 && details.getEquipmentDetails().getCoverageStartDate() == null) {
            details.getEquipmentDetails().setCoverageStartDate(value);
        }
    }

    /**
     * Redraws every tab from the adapter, which reads mBadgeCountList. Each old custom view is
     * detached from its parent first, since an Android View can have only one parent. The selected
     * tab's new view is marked selected again because fresh views start unselected.
     */
    public void setUpTabBadge() {
        for (int i = 0; i < mFragmentList.size(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);

            View customView = tabAt.getCustomView();
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            tabAt.setCustomView(mPagerAdapter.getTabItemView(i));
        }
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
    }

    /**
     * Validates, then either marks errors and returns, or snapshots the photos and sends the
     * request. Delete waits for a confirm dialog; a pending photo upload defers the send to
     * onFinish. A failed check re-adds a single blank row to an empty notify list and to an empty
     * recipient list; checkMandatory and this method strip that blank row again before validating.
     */
    public void submitRequest() {
        if (checkMandatory()) {
            showToast(getString(R.string.error_mandatory));
            if (details.getmNotify().size() == 0) {
                details.getmNotify().add("");
            }
            if (details.getStatusChangeItem() != null && details.getStatusChangeItem().getToList() != null && details.getStatusChangeItem().getToList().size() == 0) {
                details.getStatusChangeItem().getToList().add("");
            }
        } else {
            // Only the last notify entry is checked: a trailing blank is dropped, then the entry
            // before it must be an email for the submit to continue.
            if (details.getmNotify() != null && details.getmNotify().size() != 0 && StrUtil.isEmpty(details.getmNotify().get(details.getmNotify().size() - 1))) {
                details.getmNotify().remove(details.getmNotify().size() - 1);
            }
            if (details.getmNotify() == null || details.getmNotify().size() == 0 || StrUtil.isEmail(details.getmNotify().get(details.getmNotify().size() - 1))) {
                // A view-existing request also needs a valid last recipient on the modify tab;
                // otherwise the last tab's badge is raised and the pager jumps to the first tab
                // with errors.
                if (isViewExisting) {
                    if (details.getStatusChangeItem().getToList() != null && details.getStatusChangeItem().getToList().size() != 0 && !StrUtil.isEmail(details.getStatusChangeItem().getToList().get(details.getStatusChangeItem().getToList().size() - 1))) {
                        mBadgeCountList.set(mBadgeCountList.size() - 1, mBadgeCountList.get(mBadgeCountList.size() - 1) + 1);
                        setUpTabBadge();
                        showToast(getString(R.string.common_email_is_invalidate));
                        boolean isScroll = true;
                        for (int i = 0; i < mBadgeCountList.size(); i++) {
                            if (mBadgeCountList.get(i) > 0) {
                                if (isScroll) {
                                    mViewPager.setCurrentItem(i);
                                    isScroll = false;
                                }
                            }
                        }
                        return;
                    }
                    // Adjusts the selected status using the fixed UUID strings. A selected status
                    // equal to the third value is put back to the stored status when the stored
                    // status is one of the first two.
                    if (details.getInternalStatus() != null && details.getStatusChangeItem().getStatus() != null) {
                        if (("30834056-B55C-45BB-BBBD-9A13895A12DD".equalsIgnoreCase(details.getInternalStatus()) ||
                                "00000000-0000-0000-0000-000000000000".equalsIgnoreCase(details.getInternalStatus())) &&
                                "3AA67B71-A4F3-4944-A8D9-267BB92563FD".equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString())) {
                            details.getStatusChangeItem().setStatus(UUID.fromString(details.getInternalStatus()));
                        }
                    }
                    // When the creator or the lab manager submits with both the stored and the
                    // selected status equal to the third value, the selected status becomes the
                    // first value.
                    if ((UserManager.getInstance().getUserId() == details.getCreateBy().getUserId() ||
                            UserManager.getInstance().getUserEmail().equalsIgnoreCase(details.getEquipmentDetails().getmLabManagerEmail()))
                            && details.getStatusChangeItem().getStatus() != null &&
                            "3AA67B71-A4F3-4944-A8D9-267BB92563FD".equalsIgnoreCase(details.getInternalStatus()) &&
                            "3AA67B71-A4F3-4944-A8D9-267BB92563FD".equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString())) {
                        details.getStatusChangeItem().setStatus(UUID.fromString("30834056-B55C-45BB-BBBD-9A13895A12DD"));
                    }
                    // When the modify tab reports an assign-to-customer change and the selected
                    // status is none of the three values, it is forced to the third value.
                    if (details.getStatusChangeItem().getStatus() != null && mModifyFragment != null && mModifyFragment.assignToCustomerChanged) {
                        if (!"30834056-B55C-45BB-BBBD-9A13895A12DD".equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString()) &&
                                !"00000000-0000-0000-0000-000000000000".equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString()) &&
                                !"3AA67B71-A4F3-4944-A8D9-267BB92563FD".equalsIgnoreCase(details.getStatusChangeItem().getStatus().toString())) {
                            details.getStatusChangeItem().setStatus(UUID.fromString("3AA67B71-A4F3-4944-A8D9-267BB92563FD"));
                        }
                    }
                }
                // Copies the notify entries into OtherFragment's static list after clearing the
                // previous contents.
                OtherFragment.enteredEmail.clear();
                if (details.getmNotify() != null) {
                    for (String str : details.getmNotify()) {
                        OtherFragment.enteredEmail.add(str);
                    }
                }
                // The snapshot is taken before uploadPhoto empties details' photo list, so
                // requestError can restore it.
                tempPhoto = tempPhoto == null ? new ArrayList<PhotoItemBean>() : tempPhoto;
                tempPhoto.clear();
                for (PhotoItemBean bean : details.getPhoto()) {
                    tempPhoto.add(bean);
                }
                String resultStr = "";
                if (details.getRequestType() == 3) {
                    // Only the left button sends the delete; the right button cancels it and puts
                    // back the blank notify row; the confirm button does nothing.
                    showNormalDialog(R.string.alertbox_title_info, R.string.layout_delete_confirm_message, new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                        }

                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object tag) {
                            showProgressDialog(getString(R.string.submitting));
                            // An upload in progress means onFinish will send the delete; otherwise
                            // the files list is emptied because no new upload keys exist.
                            if (uploadPhoto()) {
                                return;
                            }
                            if (details.getFiles() != null) {
                                details.getFiles().clear();
                            }
                            MyApplication.recordAnalyticsEvent("Submit Remove Request");
                            EquipmentADCRequest.DeleteEquipmentRequestBody deleteEquipmentRequestBody = new EquipmentADCRequest.DeleteEquipmentRequestBody(details);
                            TagManager.getInstance().deleteEquipmentFromServer(deleteEquipmentRequestBody, ARCMainFragment.this, isViewExisting);
                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object tag) {
                            if (details.getmNotify().size() == 0) {
                                details.getmNotify().add("");
                            }
                        }
                    });
                } else {
                    showProgressDialog(getString(R.string.submitting));
                    // When an upload starts, the notify join and the save are done later in
                    // onFinish instead of here.
                    if (uploadPhoto()) {
                        return;
                    }
                    // Rejoins the recipients into the semicolon string that onCreate splits, for
                    // example two entries become "first;second".
                    if (details.getmNotify() != null && details.getmNotify().size() != 0) {
                        for (String str : details.getmNotify()) {
                            if (TextUtils.isEmpty(resultStr)) {
                                resultStr = str;
                            } else {
                                resultStr = resultStr + ";" + str;
                            }
                            details.setNotify(resultStr);
                        }
                    }
                    if (details.getFiles() != null) {
                        details.getFiles().clear();
                    }
                    MyApplication.recordAnalyticsEvent(mIsAddEquipment ? "Submit Add Request" : "Submit Change Request");
                    TagManager.getInstance().saveEquipDetailToServer(details, "", true, 0, mIsAddEquipment ? 1 : 2, this, isViewExisting);
                }
                return;
            }
            // Reached when the last notify entry is not an email: the Other tab's badge is raised
            // and the pager moves to the first tab with errors.
            showToast(getString(R.string.common_email_is_invalidate));
            mBadgeCountList.set(OtherFragmentPosition, mBadgeCountList.get(OtherFragmentPosition) + 1);
            setUpTabBadge();
            boolean isScroll = true;
            for (int i = 0; i < mBadgeCountList.size(); i++) {
                if (mBadgeCountList.get(i) > 0) {
                    if (isScroll) {
                        mViewPager.setCurrentItem(i);
                        isScroll = false;
                    }
                }
            }
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {

    }

}
