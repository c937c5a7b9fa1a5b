/*
 * Turns one or more equipment-tag or service-call records into an HTML document and hands it, with
 * an optional file attachment, to Android's share chooser. The constructors store the record type,
 * subject, content list, attachment and context. sendSharingData then starts a worker thread that
 * picks the tag or service-call builder by type, keeps the HTML in htmlData and passes it to
 * sendData, which fills a ShareCompat intent and opens the chooser. Every list element is cast to
 * EquipmentData or ServiceCallData according to the type, so the type and the content must agree,
 * and the context must be an Activity.
 */
package com.braverel.pivot.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.ui.arc.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SharingDataManager<T> {

    /**
     * Type values checked by the switch in sendSharingData; TAG_DETAIL selects the equipment
     * builder and SERVICE_CALL the service-call builder.
     */
    public static final int TAG_DETAIL = 0;
    public static final int SERVICE_CALL = 1;

    /**
     * Records rendered in list order; each is cast to the class that matches type when the HTML is
     * built.
     */
    private List<T> mContent;
    private int type;
    private String mSubject;
    /**
     * Stays null when nothing is to be attached; sendData adds a stream only for a non-null file.
     */
    private File mAttachment = null;
    private Context mContext;
    /**
     * Written and then read by the worker thread in sendSharingData; it keeps the last built
     * document between calls.
     */
    private String htmlData;

    public SharingDataManager(final int type,
                              final String subject,
                              T content,
                              final File attachment,
                              final Context context) {

        // Wraps the single record in a new one-element list so both builders can iterate as for
        // the list constructor; a null record still gives a list of size one, and
        // build1SCallSharingData skips such an entry.
        List<T> temp = new ArrayList<>();
        temp.add(content);

        this.type = type;
        this.mSubject = subject;
        this.mContent = temp;
        this.mAttachment = attachment;
        this.mContext = context;
    }

    public SharingDataManager(final int type,
                              final String subject,
                              final List<T> content,
                              final File attachment,
                              final Context context) {
        // Stores the caller's list itself, so changes the caller makes before the worker thread
        // iterates it show up in the shared HTML.
        this.type = type;
        this.mSubject = subject;
        this.mContent = content;
        this.mAttachment = attachment;
        this.mContext = context;
    }

    public void build1SCallSharingData(T one, StringBuilder shareString) {

        // Appends nothing for a null entry, leaving the caller's builder as it was.
        if (one == null) {
            return;
        }

        // Throws ClassCastException if the entry is not a ServiceCallData, which happens when a
        // tag list is sent with SERVICE_CALL.
        ServiceCallData sCall = (ServiceCallData) one;

        // Read once here; densityDpi sets the length of the dotted separator at the end of the
        // block.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Tag, job type, start date with service order, and call status rows are always written;
        // the rows after them appear only when their value is present.
        shareString.append("<div style='display:table-row'>");
        shareString.append(mContext.getResources().getString(R.string.title_tag_colon) + sCall.getOnSourceTag());
        shareString.append("</div>");

        shareString.append("<div style='display:table-row'>");
        shareString.append(sCall.getJobType());
        shareString.append("</div>");

        shareString.append("<div style='display:table-row'>");
        shareString.append(
                "<small>" + OSTimeUtil.formatLocaleDateTime("MM/dd/yyy", sCall.getBasicStartDate()) + "</small>");
        shareString.append("<small>  </small>");
        shareString.append("<small>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   "
                + "SO : " + sCall.getServiceOrderId() + "</small>");
        shareString.append("</div>");

        shareString.append("<div style='display:table-row'>");
        shareString.append(sCall.getCallStatus());
        shareString.append("</div>");

        // Checks for null and empty directly, while the following optional rows go through
        // StrUtil.isEmpty.
        if (sCall.getCSEName() != null && !sCall.getCSEName().isEmpty()) {
            shareString.append("<div style='display:table-row'>");
            shareString.append(mContext.getResources()
                    .getString(R.string.service_call_detail_title_cse));
            shareString.append(": ");
            shareString.append(sCall.getCSEName());
            shareString.append("</div>");
        }


        if (!StrUtil.isEmpty(sCall.getBtNumber())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append(mContext.getResources().getString(
                    R.string.service_call_detail_title_bt_number));
            shareString.append(": ");
            // Turns each CRLF pair into an HTML line break so multi-line text keeps its breaks in
            // the mail body; a lone LF is left as it is.
            shareString.append(sCall.getBtNumber().replace("\r\n", "<br />"));
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(sCall.getProblemDesc())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append(mContext.getResources().getString(
                    R.string.service_call_detail_title_description));
            shareString.append(": ");
            shareString.append(sCall.getProblemDesc().replace("\r\n", "<br />"));
            // Closes the description row with an extra break, putting a blank line before the
            // solution row.
            shareString.append("</div><br/>");
        }

        if (!StrUtil.isEmpty(sCall.getRepairSolution())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append(mContext.getResources().getString(
                    R.string.service_call_detail_title_solution));
            shareString.append(": ");
            shareString.append(sCall.getRepairSolution().replace("\r\n", "<br />"));
            shareString.append("</div>");
        }

        // Dotted separator line, its length scaled by the screen density
        shareString.append("<div style='display:table-row'>");
        // Appends densityDpi minus 15 dots; with densityDpi 480 that gives 465 dots, and a density
        // of 15 or less gives an empty row.
        for (int a = 15; a < dm.densityDpi; a++) {
            shareString.append(".");
        }

        shareString.append("</div>");
    }

    /**
     * Build the sharing data of one tag.
     *
     * @return the HTML block describing the tag
     */
    public String build1TagSharingData(T one) {

        // Builds and returns its own string rather than appending to a shared builder;
        // buildTagSharingData joins the pieces. The whole block sits in one table div that is
        // closed at the end.
        StringBuilder shareString = new StringBuilder();

        // Throws ClassCastException if the entry is not an EquipmentData, which happens when
        // service calls are sent with TAG_DETAIL.
        EquipmentData eqData = (EquipmentData) one;

        shareString.append("<div style='display:table'>");
        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources().getString(R.string.title_tag_colon));
        shareString.append(eqData.getmPkiTag());
        shareString.append("</p>");
        shareString.append("</div>");

        // Make and model rows need a non-null, non-empty value; they test the string directly
        // instead of using StrUtil.
        if (eqData.getmMfg() != null && !eqData.getmMfg().isEmpty()) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_make_text));
            shareString.append(": ");
            shareString.append(eqData.getmMfg());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (eqData.getModel() != null && !eqData.getModel().isEmpty()) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_model_text));
            shareString.append(": ");
            shareString.append(eqData.getModel());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        // Rejects whitespace-only device types as well and prints the trimmed value, so "  X  "
        // shows as "X".
        if (!StrUtil.isEmpty(eqData.getDeviceType()) && !eqData.getDeviceType().trim().isEmpty()) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_device_type_text));
            shareString.append(": ");
            shareString.append(eqData.getDeviceType().trim());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getSerial())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_serial_no_text));
            shareString.append(": ");
            shareString.append(eqData.getSerial());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmSiteName())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_location_text));
            shareString.append(": ");
            shareString.append(eqData.getmSiteName());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmSystemId())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_system_id_text));
            shareString.append(": ");
            shareString.append(eqData.getmSystemId());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmCostCenter())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_cost_center_text));
            shareString.append(": ");
            shareString.append(eqData.getmCostCenter());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmAssetId())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            // Uses the label from resources unless UserManager supplies a non-empty custom one,
            // which then replaces it.
            String assetId = mContext.getString(R.string.layout_details_service_call_asset_id_text);
            if (!StrUtil.isEmpty(UserManager.getInstance().getCustomizeAssetId())) {
                assetId = UserManager.getInstance().getCustomizeAssetId();
            }

            shareString.append(assetId);
            shareString.append(": ");
            shareString.append(eqData.getmAssetId());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmBuilding())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_building_text));
            shareString.append(": ");
            shareString.append(eqData.getmBuilding());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getmFloor())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_floor_text));
            shareString.append(": ");
            shareString.append(eqData.getmFloor());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getRoom())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_room_text));
            shareString.append(": ");
            shareString.append(eqData.getRoom());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getDepartment())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_dept_text));
            shareString.append(": ");
            shareString.append(eqData.getDepartment());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        // Sets the contact rows apart from the equipment and location rows above.
        shareString.append("<br/>");

        if (!StrUtil.isEmpty(eqData.getContactName())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_end_user_name_text));
            shareString.append(": ");
            shareString.append(eqData.getContactName());
            shareString.append("</p>");
            shareString.append("</div>");

        }

        if (!StrUtil.isEmpty(eqData.getContactEmail())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_end_user_email_text));
            shareString.append(": ");
            shareString.append(eqData.getContactEmail());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (!StrUtil.isEmpty(eqData.getContactPhone())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_end_user_phone_text));
            shareString.append(": ");
            shareString.append(eqData.getContactPhone());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        // Criticality and QA rows are written with no empty check, so they appear even when the
        // value is missing.
        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources()
                .getString(R.string.layout_details_coverage_criticality_text));
        shareString.append(": ");
        shareString.append(eqData.getCriticality());
        shareString.append("</p>");
        shareString.append("</div>");


        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources()
                .getString(R.string.layout_details_coverage_criticality_qa_text));
        shareString.append(": ");
        shareString.append(eqData.getCriticalityQA());
        shareString.append("</p>");
        shareString.append("</div>");

        if (eqData.getConstructDate() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_construction_date_text));

            shareString.append(": ");
            // Construction, start-up and coverage-end dates share the same yyyyMMdd pattern
            // through OSTimeUtil.
            shareString.append(OSTimeUtil
                    .formatLocaleDateTime("yyyyMMdd", eqData.getConstructDate()));

            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (eqData.getStartUpDate() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_start_up_date_text));

            shareString.append(": ");
            shareString.append(OSTimeUtil
                    .formatLocaleDateTime("yyyyMMdd", eqData.getStartUpDate()));

            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (eqData.getGxpDetail() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_gxp_details_text));

            shareString.append(": ");

            // Shows the description of the GxP detail object instead of the object itself.
            shareString.append(eqData.getGxpDetail().getDescription());

            shareString.append("</p>");
            shareString.append("</div>");
        }

        // Uses StrUtil.isEmptyWithoutBlank here, a different test from the StrUtil.isEmpty used on
        // the other optional rows.
        if (!StrUtil.isEmptyWithoutBlank(eqData.getVendor())) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_vendor_text));

            shareString.append(": ");
            shareString.append(eqData.getVendor());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (eqData.getCurrentContractType() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_service_call_type_text));
            shareString.append(": ");
            shareString.append(eqData.getCurrentContractType().getDescription());
            shareString.append("</p>");
            shareString.append("</div>");
        }

        if (eqData.getCoverageEnd() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_end_date_text));

            shareString.append(": ");
            shareString.append(OSTimeUtil
                    .formatLocaleDateTime("yyyyMMdd", eqData.getCoverageEnd()));

            shareString.append("</p>");
            shareString.append("</div>");
        }


        // The next PM date is held as epoch milliseconds, wrapped in a Date and formatted by
        // Utils.getISOTimestamp, unlike the yyyyMMdd dates above.
        if (eqData.getNextPmDateLong() != null) {
            shareString.append("<div style='display:table-row'>");
            shareString.append("<p>");
            shareString.append(mContext.getResources()
                    .getString(R.string.layout_details_coverage_next_pm_date_text));

            shareString.append(": ");
            shareString.append(Utils.getISOTimestamp(new Date(eqData.getNextPmDateLong())));
            shareString.append("</p>");
            shareString.append("</div>");
        }


        // PM, calibration and OQ counts are always written, with no check for missing values.
        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources()
                .getString(R.string.layout_details_coverage_pms_text));

        shareString.append(": ");
        shareString.append(eqData.getPMs());
        shareString.append("</p>");
        shareString.append("</div>");

        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources()
                .getString(R.string.layout_details_coverage_cals_text));

        shareString.append(": ");
        shareString.append(eqData.getCALs());
        shareString.append("</p>");
        shareString.append("</div>");

        shareString.append("<div style='display:table-row'>");
        shareString.append("<p>");
        shareString.append(mContext.getResources()
                .getString(R.string.layout_details_coverage_oqs_text));

        shareString.append(": ");
        shareString.append(eqData.getOQs());
        shareString.append("</p>");
        shareString.append("</div>");

        // Closes the outer table div and adds a break, so consecutive tags in one document are
        // separated.
        shareString.append("</div><br>");
        return shareString.toString();
    }

    /**
     * Wraps every service-call block in html and body tags; each element is appended straight into
     * the same builder. An empty list yields just the empty html and body tags.
     */
    public String buildSCallsSharingData(List<T> oneSCall) {
        StringBuilder builder = new StringBuilder();

        builder.append("<html>");
        builder.append("<body>");
        Iterator iter = oneSCall.iterator();

        while (iter.hasNext()) {
            // The raw Iterator hands back Object, hence the cast to T; the real type check happens
            // inside build1SCallSharingData.
            build1SCallSharingData((T) iter.next(), builder);
        }

        builder.append("</body>");
        builder.append("</html>");
        String text = builder.toString();
        return text;
    }

    /**
     * Like the service-call version but adds a title from resources and appends the string
     * returned for each tag.
     */
    public String buildTagSharingData(List<T> oneTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("<html>");
        // The title element is placed straight under html, before body, without a head element.
        builder.append("<title>");
        builder.append(mContext.getResources()
                .getString(R.string.fragment_tag_details_title));
        builder.append("</title>");

        builder.append("<body>");

        Iterator iter = oneTag.iterator();
        while (iter.hasNext()) {
            // Each tag's block is finished and returned before it is joined, so the output follows
            // list order.
            builder.append(build1TagSharingData((T) iter.next()));
        }

        builder.append("</body>");
        builder.append("</html>");
        String text = builder.toString();
        return text;
    }

    /**
     * Use Intent.ACTION_SEND share the data with others App.
     *
     * @param context
     * @param mimeType
     * @param subject
     * @param content
     * @param attachment
     */
    public void sendData(Context context, String mimeType,
                         String subject, String content, File attachment) {

        String title = context.getString(R.string.sharing_title);
        // Casts the context to Activity, so a non-Activity context throws ClassCastException
        // before anything is shared.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context)
                .setType(mimeType).setSubject(subject).setHtmlText(content);

        if (attachment != null) {
            // The authority string must match a FileProvider declared for the app and the file
            // must lie in one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException and no chooser appears.
            Uri uri = FileProvider.getUriForFile(context, "com.braverel.pivot.provider", attachment);
            builder.addStream(uri);
        }

        // The chooser title comes from resources, while the subject is the one passed in.
        builder.setChooserTitle(title);
        builder.startChooser();
    }


    /**
     * Takes no arguments and returns nothing; everything it uses comes from the fields set by the
     * constructor. Each call starts a new thread that rebuilds the HTML and overwrites htmlData.
     */
    public void sendSharingData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Has no default case, so any other type leaves htmlData unchanged, which is null
                // on a first call, and sendData still runs with it.
                switch (type) {
                    case TAG_DETAIL:
                        htmlData = buildTagSharingData(mContent);
                        break;
                    case SERVICE_CALL:
                        htmlData = buildSCallsSharingData(mContent);
                        break;
                }

                // Always shares as text/html with the stored subject and attachment; the context
                // field must be the Activity that sendData expects.
                sendData(mContext, "text/html",
                        mSubject, htmlData, mAttachment);
            }
        }).start();
    }
}
