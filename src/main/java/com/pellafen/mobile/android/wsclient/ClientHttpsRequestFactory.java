/*
 * A Spring request factory that sends its requests through an HttpsClient built from the given
 * context.
 */
package com.pellafen.mobile.android.wsclient;

import android.content.Context;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class ClientHttpsRequestFactory extends HttpComponentsClientHttpRequestFactory
{
	private final Context context;
	
	public ClientHttpsRequestFactory(Context context)
	{
		super(new HttpsClient(context));
		this.context = context;
	}
}
