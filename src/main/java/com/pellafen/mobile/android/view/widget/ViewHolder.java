/*
 * Holds a store row's name, address, telephone, distance and button views.
 */
package com.pellafen.mobile.android.view.widget;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolder
{
	public TextView tevCompanyName = null;
	
	public TextView address = null;
	
	public TextView telephone = null;
	
	public TextView distance = null;

	public Button view = null;
}
