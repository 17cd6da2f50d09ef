/*
 * Map-screen counterpart of AbstractActivity, built on MapActivity. onCreate applies the theme,
 * loads PGSettings, and inflates the voucher or card container, then the matching map layout into
 * the content frame. It also wires the four tabs and highlights the stored active tab. Tab taps
 * restart HomeActivity at a page index and store the tapped tab; each back press lowers the shared
 * view level before default handling. One lazily created progress dialog serves the AsyncActivity
 * calls.
 */
package com.pellafen.mobile.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.ThemeResolver;

/**
 * The Class AbstractMapActivity contains common functions of activity classes which displays data
 * in map views.
 */
public abstract class AbstractMapActivity extends MapActivity implements AsyncActivity {
	/**
	 * Static and replaced on every onCreate; it is a separate field from
	 * AbstractActivity.settings.
	 */
	protected static PGSettings settings;
	
	
	/** The content view. */
	private FrameLayout contentView;
	
	private ProgressDialog progressDialog;
	
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle icicle) {
		ThemeResolver.getInstance(getApplicationContext()).setTheme(this);		
		// Assigned before createLayout, which reads the active tab from it.
		settings = PGSettings.getInstance(getApplicationContext());
		
		super.onCreate(icicle);
		setContentView(createLayout());

		findViewById(R.id.tab_home).setOnClickListener(onClickListener);
		findViewById(R.id.tab_cards).setOnClickListener(onClickListener);
		findViewById(R.id.tab_vouchers).setOnClickListener(onClickListener);
		findViewById(R.id.tab_more).setOnClickListener(onClickListener);
		contentView = (FrameLayout) findViewById(R.id.content_main);

		// The vouchers tab gets the voucher map; every other tab gets the card map.
		switch (settings.getActiveTabId().intValue()) {
		case R.id.tab_vouchers:
			setMainContentView(R.layout.main_voucher_map);
			break;
		default:
			setMainContentView(R.layout.main_card_map);
		}
		// Only the new tab is highlighted; no previous tab is reset here.
		setActiveTab(settings.getActiveTabId());
	}
	
	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press lowers the level with no level checks; the platform result is
			// returned unchanged.
			settings.decreaseViewLevel();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflate main layout with a content view.
	 * 
	 * @return the int
	 */
	public int createLayout() {
		// The card container is the default; only the vouchers tab changes it.
		int layoutId = R.layout.main_card_container;
		switch (settings.getActiveTabId().intValue()) {
		case R.id.tab_vouchers:
			layoutId = R.layout.main_voucher_container;
			break;
		default:
		}
		return layoutId;
	}

	/**
	 * Sets the content.
	 * 
	 * @param resId
	 *            The resource identifier of the layout
	 */
	protected void setMainContentView(int resId) {
		contentView.removeAllViews();
		LayoutInflater.from(AbstractMapActivity.this).inflate(resId, contentView);
	}

	/**
	 * Sets the content.
	 * 
	 * @param view
	 *            The view
	 * @param params
	 *            The layout parameters for the view
	 */
	protected void setMainContentView(View view, ViewGroup.LayoutParams params) {
		contentView.removeAllViews();
		contentView.addView(view, params);
	}

	/**
	 * Sets the content.
	 * 
	 * @param view
	 *            The view
	 */
	protected void setMainContentView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}
	@Override
	public void showLoadingProgressDialog() {
		showProgressDialog(getString(R.string.progress_dialog_msg));
	}
	
	public void showProgressDialog(CharSequence message) {
		 // A single non-cancelable dialog is created once and reused with a new message on each
		 // call.
		 if(progressDialog == null) {
			 progressDialog = new ProgressDialog(AbstractMapActivity.this);
			 progressDialog.setIndeterminate(false);
			 progressDialog.setCancelable(false);
		 }
		 progressDialog.setMessage(message);
		 progressDialog.show();
	}
	
	public void dismissProgressDialog() {
		// Guarded only by null and the destroyed flag, which is set after super.onDestroy.
		if(progressDialog != null && !destroyed) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sets the active tab.
	 * 
	 * @param nextId The resource id which will be active
	 */
	private void setActiveTab(int nextId) {
		TextView tab = (TextView) findViewById(nextId);
		// The more icon is the default for any id other than the three listed.
		int tabIconId = R.drawable.ic_more_on;
		switch (nextId) {
		case R.id.tab_home:
			tabIconId = R.drawable.ic_home_on;
			break;
		case R.id.tab_cards:
			tabIconId = R.drawable.ic_card_on;
			break;
		case R.id.tab_vouchers:
			tabIconId = R.drawable.ic_voucher_on;
			break;
		default:
			break;
		}
		tab.setCompoundDrawablesWithIntrinsicBounds(0, tabIconId, 0, 0);
		tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tab_on));
		tab.setTextColor(getResources().getColor(R.color.dark_text_color));
	}

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Same mapping as AbstractActivity: cards 1, vouchers 2, more 3; home and any other id
			// give 0.
			final int viewId = v.getId();
			// Page of the home screen to show: 0 home, 1 cards, 2 vouchers, 3 more.
			int viewOrder = 0;
			switch (viewId) {
			case R.id.tab_cards:
				viewOrder = 1;
				break;
			case R.id.tab_vouchers:
				viewOrder = 2;
				break;
			case R.id.tab_more:
				viewOrder = 3;
				break;
			default:
			}

			final Intent lci = new Intent(getApplicationContext(), HomeActivity.class);
			lci.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			lci.putExtra("VIEW_ORDER", viewOrder);
			startActivity(lci);
			settings.setActiveTabId(viewId);
		}
	};
}
