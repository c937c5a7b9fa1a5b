/*
 * Holds one service call record read from JSON through the Jackson field annotations. It can be
 * passed between Android components as a Parcel, stored through Java serialization, and sorted
 * through compareTo. Every field starts non-null except documents, which stays null until it is
 * set or read. writeToParcel and the CREATOR handle the same fields in the same order, so a field
 * added to one must be added at the same position in the other. The nested Type and
 * ServiceCallStatusCode classes only carry constants.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverel.pivot.common.StrUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonProperty;

public class ServiceCallData implements Parcelable, Serializable, Comparable<ServiceCallData> {
	/**
	 * Kept fixed so that objects written by Java serialization can still be read after compatible
	 * class changes; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4496635892764476705L;
	
	@JsonProperty("startDate")
	private long mBasicStartDate = 0;
	@JsonProperty("cseName")
	private String mCSEName = "";
	@JsonProperty("callReceived")
	private String mCallReceived = "";
	@JsonProperty("callStatus")
	private String mCallStatus = "";
	/**
	 * The JSON key callStatusCode is stored in this field and exposed as getCallStatusCode and
	 * setCallStatusCode, despite the field's own name.
	 */
	@JsonProperty("callStatusCode")
	private int mCallTypeCode = 0;
	@JsonProperty("downtime")
	private String mDownTime = "";
	@JsonProperty("duration")
	private String mDuration = "";
	@JsonProperty("equipmentId")
	private String mEquipmentId = "";
	@JsonProperty("jobType")
	private String mJobType = "";
	@JsonProperty("onesourceTag")
	private String mOneSourceTag = "";
	@JsonProperty("problemDesc")
	private String mProblemDesc = "";
	@JsonProperty("repairSolution")
	private String mRepairSolution = "";
	@JsonProperty("reportedBy")
	private String mReportedBy = "";
	@JsonProperty("responseTime")
	private String mResponsibleTime = "";
	@JsonProperty("serviceCallPDF")
	private String mServiceCallPDF = "";
	/**
	 * A flag separate from the mServiceCallPDF string; it travels through the Parcel as one byte,
	 * 1 for true and 0 for false.
	 */
	@JsonProperty("serviceCallPDFFile")
	private boolean mHasServiceCallPDF = false;
	@JsonProperty("serviceOrderId")
	private String mServiceOrderId = "";
	@JsonProperty("workEndDate")
	private String mWorkEndDate = "";
	@JsonProperty("workStartDate")
	private String mWorkStartDate = "";
	@JsonProperty("pmDate")
	private String mPMDate = "";
	/**
	 * Has no initializer, so it is 0 until JSON or setPriority supplies a value.
	 */
	@JsonProperty("priority")
	private int mPriority;

	public int getPriority() {
		return mPriority;
	}
	public void setPriority(int mPriority) {
		this.mPriority = mPriority;
	}
	@JsonProperty("pmLocationId")
	private String mPMLocation = "";

	/**
	 * Neither this nor isDescExpanded is written to the Parcel, so a copy made by CREATOR starts
	 * with the defaults "" and false.
	 */
	private String mNickName = "";

	// 记录描述栏是否展开
	private boolean isDescExpanded = false;
	public boolean isDescExpanded() {
		return isDescExpanded;
	}

	public void setDescExpanded(boolean isDescExpanded) {
		this.isDescExpanded = isDescExpanded;
	}
	public String getmPMLocation() {
		return mPMLocation;
	}

	public void setmPMLocation(String mPMLocation) {
		this.mPMLocation = mPMLocation;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmPMDate() {
		return mPMDate;
	}

	public void setmPMDate(String mPMDate) {
		this.mPMDate = mPMDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mBasicStartDate);
		out.writeString(mCSEName);
		out.writeString(mCallReceived);
		out.writeString(mCallStatus);
		out.writeInt(mCallTypeCode);
		out.writeString(mDownTime);
		out.writeString(mDuration);
		out.writeString(mEquipmentId);
		out.writeString(mJobType);
		out.writeString(mOneSourceTag);
		out.writeString(mProblemDesc);
		out.writeString(mRepairSolution);
		out.writeString(mReportedBy);
		out.writeString(mResponsibleTime);
		out.writeString(mServiceCallPDF);
		out.writeByte((byte) (mHasServiceCallPDF ? 1 : 0));
		out.writeString(mServiceOrderId);
		out.writeString(mWorkEndDate);
		out.writeString(mWorkStartDate);
		out.writeString(mPMDate);
		out.writeInt(mPriority);
		out.writeString(btNumber);
		// The read side uses Document.CREATOR, so elements must be Parcelable Document objects; a
		// null list is written as a -1 count and read back as null.
		out.writeTypedList(documents);
	}

	// Orders by start day first, then by numeric service order id
	@Override
	public int compareTo(ServiceCallData another) {
		// Stays 0 when either service order id is empty, so such an item is treated as equal to
		// any other.
		int ret = 0;
		long start1 = this.getBasicStartDate();
		long start2 = another.getBasicStartDate();
		String s1 = this.getServiceOrderId();
		String s2 = another.getServiceOrderId();
		if (StrUtil.isEmpty(s1) || StrUtil.isEmpty(s2)) {
			return ret;
		} else {
			s1 = s1.trim();
			s2 = s2.trim();
			// Ids must parse as decimal longs after trimming; a non-numeric id makes Long.valueOf
			// throw NumberFormatException out of compareTo.
			Long l1 = Long.valueOf(s1);
			Long l2 = Long.valueOf(s2);
			// The day step runs only when both start dates are non-zero; if either is 0, the order
			// comes from the ids alone.
			if (! (start1 == 0 || start2 == 0)) {
				// The zero-padded year/month/day pattern makes string order match date order and
				// drops the time of day. Two calls on the same day in the default time zone
				// therefore compare equal here and fall through to the ids.
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
				Date d1 = new Date(this.getBasicStartDate());
				d1 = new Date(this.getBasicStartDate());
				s1 = df.format(d1);
				d1 = new Date(another.getBasicStartDate());
				s2 = df.format(d1);
				if (s1 != null && s2 != null) {
					try {
						ret = s1.compareTo(s2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Example: two calls on the same day with ids " 120" and "35" leave ret at 0.
			// Comparing 120 with 35 then gives a positive value, so this call sorts after. As
			// strings, "120" would sort before "35", which is why the ids are compared as numbers.
			if (ret == 0) {
				ret = l1.compareTo(l2);
				return ret;
			}
		}
		return ret;
	}
	public long getBasicStartDate() {
		return mBasicStartDate;
	}

	public String getCSEName() {
		return mCSEName;
	}

	public String getCallReceived() {
		return mCallReceived;
	}

	public String getCallStatus() {
		return mCallStatus;
	}

	public int getCallStatusCode() {
		return mCallTypeCode;
	}

	public String getDowntime() {
		return mDownTime;
	}

	public String getDuration() {
		return mDuration;
	}

	public String getEquipmentId() {
		return mEquipmentId;
	}

	public String getJobType() {
		return mJobType;
	}

	public String getOnSourceTag() {
		return mOneSourceTag;
	}

	public String getProblemDesc() {
		return mProblemDesc;
	}

	public String getRepairSolution() {
		return mRepairSolution;
	}

	public String getReportedBy() {
		return mReportedBy;
	}

	public String getResponsibleTime() {
		return mResponsibleTime;
	}

	public String getServiceCallPDF() {
		return mServiceCallPDF;
	}

	public String getServiceOrderId() {
		return mServiceOrderId;
	}

	public String getWordEndDate() {
		return mWorkEndDate;
	}

	public String getWorkStratDate() {
		return mWorkStartDate;
	}

	public boolean getmHasServiceCallPDF() {
		return mHasServiceCallPDF;
	}

	public void setBasicStartDate(long startDate) {
		this.mBasicStartDate = startDate;
	}

	public void setCSEName(String cSEName) {
		this.mCSEName = cSEName;
	}

	public void setCallReceived(String callReceived) {
		this.mCallReceived = callReceived;
	}

	public void setCallStatus(String callStatus) {
		this.mCallStatus = callStatus;
	}

	public void setCallStatusCode(int callTypeCode) {
		this.mCallTypeCode = callTypeCode;
	}

	public void setDowntime(String downTime) {
		this.mDownTime = downTime;
	}

	public void setDuration(String duration) {
		this.mDuration = duration;
	}

	public void setEquipmentId(String equipmentId) {
		this.mEquipmentId = equipmentId;
	}

	public void setJobType(String jobType) {
		this.mJobType = jobType;
	}

	public void setOnSourceTag(String oneSourceTag) {
		this.mOneSourceTag = oneSourceTag;
	}

	public void setProblemDesc(String problemDesc) {
		this.mProblemDesc = problemDesc;
	}

	public void setRepairSolution(String repairSolution) {
		this.mRepairSolution = repairSolution;
	}

	public void setReportedBy(String reportedBy) {
		this.mReportedBy = reportedBy;
	}

	public void setResponsibleTime(String responsibleTime) {
		this.mResponsibleTime = responsibleTime;
	}

	public void setServiceCallPDF(String serviceCallPDF) {
		this.mServiceCallPDF = serviceCallPDF;
	}

	public void setServiceOrderId(String serviceOrderId) {
		this.mServiceOrderId = serviceOrderId;
	}

	public void setWordEndDate(String wordEndDate) {
		this.mWorkEndDate = wordEndDate;
	}

	public void setWorkStratDate(String workStratDate) {
		this.mWorkStartDate = workStratDate;
	}

	public void setmHasServiceCallPDF(boolean mHasServiceCallPDF) {
		this.mHasServiceCallPDF = mHasServiceCallPDF;
	}

	// 用来标记是什么类型的
	public static class Type {
		public static final String TYPE_DEFAULT = "com.braverel.ui.details.DEFRULT";
		public static final String TYPE_HISTORY = "com.braverel.ui.details.HISTORY";
		public static final String TYPE_SCHEDULED = "com.braverel.ui.details.SCHEDULED";
		// 历史报告中的类型；0-All; 1-PM
		public static final int HISTORY_ALL = 0;
		public static final int HSITORY_PM = 1;
		// 预约中的类型；0-THIS; 1-NEARBY
		public static final int SCHEDULED_THIS = 0;
		public static final int SCHEDULED_NEARBY = 1;

		/**
		 * ALL_CALLS and ONE_CALL reuse 0 and 1, the same values as the history and scheduled
		 * constants, so an int from this class only has meaning within the context it was chosen
		 * for.
		 */
		public static final int ALL_CALLS = 0;
		public static final int ONE_CALL = 1;
	}

	@JsonProperty("btNumber")
	private String btNumber = "";
	@JsonProperty("documents")
	private ArrayList<Document> documents;

	public String getBtNumber() {
		return btNumber;
	}

	public void setBtNumber(String btNumber) {
		this.btNumber = btNumber;
	}

	public ArrayList<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<Document> documents) {
		this.documents = documents;
	}

	public static final Parcelable.Creator<ServiceCallData> CREATOR = new Parcelable.Creator<ServiceCallData>() {
		public ServiceCallData createFromParcel(Parcel in) {
			// Starts from a default-constructed object, so fields not carried in the Parcel keep
			// their initial values; the rest are read in exactly the writeToParcel order.
			ServiceCallData c = new ServiceCallData();

			c.mBasicStartDate = in.readLong();
			c.mCSEName = in.readString();
			c.mCallReceived = in.readString();
			c.mCallStatus = in.readString();
			c.mCallTypeCode = in.readInt();
			c.mDownTime = in.readString();
			c.mDuration = in.readString();
			c.mEquipmentId = in.readString();
			c.mJobType = in.readString();
			c.mOneSourceTag = in.readString();
			c.mProblemDesc = in.readString();
			c.mRepairSolution = in.readString();
			c.mReportedBy = in.readString();
			c.mResponsibleTime = in.readString();
			c.mServiceCallPDF = in.readString();
			// Any byte other than 1 reads as false, which matches the 1/0 encoding used in
			// writeToParcel.
			c.mHasServiceCallPDF = in.readByte() == 1;
			c.mServiceOrderId = in.readString();
			c.mWorkEndDate = in.readString();
			c.mWorkStartDate = in.readString();
			c.mPMDate = in.readString();
			c.mPriority = in.readInt();
			c.btNumber = in.readString();
			c.documents = in.createTypedArrayList(Document.CREATOR);

			return c;
		}

		public ServiceCallData[] newArray(int size) {
			return new ServiceCallData[size];
		}
	};

	/**
	 * Holds only the int constants 0 to 3; the private constructor stops instances from being
	 * made.
	 */
	public static class ServiceCallStatusCode {
		public static final int OPEN = 0;
		public static final int RELEASE = 1;
		public static final int IN_PROGRESS = 2;
		public static final int CLOSED= 3;

		private ServiceCallStatusCode() {}
	}
}
