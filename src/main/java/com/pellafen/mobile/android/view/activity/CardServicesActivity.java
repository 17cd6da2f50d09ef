package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;

/**
 * This displays the list of services related to ecashcard­-related enquiries. 
 * Tapping on a box gives more info for example....</br>
 * - tapping on view balance would bring to the view balance screen
 */
public class CardServicesActivity extends AbstractActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setMainContentView(R.layout.card_services);
		
		// set listener
		findViewById(R.id.cas_view_balance).setOnClickListener(this);
		findViewById(R.id.cas_register_sms).setOnClickListener(this);
		findViewById(R.id.cas_suspend_card).setOnClickListener(this);
		
		settings.increaseViewLevel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// start ViewBalance 
		case R.id.cas_view_balance:
			// Only view balance checks connectivity before starting; the other entries start
			// regardless.
			if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
				startActivity(new Intent(getApplicationContext(), ViewBalanceActivity.class));			
			} else {
				errorHandler.showNoNetworkMessage(this);
			}
			break;
		// start RegisterSms
		case R.id.cas_register_sms:
			startActivity(new Intent(getApplicationContext(), RegisterSmsDataEntryActivity.class));
			break;
		// start Suspension
		default:
			// Any id other than the first two opens suspension, so the suspend box relies on this
			// default.
			startActivity(new Intent(getApplicationContext(), SuspendCardActivity.class));
			break;
		}
	}
}
