/*
 * Opens the online purchase page in an embedded WebView with JavaScript and zoom enabled. The page
 * depends on the active tab in settings: the vouchers tab loads the voucher URL and any other tab
 * loads the card URL. HomeActivity's onSwitched keeps that tab current, so the vouchers page opens
 * voucher purchase.
 */
package com.pellafen.mobile.android.view.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.view.web.BaseWebViewClient;

/**
 * Activity to show WebView for purchase of cards and vouchers online
 */
public class PurchaseCardOrVouchersActivity extends AbstractActivity {
    private WebView browser;
    private ProgressBar progressBar;
    
    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.main_web);
        browser = (WebView) findViewById(R.id.web_browser);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        setupBrowser();
        settings.increaseViewLevel();
    }

    /**
     * Setup WebView
     */
    private void setupBrowser() {
        final WebSettings browerSettings = browser.getSettings();
        browerSettings.setJavaScriptEnabled(true);
        browerSettings.setSupportZoom(true);
        browerSettings.setBuiltInZoomControls(true);
        browerSettings.setLoadWithOverviewMode(true);
        browerSettings.setUseWideViewPort(true);
        // Clearing the cache, disk files included, makes each visit fetch the purchase page again.
        browser.clearCache(true);
        // The progress bar is handed to the web client, which gets page-load events.
        browser.setWebViewClient(new BaseWebViewClient(progressBar));
        switch (settings.getActiveTabId()) {
        case R.id.tab_vouchers:
            browser.loadUrl(getString(R.string.purchase_vouchers_url));
            break;
        default:
            browser.loadUrl(getString(R.string.purchase_cards_url));
            break;
        }
        // ARGB 0x00000000 has zero alpha, giving a transparent background so the layout behind
        // shows through.
        browser.setBackgroundColor(0x00000000);
    }

}
