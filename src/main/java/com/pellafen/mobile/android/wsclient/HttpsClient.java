/*
 * An Apache HTTP client whose connection manager registers plain http on port 80, and https on
 * port 443 through a socket factory built from a BKS keystore in raw resources. It uses one
 * connection at a time, a connect timeout from Constants and no stale-connection check.
 */
package com.pellafen.mobile.android.wsclient;

import android.content.Context;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.constant.Constants;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Custom client to handle ssl requests
 */
public class HttpsClient extends DefaultHttpClient
{
	/**
	 * Used only by newSslSocketFactory to open the keystore resource.
	 */
	private final Context context;
	
	public HttpsClient(Context conf)
	{
		context = conf;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", newSslSocketFactory(), 443));
		// SingleClientConnManager manages one connection, so requests through this client are not
		// run in parallel.
		return new SingleClientConnManager(getParams(), registry);
	}
	
	@Override
	protected HttpParams createHttpParams()
	{
		HttpParams params = super.createHttpParams();
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Constants.CONN_TIMEOUT);
		params.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
		return params;
	}
	
	private SSLSocketFactory newSslSocketFactory()
	{
		try
		{
			KeyStore trusted = KeyStore.getInstance("BKS");
			
			final InputStream inputStream = context.getResources().openRawResource(R.raw.pellafen_mobile_web_keystore);
			try
			{
				trusted.load(inputStream, "changeit".toCharArray());
			}
			finally
			{
				// The stream is closed even when load throws.
				inputStream.close();
			}
			
			SSLSocketFactory ssf = new SSLSocketFactory(trusted);
			// Browser-compatible verification accepts a wildcard certificate name for one
			// subdomain level.
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return ssf;
		}
		catch (Exception e)
		{
			// Any keystore or factory failure becomes an AssertionError, so creating the
			// connection manager fails instead of returning null.
			throw new AssertionError(e);
		}
	}
}
