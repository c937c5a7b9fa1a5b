/*
 * Notification for a rescheduled PM date. It stores the previous and next dates as ISO strings and
 * exposes them as epoch milliseconds.
 */
package com.braverel.pivot.data.model;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.arc.common.Utils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class PMDateChangedNotification extends OSPNotification {

    @JsonProperty("previousPM")
    private String previousPM;
    @JsonProperty("nextPM")
    private String nextPM;

    public PMDateChangedNotification(){
        // Fixes type 2, the code that deserializeFromJson maps to this class.
        setNotificationType(NOTIFICATION_TYPE_PM_RESCHEDULED);
    }
    /**
     * Returns 0 when the string is empty or Utils.ISOStringToDate yields null, so 0 means no
     * usable date.
     */
    public long getNextPM() {
        if(!StrUtil.isEmpty(nextPM)) {
            Date date = Utils.ISOStringToDate(nextPM);
            if(date != null) {
                return date.getTime();
            }
        }
        return 0l;
    }

    public long getPrePMDate() {
        if(!StrUtil.isEmpty(previousPM)) {
            Date date = Utils.ISOStringToDate(previousPM);
            if(date != null) {
                return date.getTime();
            }
        }
        return 0l;
    }

    public void setNextPM(String nextPM) {
        this.nextPM = nextPM;
    }

    public void setPrePMDate(String prePMDate) {
        this.previousPM = prePMDate;
    }
}
