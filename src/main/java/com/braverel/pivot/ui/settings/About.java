/*
 * Shows the about screen. onCreate inflates the layout, puts the version name from Config into a
 * text view and registers this activity as the click listener for the license and GDPR text views.
 * onClick then opens LegalInfo or GDPRActivity by comparing the clicked view with those fields.
 */
package com.braverel.pivot.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.ui.BaseActivity;

public class About extends BaseActivity implements View.OnClickListener {

    private TextView mAppVersion;
    private TextView mLicenseAgreement;
    private TextView mGDPRPage;

    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Identity checks work because onCreate sets these fields before it registers the
        // listeners. A click on any other view does nothing.
        if (v == mLicenseAgreement) {
            Intent intent = new Intent(About.this, LegalInfo.class);
            startActivity(intent);
        } else if (v == mGDPRPage) {
            Intent intent = new Intent(About.this, GDPRActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        mAppVersion = findViewById(R.id.textview_app_version);
        mLicenseAgreement = findViewById(R.id.textview_license_agreement);
        mGDPRPage = findViewById(R.id.textview_gdpr);

        mLicenseAgreement.setOnClickListener(this);
        mGDPRPage.setOnClickListener(this);
        mAppVersion.setText(Config.getAppVersionName());

        setTitle(R.string.title_about);
    }
}
