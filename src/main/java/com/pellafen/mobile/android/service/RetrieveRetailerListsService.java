package com.pellafen.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.util.FileUtil;
import com.pellafen.mobile.android.util.PGSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * A Service that retrieves retailer lists depending on the
 * last-modified-date of the files
 *
 */
public class RetrieveRetailerListsService extends Service {

	private static final int MAX_BUFFER_SIZE = 1024;

	private PGSettings settings;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// the downloads are network calls, which the main thread may not make
		new Thread(new Runnable() {
			public void run() {
				retrieveRetailerLists();
			}
		}).start();
		return START_STICKY;
	}

	private void retrieveRetailerLists() {
		if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
			settings = PGSettings.getInstance(getApplicationContext());

			final String baseUrl = getString(R.string.base_retailer_pdf_url);
			final String cardFileName = getString(R.string.card_pdf_file_name);
			final String voucherFileName = getString(R.string.voucher_pdf_file_name);

			final long ludCard = getLastModified(baseUrl + cardFileName);
			final long ludVoucher = getLastModified(baseUrl + voucherFileName);

			// getting lud from settings and comparing it to files lud to determine if need downloading
			if (ludCard > settings.getLastUpdatedDateOfCardRetailer()) {
				downloadFile(cardFileName, baseUrl, ludCard);
			}

			if (ludVoucher > settings.getLastUpdatedDateOfVoucherRetailer()) {
				downloadFile(voucherFileName, baseUrl, ludVoucher);
			}
		}

		// stops the service
		stopSelf();

	}

	/**
	 * Downloads a file from URL and saves it to internal storage
	 * Updates settings with lastmodified date of the file
	 *
	 * @param fileName the name of the file to save to
	 * @param baseUrl the url at which file is located
	 * @param lastModified the last modified date of the file
	 */
	private void downloadFile(final String fileName, final String baseUrl, final long lastModified) {
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) new URL(baseUrl + fileName).openConnection();
			final int length = conn.getContentLength();
			// -1 when the server sends no length (chunked): then read to the end of the stream
			double remaining = length < 0 ? Double.POSITIVE_INFINITY : length;

			byte[] buffer;
			final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 0));

			conn.connect();
			final InputStream stream = conn.getInputStream();

			int read = 0;
			while (true) {
				// a zero-length buffer would make read() return 0 forever
				if (remaining <= 0) {
					break;
				}

				if (remaining > MAX_BUFFER_SIZE) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					buffer = new byte[(int) (remaining)];
				}

				read = stream.read(buffer);

				if (read == -1) {
					break;
				}

				out.write(buffer, 0, read);

				remaining -= read;
			}
			stream.close();

			if (FileUtil.writeToInternalStorage(getApplicationContext(), new ByteArrayInputStream(out.toByteArray()), fileName)) {
				if (fileName.equals(getString(R.string.card_pdf_file_name))) {
					settings.setLastUpdatedDateOfCardRetailer(lastModified);
				}

				if (fileName.equals(getString(R.string.voucher_pdf_file_name))) {
					settings.setLastUpdatedDateOfVoucherRetailer(lastModified);
				}
			}
		} catch (final IOException e) {
		} catch (final RuntimeException re) {
		} finally {
			// whether the download succeeded or not
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the last modified date of the given url
	 * as long value
	 * @param url url of website
	 * @return returns last modified as long if succeed, otherwise 0
	 */
	private long getLastModified(final String url) {
		HttpURLConnection.setFollowRedirects(false);
		long lastModified = 0;

		final HttpURLConnection con;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			lastModified = con.getLastModified();
			con.disconnect();
		} catch (final IOException e) {
		}
		return lastModified;
	}
}
