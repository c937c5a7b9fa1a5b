/*
 * Holds the list of available report summaries and one default report detail, from the
 * "availableReports" and "defaultReportDetail" keys, both named by Gson annotations. Each has a
 * setter, so code can replace either value after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.SpotFileReportDetail;
import com.braverel.pivot.data.model.SpotFileReportSummary;

import java.util.List;

public class GetSpotFileReportsResponse extends ResponseData {
    /**
     * Entries here are summaries only; a full detail object is carried only for the default report
     * below.
     */
    @SerializedName("availableReports")
    private List<SpotFileReportSummary> availableReports;
    @SerializedName("defaultReportDetail")
    private SpotFileReportDetail defaultReportDetail;

    public List<SpotFileReportSummary> getAvailableReports() {
        return availableReports;
    }

    public void setAvailableReports(List<SpotFileReportSummary> availableReports) {
        this.availableReports = availableReports;
    }

    public SpotFileReportDetail getDefaultReportDetail() {
        return defaultReportDetail;
    }

    public void setDefaultReportDetail(SpotFileReportDetail defaultReportDetail) {
        this.defaultReportDetail = defaultReportDetail;
    }
}
