package com.pellafen.mobile.android.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;
import com.pellafen.mobile.android.view.web.BaseWebViewClient;

/**
 * Shows the terms and conditions page bundled in the app assets.
 */
public class TermsActivity extends AbstractActivity {
	
	/** Browser instance for WebView */
	private WebView browser;
	
	/** Progress bar instance */
	private ProgressBar progressBar;
	
	/** Class constructor */
	public TermsActivity() {
		super(ActivityType.MORE);
	}
	
	/**
	 * @see AbstractActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		setMainContentView(R.layout.terms);
		
		// Obtain the browser instance for WebView UI widget
		browser = (WebView) findViewById(R.id.ter_browser);
		progressBar = (ProgressBar) findViewById(R.id.ter_progressbar);
		setupBrowser();
		
		// Same view-level bump as the other screens' onCreate.
		settings.increaseViewLevel();
	}
	
	/** Method that setup the Browser's properties. */
	private void setupBrowser() {
		// Obtain WebSettings of this WebView and enable JavaScript
	    WebSettings browserSettings = browser.getSettings();
	    // JavaScript is enabled for the bundled page.
	    browserSettings.setJavaScriptEnabled(true);
	    browserSettings.setSupportZoom(true);
	    browserSettings.setBuiltInZoomControls(true);
	    
	    // Clear the cache
	    browser.clearCache(true);
		
	    // Enable Base WebViewClient track the browser's progress
	    BaseWebViewClient baseWebViewClient = new BaseWebViewClient(progressBar);
	    // The client is set before loadUrl so the progress bar follows this load.
	    browser.setWebViewClient(baseWebViewClient);
	    
		// URL of the terms page in the assets folder
		String url = "file:///android_asset/terms/user_terms_and_conditions.html";
		// Load given URL into this WebView
		browser.loadUrl(url);
		
		// Transparent WebView background
	    browser.setBackgroundColor(Color.TRANSPARENT);
	}
}
