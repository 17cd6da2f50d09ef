/*
 * Hosts a swipe view with pages at positions 0 to 3 (home, cards, vouchers, more), a tab bar, and
 * the buttons on each page. Tab clicks only call setSelection; onSwitched then maps the page
 * position back to the active tab and view level kept in settings, so swipes and taps update the
 * same state. The starting page comes from the VIEW_ORDER extra, and a CARD_CHANGED extra makes
 * the cards page show a confirmation until the cards tab is tapped. Purchase and store-search
 * buttons need a network connection, while the retailer list buttons open a bundled PDF through a
 * content provider.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ActivityType;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.widget.SwipeAdapter;
import com.pellafen.mobile.android.view.widget.ViewFlow;

/**
 * Card home screen
 */
public class HomeActivity extends AbstractActivity implements ViewFlow.ViewSwitchListener {

    /**
     * Constructor
     */
    public HomeActivity() {
        // Passes HOME as the activity type to the base class.
        super(ActivityType.HOME);
    }

    /** OnClick listener for tab */
    private final View.OnClickListener tabOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            switch (id) {
            case R.id.tab_cards:
                // Dropping CARD_CHANGED before selecting the cards page makes the next
                // processCardHomeView call show the normal cards layout instead of the
                // confirmation.
                if (getIntent().hasExtra("CARD_CHANGED")) {
                    getIntent().removeExtra("CARD_CHANGED");
                }
                viewFlow.setSelection(1);
                break;
            case R.id.tab_vouchers:
                viewFlow.setSelection(2);
                break;
            case R.id.tab_more:
                viewFlow.setSelection(3);
                break;
            case R.id.tab_home:
            default:
                viewFlow.setSelection(0);
                break;
            }
        }
    };

    /** OnClick listener for card home screen buttons */
    private final View.OnClickListener cardHomeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            // Only purchase and where-can-I-spend check connectivity; the retailer list and card
            // services open without that check.
            if (id == R.id.cho_purchase_card || id == R.id.cho_where_can_i_spend) {
                if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
                    switch (id) {
                    case R.id.cho_where_can_i_spend:
                        // Both card-list routes first record a destination in settings
                        // (StoreSearchActivity here, CardServicesActivity below) and then open
                        // CardListActivity.
                        settings.setDestinationActivity(StoreSearchActivity.class);
                        startActivity(new Intent(getApplicationContext(), CardListActivity.class));
                        break;
                    case R.id.cho_purchase_card:
                    default:
                        startActivity(new Intent(getApplicationContext(), PurchaseCardOrVouchersActivity.class));
                        break;
                    }
                } else {
                    errorHandler.showNoNetworkMessage(HomeActivity.this);
                }
            } else if (id == R.id.cho_retailer_list) {
                onRetailerListClick(getString(R.string.card_pdf_file_name));
            } else if (id == R.id.cho_card_services) {
                settings.setDestinationActivity(CardServicesActivity.class);
                startActivity(new Intent(getApplicationContext(), CardListActivity.class));
            }
        }
    };

    /** OnClick listener for voucher home screen buttons */
    private final View.OnClickListener voucherHomeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            // Any id other than these two, which for this listener means vho_retailer_list, opens
            // the voucher PDF.
            if (id == R.id.vho_where_can_i_spend || id == R.id.vho_purchase_voucher) {
                if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
                    if (id == R.id.vho_purchase_voucher) {
                        startActivity(new Intent(getApplicationContext(), PurchaseCardOrVouchersActivity.class));
                    } else if (id == R.id.vho_where_can_i_spend) {
                        startActivity(new Intent(getApplicationContext(), StoreSearchActivity.class));
                    }
                } else {
                    errorHandler.showNoNetworkMessage(HomeActivity.this);
                }
            } else {
                onRetailerListClick(getString(R.string.voucher_pdf_file_name));
            }
        }
    };

    /** OnClick listener for more screen buttons */
    private final View.OnClickListener moreHomeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int id = v.getId();
            switch (id) {
            // Deals is the default, so any id not listed opens DealsActivity.
            case R.id.more_about:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                break;
            case R.id.more_terms:
                startActivity(new Intent(getApplicationContext(), TermsActivity.class));
                break;
            case R.id.more_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            case R.id.more_deals:
            default:
                startActivity(new Intent(getApplicationContext(), DealsActivity.class));
                break;
            }

        }
    };

    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle icicle) {
        // Resetting the stored tab to home on each creation means the first onSwitched call passes
        // home as the previous tab id to setActiveTab.
        PGSettings.getInstance(getApplicationContext()).setActiveTabId(R.id.tab_home);
        super.onCreate(icicle);
        viewFlow.setOnViewSwitchListener(this);
        // VIEW_ORDER defaults to 0, the home page; ChangeCardDetailDataEntryActivity sends 1 to
        // land on the cards page.
        viewFlow.setAdapter(new SwipeAdapter(this), getIntent().getIntExtra("VIEW_ORDER", 0));

        // Tab clicks
        findViewById(R.id.tab_home).setOnClickListener(tabOnClick);
        findViewById(R.id.tab_cards).setOnClickListener(tabOnClick);
        findViewById(R.id.tab_vouchers).setOnClickListener(tabOnClick);
        findViewById(R.id.tab_more).setOnClickListener(tabOnClick);

        // Card home related button clicks
        findViewById(R.id.cho_where_can_i_spend).setOnClickListener(cardHomeOnClick);
        findViewById(R.id.cho_retailer_list).setOnClickListener(cardHomeOnClick);
        findViewById(R.id.cho_purchase_card).setOnClickListener(cardHomeOnClick);
        findViewById(R.id.cho_card_services).setOnClickListener(cardHomeOnClick);

        // Voucher home related button clicks
        findViewById(R.id.vho_where_can_i_spend).setOnClickListener(voucherHomeOnClick);
        findViewById(R.id.vho_retailer_list).setOnClickListener(voucherHomeOnClick);
        findViewById(R.id.vho_purchase_voucher).setOnClickListener(voucherHomeOnClick);

        // More related button clicks
        findViewById(R.id.more_about).setOnClickListener(moreHomeOnClick);
        findViewById(R.id.more_terms).setOnClickListener(moreHomeOnClick);
        findViewById(R.id.more_help).setOnClickListener(moreHomeOnClick);
        findViewById(R.id.more_deals).setOnClickListener(moreHomeOnClick);
    }

    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.widget.ViewFlow.ViewSwitchListener#onSwitched(android.view.View,
     * int)
     */
    @Override
    public void onSwitched(final View view, final int position) {
        // Each case passes the new tab and the still-stored old tab to setActiveTab before saving
        // the new id; saving first would pass the same id twice.
        switch (position) {
        case 1:
            setActiveTab(R.id.tab_cards, PGSettings.getInstance(getApplicationContext()).getActiveTabId());
            PGSettings.getInstance(getApplicationContext()).setActiveTabId(R.id.tab_cards);
            // The cards page sets its view level inside processCardHomeView, whereas vouchers and
            // more set 2 and home sets 1.
            processCardHomeView();
            break;
        case 2:
            setActiveTab(R.id.tab_vouchers, PGSettings.getInstance(getApplicationContext()).getActiveTabId());
            PGSettings.getInstance(getApplicationContext()).setActiveTabId(R.id.tab_vouchers);
            settings.setViewLevel(2);
            break;
        case 3:
            setActiveTab(R.id.tab_more, PGSettings.getInstance(getApplicationContext()).getActiveTabId());
            PGSettings.getInstance(getApplicationContext()).setActiveTabId(R.id.tab_more);
            settings.setViewLevel(2);
            break;
        case 0:
        default:
            setActiveTab(R.id.tab_home, PGSettings.getInstance(getApplicationContext()).getActiveTabId());
            PGSettings.getInstance(getApplicationContext()).setActiveTabId(R.id.tab_home);
            settings.setViewLevel(1);
            break;
        }
    }

    /**
     * Process card home screen view
     */
    private void processCardHomeView() {
        // After a card change the confirmation replaces the title block; powered-by becomes
        // INVISIBLE, keeping its space, while the title layout is GONE. The level is raised from
        // its current value rather than set to 2.
        if (getIntent().hasExtra("CARD_CHANGED")) {
            findViewById(R.id.cho_powered_by).setVisibility(View.INVISIBLE);
            findViewById(R.id.cho_title_layout).setVisibility(View.GONE);
            findViewById(R.id.cho_confirmation).setVisibility(View.VISIBLE);
            settings.increaseViewLevel();
        } else {
            settings.setViewLevel(2);
            findViewById(R.id.cho_powered_by).setVisibility(View.VISIBLE);
            findViewById(R.id.cho_title_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cho_confirmation).setVisibility(View.GONE);
        }
    }

    /**
     * Method to handle retail list button onClick
     */
    private void onRetailerListClick(final String fileName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final String authority;
        // Any file name other than the card PDF name uses the voucher provider authority.
        if (fileName.equals(getString(R.string.card_pdf_file_name))) {
            authority = getString(R.string.card_content_provider_authorities);
        } else {
            authority = getString(R.string.voucher_content_provider_authorities);
        }
        final String contentUri = "content://" + authority + "/" + fileName;
        intent.setDataAndType(Uri.parse(contentUri), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorHandler.showAlertDialog(this, getString(R.string.pdf_viewer_required_title),
                    getString(R.string.pdf_viewer_required_message));
        }

    }
}
