/*
 * Shows the current card number masked and formatted into groups inside an HTML string, with a
 * button that opens the entry screen for another card. The card details are read from settings
 * when the screen is created, so a current card must already be stored there before this activity
 * starts.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.util.StringUtils;

/**
 * Shows the current card in masked form and lets the user switch to another card.
 */
public class ChangeCardDetailActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setMainContentView(R.layout.change_card_detail);
		
		// init UI
		findViewById(R.id.ccd_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ChangeCardDetailDataEntryActivity.class));				
			}
		});
		
		// set card details
		String maskedNumber = StringUtils.obfuscateCardNumber(settings.getCardDetails().getCardNumber());
		String formattedNumber = StringUtils.formatCardNumber(maskedNumber, "###### ## ### ####### #");
		
		((TextView) findViewById(R.id.ccd_card_details)).setText(Html.fromHtml(String.format(getString(R.string.ccd_content), formattedNumber)));
		
		settings.increaseViewLevel();
	}
}
