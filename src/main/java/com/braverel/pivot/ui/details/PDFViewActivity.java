/*
 * Shows a local PDF file named in the launching intent, using the intent's title as the screen
 * title. The URL extra is a file path. If no file exists there, or DocumentManager does not map
 * its name to the PDF content type, the activity finishes without showing anything.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;
import com.braverel.pivot.R;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.ui.BaseActivity;

import java.io.File;

public class PDFViewActivity extends BaseActivity {

    private PDFView pdfView;
    public  static final String WEB_VIEW_INTENT_KEY_URL = "WEB_VIEW_INTENT_KEY_URL";
    public  static final String WEB_VIEW_INTENT_KEY_TYPE = "WEB_VIEW_INTENT_KEY_TYPE";
    public  static final String WEB_VIEW_INTENT_KEY_TITLE = "WEB_VIEW_INTENT_KEY_TITLE";
    private String          mUrl = null;
    private String          mTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        pdfView = (PDFView) this.findViewById(R.id.pdf_viewer);
        mUrl = getIntent().getStringExtra(WEB_VIEW_INTENT_KEY_URL);
        mTitle = getIntent().getStringExtra(WEB_VIEW_INTENT_KEY_TITLE);
        setTitle(mTitle);
        File pdfFile = new File(mUrl);
        // Both checks must pass before loading, and the view opens at the first page.
        if (pdfFile.exists() && "application/pdf".equals(DocumentManager.getContentTypeFromFileName(pdfFile.getName()))) {
            pdfView.fromFile(pdfFile).defaultPage(0).load();
        } else {
            finish();
        }
    }
}
