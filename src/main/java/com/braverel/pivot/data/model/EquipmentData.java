/*
 * Holds one piece of equipment's record as exchanged in JSON. Every field is tagged for both Gson
 * and Jackson under the same key, so either library maps it the same way. Most members are plain
 * accessors; the logic sits in the image helpers, which lazily build and consult an
 * OSInstrumentImageInfo container, and in convertToSummary, which copies a subset into an
 * EquipmentSummary. The service limit and schedule getters depend on the includedTimeMaterial
 * flag: while it is true, each one overwrites its field with null before returning, so reading a
 * value can change the object. Schedule dates arrive as ISO strings and are parsed to Date, or to
 * epoch milliseconds, only when read.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.arc.common.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Implements Serializable, so Java serialization of a whole record needs every non-transient field
 * type it holds, ContractType included, to be serializable too.
 */
public class EquipmentData extends ARCCommonFields implements Serializable {

    /**
     * Pairs a code with a display name. It is both Parcelable, for passing through Android
     * parcels, and Serializable, so one value type serves both paths.
     */
    public static class ContractType implements Parcelable, Serializable {
        /**
         * Android looks up this public static CREATOR by name to rebuild instances.
         * createFromParcel must read the fields in exactly the order writeToParcel writes them,
         * code first and then description; otherwise the two strings come back swapped.
         */
        public static final Parcelable.Creator<ContractType> CREATOR = new Parcelable.Creator<ContractType>() {
            @Override
            public ContractType createFromParcel(Parcel parcel) {
                ContractType contractType = new ContractType();
                contractType.mCode = parcel.readString();
                contractType.mDescription = parcel.readString();
                return contractType;
            }

            // Required by the Parcelable.Creator contract to allocate typed arrays; every slot of
            // the returned array starts out null.
            @Override
            public ContractType[] newArray(int size) {
                return new ContractType[size];
            }
        };
        @SerializedName("code")
        @JsonProperty("code")
        private String mCode;
        /**
         * The JSON key is displayName while the Java side calls it description. Renaming the field
         * leaves the mapping intact, but changing either annotation breaks it for that library.
         */
        @SerializedName("displayName")
        @JsonProperty("displayName")
        private String mDescription;

