/*
 * Developer diagnostics screen: a single list of fixed commands, where the clicked position
 * selects the action. The commands turn on console or file logging, clear Glide's in-memory image
 * cache, open a report viewer with a saved SSO cookie, or switch the web service host. Switching
 * hosts round-trips through ListSelectEditableActivity. The current host is pre-selected in the
 * list sent out, and the chosen value returns in onActivityResult, where confirming logs the user
 * out and stores the new host.
 */
package com.braverel.pivot.ui.appDiagnose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.BaseGroupAdapter.GroupListItem;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.common.ListSelectEditableActivity;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XWalkView;

public class AppDiagnoseActivity extends BaseActivity {
    private ListView mCommandListView;
    private AppDiagnoseCommandAdapter mAdapter;
    private XWalkView xWalkView;

    private static final int CHANGE_HOST_REQUEST_CODE = 1;

    /**
     * These values double as list positions. onItemClicked switches on the raw click position, so
     * genCommands must add the commands in exactly this order, with nothing before the first.
     */
    private static class CommandID {
        static final int LOG_INTO_CONSOLE = 0;
        static final int LOG_INTO_FILE = 1;
        static final int CHANGE_HOST = 2;
        static final int RELEASE_IMAGE_CACHE = 3;
        static final int BLANK_POSITION = 4;
        static final int SPOTFIRE_REPORT = 5;
    }

