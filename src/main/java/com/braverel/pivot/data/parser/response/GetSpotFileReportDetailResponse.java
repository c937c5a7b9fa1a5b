/*
 * Holds one spot file report detail from the "reportDetail" key, named by a Gson annotation, with
 * a setter to replace it after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.SpotFileReportDetail;

public class GetSpotFileReportDetailResponse extends ResponseData {
    @SerializedName("reportDetail")
    private SpotFileReportDetail reportDetail;

    public SpotFileReportDetail getReportDetail() {
        return reportDetail;
    }

    public void setReportDetail(SpotFileReportDetail reportDetail) {
        this.reportDetail = reportDetail;
    }
}