        /**
         * Returns 0 because the parcel carries only two strings and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getCode() {
            return this.mCode;
        }

        public String getDescription() {
            return this.mDescription;
        }

        public void setCode(String code) {
            this.mCode = code;
        }

        public void setDescription(String description) {
            this.mDescription = description;
        }

        /**
         * Writes both strings, nulls included, in the order CREATOR reads them. A new field must
         * be added at the same position in both places.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.mCode);
            parcel.writeString(this.mDescription);
        }
    }
    /**
     * A date kept as a string under key addedToOSDate. It is separate from changeToDate, which
     * maps the similar key addToOSDate as a Long.
     */
    @SerializedName("addedToOSDate")
    @JsonProperty("addedToOSDate")
    private String addedToOSDate;
    @SerializedName("additionalCoverageIncluded")
    @JsonProperty("additionalCoverageIncluded")
    private Integer additionalCoverageIncluded;
    @SerializedName("additionalRepairsOrSystemChecks")
    @JsonProperty("additionalRepairsOrSystemChecks")
    private Integer additionalRepairsOrSystemChecks;
    @SerializedName("annualPrice")
    @JsonProperty("annualPrice")
    private Double annualPrice;
    /**
     * Primitive, so a record that never sets it reads as false rather than null.
     */
    @SerializedName("billable")
    @JsonProperty("billable")
    private boolean billable;
    /**
     * A string under key contractExpiredDate. It is separate from mWarrantyDate, which maps
     * contractExpireDate, a key that differs by one letter, as a Long.
     */
    @SerializedName("contractExpiredDate")
    @JsonProperty("contractExpiredDate")
    private String contractExpiredDate;
    @SerializedName("contractMaterial")
    @JsonProperty("contractMaterial")
    private String contractMaterial;
    @SerializedName("contractMaterialDescription")
    @JsonProperty("contractMaterialDescription")
    private String contractMaterialDescription;
    @SerializedName("contractNote")
    @JsonProperty("contractNote")
    private String contractNote;
    @SerializedName("coverageAfterWarranty")
    @JsonProperty("coverageAfterWarranty")
    private Integer coverageAfterWarranty;
    /**
     * The string date pair coverageStartDate and coverageEndDate is separate from the Long fields
     * mCoverageStart and mCoverageEnd, which map the keys coverageStart and coverageEnd.
     */
    @SerializedName("coverageEndDate")
    @JsonProperty("coverageEndDate")
    private String coverageEndDate;
    @SerializedName("coverageStartDate")
    @JsonProperty("coverageStartDate")
    private String coverageStartDate;
    /**
     * Has no initializer, so getDocuments returns null until a list is set or read from JSON.
     */
    @SerializedName("documents")
    @JsonProperty("documents")
    private ArrayList<Document> documents;
    @SerializedName("GMP_GLP_flag")
    @JsonProperty("GMP_GLP_flag")
    private String mGmpGlpFlag = "";
    /**
     * The schedule dates from nextCal through nextUniversalOQDate are stored as raw strings.
     * Utils.ISOStringToDate sees a value only when its getter runs, never during deserialization
     * or in a setter.
     */
    @SerializedName("nextCal")
    @JsonProperty("nextCal")
    private String nextCal;
    @SerializedName("nextCheck")
    @JsonProperty("nextCheck")
    private String nextCheck;
    @SerializedName("nextIPVDate")
    @JsonProperty("nextIPVDate")
    private String nextIPVDate;
    @SerializedName("nextLMDate")
    @JsonProperty("nextLMDate")
    private String nextLMDate;
    @SerializedName("nextOQ")
    @JsonProperty("nextOQ")
    private String nextOQ;
    @SerializedName("nextPMDate")
    @JsonProperty("nextPMDate")
    private String nextPMDate;
    @SerializedName("nextUniversalOQDate")
    @JsonProperty("nextUniversalOQDate")
    private String nextUniversalOQDate;
    @SerializedName("productHierarchy")
    @JsonProperty("productHierarchy")
    private String productHierarchy;
    @SerializedName("productLine")
    @JsonProperty("productLine")
    private String productLine;
    @SerializedName("typePEDefinedList")
    @JsonProperty("typePEDefinedList")
    private String typePEDefinedList;
    /**
     * Changed only through putGeoChanged. putLatitude and putLongitude do not touch it, so callers
     * that move the coordinates must set it themselves if the move is to be flagged.
     */
    @SerializedName("GeoChanged")
    @JsonProperty("GeoChanged")
    private boolean mGeoChanged = false;
    @SerializedName("MFG")
    @JsonProperty("MFG")
    private String mMfg = "";
    /**
     * Together with mEquipmentId, this is the pair convertToSummary passes to TagManager to look
     * up the display nickname.
     */
    @SerializedName("PKI_Tag")
    @JsonProperty("PKI_Tag")
    private String mPkiTag = "";
    @SerializedName("asset_id")
    @JsonProperty("asset_id")
    private String mAssetId = "";
    @SerializedName("building")
    @JsonProperty("building")
    private String mBuilding = "";
    @SerializedName("cost_center")
    @JsonProperty("cost_center")
    private String mCostCenter = "";
    @SerializedName("coverage")
    @JsonProperty("coverage")
    private String mCoverage = "";
    @SerializedName("department")
    @JsonProperty("department")
    private String mDepartment = "";
    @SerializedName("dtype")
    @JsonProperty("dtype")
    private String mDtype = "";
    @SerializedName("equipment_Id")
    @JsonProperty("equipment_Id")
    private String mEquipmentId = "";
    @SerializedName("location_id")
    @JsonProperty("location_id")
    private String mLocationId = "";
    @SerializedName("location_name")
    @JsonProperty("location_name")
    private String mLocationName = "";
    @SerializedName("model")
    @JsonProperty("model")
    private String mModel = "";
    @SerializedName("room")
    @JsonProperty("room")
    private String mRoom = "";
    @SerializedName("serial")
    @JsonProperty("serial")
    private String mSerial = "";
    /**
     * Serves as the fallback name: getSystemNickName and convertToSummary return it when
     * mSystemNickName counts as empty.
     */
    @SerializedName("system_id")
    @JsonProperty("system_id")
    private String mSystemId = "";
    @SerializedName("triageportal")
    @JsonProperty("triageportal")
    private String mTriagePortal = "";
    @SerializedName("floor")
    @JsonProperty("floor")
    private String mFloor = "";
    @SerializedName("instrumentPictureUrl")
    @JsonProperty("instrumentPictureUrl")
    private String mPicUrl = "";
    /**
     * Both coordinates start at 0.0 as primitives, so an unset position cannot be told apart from
     * the point 0,0 by its value alone.
     */
    @SerializedName("latitude")
    @JsonProperty("latitude")
    private double mLatitude = 0.0;
    @SerializedName("longitude")
    @JsonProperty("longitude")
    private double mLongitude = 0.0;
    @SerializedName("systemNickName")
    @JsonProperty("systemNickName")
    private String mSystemNickName = "";
    @SerializedName("userGroupId")
    @JsonProperty("userGroupId")
    private String userGroupId = "";
    /**
     * Maps key addToOSDate, not addedToOSDate, as a Long. Its accessors are named changeToDate.
     */
    @SerializedName("addToOSDate")
    @JsonProperty("addToOSDate")
    private Long changeToDate;
    @SerializedName("comments")
    @JsonProperty("comments")
    private String mComments;
    @SerializedName("constructDate")
    @JsonProperty("constructDate")
    private Long mConstructDate;
    @SerializedName("contact_email")
    @JsonProperty("contact_email")
    private String mContactEmail = "";
    @SerializedName("contact_name")
    @JsonProperty("contact_name")
    private String mContactName = "";
    @SerializedName("contact_phone")
    @JsonProperty("contact_phone")
    private String mContactPhone = "";
    /**
     * Maps key contractExpireDate as a Long and is reached through getmWarrantyDate and
     * setmWarrantyDate.
     */
    @SerializedName("contractExpireDate")
    @JsonProperty("contractExpireDate")
    private Long mWarrantyDate;
    @SerializedName("contractLine")
    @JsonProperty("contractLine")
    private Integer mContractLine;
    @SerializedName("contractNumber")
    @JsonProperty("contractNumber")
    private Long mContractNumber;
    /**
     * Both contractType here and type below deserialize into ContractType, each a code plus a
     * displayName.
     */
    @SerializedName("contractType")
    @JsonProperty("contractType")
    private ContractType mCurrentContractType;
    @SerializedName("coverageEnd")
    @JsonProperty("coverageEnd")
    private Long mCoverageEnd;
    @SerializedName("coverageStart")
    @JsonProperty("coverageStart")
    private Long mCoverageStart;
    @SerializedName("criticality")
    @JsonProperty("criticality")
    private Integer mCriticality;
    @SerializedName("criticalityQA")
    @JsonProperty("criticalityQA")
    private Integer mCriticalityQA;
    @SerializedName("criticalitySafety")
    @JsonProperty("criticalitySafety")
    private Integer mCriticalitySafety;
    /**
     * Read through editable() rather than a get or is accessor.
     */
    @SerializedName("editable")
    @JsonProperty("editable")
    private boolean mEditable;
    @SerializedName("gxpFlag")
    @JsonProperty("gxpFlag")
    private OptionItemData mGxpDetail;
    /**
     * Null until it is read from JSON, set, or lazily created by addImages. Every image method
     * here checks it for null first and then delegates to it.
     */
    @SerializedName("instrumentImageData")
    @JsonProperty("instrumentImageData")
    private OSInstrumentImageInfo mImages;
    @SerializedName("instrumentThumbnailUrl")
    @JsonProperty("instrumentThumbnailUrl")
    private String mInstrumentThumbnailUrl;
    /**
     * A primitive long, so it reads 0 when never set, unlike the nullable Long dates above it.
     */
    @SerializedName("last_pmdate")
    @JsonProperty("last_pmdate")
    private long mLastPmDate;
    /**
     * A primitive int that convertToSummary copies into the summary; it reads 0 when never set.
     */
    @SerializedName("priority")
    @JsonProperty("priority")
    private int mPriority;
    @SerializedName("purchaseOrderNumber")
    @JsonProperty("purchaseOrderNumber")
    private String mPurchaseOrderNumber;
    @SerializedName("rfid_tag")
    @JsonProperty("rfid_tag")
    private String mRFIDTag = "";
    @SerializedName("serviceEngineer")
    @JsonProperty("serviceEngineer")
    private String mServiceEngineer;
    @SerializedName("canEditEHSData")
    @JsonProperty("canEditEHSData")
    private boolean mCanEditEHSData;
    @SerializedName("siteName")
    @JsonProperty("siteName")
    private String mSiteName = "";
    @SerializedName("startupDate")
    @JsonProperty("startupDate")
    private Long mStartUpDate;
    @SerializedName("type")
    @JsonProperty("type")
    private ContractType mType;
    @SerializedName("installDate")
    @JsonProperty("installDate")
    private Long installDate;

