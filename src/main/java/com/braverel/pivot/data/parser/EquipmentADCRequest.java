/*
 * Sends a POST whose body is whatever object the caller supplies, tagged with an operation code
 * and routed to one of two URL paths. The constructor fixes the body, the code, a view flag and a
 * request id, and the overridden hooks then supply the path segments, the "type" query parameter
 * and the body. When the view flag is set the path points at one existing equipment request by its
 * id; otherwise it points at the general equipments request endpoint. The nested
 * DeleteEquipmentRequestBody is a serializable body that can be filled setter by setter or copied
 * from an ARCEquipmentDetail. Its Gson and Jackson annotations give each field its JSON key.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.ARCCommonFields;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.ARCNoteLog;
import com.braverel.pivot.data.model.ARCStatusChangeItem;
import com.braverel.pivot.data.model.ARCStatusLog;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.UserSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Each instance carries one body and one operation code, set only in the constructor, so one task
 * describes exactly one call.
 */
public class EquipmentADCRequest extends BaseHttpRequestTask<Void, Void> {
	/**
	 * Operation codes sent as the "type" query parameter; the constructor accepts any int, so
	 * these three named values are not enforced.
	 */
	public static final int ADC_REQUEST_TYPE_ADD = 1;
	public static final int ADC_REQUEST_TYPE_EDIT = 2;
	public static final int ADC_REQUEST_TYPE_DELETE = 3;
	
	/**
	 * Returned unchanged by getRequestBody; typed as Object, so any body class can be passed,
	 * DeleteEquipmentRequestBody included.
	 */
	private Object mBody;
	/**
	 * The only constructor overwrites this 0 default.
	 */
	private int mOperateType = 0;
	/**
	 * Chooses the path in appendUrlPath; only when true does requestId become the second path
	 * segment.
	 */
	private boolean isViewExisting= false;
	/**
	 * Ignored unless isViewExisting is true.
	 */
	private String requestId= "";
	
	/**
	 * JSON body describing an equipment change. Where a field has both a Gson and a Jackson
	 * annotation, the two give the same key, so either library writes the same name for it.
	 */
	public static class DeleteEquipmentRequestBody extends ARCCommonFields implements Serializable{
		/**
		 * requestType, userGroup and status are never set by the copying constructor, so they stay
		 * 0 or null unless their setters are called.
		 */
		@SerializedName("requestType")
		private int requestType;
		
		/**
		 * The copying constructor puts the primary equipment id here and also makes sure it is
		 * present in equipmentIds.
		 */
		@SerializedName("equipmentId")
        @JsonProperty("equipmentId")
		private String equipmentId;
		
		@SerializedName("equipmentIds")
        @JsonProperty("equipmentIds")
		private List<String> equipmentIds;
		
		@SerializedName("userGroup")
		private String userGroup;
		
		@SerializedName("status")
		private int status;
		
		@SerializedName("helpNeeded")
        @JsonProperty("helpNeeded")
		private boolean helpNeeded;
		
		@SerializedName("instrumentCondition")
		private Integer instrumentCondition;
		
		@SerializedName("replacedBy")
        @JsonProperty("replacedBy")
		private Integer replacedBy;
		
		@SerializedName("changeToTakeEffect")
        @JsonProperty("changeToTakeEffect")
		private Long changeToTakeEffect;
		
		@SerializedName("EffectiveDate")
        @JsonProperty("EffectiveDate")
		private String EffectiveDate;
		
		@SerializedName("GXP")
        @JsonProperty("GXP")
		private int GXP;		
		
		@SerializedName("contractNotes")
        @JsonProperty("contractNotes")
		private String contractNotes;
		
		@SerializedName("contractNumber")
        @JsonProperty("contractNumber")
		private Long contractNumber;
		
		@SerializedName("contractLine")
        @JsonProperty("contractLine")
		private Integer contractLine;
		
		@SerializedName("osCoverageStart")
        @JsonProperty("osCoverageStart")
		private Long osCoverageStart;
		
		@SerializedName("osCoverageEnd")
        @JsonProperty("osCoverageEnd")
		private Long osCoverageEnd;
		
		@SerializedName("peCSE")
		private String peCSE;
		