    /**
     * Report address handed to LoadSpotFireActivity as the "sync_sso_URL" extra.
     */
    String spotfireUrl ="https://analytics.dev.corp.example/ViewAnalysis.aspx?file=/Test/test&waid=WAID_PLACEHOLDER";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_diagnose);

        init();
        setTitle("App Diagnose");
    }

    private void init(){
        mCommandListView = (ListView) findViewById(R.id.app_diagnose_command_listView);

        mAdapter = new AppDiagnoseCommandAdapter(this);
        mAdapter.setIsShowFirstGroupHeader(false);

        mAdapter.addGroup(genCommands());
        mCommandListView.setAdapter(mAdapter);

        mCommandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
    }

    private void onItemClicked(int position){
        switch (position){
            case CommandID.LOG_INTO_CONSOLE:
                // The value 63 is passed to OSLog unchanged by both logging commands.
                OSLog.enableLog2Console(63);
                showToast("Log into console.");
                break;
            case CommandID.LOG_INTO_FILE:
                OSLog.enableLog2File(63);
                showToast("Log into file.");
                break;
            case CommandID.CHANGE_HOST:
                gotoSelectHostScreen();
                break;
            case CommandID.RELEASE_IMAGE_CACHE:
                releaseImageCache();
                break;
            // The blank entry is a spacer with an empty title, and clicking it does nothing.
            case CommandID.BLANK_POSITION:
                break;
            case CommandID.SPOTFIRE_REPORT:
                showSpotfireReport();
                break;
        }
    }

    private void gotoSelectHostScreen(){
        Intent intent = new Intent(this, ListSelectEditableActivity.class);

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", createHostListSelectItems());
        intent.putExtras(extras);

        // The request code lets onActivityResult pick out this result among any others.
        startActivityForResult(intent, CHANGE_HOST_REQUEST_CODE);
    }

    /**
     * A missing or empty "sync_sso_cookie" preference only shows a toast. Otherwise the cookie and
     * the report address travel as extras.
     */
    private void showSpotfireReport() {
        SharedPreferences sharedPref = Config.getSharedPref(this);
        String sync_sso_cookie = sharedPref.getString("sync_sso_cookie", "");
        if(!StrUtil.isEmpty(sync_sso_cookie)) {
            Intent intent = new Intent(this, LoadSpotFireActivity.class);
            intent.putExtra("sync_sso_cookie", sync_sso_cookie);
            intent.putExtra("sync_sso_URL", spotfireUrl);
            startActivity(intent);
        }else{
            showToast("no spotfire cookie");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, a missing intent and an empty selection are all ignored. Even a valid
        // host changes nothing until the dialog is confirmed.
        if (requestCode == CHANGE_HOST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            final String result = data.getStringExtra("com.braverel.pivot.ui.details.ListSelectActivity");
            if(StrUtil.isEmpty(result)) return;

            showAlertDialog(getString(R.string.alertbox_title_info),
                    "Need to re-login after change host.",
                    new DialogPresentInterface.DialogButtonClickListener() {
                        // Only the confirm button acts, and the left and right callbacks are
                        // empty.
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object data) {

                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object data) {

                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object data) {
                            // Logout runs first, while the previous host is still configured, and
                            // only then is the new host stored.
                            UserManager.getInstance().forceLogout();
                            Config.WebService.setHost(result);
                        }
                    });
        }
    }

    /**
     * Marks each fixed host as selected when the current RESTful host string contains it. If none
     * match, the value of getHost() is appended and selected. For example, a custom host yields
     * six entries with the last one selected, so the list always has at least one selection.
     */
    private ArrayList<ListSelectFragment.SelectedItem> createHostListSelectItems(){
        ArrayList<ListSelectFragment.SelectedItem> result = new ArrayList<>();

        boolean hasSelectedItem = false;
        ListSelectFragment.SelectedItem item = new ListSelectFragment.SelectedItem();
        item._displayName = "https://portal.corp.example";
        item._isSelected = Config.WebService.getRestfulHost().contains(item._displayName);
        hasSelectedItem |= item._isSelected;
        // _data carries the same host string as the label.
        item._data = item._displayName;
        result.add(item);

        item = new ListSelectFragment.SelectedItem();
        item._displayName = "https://portal.dev.corp.example";
        item._isSelected = Config.WebService.getRestfulHost().contains(item._displayName);
        hasSelectedItem |= item._isSelected;
        item._data = item._displayName;
        result.add(item);

        item = new ListSelectFragment.SelectedItem();
        item._displayName = "https://portal.qa.corp.example";
        item._isSelected = Config.WebService.getRestfulHost().contains(item._displayName);
        hasSelectedItem |= item._isSelected;
        item._data = item._displayName;
        result.add(item);

        item = new ListSelectFragment.SelectedItem();
        item._displayName = "https://portal.test.corp.example";
        item._isSelected = Config.WebService.getRestfulHost().contains(item._displayName);
        hasSelectedItem |= item._isSelected;
        item._data = item._displayName;
        result.add(item);

        item = new ListSelectFragment.SelectedItem();
        item._displayName = "http://devhost.example";
        item._isSelected = Config.WebService.getRestfulHost().contains(item._displayName);
        hasSelectedItem |= item._isSelected;
        item._data = item._displayName;
        result.add(item);

        if (!hasSelectedItem){
            item = new ListSelectFragment.SelectedItem();
            item._displayName = Config.WebService.getHost();
            item._isSelected = true;
            item._data = item._displayName;
            result.add(item);
        }

        return result;
    }

    /**
     * Each item's _id equals its CommandID, and the add order must follow those values, because
     * clicks are resolved by position.
     */
    private List<GroupListItem> genCommands(){
        List<GroupListItem> comands = new ArrayList<>();

        GroupListItem item = new GroupListItem();
        item._id = CommandID.LOG_INTO_CONSOLE;
        item._title = "Log into console";
        comands.add(item);

        item = new GroupListItem();
        item._id = CommandID.LOG_INTO_FILE;
        item._title = "Log into file";
        comands.add(item);

        item = new GroupListItem();
        item._id = CommandID.CHANGE_HOST;
        item._title = "Change Host address";
        comands.add(item);

        item = new GroupListItem();
        item._id = CommandID.RELEASE_IMAGE_CACHE;
        item._title = "Release image memory cache";
        comands.add(item);

        item = new GroupListItem();
        item._id = CommandID.BLANK_POSITION;
        item._title = "";
        comands.add(item);

        item = new GroupListItem();
        item._id = CommandID.SPOTFIRE_REPORT;
        item._title = "Spotfire Report";
        comands.add(item);

        return comands;
    }

    /**
     * Glide's clearMemory must be called on the main thread, and the list click handler that
     * reaches here runs there.
     */
    private void releaseImageCache(){
        Glide.get(this).clearMemory();
    }

}
