package com.braverel.pivot.ui.settings;

import android.os.Bundle;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

/**
 * Hosts PushNotificationSettingsFragment; the settings are sent to the server when it closes.
 */
public class PushNotificationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // Added on first creation only; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PushNotificationSettingsFragment()).commit();
        }
        setTitle(R.string.push_notification_settings_title);
    }
}
