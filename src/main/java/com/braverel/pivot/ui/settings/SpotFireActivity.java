/*
 * Shows a dashboard report as HTML in a WebView, with a toggled list of the other available
 * reports and a button that opens the current report full screen in LoadSpotFireActivity. onCreate
 * sends a report-list request. onRequestEnd handles both that reply and the per-report detail
 * replies: it loads the default or chosen report and fills the list. Fetched details are cached in
 * a static map keyed by report id, so picking the same report again skips the network. The
 * full-screen path first checks the contact permissions, then passes the stored SSO cookie and the
 * report's launch URL to the next activity.
 */
package com.braverel.pivot.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.SpotFileReportDetail;
import com.braverel.pivot.data.model.SpotFileReportSummary;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetSpotFileReportDetail;
import com.braverel.pivot.data.parser.GetSpotFileReports;
import com.braverel.pivot.data.parser.response.GetSpotFileReportDetailResponse;
import com.braverel.pivot.data.parser.response.GetSpotFileReportsResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.appDiagnose.LoadSpotFireActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpotFireActivity extends BaseActivity implements
        MenuItem.OnMenuItemClickListener,
        BaseHttpRequestTask.HttpRequestListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private WebView mWebView;
    private Button mFullScreenMode;
    private MenuItem menuItem;

    /**
     * True while the report list is open. It flips on every showMenu call that has reports to
     * show.
     */
    private boolean showMenu = false;

    private ArrayAdapter<String> mListAdapter;
    private ListView mUrlListView;
    private List<String> urlList;
    private List<SpotFileReportSummary> reportSummaries;

    /**
     * Report details already fetched, keyed by report id. Because the field is static, the cache
     * outlives this activity instance for the life of the process.
     */
    private static Map<Integer, SpotFileReportDetail> detailList = new HashMap<>();
    /**
     * The report shown in the WebView and used by the full-screen button. It stays null until a
     * successful reply arrives.
     */
    private SpotFileReportDetail currentReportDetail;

    /**
     * Lets onResume skip the first resume. Dismissing the dialog there would close the loading
     * dialog that onCreate shows before the report list arrives.
     */
    private boolean firstLaunch = true;
    private TextView noSpotFire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotfire);
        setTitle(R.string.spotfire_analytics);

        mWebView = (WebView) findViewById(R.id.spotfire_webview);

        mFullScreenMode = (Button) findViewById(R.id.spotfire_full_screen_mode);
        mUrlListView = (ListView) findViewById(R.id.spotfire_listview);

        noSpotFire = (TextView) findViewById(R.id.spotfire_no_spotfire);

        mFullScreenMode.setOnClickListener(this);

        urlList = new ArrayList<String>();
        // The adapter is backed by urlList directly, so edits to urlList appear once
        // notifyDataSetChanged is called.
        mListAdapter = new ArrayAdapter<String>(this, R.layout.item_spotfire_menu, urlList);
        mUrlListView.setAdapter(mListAdapter);
        mUrlListView.setOnItemClickListener(this);

        showProgressDialog(getString(R.string.spotfire_wait));
        GetSpotFileReports getSpotFireReports = new GetSpotFileReports(this);
        getSpotFireReports.setHttpRequestListener(this);
        getSpotFireReports.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_spotfire_menu, menu);
        // Kept so showMenu can swap its icon between the menu and close icons.
        menuItem = menu.findItem(R.id.action_spotfire_menu);
        menuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem match) {
        if (match.getItemId() == R.id.action_spotfire_menu) {
            showMenu();
        }
        // Returning false lets the activity's normal options-item handling run as well.
        return false;
    }

    @Override
    public void onRequestStart(BaseHttpRequestTask<?, ?> task) {
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean isSuccess, String errorMessage, Object entityObject) {
        if (task instanceof GetSpotFileReports) {
            dismissDialog();
            GetSpotFileReportsResponse getSpotFireReportsResponse = (GetSpotFileReportsResponse) entityObject;
            // A null response, a nonzero error code or any error message shows the no-report
            // notice and stops here, so the list stays empty.
            if (getSpotFireReportsResponse == null || getSpotFireReportsResponse.getErrorCode() != 0 || !StrUtil.isEmpty(getSpotFireReportsResponse.getErrorMessage())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noSpotFire.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            currentReportDetail = getSpotFireReportsResponse.getDefaultReportDetail();

            // Without a default report the notice is shown, but the list is still filled below so
            // another report can be picked.
            if (currentReportDetail != null) {
                loadStringHTML(currentReportDetail);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noSpotFire.setVisibility(View.VISIBLE);
                    }
                });
            }

            reportSummaries = getSpotFireReportsResponse.getAvailableReports();
            // With no available reports the list stays empty, and showMenu later returns without
            // opening it.
            if (reportSummaries == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter's list is changed on the UI thread only.
                    urlList.clear();
                    for (SpotFileReportSummary summary : reportSummaries) {
                        urlList.add(summary.getName());
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            });
        } else if (task instanceof GetSpotFileReportDetail) {
            dismissDialog();
            GetSpotFileReportDetailResponse getSpotFireReportDetailResponse = (GetSpotFileReportDetailResponse) entityObject;
            // A failed detail request returns silently and keeps the previous report on screen. On
            // success the detail is cached by id, shown, and showMenu toggles the list, closing it
            // because it was open when the item was tapped.
            if (getSpotFireReportDetailResponse == null || getSpotFireReportDetailResponse.getErrorCode() != 0 || !StrUtil.isEmpty(getSpotFireReportDetailResponse.getErrorMessage())) {
                return;
            }
            currentReportDetail = getSpotFireReportDetailResponse.getReportDetail();
            if (currentReportDetail == null) {
                return;
            }

            detailList.put(currentReportDetail.getId(), currentReportDetail);
            loadStringHTML(currentReportDetail);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, tapping position 2 looks up reportSummaries.get(2).getId() in detailList. A
        // cached detail is shown at once and the list is closed through the showMenu toggle.
        // Otherwise a detail request is sent, and its reply is handled in onRequestEnd.
        if (detailList.get(reportSummaries.get(position).getId()) != null) {
            currentReportDetail = detailList.get(reportSummaries.get(position).getId());
            loadStringHTML(currentReportDetail);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                }
            });

        } else {
            showProgressDialog(getString(R.string.spotfire_wait));
            GetSpotFileReportDetail getSpotFileReportDetail = new GetSpotFileReportDetail(this,
                    reportSummaries.get(position).getId());
            showProgressDialog(getString(R.string.spotfire_wait));
            getSpotFileReportDetail.setHttpRequestListener(this);
            getSpotFileReportDetail.execute();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.spotfire_full_screen_mode) {
            // Taps are ignored until a report has loaded. An analytics event carrying the report
            // name is recorded before launching.
            if (currentReportDetail == null) {
                return;
            }
            showProgressDialog(getString(R.string.spotfire_wait));
            Map<String, String> properties = new HashMap<>();
            properties.put("report", currentReportDetail.getName());
            MyApplication.recordAnalyticsEvent("Dashboard", properties);
            showSpotFireReport();
        }
    }

    /**
     * Only checks the permission: it returns true when the permission is already granted and false
     * otherwise. Nothing is requested here.
     */
    private boolean addPermission(String permission) {
        boolean result = true;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 5 matches the one used in showSpotFireReport. Each denied contact
        // permission is collected, and one warning toast is shown if any was denied. The report is
        // not launched from here, so launching takes another tap on the full-screen button.
        if (requestCode == 5 && grantResults.length > 0) {
            List<String> permList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permList.add(Manifest.permission.WRITE_CONTACTS);
                    }
                }
                if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permList.add(Manifest.permission.READ_CONTACTS);
                    }
                }
            }
            if (permList.size() > 0) {
                Toast.makeText(this, getString(R.string.warn_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadStringHTML(final SpotFileReportDetail reportDetail) {
        // WebView calls must run on the UI thread, so the work is posted there. Each call enables
        // JavaScript and installs a new client that cancels any load hitting an SSL error. It then
        // loads the report HTML against the report's base URL so relative links resolve.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                            handler.cancel();
                        }
                    });
                    mWebView.loadDataWithBaseURL(
                            reportDetail.getDescriptionBaseUrl(),
                            reportDetail.getDescriptionHtml(), "text/html", "utf-8", null);
                }
            }
        });
    }

    private void showMenu() {
        // Does nothing while there are no reports, for example before the list request returns.
        // Otherwise it toggles the list, hides or shows the home button, and swaps the menu icon.
        if (reportSummaries == null || reportSummaries.size() == 0) {
            return;
        }
        showMenu = showMenu ? false : true;

        if (showMenu) {
            mActionHome.setVisibility(View.INVISIBLE);
            menuItem.setIcon(R.drawable.navi_icon_close);
            mUrlListView.setVisibility(View.VISIBLE);
        } else {
            mActionHome.setVisibility(View.VISIBLE);
            menuItem.setIcon(R.drawable.navi_icon_menu);
            mUrlListView.setVisibility(View.GONE);
        }
    }

    private void showSpotFireReport() {
        List<String> permList = new ArrayList<>();
        if (!addPermission("android.permission.READ_CONTACTS")) {
            permList.add("android.permission.READ_CONTACTS");
        }
        if (!addPermission("android.permission.WRITE_CONTACTS")) {
            permList.add("android.permission.WRITE_CONTACTS");
        }
        // Asks for any missing contact permission with request code 5 and stops. Only when both
        // permissions are granted does it launch LoadSpotFireActivity with the SSO cookie and
        // launch URL. With no stored cookie it closes the dialog and shows a toast instead.
        if (permList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permList.toArray(new String[permList.size()]), 5);
        } else {
            if (currentReportDetail == null) {
                return;
            }
            Intent spotFire = new Intent(SpotFireActivity.this, LoadSpotFireActivity.class);
            String cookie = Config.getSharedPref(this).
                    getString("sync_sso_cookie", "");
            if (!StrUtil.isEmpty(cookie)) {
                spotFire.putExtra("sync_sso_cookie", cookie);
                spotFire.putExtra("sync_sso_URL", currentReportDetail.getLaunchUrl());
                startActivity(spotFire);
            } else {
                dismissDialog();
                showToast("no spotfire cookie");
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            dismissDialog();
        }
    }
}
