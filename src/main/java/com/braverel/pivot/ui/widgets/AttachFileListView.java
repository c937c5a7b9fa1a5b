/*
 * Builds one row per document by taking views from AttachFileAdapter and adding them straight into
 * this vertical layout, each with a click that downloads that document. A download writes the
 * response body to a per-document file in the download cache on the request's worker thread. The
 * completion listener then opens the file by its content type, or shows a toast. Progress dialogs
 * are shown and dismissed only when the view's context implements DialogPresentInterface.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.AttachFileAdapter;
import com.braverel.pivot.data.connection.HttpResult;
import com.braverel.pivot.data.model.Document;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetDocument;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The list of documents attached to a service call, one {@link AttachFileAdapter} row each (a plain
 * vertical layout, so it can sit in a scrolling page). Tapping a row downloads the document and
 * opens it with {@link DocumentManager#openDocument(Context, File, String)}.
 */
public class AttachFileListView extends LinearLayout {

    /**
     * Set by setData and read when a row is tapped, so every download uses the latest record id.
     */
    private String mRecordId;

    public AttachFileListView(Context context) {
        this(context, null);
    }

    public AttachFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param recordId the service order id the documents belong to
     * @param editable whether documents may be removed; no screen offers removing yet
     */
    public void setData(String recordId, final List<Document> documents, boolean editable) {
        mRecordId = recordId;
        // Old rows are removed first, so calling setData again replaces the rows instead of
        // appending to them.
        removeAllViews();
        AttachFileAdapter adapter = new AttachFileAdapter(getContext(), documents);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            View row = adapter.getView(i, null, this);
            final Document document = documents.get(i);
            // Each listener captures its own final document, so a tap always downloads the row it
            // belongs to.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocument(document);
                }
            });
            addView(row);
        }
    }

    private void openDocument(final Document document) {
        final String name = StrUtil.strNotNull(document.getDocumentName());
        // The name joins the document id with only the last path part of the name. For example, id
        // 42 with name dir/report.pdf gives 42-report.pdf in the cache directory.
        final File file = new File(ChooseFile.getDownloadCacheDirectory(getContext()),
                document.getDocumentId() + "-" + new File(name).getName());

        GetDocument request = new GetDocument(getContext(), mRecordId, false, document.getDocumentId()) {
            // Runs on the request's worker thread: the body is saved before the listener is told.
            @Override
            protected boolean requestSuccess(Object result) {
                InputStream input = ((HttpResult) result).getmInputStream();
                OutputStream output = null;
                try {
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int size;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((size = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                    }
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // A failed copy deletes the partial file, so onRequestEnd finds no file and
                    // shows the toast instead of opening a broken document.
                    file.delete();
                } finally {
                    // Closes whatever the try left open when an exception cut it short.
                    closeQuietly(output);
                    closeQuietly(input);
                }
                return false;
            }
        };
        request.setHttpRequestListener(new BaseHttpRequestTask.HttpRequestListener() {
            @Override
            public void onRequestStart(BaseHttpRequestTask<?, ?> request) {
                if (getContext() instanceof DialogPresentInterface) {
                    ((DialogPresentInterface) getContext()).showProgressDialog(R.string.widget_attach_file_downloading);
                }
            }

            @Override
            public void onRequestEnd(BaseHttpRequestTask<?, ?> request, boolean isOK, String errMsg, Object result) {
                dismissProgress();
                // The file.exists() check catches a copy that failed and removed the file.
                if (isOK && file.exists()) {
                    DocumentManager.openDocument(getContext(), file, DocumentManager.getContentTypeFromFileName(name));
                } else {
                    Toast.makeText(getContext(), R.string.document_open_not_available, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void networkOffline(BaseHttpRequestTask<?, ?> request) {
                dismissProgress();
                Toast.makeText(getContext(), R.string.document_open_not_available, Toast.LENGTH_SHORT).show();
            }
        });
        request.execute();
    }

    /**
     * Swallows close errors, so cleanup in finally cannot replace the outcome of the copy.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void dismissProgress() {
        if (getContext() instanceof DialogPresentInterface) {
            ((DialogPresentInterface) getContext()).dismissDialog();
        }
    }
}