    @SerializedName("vendorName")
    @JsonProperty("vendorName")
    private String mVendor;
    @SerializedName("labManagerEmail")
    @JsonProperty("labManagerEmail")
    private String mLabManagerEmail = "";
    @SerializedName("labManager")
    @JsonProperty("labManager")
    private String mLabManager = "";
    @SerializedName("labManagerPhone")
    @JsonProperty("labManagerPhone")
    private String mLabManagerPhone = "";

    /**
     * The limit counters start at 0 when constructed. Their getters return null, and store null,
     * whenever includedTimeMaterial is true.
     */
    @SerializedName("pmLimit")
    @JsonProperty("pmLimit")
    private Integer mPMs = Integer.valueOf(0);

    @SerializedName("calLimit")
    @JsonProperty("calLimit")
    private Integer mCALs = Integer.valueOf(0);

    @SerializedName("oqLimit")
    @JsonProperty("oqLimit")
    private Integer mOQs = Integer.valueOf(0);

    @SerializedName("checkLimit")
    @JsonProperty("checkLimit")
    private Integer checkLimit = Integer.valueOf(0);

    @SerializedName("IPVLimit")
    @JsonProperty("IPVLimit")
    private Integer IPVLimit = Integer.valueOf(0);

    /**
     * Drives the clearing getters. While it is true, the getters of every limit counter, of
     * PMServices and of every next-date string set their field to null before returning it.
     */
    @SerializedName("includedTimeMaterial")
    @JsonProperty("includedTimeMaterial")
    private boolean includedTimeMaterial;

    @SerializedName("ipvProtocolId")
    @JsonProperty("ipvProtocolId")
    private String ipvProtocolId;

    /**
     * Carries no JSON annotations and starts as an empty list. setEquipmentIDs replaces the
     * reference, so passing null there makes getEquipmentIDs return null.
     */
    private ArrayList<String> equipmentIDs = new ArrayList<>();

    @SerializedName("mainComponent")
    @JsonProperty("mainComponent")
    private boolean maincomponent;

    /**
     * This field and the similar Integer options below start at -1 rather than null. Their getters
     * return the stored value unchanged; includedTimeMaterial does not clear them.
     */
    @SerializedName("scheduledActivity")
    @JsonProperty("scheduledActivity")
    private Integer scheduledActivity = Integer.valueOf(-1);

    @SerializedName("PTFee")
    @JsonProperty("PTFee")
    private Double PTFee;

    @SerializedName("lampsIncluded")
    @JsonProperty("lampsIncluded")
    private Integer lampsIncluded = Integer.valueOf(-1);

    @SerializedName("useAlternativeParts")
    @JsonProperty("useAlternativeParts")
    private Integer useAlternativeParts = Integer.valueOf(-1);

    @SerializedName("frontLine")
    @JsonProperty("frontLine")
    private Integer frontLine = Integer.valueOf(-1);

    @SerializedName("standardEnhancedPM")
    @JsonProperty("standardEnhancedPM")
    private Integer standardEnhancedPM = Integer.valueOf(-1);

    /**
     * Has no initializer, unlike its neighbours, so it starts null. getPMServices also clears it
     * while includedTimeMaterial is true.
     */
    @SerializedName("PMServices")
    @JsonProperty("PMServices")
    private Integer PMServices;

    @SerializedName("engineerLocation")
    @JsonProperty("engineerLocation")
    private Integer engineerLocation = Integer.valueOf(-1);

    @SerializedName("universalOQLimit")
    @JsonProperty("universalOQLimit")
    private Integer universalOQLimit = Integer.valueOf(0);

