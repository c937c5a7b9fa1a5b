/*
 * Runs the settings screen, which stores three toggles (force login, auto sync, fingerprint
 * sign-in) in Config's shared preferences, lets the user choose the app language and opens related
 * screens. onCreate builds the language options, wires the views to this activity and then loads
 * the stored toggle states. onCheckedChanged saves only changes the user pressed. Turning
 * fingerprint on goes through OSFingerprintHelper's dialog, whose result comes back through
 * onFinishAuthentic, and force login and fingerprint are kept from both being on. clickCount is
 * shared by a tap counter, the toggle handler and a one-shot reset task on an executor that
 * onDestroy shuts down.
 */
package com.braverel.pivot.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braverel.pivot.R;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.appDiagnose.AppDiagnoseActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.fingerprint.FingerprintAuthenticationDialogFragment;
import com.braverel.pivot.ui.fingerprint.OSFingerprintHelper;
import com.braverel.pivot.ui.settings.language.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppSettings extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        FingerprintAuthenticationDialogFragment.OnFingerprintFinishListener {

    /**
     * Action of the broadcast that onClick sends after it resets the overlay help history.
     */
    public static final String SHOW_OVERLAY_HELP_AGAIN_BROADCAST = "com.braverel.pivot.ui.settings.SHOW_OVERLAY_HELP_AGAIN_BROADCAST";
    private ToggleButton mToggleForceLogin;
    private ToggleButton mToggleAutoSync;
    private ToggleButton mToggleFingerprint;
    private View mPushNotificationItemView;
    private View mShowHelpBtn;
    private OSFingerprintHelper fingerprintHelper;
    /**
     * Counts taps on the auto-sync comment view. It goes back to 0 on the fifth tap, on any user
     * toggle change and once when the scheduled task runs.
     */
    private int clickCount = 0;
    /**
     * Created in onCreate and shut down in onDestroy, so onDestroy depends on onCreate having run.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    private View mAutoSyncCommentsView;
    private TextView mLanguageBtn;

    private void gotoDiagnoseScreen() {
        Intent intent = new Intent(this, AppDiagnoseActivity.class);
        startActivity(intent);
    }

    /**
     * Turns a stored locale code back into the resource for its name; for example, "de" gives
     * R.string.ge. The empty string saved for the system option, or any unknown code, falls
     * through to R.string.system_language.
     */
    private int getLocaleNameId(String locale) {
        if ("en".equals(locale)) return R.string.en;
        if ("fr".equals(locale)) return R.string.fr;
        if ("de".equals(locale)) return R.string.ge;
        if ("zh".equals(locale)) return R.string.SC;
        return R.string.system_language;
    }

    private void showLanguageSelectDialog() {
        // Option ids match the ones built in initLanguageOption: 0 system, 1 en, 2 fr, 3 de, 4 zh.
        showListSelectDialog(-1, mLanguageOptions, new DialogPresentInterface.DialogItemSelectListener() {
            @Override
            public void onSelectItem(DialogInterface dialog, Object item, int which) {
                OptionItemData option = (OptionItemData) item;
                if (option == null) return;
                // Each branch saves two keys: LOCALE_KEY_NAME holds the resource id of the
                // language name and LOCALE_KEY the locale code. onCreate reads both back to label
                // the language button.
                if(option.getOptionId() == 0) {
                    MyApplication.getDefaultPreferences().edit().putInt("LOCALE_KEY_NAME", R.string.system_language).commit();
                    MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "").commit();
                }else if(option.getOptionId() == 1) {
                    MyApplication.getDefaultPreferences().edit().putInt("LOCALE_KEY_NAME", R.string.en).commit();
                    MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "en").commit();
                }else if(option.getOptionId() == 2) {
                    MyApplication.getDefaultPreferences().edit().putInt("LOCALE_KEY_NAME", R.string.fr).commit();
                    MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "fr").commit();
                }else if(option.getOptionId() == 3) {
                    MyApplication.getDefaultPreferences().edit().putInt("LOCALE_KEY_NAME", R.string.ge).commit();
                    MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "de").commit();
                }else if(option.getOptionId() == 4) {
                    MyApplication.getDefaultPreferences().edit().putInt("LOCALE_KEY_NAME", R.string.SC).commit();
                    MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "zh").commit();
                }
                // The restart flag is set for any non-null selection, even one that matches no
                // branch. onCreate clears it again when the screen is built.
                MyApplication.getDefaultPreferences().edit().putBoolean("LOCALE_KEY_RESTART", true).commit();
                LanguageUtil.restartApp(AppSettings.this);
            }
        });
    }

    private void startClearClickCountSchedule() {
        // The single-thread pool runs one task, which sets clickCount to zero once, one second
        // after onCreate. No timer resets taps made after that.
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        mScheduledExecutorService.schedule(new Runnable() {

            @Override
            public void run() {
                clickCount = 0;
            }
        }, 1, TimeUnit.SECONDS);
    }

    public ArrayList<OptionItemData> mLanguageOptions = new ArrayList<>();
    public void initLanguageOption() {
        // Clearing first stops repeated calls from adding duplicate entries. Each item's list
        // position equals its option id.
        mLanguageOptions.clear();

        OptionItemData defaultItem = new OptionItemData();
        defaultItem.setDescription(getResources().getString(R.string.system_language));
        defaultItem.setOptionId(0);
        mLanguageOptions.add(defaultItem);

        OptionItemData enItem = new OptionItemData();
        // Each language description joins the name string with its matching _language string. The
        // system item has only its name.
        enItem.setDescription(getResources().getString(R.string.en)+getResources().getString(R.string.en_language));
        enItem.setOptionId(1);
        mLanguageOptions.add(enItem);

        OptionItemData frItem = new OptionItemData();
        frItem.setDescription(getResources().getString(R.string.fr)+getResources().getString(R.string.fr_language));
        frItem.setOptionId(2);
        mLanguageOptions.add(frItem);

        OptionItemData deItem = new OptionItemData();
        deItem.setDescription(getResources().getString(R.string.ge)+getResources().getString(R.string.ge_language));
        deItem.setOptionId(3);
        mLanguageOptions.add(deItem);

        OptionItemData zhItem = new OptionItemData();
        zhItem.setDescription(getResources().getString(R.string.SC)+getResources().getString(R.string.SC_language));
        zhItem.setOptionId(4);
        mLanguageOptions.add(zhItem);
    }

    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed skips the setChecked calls made while onCreate loads stored values, so those
        // loads are not written back.
        if (!buttonView.isPressed()) {
            return;
        }
        // Each put below is committed synchronously before the handler goes on.
        SharedPreferences.Editor sharedPrefEditor = Config.getSharedPrefEditor(this);
        if (buttonView == mToggleForceLogin) {
            sharedPrefEditor.putBoolean("app_force_login", isChecked).commit();
            OSLog.v("ForceLogin : " + isChecked);

            // Turning force login on while fingerprint is on switches fingerprint off and saves
            // that, so the two are never both on.
            if (mToggleForceLogin.isChecked() && mToggleFingerprint.isChecked()) {
                mToggleFingerprint.setChecked(false);
                sharedPrefEditor.putBoolean("app_touch_in", mToggleFingerprint.isChecked()).commit();
            }
        } else if (buttonView == mToggleAutoSync) {
            sharedPrefEditor.putBoolean("app_auto_sync", isChecked).commit();
            OSLog.v("AutoSync : " + isChecked);
            Map<String, String> analyticMap = new HashMap<>();
            analyticMap.put("AutoSync was changed to", isChecked ? "ON" : "OFF");
        } else if (buttonView == mToggleFingerprint) {
            // Turning fingerprint on saves nothing here. The toggle is put back to off, and only
            // onFinishAuthentic turns it on and stores it after a successful scan.
            if (mToggleFingerprint.isChecked()) {
                // fingerprintHelper exists only if onCreate created it. Without the feature, the
                // fingerprint frame is hidden.
                if (fingerprintHelper.fingerprintUserful) {
                    fingerprintHelper.setOSPFingerprintHelper(this);
                    fingerprintHelper.startFingerprintDialog(this);
                } else {
                    fingerprintHelper.fingerprintErrorToast();
                }
                mToggleFingerprint.setChecked(false);
            } else {
                sharedPrefEditor.putBoolean("app_touch_in", isChecked).commit();
                OSLog.v("Fingerprint :" + isChecked);
            }
        }
        // Any user toggle change also resets the hidden tap counter.
        clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        if (mShowHelpBtn == v) {
            MyApplication.recordAnalyticsEvent("Enable Overlap Help");
            // Resets the overlay help history, then sends the broadcast to any registered receiver
            // and confirms with a toast.
            OverlayHelpHelper.resetOverlayHelpHistory(true);

            Intent intent = new Intent(SHOW_OVERLAY_HELP_AGAIN_BROADCAST);
            sendBroadcast(intent);
            showToast(R.string.layout_app_settings_show_overlay_help_tips);
        } else if (mPushNotificationItemView == v) {
            Intent i = new Intent(AppSettings.this, PushNotificationSettingsActivity.class);
            startActivity(i);
        } else if (mLanguageBtn == v) {
            showLanguageSelectDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the restart flag that showLanguageSelectDialog sets just before it restarts the
        // app.
        MyApplication.getDefaultPreferences().edit().putBoolean("LOCALE_KEY_RESTART", false).commit();

        hasLogo = true;
        setContentView(R.layout.app_settings);

        // The options must exist before the language button can open the selection dialog.
        initLanguageOption();

        mToggleForceLogin = (ToggleButton) findViewById(R.id.toggle_force_login);
        mToggleForceLogin.setOnCheckedChangeListener(this);
        mToggleAutoSync = (ToggleButton) findViewById(R.id.toggle_auto_sync);
        mToggleAutoSync.setOnCheckedChangeListener(this);
        mToggleFingerprint = (ToggleButton) findViewById(R.id.toggle_fingerprint_touch_in);
        mToggleFingerprint.setOnCheckedChangeListener(this);
        mPushNotificationItemView = (View) findViewById(R.id.linear_layout_push_notification_settings);
        mPushNotificationItemView.setOnClickListener(this);
        mShowHelpBtn = (View) findViewById(R.id.show_overlay_help_item);
        mShowHelpBtn.setOnClickListener(this);
        mLanguageBtn = (TextView) findViewById(R.id.change_language_item);
        mLanguageBtn.setOnClickListener(this);
        // A stored value of 0 means no language has been chosen, so the button keeps its layout
        // text.
        int localeId = MyApplication.getDefaultPreferences().getInt("LOCALE_KEY_NAME", 0);
        if(0 != localeId) {
            // Example: "Language (fr)" style text, built from the stored locale of the chosen
            // language.
            int localeNameId = getLocaleNameId(MyApplication.getDefaultPreferences().getString("LOCALE_KEY", ""));
            mLanguageBtn.setText(getResources().getString(R.string.language)+" ("+getResources().getString(localeNameId)+")");
        }
        // Fingerprint support needs API 23 and the hardware feature. Otherwise the helper stays
        // null and the fingerprint frame is hidden.
        if (Build.VERSION.SDK_INT >= 23 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            fingerprintHelper = new OSFingerprintHelper(this);
            fingerprintHelper.forceHiddenPasswordButton = true;
        } else {
            (findViewById(R.id.frame_layout_touch_in_settings)).setVisibility(View.GONE);
        }
        SharedPreferences sharedPref = Config.getSharedPref(this);
        boolean ForceLogin = sharedPref.getBoolean("app_force_login", false);
        boolean AutoSync = sharedPref.getBoolean("app_auto_sync", false);
        boolean Fingerprint = sharedPref.getBoolean("app_touch_in", false);
        OSLog.v(String.format("ForceLogin:%s,  AutoSync:%s,  Fingerprint:%s",
                ForceLogin, AutoSync, Fingerprint));

        // No button is pressed during onCreate, so onCheckedChanged returns early for these calls.
        mToggleForceLogin.setChecked(ForceLogin);
        mToggleAutoSync.setChecked(AutoSync);
        mToggleFingerprint.setChecked(Fingerprint);
        // If the helper reports fingerprint as unusable, a stored fingerprint setting is shown as
        // off, but the stored value is not changed.
        if (fingerprintHelper != null && !fingerprintHelper.fingerprintUserful) {
            mToggleFingerprint.setChecked(false);
        }

        // Five taps on the auto-sync comment open the diagnose screen
        mAutoSyncCommentsView = (View) findViewById(R.id.layout_app_settings_auto_sync_text_comments);
        mAutoSyncCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount ++;
                // Checking == works because the counter goes back to 0 as soon as it reaches 5.
                if (clickCount == 5) {
                    gotoDiagnoseScreen();
                    clickCount = 0;
                }
            }
        });

        // Starts the one-shot reset only after the tap listener is in place.
        startClearClickCountSchedule();

        setTitle(R.string.title_settings);
    }

    @Override
    protected void onDestroy() {
        // shutdown accepts no new tasks, but by default it still lets an already scheduled reset
        // run.
        mScheduledExecutorService.shutdown();
        mScheduledExecutorService = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFinishAuthentic(boolean authenticResult) {
        // The toggle follows the result. On failure nothing is saved, so the stored setting stays
        // as it was before.
        mToggleFingerprint.setChecked(authenticResult);
        if (authenticResult) {
            // tryEncrypt on the helper runs before the setting is saved as on.
            fingerprintHelper.tryEncrypt();
            SharedPreferences.Editor sharedPrefEditor = Config.getSharedPrefEditor(AppSettings.this);
            sharedPrefEditor.putBoolean("app_touch_in", mToggleFingerprint.isChecked()).commit();
            OSLog.v("Fingerprint :" + authenticResult);

            // Keeps the same rule as onCheckedChanged from the other side: if fingerprint turns
            // on, force login is switched off and saved.
            if (mToggleFingerprint.isChecked() && mToggleForceLogin.isChecked()) {
                mToggleForceLogin.setChecked(false);
                sharedPrefEditor.putBoolean("app_force_login", mToggleForceLogin.isChecked()).commit();
            }
        }
    }
}