		@SerializedName("removeWholeSystem")
        @JsonProperty("removeWholeSystem")
		private boolean removeWholeSystem;
		
		@SerializedName("discount")
        @JsonProperty("discount")
		private Double discount;
		
		@SerializedName("costForProposedMaintanence")
        @JsonProperty("costForProposedMaintanence")
		private Double costForProposedMaintanence;
		
		/**
		 * Starts at -1 rather than null, so a body built with the empty constructor holds -1 until
		 * set; the copying constructor overwrites it whatever the source returns.
		 */
		@SerializedName("needAdjustContractPrice")
        @JsonProperty("needAdjustContractPrice")
		private Integer needAdjustContractPrice = -1;
		
		@SerializedName("annualPrice")
        @JsonProperty("annualPrice")
		private Double annualPrice;
		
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
		private String approvedByCustomer;
		
		@SerializedName("approvedOn")
		private Long approvedOn;
		
		@SerializedName("approvedOnDate")
		private String approvedOnDate;
		
		@SerializedName("osCoverageStartDate")
        @JsonProperty("osCoverageStartDate")
		private String osCoverageStartDate;
		
		@SerializedName("osCoverageEndDate")
        @JsonProperty("osCoverageEndDate")
		private String osCoverageEndDate;
		
		@SerializedName("peCoverage")
		private Integer peCoverage;
		
		@SerializedName("serviceProvider")
		private String serviceProvider;
		
		@SerializedName("assignedPEAdmin")
		private String assignedPEAdmin;
		
		@SerializedName("comment")
		private String comment;
		
		@SerializedName("locked")
		private boolean locked;
		
		/**
		 * The copying constructor copies this from the detail; the outer task keeps its own
		 * separate requestId for the URL.
		 */
		@SerializedName("requestId")
        @JsonProperty("requestId")
		private String requestId;
		
		@JsonProperty
	    private UserSummary createBy;
	    
	    @JsonProperty
	    private ArrayList<ARCStatusLog> statusChangeLog;
	    
	    @JsonProperty
	    private ArrayList<ARCNoteLog> externalNoteHistory; 
	    
	    @JsonProperty
	    private ArrayList<ARCNoteLog> internalNoteHistory; 
	    
	    @SerializedName("notes")
        @JsonProperty("notes")
	    private String mNote;
	    
	    /**
	     * Transient, so both Gson and Java serialization skip it and it stays in memory only; two
	     * getter and setter pairs read and write this same field.
	     */
	    private transient OptionItemData mReplaceByOption;
	    
	    /**
	     * Independent of helpNeeded: it has a different key, and the copying constructor sets only
	     * helpNeeded, so this stays false unless setHelpRequired is called.
	     */
	    @SerializedName("help_Required")
	    private boolean mHelpRequired;
	    
	    /**
	     * Likewise independent of removeWholeSystem, with its own key; no constructor touches it.
	     */
	    @SerializedName("remove_Whole_System")
	    private boolean mRemoveWholeSystem;
	    
	    /**
	     * Holds the notify entries joined with ";". It starts as "" so a source without entries
	     * still sends an empty string, not null.
	     */
	    @SerializedName("notify")
	    private String notify = "";
	    
	    @JsonProperty
	    private int userCanAccessRequest;
	    
	    @SerializedName("files")
		private List<String> files;
		
		
		/**
		 * Sent under the key "contract_Coverage_End"; the copying constructor fills it with the
		 * clock time at construction in epoch milliseconds.
		 */
		@SerializedName("contract_Coverage_End")
		private Long mContractEndTime;
		
		/**
		 * Sent as a nested object under the key "statusChangeItem"; the copying constructor copies
		 * the detail's item as is.
		 */
		@SerializedName("statusChangeItem")
        @JsonProperty("statusChangeItem")
		private ARCStatusChangeItem statusChangeItem;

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
		
		@SerializedName("internalStatus")
		private String internalStatus;
		
		@SerializedName("internalStatusName")
		private String internalStatusName;
		
		@SerializedName("assignToCustomerType")
        @JsonProperty("assignToCustomerType")
		private int assignToCustomerType;
		
		@SerializedName("userGroupName")
		private String userGroupName;
		
