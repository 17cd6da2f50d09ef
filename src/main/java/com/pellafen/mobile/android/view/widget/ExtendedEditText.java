/*
 * EditText subclass with only the inflation constructor, so code that creates one must supply an
 * AttributeSet.
 */
package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field.
 */
public class ExtendedEditText extends EditText {

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
