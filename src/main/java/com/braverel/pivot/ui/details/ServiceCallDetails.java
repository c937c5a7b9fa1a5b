/*
 * Shows the details of one service call passed as a parcelable argument, and lets the user open or
 * share its service-call PDF. init reads the call and a type string, builds a DocumentManager for
 * the service order id and fills the views. getPDFDoc prefers a local copy and otherwise starts a
 * server request whose reply arrives in requestSuccess. Two fields carry intent across that
 * request: openPdf asks to open the file once it exists, and mShareSubject holds a share waiting
 * for it.
 */
package com.braverel.pivot.ui.details;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.SharingDataManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Document;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.response.GetServiceCallPdfResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.AttachFileListView;
import com.braverel.pivot.ui.widgets.ItemView;

import java.io.File;
import java.util.List;

public class ServiceCallDetails extends HttpRequestFragment implements View.OnClickListener {
    /**
     * Argument key for a type string that picks the share subject; an absent key falls back to a
     * default that matches neither the scheduled nor the history value.
     */
    public static final String KEY_SERVICE_CALL_TYPE = "com.braverel.pivot.ui.details.ServiceCallDetails.SERVICE_CALL_TYPE";
    /**
     * Argument key for the parcelable ServiceCallData, which init needs present.
     */
    public static final String SERVICE_DETAIL_TAG = "com.braverel.pivot.ui.details.ServiceCallDetailsActivity.DETAILS";

    ItemView tagNumber;
    ItemView servicePriority;
    TextView serviceType;
    TextView serviceOrderId;
    ItemView callDate;
    ItemView callStatus;
    ItemView cseName;
    ItemView callDesc;
    ItemView callSolution;
    ItemView callBTNum;
    TextView pdfText;
    ServiceCallData data;
    /**
     * Read by init, so showOptionMenu must be called before init to hide the share menu.
     */
    private boolean hasOptionMenu = true;
    /**
     * Last PDF copy found locally or downloaded; null means no file is held, and shareData passes
     * whatever this holds.
     */
    private File mPdfFile = null;
    /** The subject of a share with PDF that waits for the PDF download. */
    private String mShareSubject = null;
    /**
     * Set by a tap on the PDF label and cleared once the file is opened, so a download opens it
     * only when the user asked.
     */
    private boolean openPdf = false;
    LinearLayout pdfLayout;
    private DocumentManager             mManager;
    private LinearLayout                layoutAttachFile;
    private AttachFileListView          listAttachFile;
    private List<OptionItemData>        mPriorities;
    String mType;

    public ServiceCallDetails() {
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.service_call_details_layout;
    }

    /**
     * Scans all priorities and returns the last one whose option id equals id, so with duplicate
     * ids the later entry wins; null when the list is null or nothing matches.
     */
    public OptionItemData getServiceCallPriority(int id) {
        if (mPriorities == null) return null;
        OptionItemData result = null;
        for (OptionItemData priority : mPriorities) {
            if (priority.getOptionId() == id) result = priority;
        }
        return result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setHasOptionsMenu(hasOptionMenu);
        Bundle arguments = getArguments();
        data = (ServiceCallData) arguments.getParcelable(SERVICE_DETAIL_TAG);
        mType = arguments.getString(KEY_SERVICE_CALL_TYPE, "com.braverel.ui.details.DEFRULT");

        // getPDFDoc and requestSuccess use this manager, built from the service order id, to read,
        // fetch and save the PDF.
        mManager = new DocumentManager(data.getServiceOrderId(), this.getActivity());

        initDetailsView(data);
    }

