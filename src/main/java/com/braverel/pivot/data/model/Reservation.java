package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;
import com.braverel.pivot.ui.widgets.calendarview.adapter.BaseEvent;

import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Calendar event backed by a reservation record. Fields are filled from JSON by Gson or Jackson
 * under the serialized names, and sent between components as a Parcelable.
 */
public class Reservation extends BaseEvent implements Parcelable {

    public static class ReservationType extends ICalendarEvent.CalendarEventType {
        public static final int RESERVATION_TYPE_REPAIR = 1;

        private ReservationType() {}
    }
    
    @SerializedName("reservationId")
    @JsonProperty("reservationId")
    private String mReservationId;
    @SerializedName("start")
    @JsonProperty("start")
    private long mStartTime;
    @SerializedName("end")
    @JsonProperty("end")
    private long mEndTime;
    @SerializedName("equipmentId")
    @JsonProperty("equipmentId")
    private String mEquipmentId;
    @SerializedName("comments")
    @JsonProperty("comments")
    private String mComment;
    @SerializedName("onesourceTag")
    @JsonProperty("onesourceTag")
    private String mTagNum;
    @SerializedName("userId")
    @JsonProperty("userId")
    private int mUserId;
    @SerializedName("userName")
    @JsonProperty("userName")
    private String mUserName;
    @SerializedName("reservationType")
    @JsonProperty("reservationType")
    private int mReservationType;
    @SerializedName("systemDisplayName")
    @JsonProperty("systemDisplayName")
    private String mSystemDisplayName;    
    
