/*
 * Collects a card number and CSC, checks their lengths, and then checks the card in the background
 * before making it the app's current card. validate() fills the shared pan and csc fields, and the
 * task reads them, so validation must run before the task is started. The task first enquires the
 * balance with both values and, only if that succeeds, enquires balance and status with the number
 * alone. On the UI thread an ACTIVE card is stored in settings and HomeActivity is brought back
 * with CARD_CHANGED and VIEW_ORDER 1; any other outcome shows an error dialog or toast.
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
 * Data entry form for card number and CSC
 */
public class ChangeCardDetailDataEntryActivity extends AbstractActivity implements View.OnClickListener {
    private static final String TAG = ChangeCardDetailDataEntryActivity.class.getSimpleName();

    private ExtendedEditText edtCardNumber;
    private ExtendedEditText edtCardCsc;
    private String pan;
    private String csc;

    /*
     * (non-Javadoc)
     * @see com.pellafen.mobile.android.view.activity.AbstractActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.change_card_detail_data_entry);
        edtCardNumber = (ExtendedEditText) findViewById(R.id.cce_card_number);
        edtCardCsc = (ExtendedEditText) findViewById(R.id.cce_card_csc);
        // Enter on the CSC field hides the keyboard and is consumed only on ACTION_DOWN; the
        // matching ACTION_UP and all other keys are left to the default handling.
        edtCardCsc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftKeyboard(edtCardCsc);
                    consumed = true;
                }
                return consumed;
            }
        });

        // Both fields are masked like passwords, so neither the card number nor the CSC is shown
        // on screen.
        edtCardNumber.setTransformationMethod(new PasswordTransformationMethod());
        edtCardCsc.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.cce_change_card_detail).setOnClickListener(this);
        findViewById(R.id.cce_cancel).setOnClickListener(this);
        // Raises the view level on entry; the cancel branch in onClick lowers it again before
        // finishing.
        settings.increaseViewLevel();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // Only the submit button has its own case; cancel and any other id fall through to the
        // default, which closes the screen.
        switch (v.getId()) {
        case R.id.cce_change_card_detail:
            // Connectivity is checked only after the form is valid, so an invalid form shows field
            // errors even when offline.
            if (validate()) {
                if (((PGApplication) getApplication()).isInternetConnectionAvailable()) {
                    new CheckCardStatusTask().execute();
                } else {
                    errorHandler.showNoNetworkMessage(this);
                }
            }
            break;
        case R.id.cce_cancel:
        default:
            settings.decreaseViewLevel();
            finish();
            break;
        }
    }

     /**
     * Validate fields
     */
    private boolean validate() {
        // The checks run in order and stop at the first failure, so only one error is shown; for
        // example, an empty number with an empty CSC flags only the number field.
        boolean status = true;
        pan = edtCardNumber.getText().toString();
        csc = edtCardCsc.getText().toString();
        if (StringUtils.isEmpty(pan)) {
            status = false;
            errorHandler.setError(edtCardNumber, R.string.msg_required_card_number);
        } else if (Math.abs(pan.length() - Constants.CARD_NUM_LEN) > 0) {
            status = false;
            errorHandler.setError(edtCardNumber, R.string.msg_card_number_length_required);
        } else if (StringUtils.isEmpty(csc)) { // NOSONAR
            status = false;
            errorHandler.setError(edtCardCsc, R.string.msg_required_csc);
        } else if (Math.abs(csc.length() - Constants.CSC_LEN) > 0) { // NOSONAR
            status = false;
            errorHandler.setError(edtCardCsc, R.string.msg_card_csc_length_required);
        }

        return status;
    }

    /**
     * Task after checking a card details
     * @param result
     */
    private void onTaskCompleted(final BalanceEnquiryAndStatusResponse result) {
        // Reached only when the task produced a result with no error code; the result code decides
        // between the card-status check and a plain error dialog.
        final ServiceResultType status = result.getResultCode();
        if (status.equals(ServiceResultType.SUCCESSFUL)) {
            final String cardStatus = result.getCardStatus();
            // The card status arrives as a string and is compared with the enum constant's name,
            // so it must match ACTIVE exactly, including case.
            if (cardStatus.equals(CardStatus.ACTIVE.name())) {
                final Card cardDetails = new Card();
                cardDetails.setCardNumber(edtCardNumber.getText().toString());
                cardDetails.setCsc(edtCardCsc.getText().toString());
                settings.setCardDetails(cardDetails);
                // The card schema is set from the card number just stored.
                settings.setCardSchema(cardDetails.getCardNumber());
                final Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // CLEAR_TOP returns to the existing HomeActivity; VIEW_ORDER 1 opens its cards
                // page and CARD_CHANGED makes that page show the confirmation layout.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CARD_CHANGED", true);
                intent.putExtra("VIEW_ORDER", 1);
                startActivity(intent);
            } else {
                // Reached when the service call succeeded but the card is not ACTIVE; the dialog
                // gets the result code name and the card status string.
                errorHandler.showErrorDialog(this, status.name(), cardStatus);
            }
        } else {
            errorHandler.showErrorDialog(this, status.name(), null);
        }
    }

    /**
     * 
     *         Asynchronous task to check the balance and status of the entered card
     */
    private class CheckCardStatusTask extends AsyncTask<Void, Void, BalanceEnquiryAndStatusResponse> {

        /**
         * Checks balance
         * @return
         * @throws ResourceAccessException
         * @throws Exception
         */
        private ServiceResultType checkBalance() throws ResourceAccessException, Exception { // NOSONAR
            // Both the card number and the CSC are sent; a null response becomes a null result
            // code.
            final BalanceEnquiryResponse response = httpsHelper.enquireBalance(pan, csc);
            ServiceResultType code = null;
            if (response != null) {
                code = response.getResultCode();
            }

            return code;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected BalanceEnquiryAndStatusResponse doInBackground(final Void... params) {
            // Stays null when checkBalance returns null, in which case onPostExecute only
            // dismisses the progress dialog.
            BalanceEnquiryAndStatusResponse result = null;
            try {
                final ServiceResultType balanceResult = checkBalance();
                if (balanceResult != null) {
                    if (balanceResult.equals(ServiceResultType.SUCCESSFUL)) {
                        // The second enquiry sends only the card number and supplies the card
                        // status that onTaskCompleted checks.
                        result = httpsHelper.enquireBalanceAndStatus(pan);
                    } else {
                        // A failed balance check is wrapped in a new response carrying its code,
                        // so onTaskCompleted shows it in an error dialog.
                        result = new BalanceEnquiryAndStatusResponse();
                        result.setResultCode(balanceResult);
                    }
                }
            } catch (final ResourceAccessException e) {
                // ResourceAccessException has its own handler for network errors and must be
                // caught before the general Exception clause.
                result = new BalanceEnquiryAndStatusResponse();
                errorHandler.networkErrorHandle(TAG, result, e);
            } catch (final Exception e) { // NOSONAR
                result = new BalanceEnquiryAndStatusResponse();
                errorHandler.commonErrorHandle(TAG, result, e);
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final BalanceEnquiryAndStatusResponse result) {
            // Closes the dialog opened in onPreExecute whatever the outcome.
            dismissProgressDialog();
            if (result != null) {
                // A non-null error code sends its message to a toast instead of to
                // onTaskCompleted.
                if (result.getErrorCode() == null) {
                    onTaskCompleted(result);
                } else {
                    errorHandler.showErrorToast(result.getErrorMessage());
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts and closed in onPostExecute.
            showProgressDialog(getString(R.string.progress_dialog_checking_msg));
        }

    }

}
