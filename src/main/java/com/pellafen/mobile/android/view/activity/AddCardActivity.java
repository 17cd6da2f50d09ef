/*
 * Collects a card number and CSC, checks them locally, and asks the service for the card's status;
 * an active card is stored and the card list is opened. onCreate masks both fields and raises the
 * view level. The confirm button runs validate, which fills pan and csc, and then a
 * CheckCardStatusTask whose pre- and post-execute hooks show and dismiss the progress dialog.
 * onTaskCompleted saves the card through addCard into the content provider and updates settings,
 * while cancel lowers the view level and finishes.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pellafen.mobile.android.Jackal;
import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.cards.DBConstants;
import com.pellafen.mobile.android.constant.Constants;
import com.pellafen.mobile.android.enums.CardStatus;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.service.CheckCardStatusTask;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AddCardActivity is an activity for users to add a card.
 */
public class AddCardActivity extends AbstractActivity implements View.OnClickListener {
   
    /** The edit text field for card number. */
    private ExtendedEditText edtCardNumber;
    
    /** The edit text field for csc. */
    private ExtendedEditText edtCardCsc;

    private static final String TAG = AddCardActivity.class.getSimpleName();
    
    /**
     * pan and csc are filled by validate from the fields and passed to the status task; they hold
     * current input only after validate has run.
     */
    private String pan;
    
    
    
    /**
     * Card csc.
     */
    private String csc;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setMainContentView(R.layout.add_card);

        edtCardNumber = (ExtendedEditText) findViewById(R.id.cce_card_number);
        edtCardCsc =  (ExtendedEditText) findViewById(R.id.cce_card_csc);
        // Enter on the CSC field hides the keyboard and consumes the key; other keys and key-up
        // events pass through.
        edtCardCsc.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        hideSoftKeyboard(edtCardCsc);
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Both fields show masked characters, as password fields do.
        edtCardNumber.setTransformationMethod( new PasswordTransformationMethod ());
        edtCardCsc.setTransformationMethod( new PasswordTransformationMethod ());

        findViewById(R.id.cce_change_card_detail).setOnClickListener(this);
        findViewById(R.id.cce_cancel).setOnClickListener(this);

        // Paired with decreaseViewLevel on cancel or in AbstractActivity's back handling.
        settings.increaseViewLevel();
    }


    /**
     * Returns the inserted row's URI, or null when Jackal.encrypt returns null, in which case
     * nothing is written.
     */
    private Uri addCard(String pan, String csc) {
        Uri newCardUri = null;
        String ePan = Jackal.encrypt(pan, csc);
        if (ePan != null) {
            ContentValues cv = new ContentValues();
            // Only the last four digits are kept in plain text.
            cv.put("card_number", pan.substring(pan.length() - 4));
            cv.put("encrypted_pan", ePan);
            newCardUri = getContentResolver().insert(DBConstants.CONTENT_URI, cv);
        }
        return newCardUri;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cce_change_card_detail:
                if (validate()) {
                    // With no connection, no task starts and a no-network message is shown
                    // instead.
                    if (((PGApplication) getApplication()).isInternetConnectionAvailable())
                        new CheckCardStatusTask(getApplicationContext(), pan, csc) {
                            @Override
                            protected void onPostExecute(final BalanceEnquiryAndStatusResponse bO) {
                                // The dialog is dismissed first on every outcome; a null response
                                // then shows nothing further.
                                AddCardActivity.this.dismissProgressDialog();
                                if (bO != null) {
                                    if (bO.getErrorCode() == null) {
                                        AddCardActivity.this.onTaskCompleted(bO);
                                    } else {
                                        // A non-null error code shows a toast and skips
                                        // onTaskCompleted.
                                        errorHandler.showErrorToast(bO.getErrorMessage());
                                    }
                                }
                            }
                            @SuppressWarnings("synthetic-access")
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                AddCardActivity.this.showProgressDialog(
                                        AddCardActivity.this.getString(R.string.progress_dialog_checking_msg));
                            }
                        }.execute();
                    else
                        errorHandler.showNoNetworkMessage(this);
                }
                break;
            default:
                // cce_cancel is the only other view this listener is registered on.
                settings.decreaseViewLevel();
                finish();
        }
    }

    /**
     * Validate if all the fields are properly filled.
     * 
     * @return true if all the fields are properly filled false otherwise
     */
    private boolean validate() {
        boolean validatation = false;
        pan = edtCardNumber.getText().toString();
        csc = edtCardCsc.getText().toString();

        List<String> savedCards = new ArrayList<String>();
        if (StringUtils.isEmpty(pan)) {
            errorHandler.setError(edtCardNumber, R.string.msg_required_card_number);
        } else if (Math.abs(pan.length() - Constants.CARD_NUM_LEN.intValue()) > 0) {
            errorHandler.setError(edtCardNumber, R.string.msg_card_number_length_required);
        } else if (StringUtils.isEmpty(csc)) {
            errorHandler.setError(edtCardCsc, R.string.msg_required_csc);
        } else if (Math.abs(csc.length() - Constants.CSC_LEN.intValue()) > 0) {
            errorHandler.setError(edtCardCsc, R.string.msg_card_csc_length_required);
        } else {
            // Duplicate check: each stored encrypted PAN is passed to Jackal.decrypt with the
            // entered CSC, and the results are compared with the entered pan.
            for (Card card : settings.getCardList()) {
                savedCards.add(Jackal.decrypt(card.getEncryptedPan(), csc));
            }
            Log.d(TAG, "savedCards" + savedCards.size());
            if (savedCards.contains(pan)) {
                errorHandler.setError(edtCardNumber, R.string.msg_card_number_exists);
            } else {
                validatation = true;
            }
        }
        return validatation;
    }

    private void onTaskCompleted(BalanceEnquiryAndStatusResponse bO) {
        // Any result other than SUCCESSFUL shows a dialog with the result name and no card status.
        final ServiceResultType resultCode = bO.getResultCode();
        if (resultCode.equals(ServiceResultType.SUCCESSFUL)) {

            String cardStatus = bO.getCardStatus();
            // Only an ACTIVE card is saved; any other status is shown as the detail of an error
            // dialog.
            if (cardStatus.equals(CardStatus.ACTIVE.name())) {
                Card cardDetails = new Card();


                // The values are read from the fields again rather than taken from pan and csc.
                cardDetails.setCardNumber(edtCardNumber.getText().toString());
                cardDetails.setCsc(edtCardCsc.getText().toString());

                // A failed save shows a toast, but the code still updates settings and opens the
                // card list.
                if (addCard(cardDetails.getCardNumber(), cardDetails.getCsc()) == null) {
                    errorHandler.showErrorToast("Unable to save card details");
                }
                settings.setCardDetails(cardDetails);
                settings.setCardSchema(cardDetails.getCardNumber());

                final Intent lci = new Intent(getApplicationContext(), CardListActivity.class);
                // CLEAR_TOP finishes the activities above an existing CardListActivity instead of
                // stacking another one.
                lci.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(lci);
            } else {
                errorHandler
                        .showErrorDialog(AddCardActivity.this, resultCode.name(), cardStatus);
            }
        } else {
            errorHandler.showErrorDialog(AddCardActivity.this, resultCode.name(), null);
        }
    }
}