    @Override
    public void onClick(View view) {
        // Opening the PDF replaces any share that was waiting for the download.
        openPdf = true;
        mShareSubject = null;
        getPDFDoc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment onCreate comes before the view exists, so priorities are loaded when init fills
        // the details.
        mPriorities = TagManager.getInstance().getServiceCallPriorities();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.upcoming_history_share) {
            String emailSubject = null;
            // The subject is a type-specific prefix plus the service order id; for a HISTORY call
            // with id 123 it is the history prefix followed by 123.
            if ("com.braverel.ui.details.SCHEDULED".equals(mType)) {
                emailSubject = new StringBuilder().append(this.getString(R.string.scheduled_sharing_for_one_tag_details)).append(data.getServiceOrderId()).toString();
            } else if ("com.braverel.ui.details.HISTORY".equals(mType)) {
                emailSubject = new StringBuilder().append(this.getString(R.string.history_sharing_for_one_tag_details)).append(data.getServiceOrderId()).toString();
            } else {
                emailSubject = new StringBuilder().append(this.getString(R.string.default_sharing_subject_for_one_call)).append(data.getServiceOrderId()).toString();
            }
            // With a PDF on record the user picks in a dialog; without one the share goes out at
            // once with mPdfFile null.
            if (data.getmHasServiceCallPDF()) {
                String finalEmailSubject = emailSubject;
                showNormalDialog(R.string.dialog_history_individual_share_title_text, R.string.dialog_history_individual_share_message_text, new DialogPresentInterface.DialogButtonClickListener() {
                    // The confirm button does nothing here.
                    @Override
                    public void onClickConfirmButton(final DialogInterface dialog, final Object context) {
                    }

                    @Override
                    public void onClickLeftButton(final DialogInterface dialog, final Object context) {
                        // Without a local copy the share waits for the download (requestSuccess).
                        getPDFDoc();
                        if (mPdfFile != null) {
                            shareData(finalEmailSubject);
                        } else {
                            mShareSubject = finalEmailSubject;
                        }
                    }

                    @Override
                    public void onClickRightButton(final DialogInterface dialog, final Object context) {
                        // The right button shares without the PDF, dropping any copy held.
                        mPdfFile = null;
                        shareData(finalEmailSubject);
                    }
                });
            } else {
                mPdfFile = null;
                shareData(emailSubject);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        // Any request this fragment listens to shows the downloading-PDF progress text.
        showProgressDialog(R.string.dialog_downloading_pdf_text);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object response) {
        super.requestSuccess(task, response);
        // A null response leaves mPdfFile, openPdf and any waiting share untouched.
        if (response != null) {
            byte[] fileContent = ((GetServiceCallPdfResponse) response).getPDFFile();
            // Saves the bytes through the manager; if that gives null nothing is opened, yet a
            // waiting share still goes out with mPdfFile null.
            mPdfFile = mManager.createDocument(fileContent);
            if (mPdfFile != null && openPdf) {
                openPdf = false;
                DocumentManager.openDocument(mContext, mPdfFile);
            }
            if (mShareSubject != null) {
                shareData(mShareSubject);
                // Cleared after sending so a later download does not send the same share again.
                mShareSubject = null;
            }
        }
    }

    private void getPDFDoc() {
        // A local copy is used first; the server is asked only when none is found.
        File pdfFile = mManager.readDocumentFromLocal();
        mPdfFile = pdfFile;
        // During a download openPdf stays set, so requestSuccess opens the file.
        if (pdfFile == null) {
            mManager.getPDFDocumentFromServer(ServiceCallDetails.this);
        } else if (openPdf) {
            // Cleared before opening so a later download does not open the file a second time.
            openPdf = false;
            DocumentManager.openDocument(mContext, mPdfFile);
        }
    }

    private void initAttachFileView(String serviceOrderId, List<Document> attachFiles) {
        layoutAttachFile = (LinearLayout) findViewById(R.id.layout_attach_file);
        listAttachFile = (AttachFileListView) findViewById(R.id.layout_attach_file_list);
        // A null or empty list hides the whole attachment section.
        if (attachFiles == null || attachFiles.size() == 0) {
            layoutAttachFile.setVisibility(View.GONE);
        } else {
            listAttachFile.setData(serviceOrderId, attachFiles, false);
        }
    }

    private void initDetailsView(ServiceCallData data) {
        serviceType = (TextView) findViewById(R.id.text_view_service_type);
        serviceOrderId = (TextView) findViewById(R.id.text_view_service_order_no);
        tagNumber = (ItemView) findViewById(R.id.service_call_tag_number);
        servicePriority = (ItemView) findViewById(R.id.service_call_priority);
        callStatus = (ItemView) findViewById(R.id.service_call_status_item);
        callDate = (ItemView) findViewById(R.id.service_call_date_item);
        cseName = (ItemView) findViewById(R.id.service_call_cse_item);
        callBTNum = (ItemView) findViewById(R.id.service_call_bt_number);
        callDesc = (ItemView) findViewById(R.id.service_call_description);
        callSolution = (ItemView) findViewById(R.id.service_call_solution);

        pdfLayout = (LinearLayout) this.findViewById(R.id.layout_pdf_download);
        pdfText = (TextView) this.findViewById(R.id.textview_fsr_label);

        pdfText.setOnClickListener(this);

        // Each field below is filled, and where needed made visible, only when its value is
        // non-empty, and it is trimmed first.
        if (!StrUtil.isEmpty(data.getOnSourceTag())) {
            tagNumber.setContent(data.getOnSourceTag().trim());
        }
        OptionItemData priority = getServiceCallPriority(data.getPriority());
        if(priority != null) {
            // Shown as id, hyphen, description; option 2 described as High shows 2-High.
            servicePriority.setContent(priority.getOptionId() + "-" + priority.getDescription());
        }

        if (!StrUtil.isEmpty(data.getJobType())) {
            serviceType.setText(data.getJobType().trim());
            serviceType.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getServiceOrderId())) {
            serviceOrderId.setText(data.getServiceOrderId().trim());
            serviceOrderId.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getCallStatus())) {
            callStatus.setContent(data.getCallStatus().trim());
            callStatus.setVisibility(View.VISIBLE);
        }

        // The start date is formatted first, and the row is shown only if the result is non-empty.
        String formatDate = OSTimeUtil.formatLocaleDateTime("MM/dd/yyyy", data.getBasicStartDate());
        if (!StrUtil.isEmpty(formatDate)) {
            callDate.setContent(formatDate.trim());
            callDate.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getCSEName())) {
            cseName.setContent(data.getCSEName().trim());
            cseName.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getBtNumber())) {
            callBTNum.setContent(data.getBtNumber().trim());
            callBTNum.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getProblemDesc())) {
            // Html.fromHtml turns the stored markup into plain text, which is trimmed again once
            // the tags are gone.
            callDesc.setContent(Html.fromHtml(data.getProblemDesc().trim()).toString().trim());
            callDesc.setVisibility(View.VISIBLE);
        }

        if (!StrUtil.isEmpty(data.getRepairSolution())) {
            callSolution.setContent(Html.fromHtml(data.getRepairSolution().trim()).toString().trim());
            callSolution.setVisibility(View.VISIBLE);
        }

        // The PDF row is shown only when the call has a PDF; its label's click goes to onClick.
        if (data.getmHasServiceCallPDF()) {
            pdfLayout.setVisibility(View.VISIBLE);
        }

        initAttachFileView(data.getServiceOrderId(), data.getDocuments());
    }

    public void showOptionMenu(boolean show) {
        hasOptionMenu = show;
    }

    private void shareData(String subject) {
        // Shares the call data with mPdfFile as it is now, so callers set or null it first.
        SharingDataManager<ServiceCallData> sharingDataManager = new SharingDataManager<>(1, subject, data, mPdfFile, getActivity());
        sharingDataManager.sendSharingData();
    }
}