    @SerializedName("LMLimit")
    @JsonProperty("LMLimit")
    private Integer LMLimit = Integer.valueOf(0);

    /**
     * Does nothing for a null or empty list, so no empty container is ever created here. Otherwise
     * it creates the container on first use and hands the whole list to addImageInfo.
     */
    public void addImages(List<OSImageInfo> list) {
        if (list != null && !list.isEmpty()) {
            if (this.mImages == null) {
                this.mImages = new OSInstrumentImageInfo();
            }
            this.mImages.addImageInfo(list);
        }
    }

    /**
     * Builds a fresh EquipmentSummary from the identity, location and priority fields. Each call
     * stamps setLastUpdated with the current wall-clock milliseconds, so two conversions of the
     * same record differ in that value.
     */
    public EquipmentSummary convertToSummary() {
        EquipmentSummary equipmentSummary = new EquipmentSummary();
        equipmentSummary.setTag(this.mPkiTag);
        equipmentSummary.setPriority(this.mPriority);
        // Falls back to mSystemId when StrUtil.isEmpty reports the nickname empty.
        // getSystemNickName makes the same choice with StrUtil.isEmptyWithoutBlank instead, so the
        // two paths use different emptiness checks.
        String systemNickName = this.mSystemNickName;
        if (StrUtil.isEmpty(systemNickName)) {
            systemNickName = this.mSystemId;
        }
        equipmentSummary.setSystemNickName(systemNickName);
        equipmentSummary.setSerial(this.mSerial);
        equipmentSummary.setRoom(this.mRoom);
        equipmentSummary.setAssetId(this.mAssetId);
        equipmentSummary.setBuilding(this.mBuilding);
        equipmentSummary.setEquipmentId(this.mEquipmentId);
        // The summary's location comes from the location name, not from mLocationId.
        equipmentSummary.setLocation(this.mLocationName);
        equipmentSummary.setMFG(this.mMfg);
        equipmentSummary.setModel(this.mModel);
        equipmentSummary.setLastUpdated(System.currentTimeMillis());
        // Looks up the display nickname in the shared TagManager singleton by equipment id and
        // tag. The result therefore depends on that singleton's state at call time and is set
        // apart from the system nickname above.
        equipmentSummary.setNickName(TagManager.getInstance().getDisplayNickNameByEquipmentId(this.mEquipmentId, this.mPkiTag));
        return equipmentSummary;
    }

    /**
     * Does nothing when no container exists. Otherwise the list is passed on to deleteImageInfo
     * unchecked.
     */
    public void deleteImages(List<OSImageInfo> list) {
        if (this.mImages != null) {
            this.mImages.deleteImageInfo(list);
        }
    }

    public boolean editable() {
        return this.mEditable;
    }

    public String getAddedToOSDate () {
        return addedToOSDate;
    }

    public Integer getAdditionalCoverageIncluded() {
        return additionalCoverageIncluded;
    }

    public Integer getAdditionalRepairsOrSystemChecks() {
        return additionalRepairsOrSystemChecks;
    }

    public Double getAnnualPrice() {
        return annualPrice;
    }

    /**
     * While includedTimeMaterial is true, this both returns null and stores null, so the count is
     * lost even after the flag is cleared; only setCALs restores it. Example: mCALs is 2 and the
     * flag is true, so the call returns null; after the flag is set to false, the call still
     * returns null.
     */
    public Integer getCALs() {
        if (includedTimeMaterial)
            mCALs = null;
        return mCALs;
    }

