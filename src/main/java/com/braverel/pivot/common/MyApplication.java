/*
 * Application subclass that holds process-wide state as statics: the instance itself as a global
 * Context, the shared AsciiCommander, the analytics manager and a tablet flag. It applies the
 * locale saved in the "onesource" preferences when the base context is attached and again on
 * configuration changes. At startup it reads the tablet flag and creates the notification channel,
 * and under memory pressure it clears Glide's memory cache. Static helpers wrap one refresh-view
 * broadcast action with optional categories, and record analytics events.
 */
package com.braverel.pivot.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.ui.settings.language.LanguageUtil;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.util.Map;

public class MyApplication extends Application {

    public static final String PRODUCT_API_KEY = "YOUR_PRODUCT_API_KEY";
    public static final String DEV_API_KEY = "YOUR_DEV_API_KEY";
    /**
     * Shared across the process, read or replaced through getCommander and setCommander, and null
     * until something sets it.
     */
    public static AsciiCommander commander = null;
    /**
     * Set outside this class; while it is null, recordAnalyticsEvent does nothing.
     */
    public static PinpointManager mPinpointManager;
    private static boolean mIsAppLaunched = false;
    private static boolean mIsTablet = false;
    public final static String ACTION_REFRESH_VIEW = "com.braverel.pivot.BaseActivity.ACTION_REFRESH_VIEW";
    private static MyApplication s_instance;

    public static boolean IS_LANGUAGE_CHANGE = false;

    /**
     * Android builds the Application on the main thread before any other component, so the thread
     * id recorded here is the main thread's, and getContext works from then on. Before this
     * constructor runs, getContext returns null.
     */
    public MyApplication() {
        s_instance = this;
        UIHandler.getInstance().setMainThreadId(Thread.currentThread().getId());
    }

    public static void appIsLaunched() {
        mIsAppLaunched = true;
    }

    public static Context getContext() {
        return s_instance;
    }

    public static SharedPreferences getDefaultPreferences() {
        return getContext().getSharedPreferences("onesource", Context.MODE_PRIVATE);
    }

    /**
     * Takes an explicit context because the application's own base is not yet set during
     * attachBaseContext, so getContext().getSharedPreferences would fail there.
     */
    public static SharedPreferences getDefaultPreferences(Context paramContext) {
        return paramContext.getSharedPreferences("onesource", Context.MODE_PRIVATE);
    }

    public static String getResString(int id) {
        return getContext().getString(id);
    }

    public static boolean isAppLaunched() {
        return mIsAppLaunched;
    }

    public static boolean isRunningInTablet() {
        return mIsTablet;
    }

    public static void recordAnalyticsEvent(String eventName) {
        recordAnalyticsEvent(eventName, null);
    }

    /**
     * Adds the customer and user ids from Config's shared preferences (empty when absent) and the
     * device model. It then copies only entries keyed "attributes" or "report", under the same
     * key, so {report=x, screen=y} adds report=x and drops screen. The session is stopped and
     * restarted around submitEvents, which runs once for every recorded event.
     */
    public static void recordAnalyticsEvent(String eventName, Map<String, String> attributeGroup) {
        if (mPinpointManager != null) {
            SharedPreferences sp = Config.getSharedPref(getContext());
            final AnalyticsEvent event = mPinpointManager.getAnalyticsClient().createEvent(eventName);
            event.addAttribute("customerId", sp.getString("customer_id", ""));
            event.addAttribute("userId", sp.getString("user_id", ""));
            // Add model attribute.
            event.addAttribute("model", DeviceUtils.getDeviceModel());

            if (attributeGroup != null && attributeGroup.size() != 0) {
                for (Map.Entry<String, String> eventEntry : attributeGroup.entrySet()) {
                    if ("attributes".equals(eventEntry.getKey()) || "report".equals(eventEntry.getKey())) {
                        event.addAttribute(
                                ("report".equals(eventEntry.getKey()) || "attributes".equals(eventEntry.getKey())) ? eventEntry.getKey() : "attributes",
                                eventEntry.getValue()
                        );
                    }
                }
            }
            mPinpointManager.getAnalyticsClient().recordEvent(event);
            mPinpointManager.getSessionClient().stopSession();
            mPinpointManager.getAnalyticsClient().submitEvents();
            mPinpointManager.getSessionClient().startSession();
        }
    }

    /**
     * A broadcast with category "A" reaches only receivers whose filter includes "A", because
     * every category of an intent must be in the filter. Receivers registered with categories
     * still get broadcasts that carry no category.
     */
    public static void registerRefreshViewBroadcast(BroadcastReceiver broadcastReceiver, String... categorys) {
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_VIEW);
        if (categorys != null) {
            for (String category : categorys) {
                intentFilter.addCategory(category);
            }
        }
        // Registered on the application context, so the receiver stays registered beyond any
        // activity until unregisterRefreshViewBroadcast is called with the same object.
        getContext().registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void sendRefreshViewBroadcast(Bundle bundle, String... categorys) {
        Intent intent = new Intent(ACTION_REFRESH_VIEW);
        if (categorys != null) {
            for (String category : categorys) {
                intent.addCategory(category);
            }
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        s_instance.sendBroadcast(intent);
    }

    public static void unregisterRefreshViewBroadcast(BroadcastReceiver broadcastReceiver) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        getContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Change the language of the application according to the Shared Preferences
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context carries the saved locale, or "" when none is stored, so resources
        // resolve in that language from the first access. MultiDex.install comes after super
        // because it needs the attached context.
        super.attachBaseContext(LanguageUtil.attachBaseContext(base,
                getDefaultPreferences(base).getString("LOCALE_KEY", "")));
        MultiDex.install(this);
    }

    /**
     * Create notification channel.
     */
    @SuppressLint("WrongConstant")
    public void createChannel() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("onesource", "OneSource Channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("OneSource notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public AsciiCommander getCommander() {
        return commander;
    }

    public void setCommander(AsciiCommander c) { commander = c; }

    /**
     * In case of configuration change, Application's onConfigurationChanged(Configuration) method will be in invoked
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A system configuration change can reset the locale, so the saved language is applied
        // again to this application context.
        String languageKey = getDefaultPreferences().getString("LOCALE_KEY", "");
        LanguageUtil.attachBaseContext(this, languageKey);

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate() {
        super.onCreate();
        // The tablet flag is the inverse of the portrait_only boolean resource, so it follows
        // whichever resource qualifier matches the device.
        mIsTablet = !getResources().getBoolean(R.bool.portrait_only);

        //initialize notification channel
        createChannel();

    }

    /**
     * Logs a warning when the system is running low on memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        OSLog.i("onLowMemory warning!");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears Glide's in-memory image cache at every trim level, including background ones, not
        // only at critical levels.
        Glide.get(this).clearMemory();
        OSLog.i("Application doing onTrimMemory");
    }
}
