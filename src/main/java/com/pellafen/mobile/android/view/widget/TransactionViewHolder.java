/*
 * Holds a transaction row's date, retailer and amount views.
 */
package com.pellafen.mobile.android.view.widget;

import android.widget.TextView;

public class TransactionViewHolder
{
	public TextView date = null;
	
	public TextView retailer = null;
	
	public TextView amount = null;
}
