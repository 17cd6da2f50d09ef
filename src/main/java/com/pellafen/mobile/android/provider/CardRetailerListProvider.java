/*
 * Read-only content provider that hands out one PDF from internal storage, whatever URI is asked
 * for. The file name comes from a string resource. Query, insert, update and delete do nothing and
 * report no rows or results.
 */
package com.pellafen.mobile.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pellafen.mobile.android.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A content provider which serves the list of retailers that accept the card, in PDF format, as
 * downloaded by RetrieveRetailerListsService
 */
public class CardRetailerListProvider extends ContentProvider {

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

		// The URI and mode are ignored, so every request opens the same file read-only.
		final String cardRetailerFile = getContext().getString(R.string.card_pdf_file_name);
		// ParcelFileDescriptor.open throws FileNotFoundException if the file has not been written
		// yet, and the exception passes to the caller.
		return ParcelFileDescriptor.open(getFile(cardRetailerFile), ParcelFileDescriptor.MODE_READ_ONLY);

	}

	/**
	 * The named file in the app's internal storage.
	 */
	protected File getFile(final String fileName) {
		// Resolves against the same files directory that Context.openFileOutput writes into.
		return new File(getContext().getFilesDir(), fileName);
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; returning true reports a successful load.
		return true;
	}

	@Override
	public String getType(final Uri uri) {
		return "application/pdf";
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		return 0;
	}

}
