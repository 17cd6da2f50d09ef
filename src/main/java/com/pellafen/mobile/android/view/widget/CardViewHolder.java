/*
 * Holds a card row's number text and selection checkbox.
 */
package com.pellafen.mobile.android.view.widget;

import android.widget.CheckBox;
import android.widget.TextView;

public class CardViewHolder
{
	public TextView pan = null;
	public CheckBox selected = null;
}
