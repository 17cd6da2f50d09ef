/*
 * Provides one process-wide object that reads and writes values in the "GLOBAL_PREFS" shared
 * preferences and forwards session state to the PGApplication instance. Writes use commit, which
 * finishes writing before the setter returns. The card schema and the retailer-list timestamps
 * persist across restarts; the card data, tab, view level, destination and theme are held only in
 * memory.
 */
package com.pellafen.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.view.ThemeResolver;

import java.util.List;

/**
 * Util class for accessing global preferences that can be present at
 * any stage of the application
 *
 */
public final class PGSettings {

    private static PGSettings instance = null;
    private final PGApplication ctx;
    private final SharedPreferences globalPreferences;

    private static final String L2S_CARD_SCHEMA = "01";

    private Integer theme;

    private PGSettings(final PGApplication app) {
        this.ctx = app;
        globalPreferences = ctx.getSharedPreferences("GLOBAL_PREFS", Context.MODE_PRIVATE);
    }

    public static PGSettings getInstance(final Context ctx) {
        // Locks on the application object so that two threads calling at once create only one
        // instance. The cast requires the application class to be PGApplication.
        synchronized (ctx.getApplicationContext()) {
            if (instance == null) {
                instance = new PGSettings((PGApplication)ctx.getApplicationContext());
            }
        }
        return instance;
    }

    // SETTINGS

    public String getCardSchema() {
        // Falls back to "01" when no schema has been stored.
        return globalPreferences.getString("CARD_SCHEMA", L2S_CARD_SCHEMA);
    }

    public void setCardSchema(final String cardNumber) {
        globalPreferences.edit().putString("CARD_SCHEMA", retrieveCardSchema(cardNumber)).commit();
    }

    /**
     * 0 means no timestamp has been recorded, so any positive server timestamp compares as newer.
     */
    public long getLastUpdatedDateOfCardRetailer() {
        return globalPreferences.getLong("LUD_CARD_RETAILER", 0L);
    }

    public void setLastUpdatedDateOfCardRetailer(final long date) {
        globalPreferences.edit().putLong("LUD_CARD_RETAILER", date).commit();
    }

    /**
     * Returns a boxed Long, which is unboxed when compared with a long, as the retailer download
     * does.
     */
    public Long getLastUpdatedDateOfVoucherRetailer() {
        return globalPreferences.getLong("LUD_VOUC_RETAILER", 0L);
    }

    public void setLastUpdatedDateOfVoucherRetailer(final long date) {
        globalPreferences.edit().putLong("LUD_VOUC_RETAILER", date).commit();
    }

    private String retrieveCardSchema(final String cardNumber) {
        // Takes the seventh and eighth characters, so "1234567890" gives "78". Input shorter than
        // eight characters throws StringIndexOutOfBoundsException.
        return cardNumber.substring(6, 8);
    }

    // PG APP

    public Card getCardDetails() {
        // The accessors below forward to the application object, so their values are shared across
        // activities but never written to preferences.
        return ctx.getCardDetails();
    }

    public void setCardDetails(final Card cardDetails) {
        ctx.setCardDetails(cardDetails);
    }

    public List<Card> getCardList() {
        return ctx.getCardList();
    }

    public void setCardList(final List<Card> cardList) {
        ctx.setCardList(cardList);
    }

    public Integer getActiveTabId() {
        return ctx.getActiveTabId();
    }

    public void setActiveTabId(final Integer activeTabId) {
        ctx.setActiveTabId(activeTabId);
    }

    public int getViewLevel() {
        return ctx.getViewLevel();
    }

    public void setViewLevel(final int viewLevel) {
        ctx.setViewLevel(viewLevel);
    }

    public void increaseViewLevel() {
        ctx.increaseViewLevel();
    }

    public void decreaseViewLevel() {
        ctx.decreaseViewLevel();
    }

    public Class<?> getHomeActivityClass() {
        return ctx.getHomeActivityClass();
    }

    public Class<?> getDestinationActivity() {
        return ctx.getDestinationActivity();
    }

    public void setDestinationActivity(final Class<?> destinationActivity) {
        ctx.setDestinationActivity(destinationActivity);
    }

    public int getActiveTheme() {
        if (theme == null) {
            // Only a null theme triggers a refresh from the stored card schema. The return value
            // is whatever theme holds after ThemeResolver runs.
            ThemeResolver.getInstance(ctx).refreshTheme(ctx, getCardSchema());
        }
        return theme;
    }

    public void setActiveTheme(final int theme) {
        this.theme = theme;
    }

}
