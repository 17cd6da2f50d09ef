/*
 * Collects a card number and security code in masked fields, checks their lengths, then runs a
 * background task that calls the balance enquiry service with both values. Only if that call
 * succeeds does it call the combined balance-and-status service with the number alone. An active
 * card is stored in settings as the current card, and the activity opens store search or card
 * services depending on the "SELECTED_ACTIVITY" extra, then finishes. The pan and csc fields are
 * filled by validate and read later by the task and processActiveCard, so validate must run first.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.constant.Constants;
import com.pellafen.mobile.android.enums.CardStatus;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.BalanceEnquiryResponse;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

import org.springframework.web.client.ResourceAccessException;

/**
 * Provides a user interface for a user to provide the card detail.
 */
public class CardDetailEntryActivity extends AbstractActivity implements View.OnClickListener {
	
	private static final String TAG = CardDetailEntryActivity.class.getSimpleName();
	
	private ExtendedEditText edtCardNumber;
	private ExtendedEditText edtCardCsc;
	private String pan;
	private String csc;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setMainContentView(R.layout.card_detail_entry);
		
		// init UI
		edtCardNumber = (ExtendedEditText) findViewById(R.id.cde_card_number);
		edtCardCsc = (ExtendedEditText) findViewById(R.id.cde_card_csc);
		edtCardCsc.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
			    boolean handled = false;
			    // Only Enter on key-down is consumed, and it just hides the keyboard; every other
			    // key returns false so the field still receives it.
			    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			    	hideSoftKeyboard(edtCardCsc);
			        handled = true;
			    }
			    return handled;
			}
			});
		
		// mask card number and security code
		edtCardNumber.setTransformationMethod(new PasswordTransformationMethod());
		edtCardCsc.setTransformationMethod(new PasswordTransformationMethod());
		
		// set listener
		findViewById(R.id.cde_btn_continue).setOnClickListener(this);
		
		// Matched by decreaseViewLevel in processActiveCard, which runs just before this activity
		// finishes.
		settings.increaseViewLevel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cde_btn_continue:
			// check all data
			if (validate()) {
				// The connectivity check comes before the task is created, so no service call is
				// attempted offline.
				if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
					// check status
					new CheckCardStatusTask().execute();
				} else {
					errorHandler.showNoNetworkMessage(this);
				}
			}
			break;
		}		
	}
	
	/**
	 * Validates the required info.</br>
	 * 1. Check empty or null fields</br>
	 * 2. Check fields length</br>
	 * 
	 * @return boolean
	 */
	private boolean validate() {
		boolean status = true;
		
		// get data
		pan = edtCardNumber.getText().toString();
		csc = edtCardCsc.getText().toString();
		
		// Checks stop at the first failure and only that field gets an error; for example an empty
		// number skips the security code checks entirely.
		if (StringUtils.isEmpty(pan)) {
			errorHandler.setError(edtCardNumber, R.string.msg_required_card_number);
			status = false;
		} else {
			// Any length other than CARD_NUM_LEN, shorter or longer, makes the difference nonzero
			// and fails; the security code is checked only once the number's length is right.
			if (Math.abs(pan.length() - Constants.CARD_NUM_LEN.intValue()) > 0) {
				errorHandler.setError(edtCardNumber, R.string.msg_card_number_length_required);
				status = false;
			} else if (StringUtils.isEmpty(csc)) {
				errorHandler.setError(edtCardCsc, R.string.msg_required_csc);
				status = false;
			} else if (Math.abs(csc.length() - Constants.CSC_LEN.intValue()) > 0) {
				errorHandler.setError(edtCardCsc, R.string.msg_card_csc_length_required);
				status = false;
			}
		}
		
		return status;
	}
	
	/**
	 * Executes tasks on successful completion of the service call.
	 * 
	 * @param response
	 */
	private void onTaskCompleted(BalanceEnquiryAndStatusResponse response) {
		ServiceResultType resultCode = response.getResultCode();
		
		// A failed call shows its result name with no detail, while a successful call whose status
		// is not ACTIVE shows the status string as the detail.
		if (resultCode.equals(ServiceResultType.SUCCESSFUL)) {
			String cardStatus = response.getCardStatus();
			if (cardStatus.equals(CardStatus.ACTIVE.name())) {
				processActiveCard();
			} else {
				errorHandler.showErrorDialog(this, resultCode.name(), cardStatus);
			}
		} else {
			errorHandler.showErrorDialog(this, resultCode.name(), null);
		}
	}

	private void processActiveCard() {
		Card cardDetails = new Card();
		cardDetails.setCardNumber(pan);
		cardDetails.setCsc(csc);
		
		settings.setCardDetails(cardDetails);
		settings.setCardSchema(cardDetails.getCardNumber());
		
		// get bundle if any
		Bundle bundle = getIntent().getExtras();
		// The extra must be present and hold an Integer, since the value is cast and unboxed; only
		// cho_where_can_i_spend leads to store search and any other id leads to card services.
		int viewId = (Integer) bundle.get("SELECTED_ACTIVITY");
		
		switch (viewId) {
		// start StoreSearch
		case R.id.cho_where_can_i_spend:
			startActivity(new Intent(getApplicationContext(), StoreSearchActivity.class));
			break;
		// default
		default:
			// start Card Services
			startActivity(new Intent(getApplicationContext(), CardServicesActivity.class));
			break;
		}
		settings.decreaseViewLevel();
		finish();
	}

	/**
	 * Checks card status from talking to the remote service.
	 */
	private class CheckCardStatusTask extends AsyncTask<Void, Void, BalanceEnquiryAndStatusResponse> {
		
		/**
		 * Calls the balance enquiry service and returns the result code of the call.
		 * 
		 * @return ServiceResultType the result of the service call, or null if there was no response
		 * @throws Exception
		 * @throws ResourceAccessException
		 */
		private ServiceResultType checkBalance() throws ResourceAccessException, Exception {
			BalanceEnquiryResponse response = httpsHelper.enquireBalance(pan, csc);
			// A null response gives a null result code, which makes doInBackground return null so
			// onPostExecute shows nothing.
			return response == null ? null : response.getResultCode();
		}
		
		@Override
		protected BalanceEnquiryAndStatusResponse doInBackground(Void... params) {
			BalanceEnquiryAndStatusResponse response = null;
			try {
				ServiceResultType resultCode = checkBalance();
				
				// check result code
				if (resultCode != null) {
					// The status service is called only after the balance enquiry with number and
					// code succeeds.
					if (resultCode.equals(ServiceResultType.SUCCESSFUL)) {
						response = httpsHelper.enquireBalanceAndStatus(pan);
					} else {
						// A failing result code is wrapped in an otherwise empty response so
						// onTaskCompleted reports it through the error dialog.
						response = new BalanceEnquiryAndStatusResponse();
						response.setResultCode(resultCode);
					}
				}
			} catch (ResourceAccessException ex) {
				response = new BalanceEnquiryAndStatusResponse();
				// The new response is handed to the error handler together with the exception, and
				// onPostExecute then inspects its error code.
				errorHandler.networkErrorHandle(TAG, response, ex);
			} catch (Exception ex) {
				response = new BalanceEnquiryAndStatusResponse();
				errorHandler.commonErrorHandle(TAG, response, ex);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(BalanceEnquiryAndStatusResponse response) {
			super.onPostExecute(response);
			
			// dismiss progress dialog
			dismissProgressDialog();
			
			// check error
			if (response != null) {
				// A response carrying an error code shows its message as a toast; otherwise the
				// result and card status are handled by onTaskCompleted.
				if (response.getErrorCode() == null) {
					// display result
					onTaskCompleted(response);
				} else {
					errorHandler.showErrorToast(response.getErrorMessage());
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress dialog shown here before the background work starts is dismissed in
			// onPostExecute.
			showProgressDialog(getString(R.string.progress_dialog_checking_msg));
		}
	}
}
