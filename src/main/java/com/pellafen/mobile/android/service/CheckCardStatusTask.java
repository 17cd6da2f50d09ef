/*
 * Runs a two-step card check off the main thread. It first makes a balance enquiry with the card
 * number and security code, and only if that succeeds makes a combined balance and status enquiry
 * by card number alone. Subclasses supply onPostExecute to use the result on the UI thread.
 * Failures are not thrown; they become a response filled in by the shared ErrorHandler.
 */
package com.pellafen.mobile.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.BalanceEnquiryAndStatusResponse;
import com.pellafen.mobile.android.model.BalanceEnquiryResponse;
import com.pellafen.mobile.android.view.ErrorHandler;
import com.pellafen.mobile.android.wsclient.HttpsHelper;

import org.springframework.web.client.ResourceAccessException;

public abstract class CheckCardStatusTask extends AsyncTask<Void, Void, BalanceEnquiryAndStatusResponse> {

    private static final String TAG = CheckCardStatusTask.class.getSimpleName();

    protected String pan;
    protected String csc;
    protected HttpsHelper httpsHelper;
    protected ErrorHandler errorHandler;

    public CheckCardStatusTask(final Context ctx, final String pan, final String csc) {
        this.pan = pan;
        this.csc = csc;
        httpsHelper = HttpsHelper.getInstance(ctx);
        errorHandler = ErrorHandler.getInstance(ctx);
    }

    private ServiceResultType checkBalance() throws ResourceAccessException, Exception {
        final BalanceEnquiryResponse balanceResponse = httpsHelper.enquireBalance(pan, csc);
        // A null response gives null, which doInBackground treats as no result.
        return (balanceResponse == null) ? null : balanceResponse.getResultCode();
    }

    @Override
    protected BalanceEnquiryAndStatusResponse doInBackground(final Void... params) {
        BalanceEnquiryAndStatusResponse response = null;
        try {
            final ServiceResultType balanceResult = checkBalance();// Check balance
            // When the balance check returns null, no branch assigns response, so onPostExecute
            // receives null.
            if(balanceResult != null) {
                if(balanceResult.equals(ServiceResultType.SUCCESSFUL)) {
                    // Balance is available and checked successfully, continue rest of checks
                    response = httpsHelper.enquireBalanceAndStatus(pan);
                } else {
                    // Return with the result code of the balance check
                    response = new BalanceEnquiryAndStatusResponse();
                    // A non-successful code is copied into an otherwise empty response, and the
                    // status enquiry is skipped.
                    response.setResultCode(balanceResult);
                }
            }
        } catch (ResourceAccessException rae) {
            // ResourceAccessException is caught before the general Exception so that connection
            // failures get network-specific handling.
            response = new BalanceEnquiryAndStatusResponse();
            errorHandler.networkErrorHandle(TAG, response, rae);
        } catch (Exception e) {
            response = new BalanceEnquiryAndStatusResponse();
            errorHandler.commonErrorHandle(TAG, response, e);
        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected abstract void onPostExecute(final BalanceEnquiryAndStatusResponse response);

}
