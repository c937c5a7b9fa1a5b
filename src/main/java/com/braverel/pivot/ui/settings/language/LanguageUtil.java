package com.braverel.pivot.ui.settings.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.home.HomeActivity;

import java.util.Locale;

/**
 * Applies the language chosen in the app settings ("" = the system language; "en", "fr", "de",
 * "zh" = simplified Chinese).
 */
public class LanguageUtil {

    private LanguageUtil() {}

    /**
     * Updates the context's resources to the language and returns a context configured for it
     * (use it as the base context).
     */
    @SuppressWarnings("deprecation")
    public static Context attachBaseContext(Context context, String language) {
        Locale locale = getLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(config);
        }
        return context;
    }

    /** Restarts the app's screens (home first) so every screen shows the new language. */
    public static void restartApp(Activity activity) {
        MyApplication.IS_LANGUAGE_CHANGE = false;
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(String language) {
        if (StrUtil.isEmpty(language)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        if ("zh".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return new Locale(language);
    }
}
