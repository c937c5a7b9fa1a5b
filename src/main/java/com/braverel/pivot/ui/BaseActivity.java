/*
 * Base activity that the app's screens build on. It wraps the context with the saved language,
 * sets up a custom action bar and adds a logo layer to the window, and shows alert, confirmation,
 * list-select and progress dialogs as fragments through one shared helper. A static count of
 * started activities shared by all instances tells when the whole app enters the foreground or the
 * background. Each activity also installs itself as the process-wide uncaught exception handler,
 * which logs the crash and restarts at Splash. The visibility and saved-state flags set by the
 * lifecycle callbacks decide how the progress dialog is dismissed.
 */
package com.braverel.pivot.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.CrashLog;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.push.PushManager;
import com.braverel.pivot.ui.dialog.BaseDialog;
import com.braverel.pivot.ui.dialog.CommonProcessDialog;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.settings.language.LanguageUtil;
import com.braverel.pivot.ui.widgets.NavigationController;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the dialog presenter, the tablet activity interface and the crash handler; the tablet
 * defaults are a null navigation controller and container ids of -1.
 */
public class BaseActivity extends AppCompatActivity
        implements DialogPresentInterface, TabletCompat.ActivityInterface, Thread.UncaughtExceptionHandler {
    
    /**
     * Bundle key for hasLogo, so that a recreated activity restores the flag before initLogoView
     * decides whether to add the logo layer.
     */
    private static final String HAS_LOGO_TAG = "com.braverel.pivot.BaseActivity:HAS_LOGO_TAG";
    /**
     * Bundle key for the progress dialog fragment's tag, which onCreate uses to find the restored
     * fragment again.
     */
    private static final String DIALOG_TAG = "com.braverel.pivot.BaseActivity:DIALOG_TAG";
    /**
     * Intent extra read by baseInit; a non-empty value becomes the action bar title when
     * isShowTitle returns true.
     */
    public static final String TITLE_INTENT_KEY = "com.braverel.pivot.BaseActivity.TITLE_INTENT_KEY";
    
    /**
     * Created lazily by the first showPopupWindow call and reused after that.
     */
    private ListPopupWindow mPopupWindow;
    /**
     * Holds only the progress dialog; while it is non-null, showProgressDialog refuses to show a
     * second one.
     */
    private BaseDialog mDialog;
    protected ImageView logoImage;
    /**
     * True from onResume until onStop.
     */
    private boolean mIsVisible = false;
    /**
     * Set in onSaveInstanceState and cleared in onResume; dismissDialog reads it.
     */
    private boolean mStateSaved = false;
    /**
     * Static, so all BaseActivity instances share it: it counts activities that are started but
     * not yet stopped. A new activity's onStart runs before the old one's onStop, so moving
     * between screens goes 1 to 2 to 1 and never reaches 0.
     */
    private static short mSessionDepth;
    protected ActionBar actionBar;
    protected View mActionHome;
    private View mImgBack;
    private View mImgDrawer;
    private View mImgHome;
    private View mLogoViewContainer;
    protected RelativeLayout mLogoLayout;
    
    /* default to true. Subclasses may set it to false */
    protected boolean hasLogo = true;
    
    /* default to false. Set it if the logo should be lifted above the tab widget */
    protected boolean needLogoAdjust = false;
    
    /**
     * Set through setIsMultiPane; showLogo skips the tab-widget margin while it is true.
     */
    private boolean mIsMultiPane = false;
    /**
     * Captured once, when the class is initialised, which is before onCreate replaces it;
     * onDestroy puts it back.
     */
    private static final Thread.UncaughtExceptionHandler _defaultHandler
            = Thread.getDefaultUncaughtExceptionHandler();
    
    /**
     * The language has to be applied here, before super, because the wrapped context is what this
     * activity's resources resolve against; an empty LOCALE_KEY value is passed on to LanguageUtil
     * unchanged.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences preferences = MyApplication.getDefaultPreferences();
        String languageSetting = preferences.getString("LOCALE_KEY", "");
        base = LanguageUtil.attachBaseContext(base, languageSetting);
        super.attachBaseContext(base);
    }
    
    @Override
    public void dismissDialog() {
        // mDialog holds only the progress dialog. Once state has been saved, or while the activity
        // is stopped, dismissAllowingStateLoss is used to avoid the illegal state error that a
        // plain dismiss would raise.
        if (mDialog == null || this.isFinishing()) {
            return;
        }
        
        if (isVisible() && !mStateSaved) {
            mDialog.dismiss();
        } else {
            mDialog.dismissAllowingStateLoss();
        }
        
        // Cleared in both branches so that the next showProgressDialog call can show a new dialog.
        mDialog = null;
    }
    
    /**
     * Does nothing if no popup has been created yet.
     */
    public void dismissPopWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
    
    /**
     * Each call begins a new transaction, which the caller must commit.
     */
    @Override
    public FragmentTransaction getFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }
    
    @Override
    public NavigationController getNavigationController() {
        return null;
    }
    
    /**
     * -1 means this activity has no such container.
     */
    @Override
    public int getRightPaneContainerId() {
        return -1;
    }
    
    @Override
    public int getRootFragmentContainerId() {
        return -1;
    }
    
    /**
     * The focus view only supplies the window token; nothing is hidden unless the input method
     * manager reports that it is active.
     */
    protected void hideSoftKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }
    
    @Override
    public boolean isInMultiPane() {
        return mIsMultiPane;
    }
    
    /**
     * Hook that baseInit checks before it applies the title from the intent.
     */
    protected boolean isShowTitle() {
        return true;
    }
    
    @Override
    public boolean isTablet() {
        return MyApplication.isRunningInTablet();
    }
    
    protected boolean isVisible() {
        return mIsVisible;
    }
    
    protected boolean logFlurryEvent() {
        return false;
    }
    
    protected void needAdjustLogo(boolean needLogoAdjust) {
        this.needLogoAdjust = needLogoAdjust;
    }
    
    /**
     * Runs when the shared session depth drops to 0; it clears Glide's memory cache and tells
     * PushManager the app is in the background.
     */
    protected void onApplicationGoesToBackground() {
        OSLog.i("OneSource", "Application goes to backgroud.");
        Glide.get(this).clearMemory();
        PushManager.getInstance().appGoesToBackground();
    }
    
    /**
     * Runs when the first activity starts from a depth of 0.
     */
    protected void onApplicationGoesToForeground() {
        OSLog.i("OneSource", "Application goes to forground.");
        PushManager.getInstance().appGoesToForeground();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The relaunch is posted with a 1000 ms delay, and onCreate carries on with the normal
        // setup in the meantime.
        if (!MyApplication.isAppLaunched()) {
            // if app is not launched, restart the app
            UIHandler.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    relaunchApp();
                }
            }, 1000);
        }
        
        if (savedInstanceState != null) {
            // Restored here because initLogoView, a few lines below, reads the flag.
            hasLogo = savedInstanceState.getBoolean(HAS_LOGO_TAG);
            String dialogTag = savedInstanceState.getString(DIALOG_TAG, "");
            if (!StrUtil.isEmpty(dialogTag)) {
                // Reattaches mDialog to the restored fragment so that dismissDialog can still
                // close it after recreation.
                mDialog = (BaseDialog) getSupportFragmentManager().findFragmentByTag(dialogTag);
            }
        }
        // baseInit caches the action bar views that setTitle, showHideBrandIcon and
        // showHideHomeUpButton use later.
        baseInit();
        initLogoView();
        // Paired with unregisterActivity in onDestroy.
        UIHandler.getInstance().registerActivity(this);
        // Every created or resumed activity replaces the process-wide default handler with itself,
        // so the activity in front handles uncaught exceptions on any thread until it is destroyed.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    @Override
    protected void onDestroy() {
        UIHandler.getInstance().unregisterActivity(this);
        // The handler is restored only if it is still this activity, so destroying a background
        // activity leaves in place the handler set by a newer one.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(_defaultHandler);
        }
        super.onDestroy();
    }
    
    protected void onHomeActionClicked() {
        onBackPressed();
    }
    
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
        // showLogo reloads the logo on every resume, so a changed customer logo URL appears when
        // the screen comes back.
        showLogo();
        mIsVisible = true;
        mStateSaved = false;
        Thread.setDefaultUncaughtExceptionHandler(this);
        UIHandler.getInstance().activityToForeground(this);

        // Whenever the shared language-change flag is set, this resume hands off to
        // LanguageUtil.restartApp.
        if (MyApplication.IS_LANGUAGE_CHANGE){
            LanguageUtil.restartApp(this);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_LOGO_TAG, hasLogo);
        // From now until the next onResume, dismissDialog takes the state-loss path.
        mStateSaved = true;
        if (mDialog != null) {
            // Only the tag is saved; the fragment itself is restored by the fragment manager.
            outState.putString(DIALOG_TAG, mDialog.getTag());
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Example: the app launches and activity A starts, so depth goes from 0 to 1 and the
        // foreground callback fires once.
        if (mSessionDepth == 0) {
            onApplicationGoesToForeground();
        }
        mSessionDepth++;
    }
    
    @Override
    protected void onStop() {
        // Cleared first, so a dismissDialog call made during the stop sequence takes the
        // state-loss branch.
        mIsVisible = false;
        super.onStop();
        // The guard keeps the static counter from going below zero.
        if (mSessionDepth > 0) {
            mSessionDepth--;
        }
        
        // Example: on the Home button with one activity showing, depth goes from 1 to 0 and the
        // background callback fires; going from A to B it goes 1, 2, 1 and nothing fires.
        if (mSessionDepth == 0) {
            onApplicationGoesToBackground();
        }
    }
    
    @Override
    public void setIsMultiPane(boolean isMultiPane) {
        mIsMultiPane = isMultiPane;
    }
    
    @Override
    public void setTitle(int titleId) {
        // Ids -1 and 0 are ignored and the current title stays as it is.
        if (titleId != -1 && titleId != 0) {
            setTitle(getString(titleId));
        }
    }
    
    public void setTitle(String title) {
        // Expects a TextView with id android.R.id.text1 in the current window; the text is set
        // there and also as the activity's own title.
        TextView titleView = (TextView) findViewById(android.R.id.text1);
        titleView.setText(title);
        super.setTitle(title);
    }
    
    @Override
    public void showAlertDialog(int titleResId, int msgResId) {
        // A resource id of -1 or 0 becomes a null title or message.
        String title = (titleResId == -1 || titleResId == 0) ? null : getString(titleResId);
        String msg = (msgResId == -1 || msgResId == 0) ? null : getString(msgResId);
        showAlertDialog(title, msg);
    }
    
    @Override
    public void showAlertDialog(int titleResId, int msgResId, DialogButtonClickListener callBack) {
        String title = (titleResId == -1 || titleResId == 0) ? null : getString(titleResId);
        String msg = (msgResId == -1 || msgResId == 0) ? null : getString(msgResId);
        showAlertDialog(title, msg, callBack);
    }
    
    @Override
    public void showAlertDialog(int titleResId, int msgResId, Object... params) {
        String title = (titleResId == -1 || titleResId == 0) ? null : getString(titleResId);
        // The params are format arguments for the message only; the title is not formatted.
        String msg = (msgResId == -1 || msgResId == 0) ? null : getString(msgResId, params);
        showAlertDialog(title, msg);
    }
    
    @Override
    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }
    
    @Override
    public void showAlertDialog(String title, String message, DialogButtonClickListener callBack) {
        // Nothing is shown while the activity is finishing; otherwise the dialog is added under
        // the tag "AlertDialog".
        if (this.isFinishing()) {
            return;
        }
        
        DialogFragment alertDialog = DialogBuilder.buildAlertDialog(title, message, callBack);
        showFragmentDialog(alertDialog, "AlertDialog");
    }
    
    /**
     * Every call adds a new fragment, even if one with the same tag already exists.
     */
    public void showFragmentDialog(DialogFragment dlg, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dlg, tag);
        // The state-loss commit lets a dialog be shown after onSaveInstanceState without an
        // exception, though such a dialog is not restored.
        ft.commitAllowingStateLoss();
    }
    
    public void showHideBrandIcon(boolean isShow) {
        // mImgHome is only set when baseInit found an action bar.
        mImgHome.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    public void showHideHomeUpButton(boolean isShow) {
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mImgHome.getLayoutParams();
        // Shows either the back arrow or the drawer icon; the home icon gets a left margin only
        // when the drawer icon is shown.
        if (isShow) {
            mImgBack.setVisibility(View.VISIBLE);
            mImgDrawer.setVisibility(View.GONE);
            lp1.setMargins(0, 0, 0, 0);
        } else {
            mImgBack.setVisibility(View.GONE);
            mImgDrawer.setVisibility(View.VISIBLE);
            lp1.setMargins(this.getResources().getDimensionPixelOffset(R.dimen.enter_tag_edittext_padding_left), 0, 0, 0);
        }
        mImgHome.setLayoutParams(lp1);
    }

    @Override
    public void showListSelectDialog(int titleRes, ArrayList<OptionItemData> items, DialogItemSelectListener callBack) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Unlike the alert dialogs, a missing title becomes an empty string rather than null, and
        // an empty or null list shows nothing.
        String title = (titleRes == -1 || titleRes == 0) ? StrUtil.EMPTYSTRING : getString(titleRes);
        showListSelectDialog(title, items, callBack);
    }
    
    @Override
    public void showListSelectDialog(String title, ArrayList<OptionItemData> items, DialogItemSelectListener callBack) {
        if (items == null || items.isEmpty()) {
            return;
        }
        DialogFragment optionDlg = DialogBuilder.buildListSelectDialog(title, items, callBack);
        showFragmentDialog(optionDlg, "ListSelectDialog");
    }
    
    public void showLogo() {
        if (hasLogo) {
            FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) mLogoLayout.getLayoutParams();
            
            // The logo is lifted by the height of the tab widget only when adjustment is requested
            // and the layout is single-pane.
            if (needLogoAdjust && !isInMultiPane()) {
                logoLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.home_tabwidget_height);
            }
            
            String logoUrl = StrUtil.convertUrl(UserManager.getInstance().getCustomerLogoUrl());
            // The image is loaded at 150 by 150 without animation; the cache signature ties the
            // disk cache entry to both the URL and the signature's time value.
            Glide.with(getApplicationContext()).load(logoUrl).override(150, 150)
                    .dontAnimate().signature(new LogoImageCacheSignature(logoUrl)).into(logoImage);
        }
    }
    
    @Override
    public void showNormalDialog(int titleResId, int msgResId, int negative, int positive, DialogButtonClickListener callBack) {
        if (this.isFinishing()) {
            return;
        }
        String title = (titleResId == -1 || titleResId == 0) ? null : getString(titleResId);
        String msg = (msgResId == -1 || msgResId == 0) ? null : getString(msgResId);
        // Button ids of -1 or 0 fall back to the No and Yes labels.
        String negativeBtn = (negative == -1 || negative == 0) ? getString(R.string.btn_no_text) : getString(negative);
        String positiveBtn = (positive == -1 || positive == 0) ? getString(R.string.btn_yes_text) : getString(positive);
        DialogFragment normalDialog = DialogBuilder.buildDialog(title, msg, negativeBtn, positiveBtn, callBack);
        showFragmentDialog(normalDialog, "NormalDialog");
    }
    
    @Override
    public void showNormalDialog(int titleResId, int msgResId, DialogButtonClickListener callBack) {
        showNormalDialog(titleResId, msgResId, R.string.btn_yes_text, R.string.btn_no_text, callBack);
    }
    
    @Override
    public void showNormalDialog(String title, String message, int negative, int positive, DialogButtonClickListener callBack) {
        if (this.isFinishing()) {
            return;
        }
        // In this overload only -1 selects the default labels.
        String negativeBtn = getString(negative == -1 ? R.string.btn_no_text : negative);
        String positiveBtn = getString(positive == -1 ? R.string.btn_yes_text : positive);
        DialogFragment normalDialog = DialogBuilder.buildDialog(title, message, negativeBtn, positiveBtn, callBack);
        showFragmentDialog(normalDialog, "NormalDialog");
    }
    
    public void showPopupWindow(View view, List<OptionItemData> data,
            Drawable background, AdapterView.OnItemClickListener listener) {
        Adapter adapter;
        // The first call builds and configures the popup once; later calls just dismiss the one
        // showing and reuse it.
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(this);
            mPopupWindow.setModal(true);//to turn OFF touches outside
            mPopupWindow.setListSelector(getResources().getDrawable(R.drawable.listview_item_selector));
            mPopupWindow.setBackgroundDrawable(background);
            mPopupWindow.setDropDownGravity(Gravity.LEFT);
            mPopupWindow.setVerticalOffset(2);
        } else {
            mPopupWindow.dismiss();
        }
        
        ListView wl = mPopupWindow.getListView();
        
        // The list view exists only after the popup has been shown once, so the first call
        // installs a new adapter and later calls refresh the existing one.
        if (wl != null) {
            Adapter a = (Adapter) wl.getAdapter();
            a.refresh(data);
            adapter = a;
        } else {
            adapter = new Adapter(data);
            mPopupWindow.setAdapter(adapter);
        }
        // The content width is that of the widest item, so the popup fits its longest label.
        mPopupWindow.setContentWidth(measureContentWidth(adapter));
        
        // center the popup horizontally on the anchor view
        int offset = (view.getWidth() - mPopupWindow.getWidth()) / 2;
        // Example: an anchor 300 px wide with a popup 200 px wide gives an offset of 50 px.
        mPopupWindow.setHorizontalOffset(offset);
        mPopupWindow.setOnItemClickListener(listener);
        mPopupWindow.setAnchorView(view);
        mPopupWindow.show();
    }
    
    @Override
    public void showProgressDialog(int msgResId) {
        // A resource id of -1 or 0 gives a dialog with a null message.
        String msg = (msgResId == -1 || msgResId == 0) ? null : getString(msgResId);
        showProgressDialog(msg);
    }
    
    @Override
    public void showProgressDialog(String message) {
        // Only one progress dialog at a time: a call made while one is tracked, or while
        // finishing, is ignored.
        if (mDialog != null || this.isFinishing()) {
            return;
        }
        mDialog = DialogBuilder.buildProgressDialog(message);
        ((CommonProcessDialog) mDialog).setDialogDismissListener(new DialogDismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                // Clearing the field on any dismissal keeps mDialog from pointing at a dialog that
                // is already gone.
                mDialog = null;
            }
        });
        showFragmentDialog(mDialog, "ProgressDialog");
    }
    
    public void showToast(int stringResId) {
        // Both overloads show the toast for Toast.LENGTH_LONG.
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }
    
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash log is passed to Splash as an intent extra.
        CrashLog log = CrashLog.createCrashLog(thread, ex);
        OSLog.e("", ex);
        
        Intent intent = new Intent(this, Splash.class);
        intent.putExtra("com.braverel.pivot.ui.Splash:CAUGHT_EXCEPTOPN", log);
        // These flags start Splash in a fresh task and clear the existing stack, then System.exit
        // ends the process.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        
        System.exit(0);
        _defaultHandler.uncaughtException(thread, ex);
    }
    
    private void baseInit() {
        // Every screen is locked to portrait before any view setup.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            // Without an action bar the method stops here, so the action bar view fields stay null
            // and the title extra is not applied.
            return;
        }

        actionBar.setHomeButtonEnabled(true);
        // The built-in home icon and title are hidden, and the custom ab_title layout takes their
        // place.
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.ab_title);
        
        mActionHome = findViewById(R.id.action_home);
        mImgBack = findViewById(R.id.imageview_back);
        mImgDrawer = findViewById(R.id.imageview_show_drawer_layout);
        mImgHome = findViewById(R.id.imageview_home);
        // The back image is not clickable itself; taps on the home area go to the mActionHome
        // listener, which by default calls onBackPressed.
        mImgBack.setClickable(false);
        
        mActionHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeActionClicked();
            }
        });
        
        // The title extra is read only when the intent carries extras at all.
        if (getIntent().getExtras() != null) {
            String title = getIntent().getStringExtra(TITLE_INTENT_KEY);
            if (!StrUtil.isEmpty(title) && isShowTitle()) {
                setTitle(title);
            }
        }
    }
    
    private View getLogoView(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the decor view as parent so that it gets layout params, but not attached;
        // logoImage and mLogoLayout, which showLogo uses, are set here.
        mLogoViewContainer = inflater.inflate(R.layout.layout_logo_view, viewGroup, false);
        logoImage = (ImageView) mLogoViewContainer.findViewById(R.id.logo_view_imageview);
        mLogoLayout = (RelativeLayout) mLogoViewContainer.findViewById(R.id.logo_view_image_layout);
        return mLogoViewContainer;
    }
    
    private void initLogoView() {
        if (hasLogo) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            final View logoView = getLogoView(decorView);
            // Index 0 places the logo first in the decor view's drawing order, so the content
            // already in the decor view draws over it.
            decorView.addView(logoView, 0);
        }
    }
    
    /**
     * Measures every item with unspecified specs and returns the widest; an empty adapter gives 0.
     * Example: item widths 120, 200 and 160 return 200.
     */
    private int measureContentWidth(Adapter adapter) {
        int maxWidth = 0;
        View view = null;
        FrameLayout fakeParent = null;
        
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int type;
        int positionType = -1;
        for (int i = 0; i < count; i++) {
            type = adapter.getItemViewType(i);
            // A view is reused only between items of the same view type; a change of type forces
            // the adapter to create a new one.
            if (type != positionType) {
                positionType = type;
                view = null;
            }
            
            // One throwaway FrameLayout serves as the parent for every getView call.
            if (fakeParent == null) {
                fakeParent = new FrameLayout(this);
            }
            
            view = adapter.getView(i, view, fakeParent);
            
            view.measure(widthMeasureSpec, heightMeasureSpec);
            
            final int itemWidth = view.getMeasuredWidth();
            
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }
    
    private void relaunchApp() {
        // Splash starts in a new task that clears the old stack, and this activity then finishes.
        Intent intent = new Intent(MyApplication.getContext(), Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }
    
    /**
     * Glide cache key for the logo: equals and hashCode compare only the URL, while the disk cache
     * key also mixes in the time taken when the key was built.
     */
    private static class LogoImageCacheSignature implements Key {

        private final String signature;

        private long time;

        public LogoImageCacheSignature(String signature) {
            if (signature == null) {
                // A null URL is rejected here, so the key never holds a null signature.
                throw new NullPointerException("Signature cannot be null!");
            }

            this.signature = signature;

            Calendar cldr = Calendar.getInstance();
            // The time is taken from the Calendar after OSTimeUtil.changeToStartOfDay has adjusted
            // it.
            OSTimeUtil.changeToStartOfDay(cldr);
            time = cldr.getTimeInMillis();

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LogoImageCacheSignature that = (LogoImageCacheSignature) o;

            // The time field plays no part in equality.
            return signature.equals(that.signature);

        }

        @Override
        public int hashCode() {
            return signature.hashCode();
        }

        @Override
        public String toString() {
            return "LogoImageCacheSignature{" +
                    "signature='" + signature + '\'' +
                    '}';
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
            // Writes the time as 8 big-endian bytes, then the URL's UTF-8 bytes; two keys with the
            // same URL but different times give different disk keys.
            messageDigest.update(ByteBuffer.allocate(8).putLong(time).array());
            messageDigest.update(signature.getBytes("UTF-8"));
        }
    }
    
    /**
     * Adapter for the popup list; each row is a plain TextView showing the item's description.
     */
    private class Adapter extends BaseAdapter {
        
        private List<OptionItemData> mData;
        
        Adapter(List<OptionItemData> data) {
            mData = data;
        }
        
        @Override
        public int getCount() {
            
            // A null list is treated as empty, so the popup shows no rows.
            if (mData == null)
                return 0;
            
            return mData.size();
        }
        
        @Override
        public OptionItemData getItem(int position) {
            
            if (mData == null)
                return null;
            
            return mData.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Recycled views are assumed to be TextViews, which holds because this method creates
            // all of them.
            TextView tv = (TextView) convertView;
            
            if (tv == null) {
                tv = new TextView(BaseActivity.this);
                tv.setLayoutParams(new ListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                // Padding is in raw pixels, while the text size is in scaled pixels.
                tv.setPadding(30, 15, 30, 15);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setGravity(Gravity.LEFT);
            }
            
            OptionItemData data = getItem(position);
            // With a null list, getItem returns null and the row keeps whatever text it had.
            if (data != null) {
                tv.setText(data.getDescription());
            }
            
            return tv;
        }
        
        public void refresh(List<OptionItemData> data) {
            // Replaces the list reference and notifies observers so the open list redraws.
            mData = data;
            this.notifyDataSetChanged();
        }
    }
}
