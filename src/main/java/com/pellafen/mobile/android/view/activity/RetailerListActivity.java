/*
 * Shows a bundled retailer list image in a WebView, picking the image by the active tab, with zoom
 * enabled and the page first scaled to fit the screen.
 */
package com.pellafen.mobile.android.view.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.view.web.BaseWebViewClient;

public class RetailerListActivity extends AbstractActivity {

   private WebView browser;
   private ProgressBar progressBar;

   @Override
   protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setMainContentView(R.layout.main_web);

      browser = (WebView) findViewById(R.id.web_browser);

      // Find a progress bar widget.
      progressBar = (ProgressBar) findViewById(R.id.web_progressbar);

      setupBrowser();

      settings.increaseViewLevel();
   }

   private void setupBrowser() {
      WebSettings browserSettings = browser.getSettings();

      // Enables JavaScript support.
      browserSettings.setJavaScriptEnabled(true);

      // Enables pinch to zoom feature.
      browserSettings.setSupportZoom(true);
      browserSettings.setBuiltInZoomControls(true);

      // Set the initial scale to show the whole content of this page.
      browserSettings.setLoadWithOverviewMode(true);
      browserSettings.setUseWideViewPort(true);
      // Clearing the cache, disk files included, makes each visit load the asset afresh.
      browser.clearCache(true);

      // The client is given the progress bar so page loading can be shown on it.
      browser.setWebViewClient(new BaseWebViewClient(progressBar));

      switch (settings.getActiveTabId()) {
         case R.id.tab_vouchers:
            browser
                  .loadUrl("file:///android_asset/images/l2s-voucher-retail-list.png");
            break;

         // Any tab other than vouchers gets the cards image.
         default: // Cards
            browser
                  .loadUrl("file:///android_asset/images/l2s-cards-flexecash-list.jpg");
            break;
      }
   }
}
