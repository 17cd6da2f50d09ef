/*
 * Holds the content URI by which the saved cards table is reached through a provider.
 */
package com.pellafen.mobile.android.cards;

import android.net.Uri;

/**
 * Names of the saved-cards store.
 */
public final class DBConstants {

    private DBConstants() {}

    public static final Uri CONTENT_URI = Uri.parse("content://com.pellafen.mobile.android.provider.cardsprovider/cards");
}
