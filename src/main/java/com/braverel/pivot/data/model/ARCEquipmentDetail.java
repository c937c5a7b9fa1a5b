/*
 * Holds one equipment change request as a serializable model, with Gson and Jackson annotations
 * that map most fields to the same JSON keys so either library reads and writes the same shape.
 * The second constructor builds the model from a delete-equipment request body plus an
 * EquipmentData. It copies request-level values onto this object and equipment-level values onto
 * the passed EquipmentData, which it keeps as equipmentDetails and changes in place. The GXP
 * detail is set only when the static ARCMainFragment.mGxpOptions list already holds a matching
 * option when that constructor runs. The remaining members are accessors, plus
 * setAssignToCustomerType, which packs two checkbox flags into one number.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.common.PhotoItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCEquipmentDetail implements Serializable {
    /**
     * Starts at 1 and has no naming annotation, so Gson uses the field name as its key. The delete
     * constructor overwrites it with the body's request type.
     */
    private int requestType = 1;
    @SerializedName("helpNeedToInstall")
    @JsonProperty("helpNeedToInstall")
    private boolean helpNeedToInstall = false;

    @SerializedName("needRelocate")
    @JsonProperty("needRelocate")
    private boolean needRelocate = false;

    @SerializedName("servicesNeededRepair")
    @JsonProperty("servicesNeededRepair")
    private boolean servicesNeededRepair = false;

    @SerializedName("canChangeServiceProvider")
    @JsonProperty("canChangeServiceProvider")
    private boolean canChangeServiceProvider = true;

    /**
     * An Integer that starts at -1 rather than null, so reading or unboxing it before any
     * assignment yields -1 instead of throwing. The delete constructor replaces it with the body's
     * value.
     */
    @SerializedName("needAdjustContractPrice")
    @JsonProperty("needAdjustContractPrice")
    private Integer needAdjustContractPrice = -1;

    /**
     * Starts as an empty string rather than null, so callers can read it without a null check
     * until something assigns null.
     */
    @SerializedName("serviceProvider")
    @JsonProperty("serviceProvider")
    private String serviceProvider = "";

    @SerializedName("locked")
    @JsonProperty("locked")
    private boolean locked = false;

    /**
     * This flag and addNextSystemComponent carry no naming annotations and are only reached
     * through their accessors here. The delete constructor never touches them, so they stay false
     * on that path.
     */
    private boolean showInitialValue = false;
    private boolean addNextSystemComponent = false;

    /**
     * Unlike the flags above it, this has no initializer and defaults to false. The boxed fields
     * that follow start as null until a setter or the delete constructor assigns them.
     */
    @SerializedName("helpNeeded")
    @JsonProperty("helpNeeded")
    private boolean helpNeeded;
    @SerializedName("instrumentCondition")
    @JsonProperty("instrumentCondition")
    private Integer instrumentCondition;
    @SerializedName("takeEffectDate")
    @JsonProperty("takeEffectDate")
    private Long takeEffectDate;
    /**
     * The JSON key starts with a capital letter, exactly as the annotation gives it, so incoming
     * JSON must use that case for this value to be read.
     */
    @SerializedName("EffectiveDate")
    @JsonProperty("EffectiveDate")
    private String EffectiveDate;
    @SerializedName("replacedBy")
    @JsonProperty("replacedBy")
    private Integer replacedBy;
    @SerializedName("comment")
    @JsonProperty("comment")
    private String comment;
    @SerializedName("files")
    @JsonProperty("files")
    private List<String> files;
    @SerializedName("notify")
    @JsonProperty("notify")
    private String notify;
    @SerializedName("assignedPEAdmin")
    @JsonProperty("assignedPEAdmin")
    private String assignedPEAdmin;

    @SerializedName("discount")
    @JsonProperty("discount")
    private Double discount;
    @SerializedName("costForProposedMaintanence")
    @JsonProperty("costForProposedMaintanence")
    private Double costForProposedMaintanence;
    @SerializedName("contractPriceAdjustment")
    @JsonProperty("contractPriceAdjustment")
    private Double contractPriceAdjustment;
    @SerializedName("originalPO")
    @JsonProperty("originalPO")
    private String originalPO;
    @SerializedName("quoteNoOfAdjustment")
    @JsonProperty("quoteNoOfAdjustment")
    private String quoteNoOfAdjustment;
    @SerializedName("approvedByCustomer")
    @JsonProperty("approvedByCustomer")
    private String approvedByCustomer;
    @SerializedName("approvedOn")
    @JsonProperty("approvedOn")
    private Long approvedOn;

    @SerializedName("peCoverage")
    @JsonProperty("peCoverage")
    private Integer peCoverage;
    /**
     * Holds the equipment-level data. After the delete constructor this is the caller's own
     * EquipmentData object, so changes made through either reference are seen by both.
     */
    @SerializedName("equipmentDetails")
    @JsonProperty("equipmentDetails")
    private EquipmentData equipmentDetails;

    @JsonProperty("includedService")
    @SerializedName("includedService")
    private Integer includedService;

    @JsonProperty("statusChangeItem")
    @SerializedName("statusChangeItem")
    private ARCStatusChangeItem statusChangeItem;
    @JsonProperty("requestId")
    @SerializedName("requestId")
    private String requestId;
    @JsonProperty("internalStatus")
    @SerializedName("internalStatus")
    private String internalStatus;
    @JsonProperty("userGroup")
    @SerializedName("userGroup")
    private String userGroup;

    @SerializedName("creditReceivedFromVendor")
    @JsonProperty("creditReceivedFromVendor")
    private String creditReceivedFromVendor;
    @SerializedName("creditProvidedTiTheCustomer")
    @JsonProperty("creditProvidedTiTheCustomer")
    private String creditProvidedTiTheCustomer;

    @SerializedName("creditValueReceivedFromVendor")
    @JsonProperty("creditValueReceivedFromVendor")
    private Double creditValueReceivedFromVendor;

    @SerializedName("creditValueProvidedToTheCustomer")
    @JsonProperty("creditValueProvidedToTheCustomer")
    private Double creditValueProvidedToTheCustomer;

    @SerializedName("approvedOnDate")
    @JsonProperty("approvedOnDate")
    private String approvedOnDate;

    @JsonProperty("moveEntireSystem")
    @SerializedName("moveEntireSystem")
    private boolean moveEntireSystem;

    @JsonProperty("softwareSupport")
    @SerializedName("softwareSupport")
    private boolean softwareSupport;

    @JsonProperty("vendorContractToBePurchased")
    @SerializedName("vendorContractToBePurchased")
    private boolean vendorContractToBePurchased;

    @JsonProperty()
    private ArrayList<ARCStatusLog> statusChangeLog;

    @JsonProperty()
    private ArrayList<ARCNoteLog> externalNoteHistory;

    @JsonProperty()
    private ArrayList<ARCNoteLog> internalNoteHistory;

    /**
     * Has no setter; its value comes only from deserialization or the delete constructor.
     */
    @JsonProperty()
    private int userCanAccessRequest;

    @JsonProperty()
    private UserSummary createBy;

    @JsonProperty("internalStatusName")
    @SerializedName("internalStatusName")
    private String internalStatusName;

    @JsonProperty()
    private int assignToCustomerType;

    @JsonProperty("userGroupName")
    @SerializedName("userGroupName")
    private String userGroupName;

    /**
     * Has no annotations and is never set by the delete constructor; it is filled only through
     * setPhoto.
     */
    private ArrayList<PhotoItemBean> photo;

    /**
     * A list form that sits beside the String notify field. The delete constructor fills only
     * notify and leaves this list null.
     */
    private List<String> mNotify;
    /**
     * Leaves every field at its initializer or Java default. Jackson instantiates the class
     * through this constructor before it assigns properties.
     */
    public ARCEquipmentDetail() {
    }

    /**
     * Builds a request model from a delete-equipment body. Plain request values are copied onto
     * this object, while equipment id, GXP detail, service engineer, contract note and TPV dates
     * are written onto data. data must not be null, because its setters are called directly and it
     * becomes equipmentDetails without a copy.
     */
    public ARCEquipmentDetail(EquipmentADCRequest.DeleteEquipmentRequestBody deleteEquipmentRequestBody, EquipmentData data) {
        this.requestType = deleteEquipmentRequestBody.getRequestType();
        this.helpNeeded = deleteEquipmentRequestBody.isHelpNeeded();
        this.locked = deleteEquipmentRequestBody.isLocked();
        this.needAdjustContractPrice = deleteEquipmentRequestBody.getNeedAdjustContractPrice();
        this.instrumentCondition = deleteEquipmentRequestBody.getInstrumentCondition();
        this.takeEffectDate = deleteEquipmentRequestBody.getChangeToTakeEffect();
        this.EffectiveDate = deleteEquipmentRequestBody.getEffectiveDate();
        this.replacedBy = deleteEquipmentRequestBody.getReplaceBy();
        this.comment = deleteEquipmentRequestBody.getComment();
        this.files = deleteEquipmentRequestBody.getFiles();
        this.notify = deleteEquipmentRequestBody.getNotify();
        this.assignedPEAdmin = deleteEquipmentRequestBody.getAssignedPEAdmin();
        this.serviceProvider = deleteEquipmentRequestBody.getServiceProvider();

        this.discount = deleteEquipmentRequestBody.getDiscount();
        this.costForProposedMaintanence = deleteEquipmentRequestBody.getCostForProposedMaintanence();
        this.contractPriceAdjustment = deleteEquipmentRequestBody.getContractPriceAdjustment();
        this.originalPO = deleteEquipmentRequestBody.getOriginalPO();
        this.quoteNoOfAdjustment = deleteEquipmentRequestBody.getQuoteNoOfAdjustment();
        this.approvedByCustomer = deleteEquipmentRequestBody.getApprovedByCustomer();
        this.approvedOn = deleteEquipmentRequestBody.getApprovedOn();
        this.peCoverage = deleteEquipmentRequestBody.getPeCoverage();
        this.equipmentDetails = data;
        this.statusChangeItem = deleteEquipmentRequestBody.getStatusChangeItem();
        this.requestId = deleteEquipmentRequestBody.getRequestId();
        this.internalStatus = deleteEquipmentRequestBody.getInternalStatus();
        this.userGroup = deleteEquipmentRequestBody.getUserGroup();
        // Sets the single equipment id from the body. The next two steps replace any existing id
        // list with a fresh list holding only the value getmEquipmentId returns. For example, a
        // body id of "E1" leaves equipmentIDs as ["E1"].
        this.equipmentDetails.setEquipmentId(deleteEquipmentRequestBody.getEquipmentId());
        this.equipmentDetails.setEquipmentIDs(new ArrayList<String>());
        this.equipmentDetails.getEquipmentIDs().add(this.equipmentDetails.getmEquipmentId());
        // Scans the shared static option list for the first option whose id equals the body's GXP
        // value (compared with ==), then stops at that match. If no option matches, or the list is
        // empty, data keeps whatever GXP detail it already had.
        for (OptionItemData gxpDetail : ARCMainFragment.mGxpOptions) {
            if (gxpDetail.getOptionId() == deleteEquipmentRequestBody.getGXP()) {
                this.equipmentDetails.setGxpDetail(gxpDetail);
                break;
            }
        }
        this.equipmentDetails.setmContractNumber(equipmentDetails.getmContractNumber());
        this.equipmentDetails.setmContractLine(equipmentDetails.getmContractLine());
        this.equipmentDetails.setmCoverageStart(equipmentDetails.getmCoverageStart());
        this.equipmentDetails.setCoverageEnd(equipmentDetails.getCoverageEnd());
        this.equipmentDetails.setCoverageStartDate(equipmentDetails.getCoverageStartDate());
        this.equipmentDetails.setCoverageEndDate(equipmentDetails.getCoverageEndDate());
        this.equipmentDetails.setAnnualPrice(equipmentDetails.getAnnualPrice());

        // The body's peCSE value becomes the service engineer on the equipment, not a field of
        // this request.
        this.equipmentDetails.setmServiceEngineer(deleteEquipmentRequestBody.getPeCSE());

        this.creditReceivedFromVendor = deleteEquipmentRequestBody.getCreditReceivedFromVendor();
        this.creditProvidedTiTheCustomer = deleteEquipmentRequestBody.getCreditProvidedTiTheCustomer();
        this.creditValueReceivedFromVendor = deleteEquipmentRequestBody.getCreditValueReceivedFromVendor();
        this.creditValueProvidedToTheCustomer = deleteEquipmentRequestBody.getCreditValueProvidedToTheCustomer();

        // The contract note and the two TPV contract dates go onto the equipment data, while
        // approvedOnDate stays on this request.
        this.equipmentDetails.setContractNote(deleteEquipmentRequestBody.getContractNotes());
        this.approvedOnDate = deleteEquipmentRequestBody.getApprovedOnDate();
        this.equipmentDetails.setTpvContractStartDate(deleteEquipmentRequestBody.getTpvContractStartDate());
        this.equipmentDetails.setTpvContractEndDate(deleteEquipmentRequestBody.getTpvContractEndDate());

        // The status log and both note histories hold whatever list objects the body's getters
        // return.
        this.statusChangeLog = deleteEquipmentRequestBody.getStatusChangeLog();
        this.externalNoteHistory = deleteEquipmentRequestBody.getExternalNoteHistory();
        this.internalNoteHistory = deleteEquipmentRequestBody.getInternalNoteHistory();
        this.userCanAccessRequest = deleteEquipmentRequestBody.getUserCanAccessRequest();
        this.createBy = deleteEquipmentRequestBody.getCreateBy();
        this.internalStatusName = deleteEquipmentRequestBody.getInternalStatusName();
        this.assignToCustomerType = deleteEquipmentRequestBody.getAssignToCustomerType();
        this.userGroupName = deleteEquipmentRequestBody.getUserGroupName();
        // Runs after every individual equipment setter above. Any field that copyCommonFields also
        // writes therefore ends with the value it sets.
        this.equipmentDetails.copyCommonFields(deleteEquipmentRequestBody);

    }

    /**
     * Returned as the raw int that was deserialized or copied from the body; no interpretation
     * happens here.
     */
    public int getUserCanAccessRequest() {
        return userCanAccessRequest;
    }

    public UserSummary getCreateBy() {
        return createBy;
    }

    public String getInternalStatusName() {
        return internalStatusName;
    }

    public void setInternalStatusName(String internalStatusName) {
        this.internalStatusName = internalStatusName;
    }

    public ArrayList<ARCStatusLog> getStatusChangeLog() {
        return statusChangeLog;
    }

    public ArrayList<ARCNoteLog> getExternalNoteHistory() {
        return externalNoteHistory;
    }

    public ArrayList<ARCNoteLog> getInternalNoteHistory() {
        return internalNoteHistory;
    }

    public boolean isServicesNeededRepair() {
        return servicesNeededRepair;
    }

    public void setServicesNeededRepair(boolean servicesNeededRepair) {
        this.servicesNeededRepair = servicesNeededRepair;
    }

    public boolean isNeedRelocate() {
        return needRelocate;
    }

    public void setNeedRelocate(boolean needRelocate) {
        this.needRelocate = needRelocate;
    }

    public boolean isHelpNeedToInstall() {
        return helpNeedToInstall;
    }

    public void setHelpNeedToInstall(boolean helpNeedToInstall) {
        this.helpNeedToInstall = helpNeedToInstall;
    }

    /**
     * Reads the list form of notify, which is separate from the String returned by getNotify.
     */
    public List<String> getmNotify() {
        return mNotify;
    }

    public void setmNotify(List<String> mNotify) {
        this.mNotify = mNotify;
    }

    public boolean isAddNextSystemComponent() {
        return addNextSystemComponent;
    }

    public void setAddNextSystemComponent(boolean isAddNextSystemComponent) {
        this.addNextSystemComponent = isAddNextSystemComponent;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public Integer getIncludedService() {
        return includedService;
    }

    public void setIncludedService(Integer includedService) {
        this.includedService = includedService;
    }

    /**
     * Returns the live EquipmentData object, so callers that change it also change this request's
     * equipment data.
     */
    public EquipmentData getEquipmentDetails() {
        return equipmentDetails;
    }

    /**
     * Replaces the reference only. The equipment id list and GXP lookup done by the delete
     * constructor are not repeated for the new object.
     */
    public void setEquipmentDetails(EquipmentData equipmentDetails) {
        this.equipmentDetails = equipmentDetails;
    }

    public Integer getPeCoverage() {
        return peCoverage;
    }

    public void setPeCoverage(Integer peCoverage) {
        this.peCoverage = peCoverage;
    }

    public Double getCostForProposedMaintanence() {
        return costForProposedMaintanence;
    }

    public void setCostForProposedMaintanence(Double costForProposedMaintanence) {
        this.costForProposedMaintanence = costForProposedMaintanence;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getContractPriceAdjustment() {
        return contractPriceAdjustment;
    }

    public void setContractPriceAdjustment(Double contractPriceAdjustment) {
        this.contractPriceAdjustment = contractPriceAdjustment;
    }

    public String getOriginalPO() {
        return originalPO;
    }

    public void setOriginalPO(String originalPO) {
        this.originalPO = originalPO;
    }

    public String getQuoteNoOfAdjustment() {
        return quoteNoOfAdjustment;
    }

    public void setQuoteNoOfAdjustment(String quoteNoOfAdjustment) {
        this.quoteNoOfAdjustment = quoteNoOfAdjustment;
    }

    public String getApprovedByCustomer() {
        return approvedByCustomer;
    }

    public void setApprovedByCustomer(String approvedByCustomer) {
        this.approvedByCustomer = approvedByCustomer;
    }

    public Long getApprovedOn() {
        return approvedOn;
    }

    public void setApprovedOn(Long approvedOn) {
        this.approvedOn = approvedOn;
    }

    public Integer getReplacedBy() {
        return replacedBy;
    }

    public void setReplacedBy(Integer replaceby) {
        this.replacedBy = replaceby;
    }

    public Integer getInstrumentCondition() {
        return instrumentCondition;
    }

    public void setInstrumentCondition(Integer instrumentCondition) {
        this.instrumentCondition = instrumentCondition;
    }

    public Long getTakeEffectDate() {
        return takeEffectDate;
    }

    public void setTakeEffectDate(Long takeEffectDate) {
        this.takeEffectDate = takeEffectDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public boolean isHelpNeeded() {
        return helpNeeded;
    }

    public void setHelpNeeded(boolean helpNeeded) {
        this.helpNeeded = helpNeeded;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * May return -1, the initial value, when nothing has assigned it.
     */
    public Integer getNeedAdjustContractPrice() {
        return needAdjustContractPrice;
    }

    public void setNeedAdjustContractPrice(Integer needAdjustContractPrice) {
        this.needAdjustContractPrice = needAdjustContractPrice;
    }

    public boolean isCanChangeServiceProvider() {
        return canChangeServiceProvider;
    }

    public void setCanChangeServiceProvider(boolean canChangeServiceProvider) {
        this.canChangeServiceProvider = canChangeServiceProvider;
    }

    /**
     * Backs the capital-case "EffectiveDate" key. It is stored as a String, separate from the Long
     * takeEffectDate.
     */
    public String getEffectiveDate() {
        return EffectiveDate;
    }

    /**
     * The parameter name is lower-case, but it writes the capital-case EffectiveDate field.
     */
    public void setEffectiveDate(String effectiveDate) {
        this.EffectiveDate = effectiveDate;
    }

    public boolean isShowInitialValue() {
        return showInitialValue;
    }

    public void setShowInitialValue(boolean showInitialValue) {
        this.showInitialValue = showInitialValue;
    }

    public ARCStatusChangeItem getStatusChangeItem() {
        return statusChangeItem;
    }

    public void setStatusChangeItem(ARCStatusChangeItem statusChangeItem) {
        this.statusChangeItem = statusChangeItem;
    }

    public String getInternalStatus() {
        return internalStatus;
    }

    public void setInternalStatus(String internalStatus) {
        this.internalStatus = internalStatus;
    }

    public void setAssignedPEAdmin(String assignedPEAdmin) {
        this.assignedPEAdmin = assignedPEAdmin;
    }

    public String getAssignedPEAdmin() {
        return assignedPEAdmin;
    }

    public String getCreditReceivedFromVendor() {
        return creditReceivedFromVendor;
    }

    public void setCreditReceivedFromVendor(String creditReceivedFromVendor) {
        this.creditReceivedFromVendor = creditReceivedFromVendor;
    }

    public String getCreditProvidedTiTheCustomer() {
        return creditProvidedTiTheCustomer;
    }

    public void setCreditProvidedTiTheCustomer(String creditProvidedTiTheCustomer) {
        this.creditProvidedTiTheCustomer = creditProvidedTiTheCustomer;
    }

    public Double getCreditValueReceivedFromVendor() {
        return creditValueReceivedFromVendor;
    }

    public void setCreditValueReceivedFromVendor(Double creditValueReceivedFromVendor) {
        this.creditValueReceivedFromVendor = creditValueReceivedFromVendor;
    }

    public Double getCreditValueProvidedToTheCustomer() {
        return creditValueProvidedToTheCustomer;
    }

    public void setCreditValueProvidedToTheCustomer(Double creditValueProvidedToTheCustomer) {
        this.creditValueProvidedToTheCustomer = creditValueProvidedToTheCustomer;
    }

    public String getApprovedOnDate() {
        return approvedOnDate;
    }

    public void setApprovedOnDate(String approvedOnDate) {
        this.approvedOnDate = approvedOnDate;
    }

    public ArrayList<PhotoItemBean> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<PhotoItemBean> photo) {
        this.photo = photo;
    }

    public boolean isMoveEntireSystem() {
        return moveEntireSystem;
    }

    public void setMoveEntireSystem(boolean moveEntireSystem) {
        this.moveEntireSystem = moveEntireSystem;
    }

    public boolean isSoftwareSupport() {
        return softwareSupport;
    }

    public void setSoftwareSupport(boolean softwareSupport) {
        this.softwareSupport = softwareSupport;
    }

    public boolean isVendorContractToBePurchased() {
        return vendorContractToBePurchased;
    }

    public void setVendorContractToBePurchased(boolean vendorContractToBePurchased) {
        this.vendorContractToBePurchased = vendorContractToBePurchased;
    }

    /**
     * Returns the packed value described at setAssignToCustomerType: 0 for none, 1 for external, 2
     * for internal, 3 for both.
     */
    public int getAssignToCustomerType() {
        return assignToCustomerType;
    }

    /**
     * Packs two flags into one number, with external adding 1 and internal adding 2. For example,
     * extChecked true with intChecked true gives 1 + 2 = 3, and only intChecked gives 2. There is
     * no plain int setter, so this is the only way to change the value after construction.
     */
    public void setAssignToCustomerType(boolean extChecked, boolean intChecked) {
        int result = 0;
        if (extChecked) {
            result += 1;
        }
        if (intChecked) {
            result += 2;
        }
        this.assignToCustomerType = result;
    }
}
