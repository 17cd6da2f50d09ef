package com.pellafen.mobile.android.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pellafen.mobile.android.R;

import java.io.FileNotFoundException;

/**
 * A content provider which serves the list of retailers that accept vouchers, in PDF format
 */
public class VoucherRetailerListProvider extends CardRetailerListProvider {

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

		final String voucherRetailerFile = getContext().getString(R.string.voucher_pdf_file_name);
		return ParcelFileDescriptor.open(getFile(voucherRetailerFile), ParcelFileDescriptor.MODE_READ_ONLY);

	}

}
