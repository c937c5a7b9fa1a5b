/*
 * Saves, finds, opens and deletes per-service-order documents kept in the download cache
 * directory, and maps file names to MIME types and icons. An instance is tied to one service order
 * id. readDocumentFromLocal sets fileName to FILE_NAME_HEAD plus that id and looks for a matching
 * saved file. getPDFDocumentFromServer then appends "-", the current millis and ".pdf" to that
 * name and starts the request, and a createDocument overload writes the result under filePath +
 * fileName. The static helpers choose a viewer for a file: images go to an in-app web view, PDFs
 * to an in-app PDF screen, and anything else to another app or a prompt to install one.
 */
package com.braverel.pivot.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetServiceCallPdf;
import com.braverel.pivot.ui.details.PDFViewActivity;
import com.braverel.pivot.ui.settings.WebviewMore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Manager for opening/saving documents */
public class DocumentManager {

    /**
     * Prefix of saved file names. The leading slash lets it be joined directly onto filePath,
     * giving for example <cache dir>/pivot-so-42-<millis>.pdf.
     */
    public final static String FILE_NAME_HEAD = "/pivot-so-";

    public final static String FILE_MIME_TYPE_JPEG = "image/jpeg";
    public final static String FILE_MIME_TYPE_PNG  = "image/png";
    public final static String FILE_MIME_TYPE_PDF  = "application/pdf";
    public final static String FILE_MIME_TYPE_DOC  = "application/msword";
    public final static String FILE_MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final static String FILE_MIME_TYPE_XLS  = "application/vnd.ms-excel";
    public final static String FILE_MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final static String FILE_MIME_TYPE_GIF  = "image/gif";

    private Context context;

    /**
     * Relative name, with a leading slash, under which the next createDocument call writes. It is
     * set by readDocumentFromLocal and extended by getPDFDocumentFromServer.
     */
    private String fileName;

    private String serviceOrderId;

    public DocumentManager(String serviceOrderId, Context context) {
        this.context = context;
        this.serviceOrderId = serviceOrderId;
    }

    /**
     * Field initializer runs before the constructor body, so it always uses the application
     * context, not the one passed in.
     */
    public File filePath= ChooseFile.getDownloadCacheDirectory(MyApplication.getContext());