    public Long getChangeToDate() {
        return this.changeToDate;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to checkLimit.
     */
    public Integer getCheckLimit() {
        if (includedTimeMaterial)
            checkLimit = null;
        return checkLimit;
    }

    public String getComments() {
        return this.mComments;
    }

    public Long getConstructDate() {
        return this.mConstructDate;
    }

    public String getContactEmail() {
        return this.mContactEmail;
    }

    public String getContactName() {
        return this.mContactName;
    }

    public String getContactPhone() {
        return this.mContactPhone;
    }

    public String getContractExpiredDate () {
        return contractExpiredDate;
    }

    public String getContractMaterial () {
        return contractMaterial;
    }

    public String getContractMaterialDescription () {
        return contractMaterialDescription;
    }

    public String getContractNote () {
        return contractNote;
    }

    public String getCoverage() {
        return this.mCoverage;
    }

    public Integer getCoverageAfterWarranty() {
        return coverageAfterWarranty;
    }

    public Long getCoverageEnd() {
        return this.mCoverageEnd;
    }

    public String getCoverageEndDate () {
        return coverageEndDate;
    }

    public String getCoverageStartDate () {
        return coverageStartDate;
    }

    public Integer getCriticality() {
        return this.mCriticality;
    }

    public Integer getCriticalityQA() {
        return this.mCriticalityQA;
    }

    public ContractType getCurrentContractType() {
        return this.mCurrentContractType;
    }

    /**
     * Resolves in this order: null when there is no container, then the container's explicit
     * default if one is set, then the first entry of its image list. A missing or empty list gives
     * null.
     */
    public OSImageInfo getDefaultImage() {
        if (this.mImages == null) {
            return null;
        }
        if (this.mImages.getDefaultImage() != null) {
            return this.mImages.getDefaultImage();
        }
        return (this.mImages.getImagesInfoList() == null || this.mImages.getImagesInfoList().size() <= 0) ? null : (OSImageInfo) this.mImages.getImagesInfoList().get(0);
    }

    public String getDepartment() {
        return this.mDepartment;
    }

    public String getDeviceType() {
        return this.mDtype;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public Integer getEngineerLocation() {
        return engineerLocation;
    }

    public ArrayList<String> getEquipmentIDs() {
        return this.equipmentIDs;
    }

    public Integer getFrontLine() {
        return frontLine;
    }

    public boolean getGeoChanged() {
        return this.mGeoChanged;
    }

    public OptionItemData getGxpDetail() {
        return this.mGxpDetail;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to IPVLimit.
     */
    public Integer getIPVLimit() {
        if (includedTimeMaterial)
            IPVLimit = null;
        return IPVLimit;
    }

    /**
     * Returns null when there is no container; otherwise the handling of an out-of-range index is
     * left to getImageInfoByIndex.
     */
    public OSImageInfo getImageByIndex(int index) {
        if (this.mImages == null) {
            return null;
        }
        return this.mImages.getImageInfoByIndex(index);
    }

    public OSInstrumentImageInfo getImages() {
        return this.mImages;
    }

    public Long getInstallDate () {
        return installDate;
    }

    public String getInstrumUrl() {
        return this.mPicUrl;
    }

    public String getInstrumentThumbnailUrl() {
        return this.mInstrumentThumbnailUrl;
    }

    public String getIpvProtocolId () {
        return ipvProtocolId;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to LMLimit.
     */
    public Integer getLMLimit() {
        if (includedTimeMaterial)
            LMLimit = null;
        return LMLimit;
    }

    public Integer getLampsIncluded() {
        return lampsIncluded;
    }

    public long getLastPmDate() {
        return this.mLastPmDate;
    }

    public double getLatitude() {
        return this.mLatitude;
    }

    public String getLocationId() {
        return this.mLocationId;
    }

    public String getLocationName() {
        return this.mLocationName;
    }

    public double getLongitude() {
        return this.mLongitude;
    }

    public String getModel() {
        return this.mModel;
    }

    /**
     * When includedTimeMaterial is true, it clears nextCal first, so the emptiness check then
     * fails and null is returned. Otherwise it parses the stored ISO string, and a null or empty
     * string gives null.
     */
    public Date getNextCal () {
        if (includedTimeMaterial)
            nextCal = null;
        if (!StrUtil.isEmpty(this.nextCal)) {
            return Utils.ISOStringToDate(this.nextCal);
        }
        return null;
    }

    /**
     * Goes through getNextCal, so it carries the same clearing side effect. It returns the parsed
     * Date as epoch milliseconds, and null, never 0, when there is no date.
     */
    public Long getNextCalDateLong() {
        Date nextCalDate = getNextCal();
        if (nextCalDate != null) {
            return Long.valueOf(nextCalDate.getTime());
        }
        return null;
    }

    /**
     * Same clear-then-parse sequence as getNextCal, applied to nextCheck.
     */
    public Date getNextCheck () {
        if (includedTimeMaterial)
            nextCheck = null;
        if (!StrUtil.isEmpty(this.nextCheck)) {
            return Utils.ISOStringToDate(this.nextCheck);
        }
        return null;
    }

    /**
     * Inherits the clearing from getNextCheck; it returns null rather than 0 when there is no
     * date.
     */
    public Long getNextCheckDateLong() {
        Date nextCheckDate = getNextCheck();
        if (nextCheckDate != null) {
            return Long.valueOf(nextCheckDate.getTime());
        }
        return null;
    }

    /**
     * Same clear-then-parse sequence as getNextCal, applied to nextIPVDate.
     */
    public Date getNextIPVDate () {
        if (includedTimeMaterial)
            nextIPVDate = null;
        if (!StrUtil.isEmpty(this.nextIPVDate)) {
            return Utils.ISOStringToDate(this.nextIPVDate);
        }
        return null;
    }

    /**
     * Same clear-then-parse sequence as getNextCal, applied to nextLMDate.
     */
    public Date getNextLMDate () {
        if (includedTimeMaterial)
            nextLMDate = null;
        if (!StrUtil.isEmpty(this.nextLMDate)) {
            return Utils.ISOStringToDate(this.nextLMDate);
        }
        return null;
    }

    /**
     * Goes through getNextLMDate, so a call while includedTimeMaterial is true also clears
     * nextLMDate.
     */
    public Long getNextLMLong() {
        Date nextLMDate = getNextLMDate();
        if (nextLMDate != null) {
            return Long.valueOf(nextLMDate.getTime());
        }
        return null;
    }

    /**
     * Same clear-then-parse sequence as getNextCal, applied to nextOQ.
     */
    public Date getNextOQ () {
        if (includedTimeMaterial)
            nextOQ = null;
        if (!StrUtil.isEmpty(this.nextOQ)) {
            return Utils.ISOStringToDate(this.nextOQ);
        }
        return null;
    }

    /**
     * Goes through getNextOQ; it returns epoch milliseconds, or null when there is no date.
     */
    public Long getNextOQDateLong() {
        Date nextOQDate = getNextOQ();
        if (nextOQDate != null) {
            return Long.valueOf(nextOQDate.getTime());
        }
        return null;
    }

    /**
     * Parses nextPMDate with the same clearing rule. It is unrelated to mLastPmDate, a primitive
     * long returned with no parsing.
     */
    public Date getNextPmDate () {
        if (includedTimeMaterial)
            nextPMDate = null;
        if (!StrUtil.isEmpty(this.nextPMDate)) {
            return Utils.ISOStringToDate(this.nextPMDate);
        }
        return null;
    }

    /**
     * Goes through getNextPmDate, so it shares that method's clearing side effect.
     */
    public Long getNextPmDateLong() {
        Date nextPmDate = getNextPmDate();
        if (nextPmDate != null) {
            return Long.valueOf(nextPmDate.getTime());
        }
        return null;
    }

    /**
     * Same clear-then-parse sequence as getNextCal, applied to nextUniversalOQDate.
     */
    public Date getNextUniversalOQDate () {
        if (includedTimeMaterial)
            nextUniversalOQDate = null;
        if (!StrUtil.isEmpty(this.nextUniversalOQDate)) {
            return Utils.ISOStringToDate(this.nextUniversalOQDate);
        }
        return null;
    }

    /**
     * Goes through getNextUniversalOQDate; it returns null rather than 0 when there is no date.
     */
    public Long getNextUniversalOQLong() {
        Date nextUniversalOQ = getNextUniversalOQDate();
        if (nextUniversalOQ != null) {
            return Long.valueOf(nextUniversalOQ.getTime());
        }
        return null;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to mOQs.
     */
    public Integer getOQs() {
        if (includedTimeMaterial)
            mOQs = null;
        return mOQs;
    }

    /**
     * Clears like the limit counters. Because PMServices starts null, it also returns null when
     * the flag is false, until a value is set or read from JSON.
     */
    public Integer getPMServices() {
        if (includedTimeMaterial)
            PMServices = null;
        return PMServices;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to mPMs.
     */
    public Integer getPMs() {
        if (includedTimeMaterial)
            mPMs = null;
        return mPMs;
    }

    public Double getPTFee() {
        return PTFee;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public String getProductHierarchy () {
        return productHierarchy;
    }

    public String getProductLine () {
        return productLine;
    }

    public String getRoom() {
        return this.mRoom;
    }

    public Integer getScheduledActivity() {
        return scheduledActivity;
    }

    public String getSerial() {
        return this.mSerial;
    }

    public Integer getStandardEnhancedPM() {
        return standardEnhancedPM;
    }

    public Long getStartUpDate() {
        return this.mStartUpDate;
    }

    /**
     * Returns the nickname unless StrUtil.isEmptyWithoutBlank reports it empty, in which case it
     * returns mSystemId, which may itself be empty. Use getSystemNickNameOnly for the stored
     * nickname without the fallback.
     */
    public String getSystemNickName() {
        if (!StrUtil.isEmptyWithoutBlank(this.mSystemNickName))
            return this.mSystemNickName;
        return this.mSystemId;
    }

    /**
     * Returns the raw field with no fallback to mSystemId.
     */
    public String getSystemNickNameOnly() {
        return this.mSystemNickName;
    }

    public ContractType getType() {
        return this.mType;
    }

    public String getTypePEDefinedList () {
        return typePEDefinedList;
    }

    /**
     * Follows the same clearing rule as getCALs, applied to universalOQLimit.
     */
    public Integer getUniversalOQLimit() {
        if (includedTimeMaterial)
            universalOQLimit = null;
        return universalOQLimit;
    }

    public Integer getUseAlternativeParts() {
        return useAlternativeParts;
    }

    public String getUserGroupId () {
        return userGroupId;
    }

    public String getVendor() {
        return this.mVendor;
    }

    public String getmAssetId() {
        return this.mAssetId;
    }

    public String getmBuilding() {
        return this.mBuilding;
    }

    public Integer getmContractLine() {
        return this.mContractLine;
    }

    public Long getmContractNumber() {
        return this.mContractNumber;
    }

    public String getmCostCenter() {
        return this.mCostCenter;
    }

    public Long getmCoverageStart() {
        return this.mCoverageStart;
    }

    public Integer getmCriticalitySafety() {
        return this.mCriticalitySafety;
    }

    public String getmEquipmentId() {
        return this.mEquipmentId;
    }

    public String getmFloor() {
        return this.mFloor;
    }

    public String getmGmpGlpFlag() {
        return this.mGmpGlpFlag;
    }

    public String getmLabManager() {
        return this.mLabManager;
    }

    public String getmLabManagerEmail() {
        return this.mLabManagerEmail;
    }

    public String getmLabManagerPhone() {
        return this.mLabManagerPhone;
    }

    public String getmMfg() {
        return this.mMfg;
    }

    public String getmPkiTag() {
        return this.mPkiTag;
    }

    public String getmPurchaseOrderNumber() {
        return this.mPurchaseOrderNumber;
    }

    public String getmRFIDTag() {
        return this.mRFIDTag;
    }

    public String getmServiceEngineer() {
        return this.mServiceEngineer;
    }

    public String getmSiteName() {
        return this.mSiteName;
    }

    public String getmSystemId() {
        return this.mSystemId;
    }

    public String getmTriagePortal() {
        return this.mTriagePortal;
    }

    public Long getmWarrantyDate() {
        return this.mWarrantyDate;
    }

    /**
     * False when there is no container; otherwise the answer comes from the container's own
     * hasImage.
     */
    public boolean hasImage() {
        return this.mImages != null && this.mImages.hasImage();
    }

    /**
     * Applies StrUtil.isEmptyWithoutBlank, the same check getSystemNickName applies to the
     * nickname, to mSystemId.
     */
    public boolean hasSystemId() {
        return !StrUtil.isEmptyWithoutBlank(this.mSystemId);
    }

    public boolean isBillable() {
        return this.billable;
    }

    public boolean isCanEditEHSData () {
        return mCanEditEHSData;
    }

    /**
     * Reports the flag only; reading it clears nothing, unlike the limit and date getters it
     * governs.
     */
    public boolean isIncludedTimeMaterial() {
        return includedTimeMaterial;
    }

    public boolean isMaincomponent() {
        return maincomponent;
    }

    /**
     * The only writer of mGeoChanged; neither coordinate setter calls it.
     */
    public void putGeoChanged(boolean geoChanged) {
        this.mGeoChanged = geoChanged;
    }

    public void putInstrumPic(String picUrl) {
        this.mPicUrl = picUrl;
    }

    /**
     * Does not set mGeoChanged; call putGeoChanged as well if the move must be flagged.
     */
    public void putLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void putLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setAddedToOSDate (String date) {
        this.addedToOSDate = date;
    }

    public void setAdditionalCoverageIncluded(Integer additionalCoverageIncluded) {
        this.additionalCoverageIncluded = additionalCoverageIncluded;
    }

    public void setAdditionalRepairsOrSystemChecks(Integer additionalRepairsOrSystemChecks) {
        this.additionalRepairsOrSystemChecks = additionalRepairsOrSystemChecks;
    }

    public void setAnnualPrice(Double annualPrice) {
        this.annualPrice = annualPrice;
    }

    public void setBillable(boolean billable) {
        this.billable = billable;
    }

    /**
     * The only way to restore a count that getCALs cleared while includedTimeMaterial was true.
     */
    public void setCALs(Integer cals) {
        this.mCALs = cals;
    }

    public void setCanEditEHSData(boolean canEditEHSData) {
        this.mCanEditEHSData = canEditEHSData;
    }

    /**
     * Writes the Long behind key addToOSDate, not the addedToOSDate string.
     */
    public void setChangeToDate(Long changeToDate) {
        this.changeToDate = changeToDate;
    }

    public void setCheckLimit(Integer checkLimit) {
        this.checkLimit = checkLimit;
    }

    public void setComments(String comments) {
        this.mComments = comments;
    }

    public void setConstructDate(Long constructDate) {
        this.mConstructDate = constructDate;
    }

    public void setContactEmail(String contactEmail) {
        this.mContactEmail = contactEmail;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.mContactPhone = contactPhone;
    }

    public void setContractExpiredDate (String date) {
        this.contractExpiredDate = date;
    }

    public void setContractMaterial (String contractMaterial) {
        this.contractMaterial = contractMaterial;
    }

    public void setContractMaterialDescription (String contractMaterialDescription) {
        this.contractMaterialDescription = contractMaterialDescription;
    }

    public void setContractNote (String contractNote) {
        this.contractNote = contractNote;
    }

    public void setCoverage(String coverage) {
        this.mCoverage = coverage;
    }

    public void setCoverageAfterWarranty(Integer coverageAfterWarranty) {
        this.coverageAfterWarranty = coverageAfterWarranty;
    }

    public void setCoverageEnd(Long coverageEnd) {
        this.mCoverageEnd = coverageEnd;
    }

    public void setCoverageEndDate (String date) {
        this.coverageEndDate = date;
    }

    public void setCoverageStartDate (String date) {
        this.coverageStartDate = date;
    }

    public void setCriticality(Integer criticality) {
        this.mCriticality = criticality;
    }

    public void setCriticalityQA(Integer criticalityQA) {
        this.mCriticalityQA = criticalityQA;
    }

    public void setCurrentContractType(ContractType contractType) {
        this.mCurrentContractType = contractType;
    }

    /**
     * Ignored when no container exists, because unlike addImages it never creates one. A null info
     * is ignored too, so this method cannot clear the default.
     */
    public void setDefaultImage(OSImageInfo info) {
        if (this.mImages != null && info != null) {
            this.mImages.setDefaultImage(info);
        }
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

    public void setDeviceType(String deviceType) {
        this.mDtype = deviceType;
    }

    /**
     * Stores the given list reference, null included; getDocuments returns it unchanged.
     */
    public void setDocuments(ArrayList<Document> list) {
        this.documents = list;
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
    }

    public void setEngineerLocation(Integer engineerLocation) {
        this.engineerLocation = engineerLocation;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getEquipmentIDs.
     */
    public void setEquipmentIDs(ArrayList<String> equipmentIDs) {
        this.equipmentIDs = equipmentIDs;
    }

    public void setEquipmentId(String equipmentId) {
        this.mEquipmentId = equipmentId;
    }

    public void setFrontLine(Integer frontLine) {
        this.frontLine = frontLine;
    }

    public void setGxpDetail(OptionItemData gxpDetail) {
        this.mGxpDetail = gxpDetail;
    }

    public void setIPVLimit(Integer ipvLimit) {
        this.IPVLimit = ipvLimit;
    }

    /**
     * Replaces the whole container. Passing null turns every image helper into its no-op or null
     * branch until addImages creates a new one.
     */
    public void setImages(OSInstrumentImageInfo images) {
        this.mImages = images;
    }

    /**
     * Setting true takes effect lazily: each affected field is cleared on the next call to its
     * getter, not here. Setting false does not bring back values already cleared.
     */
    public void setIncludedTimeMaterial(boolean includedTimeMaterial) {
        this.includedTimeMaterial = includedTimeMaterial;
    }

    public void setInstallDate (Long date) {
        this.installDate = date;
    }

    public void setInstrumentThumbnailUrl(String thumbnailUrl) {
        this.mInstrumentThumbnailUrl = thumbnailUrl;
    }

    public void setIpvProtocolId (String ipvProtocolId) {
        this.ipvProtocolId = ipvProtocolId;
    }

    public void setLMLimit(Integer lmLimit) {
        this.LMLimit = lmLimit;
    }

    public void setLampsIncluded(Integer lampsIncluded) {
        this.lampsIncluded = lampsIncluded;
    }

    /**
     * Epoch-style long with no parsing, unlike setNextPmDate, which stores an ISO string.
     */
    public void setLastPmDate(long lastPmDate) {
        this.mLastPmDate = lastPmDate;
    }

    public void setLocationId(String locationId) {
        this.mLocationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.mLocationName = locationName;
    }

    public void setMaincomponent(boolean maincomponent) {
        this.maincomponent = maincomponent;
    }

    public void setMfg(String mfg) {
        this.mMfg = mfg;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    /**
     * Stored verbatim. The ISO parse happens only in getNextCal, so a malformed string is accepted
     * here.
     */
    public void setNextCal (String cal) {
        this.nextCal = cal;
    }

    public void setNextCheck (String check) {
        this.nextCheck = check;
    }

    public void setNextIPVDate (String date) {
        this.nextIPVDate = date;
    }

    public void setNextLMDate (String date) {
        this.nextLMDate = date;
    }

    public void setNextOQ (String oq) {
        this.nextOQ = oq;
    }

    /**
     * Writes the nextPMDate string; it is parsed only when getNextPmDate runs.
     */
    public void setNextPmDate (String date) {
        this.nextPMDate = date;
    }

    public void setNextUniversalOQDate (String date) {
        this.nextUniversalOQDate = date;
    }

    public void setOQs(Integer oqs) {
        this.mOQs = oqs;
    }

    public void setPMServices(Integer pmServices) {
        this.PMServices = pmServices;
    }

    /**
     * Restores mPMs after getPMs has cleared it; this setter is not gated by includedTimeMaterial.
     */
    public void setPMs(Integer pms) {
        this.mPMs = pms;
    }

    public void setPTFee(Double ptFee) {
        this.PTFee = ptFee;
    }

    /**
     * Changes one half of the pair convertToSummary uses for the TagManager nickname lookup.
     */
    public void setPkiTag(String pkiTag) {
        this.mPkiTag = pkiTag;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public void setProductHierarchy (String hierarchy) {
        this.productHierarchy = hierarchy;
    }

    public void setProductLine (String productLine) {
        this.productLine = productLine;
    }

    public void setRoom(String room) {
        this.mRoom = room;
    }

    public void setScheduledActivity(Integer scheduledActivity) {
        this.scheduledActivity = scheduledActivity;
    }

    public void setSerial(String serial) {
        this.mSerial = serial;
    }

    public void setStandardEnhancedPM(Integer standardEnhancedPM) {
        this.standardEnhancedPM = standardEnhancedPM;
    }

    public void setStartUpDate(Long startUpDate) {
        this.mStartUpDate = startUpDate;
    }

    /**
     * An empty value makes getSystemNickName and convertToSummary fall back to mSystemId.
     */
    public void setSystemNickName(String systemNickName) {
        this.mSystemNickName = systemNickName;
    }

    public void setType(ContractType contractType) {
        this.mType = contractType;
    }

    public void setTypePEDefinedList (String typePEDefinedList) {
        this.typePEDefinedList = typePEDefinedList;
    }

    /**
     * Restores universalOQLimit after a clearing getter call; it has no includedTimeMaterial
     * check.
     */
    public void setUniversalOQLimit(Integer universalOQLimit) {
        this.universalOQLimit = universalOQLimit;
    }

    public void setUseAlternativeParts(Integer useAlternativeParts) {
        this.useAlternativeParts = useAlternativeParts;
    }

    public void setUserGroupId (String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setVendor(String vendor) {
        this.mVendor = vendor;
    }

    public void setmAssetId(String assetId) {
        this.mAssetId = assetId;
    }

    public void setmBuilding(String building) {
        this.mBuilding = building;
    }

    public void setmContractLine(Integer contractLine) {
        this.mContractLine = contractLine;
    }

    public void setmContractNumber(Long contractNumber) {
        this.mContractNumber = contractNumber;
    }

    public void setmCostCenter(String costCenter) {
        this.mCostCenter = costCenter;
    }

    /**
     * Sets the Long behind key coverageStart, not the coverageStartDate string.
     */
    public void setmCoverageStart(Long coverageStart) {
        this.mCoverageStart = coverageStart;
    }

    public void setmCriticalitySafety(Integer criticalitySafety) {
        this.mCriticalitySafety = criticalitySafety;
    }

    public void setmFloor(String floor) {
        this.mFloor = floor;
    }

    public void setmGmpGlpFlag(String gmpGlpFlag) {
        this.mGmpGlpFlag = gmpGlpFlag;
    }

    public void setmLabManager(String labManager) {
        this.mLabManager = labManager;
    }

    public void setmLabManagerEmail(String labManagerEmail) {
        this.mLabManagerEmail = labManagerEmail;
    }

    public void setmLabManagerPhone(String labManagerPhone) {
        this.mLabManagerPhone = labManagerPhone;
    }

    public void setmPurchaseOrderNumber(String purchaseOrderNumber) {
        this.mPurchaseOrderNumber = purchaseOrderNumber;
    }

    public void setmRFIDTag(String rfidTag) {
        this.mRFIDTag = rfidTag;
    }

    public void setmServiceEngineer(String serviceEngineer) {
        this.mServiceEngineer = serviceEngineer;
    }

    public void setmSiteName(String siteName) {
        this.mSiteName = siteName;
    }

    /**
     * Also changes what hasSystemId reports and the fallback name the nickname getters return.
     */
    public void setmSystemId(String systemId) {
        this.mSystemId = systemId;
    }

    public void setmTriagePortal(String triagePortal) {
        this.mTriagePortal = triagePortal;
    }

    /**
     * Sets the Long behind key contractExpireDate, which is separate from the contractExpiredDate
     * string.
     */
    public void setmWarrantyDate(Long warrantyDate) {
        this.mWarrantyDate = warrantyDate;
    }
}