		public String getRequestId() {
			return requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public int getRequestType() {
			return requestType;
		}

		public void setRequestType(int requestType) {
			this.requestType = requestType;
		}
		
		public String getEquipmentId() {
			return equipmentId;
		}
		
		public List<String> getEquipmentIds() {
			return equipmentIds;
		}

		public void setEquipmentIds(List<String> equipmentIds) {
			this.equipmentIds = equipmentIds;
		}
		
		public String getUserGroup() {
			return userGroup;
		}

		public void setUserGroup(String userGroup) {
			this.userGroup = userGroup;
		}
		
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		
		public boolean isHelpNeeded() {
			return helpNeeded;
		}

		public void setHelpNeeded(boolean helpNeeded) {
			this.helpNeeded = helpNeeded;
		}
		
		public Integer getInstrumentCondition() {
			return instrumentCondition;
		}

		public void setInstrumentCondition(Integer instrumentCondition) {
			this.instrumentCondition = instrumentCondition;
		}
		
		/**
		 * These accessor names differ from the field name, but both read and write replacedBy.
		 */
		public Integer getReplaceBy() {
			return replacedBy;
		}

		public void setReplaceBy(Integer replacedBy) {
			this.replacedBy = replacedBy;
		}
		
		public Long getChangeToTakeEffect() {
			return changeToTakeEffect;
		}

		public void setChangeToTakeEffect(Long changeToTakeEffect) {
			this.changeToTakeEffect = changeToTakeEffect;
		}
		
		public String getEffectiveDate() {
			return EffectiveDate;
		}

		public void setEffectiveDate(String effectiveDate) {
			this.EffectiveDate = effectiveDate;
		}
		
		public int getGXP() {
			return GXP;
		}

		public void setGXP(int gxp) {
			this.GXP = gxp;
		}
		
		public String getContractNotes() {
			return contractNotes;
		}

		public void setContractNotes(String contractNotes) {
			this.contractNotes = contractNotes;
		}
		
		public Long getContractNumber() {
			return contractNumber;
		}

		public void setContractNumber(Long contractNumber) {
			this.contractNumber = contractNumber;
		}
		
		public Integer getContractLine() {
			return contractLine;
		}

		public void setContractLine(Integer contractLine) {
			this.contractLine = contractLine;
		}
		
		public Long getOsCoverageStart() {
			return osCoverageStart;
		}

		public void setOsCoverageStart(Long osCoverageStart) {
			this.osCoverageStart = osCoverageStart;
		}
		
		public Long getOsCoverageEnd() {
			return osCoverageEnd;
		}

		public void setOsCoverageEnd(Long osCoverageEnd) {
			this.osCoverageEnd = osCoverageEnd;
		}
		
		public String getPeCSE() {
			return peCSE;
		}

		public void setPeCSE(String peCSE) {
			this.peCSE = peCSE;
		}
		
		public Double getDiscount() {
			return discount;
		}

		public void setDiscount(Double discount) {
			this.discount = discount;
		}
		
		public Double getCostForProposedMaintanence() {
			return costForProposedMaintanence;
		}

		public void setCostForProposedMaintanence(Double costForProposedMaintanence) {
			this.costForProposedMaintanence = costForProposedMaintanence;
		}
		
		public Integer getNeedAdjustContractPrice() {
			return needAdjustContractPrice;
		}

		public void setNeedAdjustContractPrice(Integer needAdjustContractPrice) {
			this.needAdjustContractPrice = needAdjustContractPrice;
		}
		
		public Double getAnnualPrice() {
			return annualPrice;
		}

		public void setAnnualPrice(Double annualPrice) {
			this.annualPrice = annualPrice;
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
		
		public String getApprovedOnDate() {
			return approvedOnDate;
		}

		public void setApprovedOnDate(String approvedOnDate) {
			this.approvedOnDate = approvedOnDate;
		}
		
		/**
		 * Despite the shorter names, these accessors read and write osCoverageStartDate, and the
		 * pair below reads and writes osCoverageEndDate.
		 */
		public String getCoverageStartDate() {
			return osCoverageStartDate;
		}

		public void setCoverageStartDate(String osCoverageStartDate) {
			this.osCoverageStartDate = osCoverageStartDate;
		}
		
		public String getCoverageEndDate() {
			return osCoverageEndDate;
		}

		public void setCoverageEndDate(String osCoverageEndDate) {
			this.osCoverageEndDate = osCoverageEndDate;
		}
		
		public Integer getPeCoverage() {
			return peCoverage;
		}

		public void setPeCoverage(Integer peCoverage) {
			this.peCoverage = peCoverage;
		}
		
		public String getServiceProvider() {
			return serviceProvider;
		}

		public void setServiceProvider(String serviceProvider) {
			this.serviceProvider = serviceProvider;
		}
		
		public String getAssignedPEAdmin() {
			return assignedPEAdmin;
		}

		public void setAssignedPEAdmin(String assignedPEAdmin) {
			this.assignedPEAdmin = assignedPEAdmin;
		}
		
		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}
		
		public boolean isLocked() {
			return locked;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}
		
		public UserSummary getCreateBy() {
			return createBy;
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
		public String getNote() {
			return mNote;
		}
		public OptionItemData getReplaceByOption() {
			return mReplaceByOption;
		}
		public void setReplaceByOption(OptionItemData mReplaceByOption) {
			this.mReplaceByOption = mReplaceByOption;
		}
		
		public void setNote(String mNote) {
			this.mNote = mNote;
		}
		
		/**
		 * Leaves every field at its default: needAdjustContractPrice at -1, notify at "", and the
		 * rest at null, 0 or false.
		 */
		public DeleteEquipmentRequestBody(){

		}
		
		/**
		 * Copies an equipment detail into a body. The detail, its getEquipmentDetails() result,
		 * that object's equipment id list and its GxP detail must all be non-null, because each is
		 * dereferenced without a check.
		 */
		@SuppressWarnings("deprecation")
		public DeleteEquipmentRequestBody (ARCEquipmentDetail arcEquipmentDetail){
			// Ensures the primary id is in the list: ids ["A","B"] with primary "C" become
			// ["A","B","C"], while primary "A" leaves ["A","B"] as they were.
			equipmentIds = arcEquipmentDetail.getEquipmentDetails().getEquipmentIDs();
			if (!equipmentIds.contains(arcEquipmentDetail.getEquipmentDetails().getmEquipmentId())){
				equipmentIds.add(arcEquipmentDetail.getEquipmentDetails().getmEquipmentId());
			}
			equipmentId = arcEquipmentDetail.getEquipmentDetails().getmEquipmentId();
			helpNeeded = arcEquipmentDetail.isHelpNeeded();
			// Here and for the other guarded copies, a null source just leaves the field at its
			// null default.
			if(arcEquipmentDetail.getInstrumentCondition()!=null){
			instrumentCondition = arcEquipmentDetail.getInstrumentCondition();
			}
			if(arcEquipmentDetail.getReplacedBy()!=null){
				replacedBy = arcEquipmentDetail.getReplacedBy();
			}
			// The source getter is named getTakeEffectDate; the value goes to the
			// changeToTakeEffect key.
			changeToTakeEffect =  arcEquipmentDetail.getTakeEffectDate();
			EffectiveDate = arcEquipmentDetail.getEffectiveDate();
			
			// The GxP detail's option id becomes the int sent as GXP.
			GXP= arcEquipmentDetail.getEquipmentDetails().getGxpDetail().getOptionId();
			contractNotes = arcEquipmentDetail.getEquipmentDetails().getContractNote();
			
			if(arcEquipmentDetail.getEquipmentDetails().getmContractNumber()!=null){
				 contractNumber  = arcEquipmentDetail.getEquipmentDetails().getmContractNumber();
			}
			if(arcEquipmentDetail.getEquipmentDetails().getmContractLine()!=null){
				contractLine =  arcEquipmentDetail.getEquipmentDetails().getmContractLine();
			}
			osCoverageStart = arcEquipmentDetail.getEquipmentDetails().getmCoverageStart();
			osCoverageEnd= arcEquipmentDetail.getEquipmentDetails().getCoverageEnd();
			peCSE = arcEquipmentDetail.getEquipmentDetails().getmServiceEngineer();
			// Always false on this path, whatever the detail says; mRemoveWholeSystem is not
			// touched either.
			removeWholeSystem = false;
			discount = arcEquipmentDetail.getDiscount();
			costForProposedMaintanence = arcEquipmentDetail.getCostForProposedMaintanence();
			needAdjustContractPrice = arcEquipmentDetail.getNeedAdjustContractPrice();
			// The annual price comes from the nested equipment details, while the other price
			// fields come from the detail object itself.
			annualPrice = arcEquipmentDetail.getEquipmentDetails().getAnnualPrice();
			contractPriceAdjustment = arcEquipmentDetail.getContractPriceAdjustment();
			originalPO = arcEquipmentDetail.getOriginalPO();
			quoteNoOfAdjustment = arcEquipmentDetail.getQuoteNoOfAdjustment();
			approvedByCustomer = arcEquipmentDetail.getApprovedByCustomer();
			approvedOn = arcEquipmentDetail.getApprovedOn();
			approvedOnDate = arcEquipmentDetail.getApprovedOnDate();
			setTpvContractStartDate(arcEquipmentDetail.getEquipmentDetails().getTpvContractStartDate());
			setTpvContractEndDate (arcEquipmentDetail.getEquipmentDetails().getTpvContractEndDate());
			osCoverageStartDate = arcEquipmentDetail.getEquipmentDetails().getCoverageStartDate();
			osCoverageEndDate = arcEquipmentDetail.getEquipmentDetails().getCoverageEndDate();
			if(arcEquipmentDetail.getPeCoverage()!=null){
				peCoverage = arcEquipmentDetail.getPeCoverage();
				}
			serviceProvider = arcEquipmentDetail.getServiceProvider();
			assignedPEAdmin = arcEquipmentDetail.getAssignedPEAdmin();
			comment = arcEquipmentDetail.getComment();
			locked = arcEquipmentDetail.isLocked();
			requestId = arcEquipmentDetail.getRequestId();
			// Joins the entries in order with ";": ["a","b","c"] becomes "a;b;c", a single entry
			// gives "a", and a null or empty list leaves "". The first entry is cast to String,
			// and later ones are added by string concatenation.
			if(arcEquipmentDetail.getmNotify()!=null && arcEquipmentDetail.getmNotify().size()!=0){
				for(int i=0 ; i < arcEquipmentDetail.getmNotify().size();i++){
					notify = i == 0 ?  (String) arcEquipmentDetail.getmNotify().get(i): notify + ";"+  arcEquipmentDetail.getmNotify().get(i) ; 
				}
			}		
			files = arcEquipmentDetail.getFiles();
			// Taken from the clock rather than from the detail, so two bodies built from the same
			// detail can differ in this field.
			mContractEndTime = System.currentTimeMillis();
			statusChangeItem = arcEquipmentDetail.getStatusChangeItem();
			creditReceivedFromVendor = arcEquipmentDetail.getCreditReceivedFromVendor();
			creditProvidedTiTheCustomer = arcEquipmentDetail.getCreditProvidedTiTheCustomer();
			creditValueReceivedFromVendor = arcEquipmentDetail.getCreditValueReceivedFromVendor();
			creditValueProvidedToTheCustomer = arcEquipmentDetail.getCreditValueProvidedToTheCustomer();
			// A null internal status leaves the field null instead of copying.
			if(arcEquipmentDetail.getInternalStatus()!=null){
				internalStatus = arcEquipmentDetail.getInternalStatus();
			}
			internalStatusName = arcEquipmentDetail.getInternalStatusName();
			assignToCustomerType = arcEquipmentDetail.getAssignToCustomerType();
			userGroupName = arcEquipmentDetail.getUserGroupName();
			
			// Runs after every field above is set, and passes the nested equipment details to
			// copyCommonFields.
			copyCommonFields(arcEquipmentDetail.getEquipmentDetails());
		}
		
		/**
		 * get the Equipment's contract end time
		 * @return 
		 */
		public Long getContractEndTime() {
			// Null after the empty constructor, or the construction time after the copying
			// constructor, until setContractEndTime changes it.
			return mContractEndTime;
		}

		/**
		 * set the Equipment's contract end time
		 * @param endTime
		 */
		public void setContractEndTime(Long endTime) {
			mContractEndTime = endTime;
		}
		
		public OptionItemData getmReplaceByOption() {
			return mReplaceByOption;
		}

		public void setmReplaceByOption(OptionItemData mReplaceByOption) {
			this.mReplaceByOption = mReplaceByOption;
		}

		/**
		 * There is no setter, so nothing in this class changes this from 0.
		 */
		public int getUserCanAccessRequest() {
			return userCanAccessRequest;
		}

		public boolean isHelpRequired() {
			return mHelpRequired;
		}

		public void setHelpRequired(boolean mHelpRequired) {
			this.mHelpRequired = mHelpRequired;
		}

		public boolean isRemoveWholeSystem() {
			return mRemoveWholeSystem;
		}

		public void setRemoveWholeSystem(boolean mRemoveWholeSystem) {
			this.mRemoveWholeSystem = mRemoveWholeSystem;
		}

		public String getNotify() {
			return notify;
		}

		public void setNotify(String notify) {
			this.notify = notify;
		}
		
		public List<String> getFiles() {
			return files;
		}

		public void setFiles(List<String> files) {
			this.files = files;
		}

		public ARCStatusChangeItem getStatusChangeItem() {
			return statusChangeItem;
		}

		public void setStatusChangeItem(ARCStatusChangeItem statusChangeItem) {
			this.statusChangeItem = statusChangeItem;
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

		public void setCreditProvidedTiTheCustomer(
				String creditProvidedTiTheCustomer) {
			this.creditProvidedTiTheCustomer = creditProvidedTiTheCustomer;
		}

		public Double getCreditValueReceivedFromVendor() {
			return creditValueReceivedFromVendor;
		}

		public void setCreditValueReceivedFromVendor(
				Double creditValueReceivedFromVendor) {
			this.creditValueReceivedFromVendor = creditValueReceivedFromVendor;
		}

		public Double getCreditValueProvidedToTheCustomer() {
			return creditValueProvidedToTheCustomer;
		}

		public void setCreditValueProvidedToTheCustomer(
				Double creditValueProvidedToTheCustomer) {
			this.creditValueProvidedToTheCustomer = creditValueProvidedToTheCustomer;
		}

		public String getInternalStatus() {
			return internalStatus;
		}

		public void setInternalStatus(String internalStatus) {
			this.internalStatus = internalStatus;
		}

		public String getInternalStatusName() {
			return internalStatusName;
		}

		public void setInternalStatusName(String internalStatusName) {
			this.internalStatusName = internalStatusName;
		}
		public int getAssignToCustomerType() {
			return assignToCustomerType;
		}

		public void setAssignToCustomerType(int assignToCustomerType) {
			this.assignToCustomerType = assignToCustomerType;
		}

		public String getUserGroupName() {
			return userGroupName;
		}

		public void setUserGroupName(String userGroupName) {
			this.userGroupName = userGroupName;
		}
	}
	
	/**
	 * Stores the arguments without checks. The body may be any object and operate any int;
	 * requestId matters only when isViewExisting is true.
	 */
	public EquipmentADCRequest(Context context, Object body, int operate, boolean isViewExisting, String requestId) {
		super(context);
		mBody = body;
		mOperateType = operate;
		this.isViewExisting = isViewExisting;
		this.requestId= requestId;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	/**
	 * Pushes a resource name and then its id. With isViewExisting and requestId "R7" the segments
	 * are "EquipmentRequests" then "R7"; otherwise they are "equipments" then the literal
	 * "Request".
	 */
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> path) {

        String ResourceType = "";
        String ResourceTypeID = "";
		if (isViewExisting) {
			ResourceType = "EquipmentRequests";
            ResourceTypeID = requestId;
		}
		else {
			ResourceType = "equipments";
            ResourceTypeID = "Request";
		}
        path.push(KeyValuePairs.create(ResourceType, null));
        path.push(KeyValuePairs.create(ResourceTypeID, null));
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params,
			Void... urls) {
		// The operation code goes as decimal text, so a delete (3) is sent as type=3.
		params.put("type", "" + mOperateType);	
		
	}

	@Override
	protected Object getRequestBody(Void... urls) {
		// Returns the stored body as is; this method does not serialize it.
		return mBody;
	}

}
