/*
 * Shows the SMS terms and waits for the user to tick the agreement and tap register. With a
 * network connection it then reads the card, phone and optional threshold extras from
 * RegisterSmsDataEntryActivity and runs RegisterSmsTask to call httpsHelper.registerSms off the
 * main thread. The task's onPreExecute picks the service list and shows a progress dialog.
 * onPostExecute dismisses it and routes the response to a toast or to onTaskCompleted, which opens
 * RegisterSmsConfirmationActivity on success or an error dialog otherwise.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.RegisterForSmsResponse;
import com.pellafen.mobile.android.util.StringUtils;

import org.springframework.web.client.ResourceAccessException;

public class RegisterSmsTermsActivity extends AbstractActivity implements
      View.OnClickListener {
   /**
    * Tag passed to the error handler when the service call throws.
    */
   private static final String TAG = RegisterSmsTermsActivity.class.getSimpleName();

   private CheckBox chkAgreement;
   private String pan;
   private String phone;
   private String threshold;

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setMainContentView(R.layout.register_sms_terms);

      chkAgreement = (CheckBox) findViewById(R.id.rst_checkbox);

      TextView tevCaution = (TextView) findViewById(R.id.rst_content);
      tevCaution.setText(Html.fromHtml(String
            .format(getString(R.string.rst_content))));

      findViewById(R.id.rst_register).setOnClickListener(this);
      findViewById(R.id.rst_back).setOnClickListener(this);
      chkAgreement.setOnClickListener(this);

      settings.increaseViewLevel();
   }

   /**
    * The click event of buttons
    */
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.rst_register:
            if (chkAgreement.isChecked()) {
               // Check the network connection.
               if (((PGApplication) getApplication())
                     .isInternetConnectionAvailable()) {
                  // Extras are read on each register tap and kept in fields that the background
                  // task reads.
                  this.pan = getIntent().getStringExtra("SMS_PAN"); // PAN
                  this.phone = getIntent().getStringExtra("SMS_PHONE"); // Phone number
                  this.threshold = getIntent().getStringExtra(
                        "SMS_THRESHOLD_AMT"); // Threshold value

                  // The card and phone must both be present. The threshold may be null, since it
                  // is only sent for threshold alerts.
                  if ((this.pan != null) && (this.phone != null)) {
                     (new RegisterSmsTask()).execute();
                  } else {
                     Toast.makeText(getApplicationContext(),
                           R.string.rst_error_message, Toast.LENGTH_LONG)
                           .show();
                  }
               } else {
                  errorHandler.showNoNetworkMessage(this);
               }
            } else {
               errorHandler.setError(chkAgreement,
                     R.string.msg_required_term_and_condition);
            }
            break;

         case R.id.rst_back:
            settings.decreaseViewLevel();
            finish();
            break;

         // Only the agreement checkbox reaches here; ticking it clears the error the register
         // branch set on it.
         default:
            if (chkAgreement.isChecked()) {
               chkAgreement.setError(null);
            }
      }
   }

   private void onTaskCompleted(RegisterForSmsResponse response) {
      ServiceResultType resultType = response.getResultCode();

      // Any result code other than SUCCESSFUL is shown by its enum name in an error dialog.
      if (resultType.equals(ServiceResultType.SUCCESSFUL)) {
         startActivity(new Intent(getApplicationContext(),
               RegisterSmsConfirmationActivity.class));
      } else {
         errorHandler.showErrorDialog(this, resultType.name(), null, true);
      }
   }

   /**
    * The asynchronous task - Register Sms.
    */
   private class RegisterSmsTask extends
         AsyncTask<Void, Void, RegisterForSmsResponse> {
      /**
       * Service list used when no threshold was sent; otherwise onPreExecute replaces it before
       * the request.
       */
      private String servicetypes = "ON_DEMAND_BALANCE_ENQUIRY,PAYMENT_NOTIFICATION";

      @Override
      protected RegisterForSmsResponse doInBackground(Void... params) {
         RegisterForSmsResponse response = null;

         try {
            response = httpsHelper.registerSms(pan, phone, this.servicetypes,
                  threshold);
         } catch (ResourceAccessException e) {
            response = new RegisterForSmsResponse();
            // Network access failures and other exceptions each get a fresh response filled in by
            // the error handler, so onPostExecute receives a response object rather than the
            // exception.
            errorHandler.networkErrorHandle(TAG, response, e);
         } catch (Exception e) {
            response = new RegisterForSmsResponse();
            errorHandler.commonErrorHandle(TAG, response, e);
         }

         return response;
      }

      @Override
      protected void onPostExecute(RegisterForSmsResponse response) {
         dismissProgressDialog();

         // A response carrying an error code shows its message as a toast; only one without an
         // error code goes on to the result code check.
         if (response != null) {
            if (response.getErrorCode() == null) {
               onTaskCompleted(response);
            } else {
               errorHandler.showErrorToast(response.getErrorMessage());
            }
         }
      }

      protected void onPreExecute() {
         super.onPreExecute();

         // Based on a user interaction then specifies the service type.
         if (!StringUtils.isEmpty(threshold)) {
            // THRESHOLD_NOTIFICATION takes the place of PAYMENT_NOTIFICATION. This runs on the
            // main thread before doInBackground reads servicetypes.
            this.servicetypes = "ON_DEMAND_BALANCE_ENQUIRY,THRESHOLD_NOTIFICATION";
         }

         showProgressDialog(getString(R.string.progress_dialog_registering_msg));
      }
   }
}
