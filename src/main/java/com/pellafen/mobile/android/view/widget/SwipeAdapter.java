/*
 * Adapter over four fixed layout resources, one per page. ViewFlow inflates every page once from
 * it and then switches visibility to show one page.
 */
package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pellafen.mobile.android.R;

/**
 * The four pages of the home screen: home, cards, vouchers and more.
 */
public class SwipeAdapter extends BaseAdapter {

	/**
	 * Order here fixes each page's position, which is the index ViewFlow.setSelection takes.
	 */
	private static final int[] PAGES = { R.layout.home, R.layout.card_home, R.layout.voucher_home, R.layout.more_home };

	private final LayoutInflater inflater;

	public SwipeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the layout resource id, boxed, not a view.
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is returned unchanged, whatever page it holds; ViewFlow passes
		// null, so each page is inflated fresh.
		return convertView != null ? convertView : inflater.inflate(PAGES[position], parent, false);
	}
}