    /**
     * Opens the store listing of a PDF reader app. It first tries the market: scheme, which needs
     * the Play Store app, and on ActivityNotFoundException or any other exception it uses the web
     * listing URL instead.
     */
    static void downloadFromPlaystore(Context context) {
        Intent gotoMarket;
        try {
            gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));//open google play directly
            context.startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {//google play app unavailable
            gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader"));
            context.startActivity(gotoMarket);
        } catch (Exception e) {
            gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader"));
            context.startActivity(gotoMarket);
        }
    }

    /**
     * Picks a MIME type by lower-cased suffix after StrUtil.strNotNull, so "Report.PDF" gives
     * application/pdf and "a.jpe" gives image/jpeg. Unknown suffixes give an empty string, never
     * null. The .doc test does not catch "x.docx" because endsWith compares the whole suffix.
     */
    public static String getContentTypeFromFileName(String fileName) {
        fileName = StrUtil.strNotNull(fileName);
        if (fileName.toLowerCase().endsWith(".pdf")) {
            return FILE_MIME_TYPE_PDF;
        } else if (fileName.toLowerCase().endsWith(".jpeg") ||
                   fileName.toLowerCase().endsWith(".jpg") ||
                   fileName.toLowerCase().endsWith(".jpe") ||
                   fileName.toLowerCase().endsWith(".jif")) {
            return FILE_MIME_TYPE_JPEG;
        } else if (fileName.toLowerCase().endsWith(".png")) {
            return FILE_MIME_TYPE_PNG;
        } else if (fileName.toLowerCase().endsWith(".doc")) {
            return FILE_MIME_TYPE_DOC;
        } else if (fileName.toLowerCase().endsWith(".docx")) {
            return FILE_MIME_TYPE_DOCX;
        } else if (fileName.toLowerCase().endsWith(".xls")) {
            return FILE_MIME_TYPE_XLS;
        } else if (fileName.toLowerCase().endsWith(".xlsx")) {
            return FILE_MIME_TYPE_XLSX;
        } else if (fileName.toLowerCase().endsWith(".gif")) {
            return FILE_MIME_TYPE_GIF;
        }
        return "";
    }

    /**
     * Returns the text after the last slash, so "/data/x/report.pdf" gives "report.pdf". A path
     * with no slash gives null, and a path ending in a slash gives an empty string.
     */
    public static String getFileNameByPath(String filePath) {
        int separatorIndex = filePath.lastIndexOf("/");
        return (separatorIndex != -1) ? filePath.substring(separatorIndex + 1) : null;
    }

    /**
     * Maps the MIME type to an icon. Images, and every unknown or empty type, fall to the default
     * image icon.
     */
    public static int getResourceByFileName(String fileName) {
        switch (getContentTypeFromFileName(fileName)) {
            case FILE_MIME_TYPE_PDF:
                return R.drawable.icon_pdf;
            case FILE_MIME_TYPE_DOC:
            case FILE_MIME_TYPE_DOCX:
                return R.drawable.icon_word;
            case FILE_MIME_TYPE_XLS:
            case FILE_MIME_TYPE_XLSX:
                return R.drawable.icon_excel;
            default:
                return R.drawable.icon_image;
        }
    }

    public static void openDocument(final Context context, File file) {
        openDocument(context, file, "");
    }

    /**
     * Does nothing when file is null or does not exist. The type taken from the file name only
     * chooses the branch; the MIME type handed to an outside app is tempFileType, or
     * application/pdf when that is empty.
     */
    public static void openDocument(final Context context, File file, String tempFileType) {
        if (file == null) {
            return;
        }

        String mimeType = (StrUtil.isEmpty(tempFileType)) ? FILE_MIME_TYPE_PDF : tempFileType;
        if (file.exists()) {

            Intent intent;
            switch (getContentTypeFromFileName(file.getName())) {
                case FILE_MIME_TYPE_GIF:
                case FILE_MIME_TYPE_JPEG:
                case FILE_MIME_TYPE_PNG: {
                    intent = new Intent(context, WebviewMore.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_TITLE", context.getString(R.string.attached_file));
                    intent.putExtra("com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_URL", "file://" + file.getPath());
                    break;
                }
                case FILE_MIME_TYPE_PDF: {
                    // PDFs go to the in-app viewer, which is given the plain filesystem path
                    // without a scheme.
                    intent = new Intent(context, PDFViewActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("WEB_VIEW_INTENT_KEY_TITLE", context.getString(R.string.attached_file));
                    intent.putExtra("WEB_VIEW_INTENT_KEY_URL", file.getPath());
                    break;
                }
                default: {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri path;
                    // From API 24 a file: URI passed to another app throws
                    // FileUriExposedException. A content URI from the app's FileProvider authority
                    // is used instead, and read access is granted with it.
                    if (Build.VERSION.SDK_INT >= 24) {
                        path = FileProvider.getUriForFile(context, "com.braverel.pivot.provider", file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        path = Uri.fromFile(file);
                    }
                    intent.setDataAndType(path, mimeType);

                    PackageManager manager = context.getPackageManager();
                    // Checks that some activity resolves the intent before starting it, since
                    // startActivity would otherwise throw ActivityNotFoundException. When none
                    // does, a dialog offers to open the store listing.
                    List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                    if (infos.size() > 0) {// have 3rd party app to show file
                        context.startActivity(intent);
                        return;
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.history_document_open_cannot_find_app_dialog_title));
                    builder.setMessage(context.getString(R.string.history_document_open_cannot_find_app_dialog_message));
                    builder.setPositiveButton(context.getString(R.string.history_pdf_open_cannot_find_app_dialog_yes_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DocumentManager.downloadFromPlaystore(context);
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.history_pdf_open_cannot_find_app_dialog_no_button_text), null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }
            // Reached only by the image and PDF branches, because the default branch returns on
            // its own.
            context.startActivity(intent);
        }
    }

    /**
     * Copies the stream in 1 KB chunks to filePath + fileName, overwriting any file there, and
     * returns that file. It returns null on a null stream or any exception. The output is closed
     * in finally even when a read fails, and the input stream is left open for the caller.
     */
    public File createDocument(final InputStream inputStream) {
        if (inputStream == null) {
            // This toast is made on the calling thread, unlike the success toast below.
            Toast.makeText(context, R.string.document_open_not_available, Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            byte[] buffer = new byte[1024];
            final File file = new File(filePath + fileName);
            OutputStream output = new FileOutputStream(file);

            try {
                int size = 0;
                while ((size = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, size);
                }
                output.flush();
            } finally {
                output.close();
            }

            // The path toast is posted to the UI thread, so it shows on the main thread even if
            // this method runs elsewhere. With a non-Activity context the file is still written
            // but no toast appears.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        String message = context.getString(R.string.history_document_open_cannot_find_app_download_path_text) + file.getPath() + "/";
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the whole array to filePath + fileName in one call and returns the file. It returns
     * null after a toast when the array is null, or after a stack trace on any write failure. Both
     * toasts are made on the calling thread, so that thread needs a Looper, normally the main one.
     */
    public File createDocument(byte[] files) {
        File file = null;
        String message;
        if (files == null){
            Toast.makeText(context, R.string.document_open_not_available, Toast.LENGTH_SHORT).show();
            return null;
        }else{
            try {
                file = new File(filePath + fileName);
                OutputStream output = new FileOutputStream(file);
                try {
                    output.write(files);
                    output.flush();
                } finally {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // This runs only when the write succeeded, so the toast appears and the written file
            // is returned.
            message = context.getString(R.string.history_document_open_cannot_find_app_download_path_text) + file.getPath() + "/";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return file;
        }
    }

    /**
     * Matches the name followed by "-" (the saved timestamp) anywhere in the full path. When
     * several files match, the last one in listing order wins, and that order is not specified.
     */
    public File getFromSaved(String fileName) {
        // Returns null when the directory is null, when its listing fails and gives null, or when
        // no file matches.
        if (null != filePath) {
            File[] files = filePath.listFiles();
            File saved = null;

            if (null != files) {
                for (File file : files) {
                    if (file.toString().contains(fileName + "-")) {
                        saved =  file;
                    }
                }
            }
            return saved;
        } else {
            return null;
        }
    }

    /** Requests the service order PDF document from the server.*/
    public void getPDFDocumentFromServer(BaseHttpRequestTask.HttpRequestListener listener) {
        // Appends the timestamp and extension to the current name, so after readDocumentFromLocal
        // for order 42 it becomes "/pivot-so-42-<millis>.pdf". The request runs on the thread pool
        // executor, and its result goes only to the listener; this method does not save anything
        // itself.
        fileName = fileName + "-" + System.currentTimeMillis() + ".pdf";
        GetServiceCallPdf getServiceCallPdf = new GetServiceCallPdf(context, serviceOrderId);
        getServiceCallPdf.setHttpRequestListener(listener);
        getServiceCallPdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Reads a PDF document from the local device that has previously been stored on the device. */
    public File readDocumentFromLocal() {
        // Resets fileName to the bare prefix plus the order id, so a later
        // getPDFDocumentFromServer builds a fresh timestamped name from it. The "-" added in
        // getFromSaved keeps order 42 from matching files of order 420.
        fileName = FILE_NAME_HEAD + serviceOrderId;
        return getFromSaved(fileName);
    }

    /** Removes a PDF document from the local device that has previously been stored on the device. */
    public void removeLocalDocument() {
        // The lookup also resets fileName to the prefix form as a side effect. Only the one file
        // that getFromSaved picks is deleted.
        File file = readDocumentFromLocal();
        if(file != null && file.exists()) {
            file.delete();
        }
    }
    
}
