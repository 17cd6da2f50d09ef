/*
 * TextView that, once inflated, switches to the bold style of whatever typeface the layout gave
 * it.
 */
package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view in bold.
 */
public class VagRoundedBoldTextView extends TextView {

	public VagRoundedBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(getTypeface(), Typeface.BOLD);
	}
}