    /**
     * Alert time and title have no JSON name, so they are set locally. They survive parceling but
     * not a JSON round trip.
     */
    private int mAlertTime;
    private String mTitle;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order here must match the read order in CREATOR exactly. Adding, removing or
     * reordering a field on one side only shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mReservationId);
        out.writeLong(mStartTime);
        out.writeLong(mEndTime);
        out.writeString(mEquipmentId);
        out.writeString(mComment);
        out.writeString(mTagNum);
        out.writeInt(mUserId);
        out.writeString(mUserName);
        out.writeInt(mReservationType);
        out.writeInt(mAlertTime);
        out.writeString(mTitle);
        out.writeString(mSystemDisplayName);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        public Reservation createFromParcel(Parcel in) {
            Reservation reservation = new Reservation();
            reservation.mReservationId = in.readString();
            reservation.mStartTime = in.readLong();
            reservation.mEndTime = in.readLong();
            reservation.mEquipmentId = in.readString();
            reservation.mComment = in.readString();
            reservation.mTagNum = in.readString();
            reservation.mUserId = in.readInt();
            reservation.mUserName = in.readString();
            reservation.mReservationType = in.readInt();
            reservation.mAlertTime = in.readInt();
            reservation.mTitle = in.readString();
            reservation.mSystemDisplayName = in.readString();
            return reservation;
        }

        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };

    /**
     * Returns the duration of this event, which is always end-start
     *
     * @return the duration of this event, which is always end-start
     */
    @Override
    public long getDuration() {
        // No ordering between start and end is enforced, so this is negative if end was set before
        // start.
        return mEndTime - mStartTime;
    }

    @Override
    public String getID() {
        return mReservationId;
    }

    /**
     * Returns the start time in number of milliseconds since the epoch.
     *
     * @return the start time in number of milliseconds since the epoch.
     */
    @Override
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Returns the end time in number of milliseconds since the epoch.
     *
     * @return the end time in number of milliseconds since the epoch.
     */
    @Override
    public long getEndTime() {
        return mEndTime;
    }

    public String getEquipmentId() {
        return mEquipmentId;
    }

    /**
     * Returns true if this event is an all day event.
     *
     * @return true if this event is an all day event.
     */
    @Override
    public boolean isAllDayEvent() {
        // Only an event exactly one day long counts: 24 * 60 * 60 * 1000 = 86,400,000 ms. A day of
        // 86,400,001 ms fails here before the start-of-day check runs.
        if (getDuration() != 24 * 60 * 60 * 1000) {
            return false;
        }
        return OSTimeUtil.isStartOfDay(mStartTime);
    }

    @Override
    public boolean isHappensOn(long time) {
        // Both edges are inclusive, so an event ending at 10:00 still matches 10:00 exactly.
        if (time >= mStartTime && time <= mEndTime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isHappensOnWithoutEdge(long time) {
        // The end edge is excluded, so back-to-back events (9-10, 10-11) do not both match 10:00.
        if (time >= mStartTime && time < mEndTime) {
            return true;
        }
        
        return false;
    }

    @Override
    public boolean isHappensOnDay(Calendar day) {
        // The calendar days of the start and the end are compared, and any day whose instant lies
        // within the event covers the days strictly between them.
        if (isHappensOn(day.getTimeInMillis())) {
            return true;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartTime);
        if (OSTimeUtil.isSameDay(day, cal)) {
            return true;
        }
        
        cal.setTimeInMillis(mEndTime);
        if (OSTimeUtil.isSameDay(day, cal)) {
            return true;
        }
        
        return false;
    }

    @Override
    public void setID(String id) {
        mReservationId = id;
    }

    /**
     * Sets the start time of the event.
     * It is in number of milliseconds since the epoch.
     *
     * @param start the start time of the event.
     */
    @Override
    public void setStartTime(long start) {
        mStartTime = start;
    }

    /**
     * Sets the end time of the event
     * It is in number of milliseconds since the epoch.
     * 
     * @param end the end time of the event.
     */
    @Override
    public void setEndTime(long end) {
        mEndTime = end;
    }

    public void setEquipmentId(String equipmentId) {
        mEquipmentId = equipmentId;
    }

    /**
     * Returns the type of the event
     *
     * @return the type of the event
     */
    @Override
    public int getType() {
        return mReservationType;
    }

    public int getReservationType() {
        return mReservationType;
    }

    public void setReservationType(int reservationType) {
        mReservationType = reservationType;
    }

    /**
     * Returns the comment of this event.
     *
     * @return the comment of this event.
     */
    @Override
    public String getComment() {
        return mComment;
    }

    /**
     * Sets the comment of this event.
     *
     * @param comment the comment of this event.
     */
    @Override
    public void setComment(String comment) {
        mComment = comment;
    }

    /**
     * Returns the tag num of this event.
     *
     * @return the tag num of this event.
     */
    @Override
    public String getTagNum() {
        return mTagNum;
    }

    /**
     * Sets the tag num of this event.
     *
     * @param tagNum the tag num of this event.
     */
    @Override
    public void setTagNum(String tagNum) {
        mTagNum = tagNum;
    }

    /**
     * Returns the creator user name of this event.
     *
     * @return the creator user name of this event.
     */
    @Override
    public String getCreator() {
        return mUserName;
    }

    /**
     * Sets the creator user name of this event.
     *
     * @param creator the creator user name of this event.
     */
    @Override
    public void setCreator(String creator) {
        mUserName = creator;
    }

    public int getCreatorId() {
        return mUserId;
    }

    public void setCreatorId(int userId) {
        mUserId = userId;
    }
    
    public String getSystemNickName() {
        return mSystemDisplayName;
    }

    public void setSystemNickName(String systemDisplayName) {
        mSystemDisplayName = systemDisplayName;
    }    

    public int getAlertTime() {
        return mAlertTime;
    }

    public void setAlertTime(int alertTime) {
        mAlertTime = alertTime;
    }

    /**
     * Returns the title of this event. The title is either title in this object or Tag Num.
     * 
     * @return the title of this event. The title is either title in this object or Tag Num.
     */
    @Override
    public String getTitle() {
        // An empty own title falls back to the tag number. A non-empty display name is then
        // appended in brackets; for example, title "T1" with display name "Sys" gives "T1 [Sys]".
        String title = mTitle;
        if (StrUtil.isEmpty(title)) {
            title = mTagNum;
        }
        if (!StrUtil.isEmpty(mSystemDisplayName)) {
            title = StrUtil.isEmpty(title) ? "[" + mSystemDisplayName + "]"
                    : title + " [" + mSystemDisplayName + "]";
        }
        return title;
    }

    /**
     * Title of the current event. This is a user defined field.
     * If no title is set, the system will use Tag Num as the title.
     * 
     * @param title the title of this event.
     */
    @Override
    public void setTitle(String title) {
        mTitle = title;
    }
}
