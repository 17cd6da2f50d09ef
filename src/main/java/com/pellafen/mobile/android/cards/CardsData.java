/*
 * SQLite helper for a single cards table. The framework calls onCreate once, when the database
 * file is first opened, creating an auto-increment key, the visible last digits and the Jackal
 * output for each card.
 */
package com.pellafen.mobile.android.cards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved cards database: the last four digits and the encrypted number of each card.
 */
public class CardsData extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cards.db";
    /**
     * Raising this number makes the framework call onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = 1;

    public CardsData(final Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_number TEXT, encrypted_pan TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
