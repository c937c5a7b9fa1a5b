/*
 * Shows a support web page in a full-screen WebView. A progress dialog is shown until a page
 * finishes loading, and links are followed inside the same view.
 */
package com.braverel.pivot.ui.settings;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braverel.pivot.ui.BaseActivity;

public class Help extends BaseActivity {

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
		showProgressDialog(null);
		
		final WebView webview = new  WebView( this );
		webview.setPadding(5, 5, 5, 5);
		webview.loadUrl("https://support.box.com/");
		
		webview.setWebViewClient(new WebViewClient() {
		    @Override  
			public void onPageFinished(WebView view, String url) { 
		    	super.onPageFinished(view, url);
		        dismissDialog();
		    }  
		    

		    @Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	// Loads the tapped link in place. Returning true tells the WebView this code has
		    	// handled the navigation.
		    	view.loadUrl(url); 
		        return true;  
		    }
		});
		
		setContentView( webview );
	}
}
