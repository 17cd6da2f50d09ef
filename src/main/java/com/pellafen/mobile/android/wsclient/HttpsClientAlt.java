/*
 * An empty class with no fields or methods.
 */
package com.pellafen.mobile.android.wsclient;

public class HttpsClientAlt
{	
}
