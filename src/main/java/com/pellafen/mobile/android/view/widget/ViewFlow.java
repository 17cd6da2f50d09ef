package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time.
 */
public class ViewFlow extends FrameLayout {

	/**
	 * Told each time another page is shown.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener viewSwitchListener;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	/**
	 * Adds every page of the adapter and shows the one at position.
	 */
	public void setAdapter(Adapter adapter, int position) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		setSelection(position);
	}

	public void setSelection(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(getChildAt(position), position);
		}
	}
}
