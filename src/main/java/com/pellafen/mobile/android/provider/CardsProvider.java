/*
 * Serves a SQLite "cards" table through a content provider that accepts two URI forms: the whole
 * table, or one row addressed by a numeric id. onCreate must run first, because it builds the URI
 * matcher and the CardsData helper that every other method uses. query and delete turn an id URI
 * into an "_id=" clause with appendRowId. insert accepts only the table URI, and update changes
 * nothing.
 */
package com.pellafen.mobile.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pellafen.mobile.android.cards.CardsData;
import com.pellafen.mobile.android.cards.DBConstants;

/**
 * Content provider exposing the stored cards.
 */
public class CardsProvider extends ContentProvider {

	private CardsData cards;

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pellafen.mobile.android.card";
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.pellafen.mobile.android.card";

	private UriMatcher uriMatcher;

    /**
     * The URI patterns handled by this provider
     */
    private static final int CARDS = 1;
	private static final int CARDS_ID = 2;

    @Override
    public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {

		final SQLiteDatabase db = cards.getWritableDatabase();

		long id;
		switch (uriMatcher.match(uri)) {
		case CARDS:
			id = db.delete("cards", selection, selectionArgs);
			break;
		case CARDS_ID:
			// For a URI such as cards/7 the path segments are "cards" and "7", so index 1 yields
			// 7. The cards/# pattern admits only digits, so the parse succeeds.
			id = Long.parseLong(uri.getPathSegments().get(1));
			id = db.delete("cards", appendRowId(selection, id),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		// The value is the number of rows deleted, not an id; the long variable is reused from the
		// parse above.
		return (int) id;
	}

	@Override
	public String getType(final Uri uri) {
		switch (uriMatcher.match(uri)) {
		case CARDS:
			return CONTENT_TYPE;
		case CARDS_ID:
			return CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {

		final SQLiteDatabase db = cards.getWritableDatabase();
		long id;
		switch (uriMatcher.match(uri)) {
		// inserts are only allowed on the full list
		case CARDS:
			// insertOrThrow raises an exception on failure instead of returning -1, so the URI
			// built below carries a real row id.
			id = db.insertOrThrow("cards", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		final Uri newUri = ContentUris.withAppendedId(DBConstants.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// define URIs
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.pellafen.mobile.android.provider.cardsprovider", "cards", CARDS);
		uriMatcher
				.addURI("com.pellafen.mobile.android.provider.cardsprovider", "cards/#", CARDS_ID);

		// create database helper
		cards = new CardsData(getContext());

		return true;
	}


	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {

		// determine if a specific card needs fetching
		String finalSelection;
		switch (uriMatcher.match(uri)) {
		case CARDS:
			finalSelection = selection;
			break;
		case CARDS_ID:
			final long id = Long.parseLong(uri.getPathSegments().get(1));
			finalSelection = appendRowId(selection, id);
			break;
		default:
			finalSelection = selection;
		}

		final SQLiteDatabase db = cards.getReadableDatabase();

		final Cursor c = db.query("cards", projection, finalSelection,
				selectionArgs, null, null, sortOrder);

		// Registers the request URI so that later notifyChange calls from insert and delete can
		// prompt this cursor to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * With selection "name=?" and id 5 the result is "_id=5 AND (name=?)"; a null or empty
	 * selection gives "_id=5". The parentheses stop an OR in the caller's clause from widening the
	 * match beyond the one row.
	 */
	private String appendRowId(final String selection, final long id) {
		return "_id=" + id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	}

	/**
	 * Accepts any URI and returns 0 rows changed without touching the database.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		// Updates are not supported
		return 0;
	}

}
