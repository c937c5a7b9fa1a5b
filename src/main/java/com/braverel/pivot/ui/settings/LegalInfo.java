/*
 * Shows a license agreement bundled with the app, as an HTML file in its assets, inside the
 * WebView from the legal_info layout.
 */
package com.braverel.pivot.ui.settings;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

public class LegalInfo extends BaseActivity {

	private WebView mWebview;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	protected boolean logFlurryEvent() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_info);
		mWebview = (WebView) this.findViewById(R.id.webview_eula);
		mWebview.loadUrl("file:///android_asset/license_agreement.htm");
		setTitle(R.string.layout_app_settings_legal_info_text);
	}
}
