/*
 * Collects an SMS alert registration: the masked card number, a mobile number and, for threshold
 * alerts, an amount, then hands them to RegisterSmsTermsActivity as intent extras. The radio
 * buttons show or hide the threshold row. Whether that row is shown decides what Enter does on the
 * mobile field and whether an amount is sent. validateMobileNumber runs on each edit through
 * MobileNumberWatcher and again in validate. As a side effect it sets mobiNumLength and caps the
 * field's length once a prefix is known, so validate compares against the length chosen by the
 * latest check.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.constant.Constants;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

public class RegisterSmsDataEntryActivity extends AbstractActivity implements
      View.OnClickListener, View.OnKeyListener {
   private ExtendedEditText edtCardNumber;
   private ExtendedEditText edtMobileNumber;
   private ExtendedEditText edtThresholdAmt;
   private LinearLayout lilThresholdAmt;
   private RadioButton rabThreshold;
   /**
    * Expected mobile number length: 11 for numbers starting 07 and 12 for 447. It stays 0 until
    * validateMobileNumber sees one of those prefixes, so validate rejects any number before then.
    */
   private int mobiNumLength;

   @Override
   protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setMainContentView(R.layout.register_sms_data_entry);

      this.edtCardNumber = (ExtendedEditText) findViewById(R.id.rse_card_number);
      this.edtMobileNumber = (ExtendedEditText) findViewById(R.id.rse_mobile_number);
      this.edtThresholdAmt = (ExtendedEditText) findViewById(R.id.rse_threshold_amount);
      this.lilThresholdAmt = (LinearLayout) findViewById(R.id.rse_threshold_amount_layout);
      this.rabThreshold = (RadioButton) findViewById(R.id.rse_alert_type_threshold);

      this.edtMobileNumber.setOnKeyListener(this);
      this.edtThresholdAmt.setOnKeyListener(this);
      findViewById(R.id.rse_alert_type_balance).setOnClickListener(this);
      rabThreshold.setOnClickListener(this);
      findViewById(R.id.rse_continue).setOnClickListener(this);
      findViewById(R.id.rse_cancel).setOnClickListener(this);

      // Set the card number.
      edtCardNumber.setText(StringUtils
            .obfuscateCardNumber(settings.getCardDetails().getCardNumber()));
      edtMobileNumber.addTextChangedListener(new MobileNumberWatcher());
      setThresholdInputFilter(this.edtThresholdAmt);

      // Paired with decreaseViewLevel in the cancel branch of onClick.
      settings.increaseViewLevel();
   }

   /**
    * Handles clicks on the alert type radio buttons and the continue and
    * cancel buttons.
    */
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.rse_alert_type_balance:
            lilThresholdAmt.setVisibility(View.GONE);
            // Clearing the amount means a later switch back to threshold starts empty, which
            // validate then reports as missing.
            this.edtThresholdAmt.setText("");
            break;

         case R.id.rse_continue:
            processDataEntry();
            break;

         case R.id.rse_cancel:
            settings.decreaseViewLevel();
            finish();
            break;

         default: // rse_alert_type_threshold
            // Show a view for input threshold.
            lilThresholdAmt.setVisibility(View.VISIBLE);
            break;
      }
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean isReturned = false;

      // Enter is consumed on the threshold field, or on the mobile field when the threshold row is
      // hidden and the mobile field is the last input. Other keys return false and get default
      // handling.
      if ((v.getId() == R.id.rse_threshold_amount || (v.getId() == R.id.rse_mobile_number && !lilThresholdAmt
            .isShown()))
            && event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_ENTER) {
         hideSoftKeyboard(this.edtThresholdAmt);
         isReturned = true;
      }

      return isReturned;
   }

   private void processDataEntry() {
      if (validate()) {
         String phoneNumber = this.edtMobileNumber.getText().toString();

         // Rewrites a leading 0 as 44 so both accepted forms reach the next screen alike, e.g.
         // 07123456789 becomes 447123456789.
         if (phoneNumber.startsWith("07")) {
            phoneNumber = "44" + phoneNumber.substring(1);
         }

         Intent intent = new Intent(getApplicationContext(),
               RegisterSmsTermsActivity.class);
         // The unmasked number from settings is sent, not the masked text shown in the card field.
         intent.putExtra("SMS_PAN", settings.getCardDetails().getCardNumber());
         intent.putExtra("SMS_PHONE", phoneNumber);

         // If the threshold amount option is shown then add threshold amount
         // into intent.
         if (lilThresholdAmt.isShown()) {
            // Convert value into pence before sending to server.
            String thresholdAmt = String.valueOf(Integer.valueOf(
                  this.edtThresholdAmt.getText().toString()).intValue() * 100);

            // An entry of 25 becomes "2500". The four-digit cap keeps the product at most 999900,
            // well inside int range.
            intent.putExtra("SMS_THRESHOLD_AMT", thresholdAmt);
         }

         startActivity(intent);
      }
   }

   /**
    * Checks the card, then the mobile number, then the threshold, each only if the one before
    * passed, so at most one error is set per call.
    */
   private boolean validate() {
      boolean status = true;
      String field = "";

      field = this.edtCardNumber.getText().toString();

      if (StringUtils.isEmpty(field)) {
         status = false;
         errorHandler.setError(this.edtCardNumber,
               R.string.msg_required_card_number);
      } else if (Math.abs(field.length() - Constants.CARD_NUM_LEN.intValue()) > 0) {
         // The card field holds the masked text set in onCreate, and its length must equal
         // Constants.CARD_NUM_LEN exactly; the abs test is true for any mismatch.
         status = false;
         errorHandler.setError(this.edtCardNumber,
               R.string.msg_card_number_length_required);
      } else {
         field = this.edtMobileNumber.getText().toString();

         if (StringUtils.isEmpty(field)) {
            status = false;
            errorHandler.setError(this.edtMobileNumber,
                  R.string.msg_required_mobile_number);
         } else if (!validateMobileNumber(field) || (Math.abs(field.length() - this.mobiNumLength) > 0)) {
            // Fails on a bad prefix or when the length differs from mobiNumLength, which
            // validateMobileNumber has just refreshed for this value.
            status = false;
            errorHandler.setError(this.edtMobileNumber,
                  R.string.msg_mobile_number_rule);
         } else if (this.rabThreshold.isChecked()) {
            // Deleting a leading digit can leave "0", which is no threshold either.
            if (StringUtils.isEmpty(this.edtThresholdAmt.getText().toString())
                  || Integer.parseInt(this.edtThresholdAmt.getText().toString()) == 0) {
               status = false;
               errorHandler.setError(this.edtThresholdAmt,
                     R.string.msg_required_card_threshold);
            }
         }
      }

      return status;
   }

   /**
    * Checks a partial or whole number by its length: one digit must be 0 or 4, two must be 07 or
    * 44, and three starting 44 must be 447. Longer values must start with 07 or 447. An empty
    * value passes, and lengths 1 and 2 leave mobiNumLength unchanged.
    */
   private boolean validateMobileNumber(String value) {
      boolean isValid = true;
      int curMobiNumLen = value.length();

      switch (curMobiNumLen) {
         case 1:
            if (!"0".equals(value) && !"4".equals(value)) {
               isValid = false;
            }
            break;
         case 2:
            if (!"07".equals(value) && !"44".equals(value)) {
               isValid = false;
            }
            break;
         // Case 3 falls through to default unless it is a rejected 44x value. For example, 071
         // gets the 07 checks there and 445 is rejected here.
         case 3:
            if (value.startsWith("44")) {
               if (!"447".equals(value)) {
                  isValid = false;
                  break;
               }
            }
         default:
            // Always true when reached with three or more characters; for an empty value it skips
            // the prefix test.
            if (curMobiNumLen >= 2) {
               if (value.startsWith("07")) {
                  mobiNumLength = 11;
                  // Each recognised prefix resets the field's length cap, so typing stops at 11 or
                  // 12 characters.
                  setMaxLength(this.edtMobileNumber, mobiNumLength);
               } else if (value.startsWith("447")) {
                  mobiNumLength = 12;
                  setMaxLength(this.edtMobileNumber, mobiNumLength);
               } else {
                  isValid = false;
               }
            }
            break;
      }

      return isValid;
   }

   /**
    * setFilters replaces the field's whole filter array, so any earlier filter on it is dropped.
    */
   private void setMaxLength(ExtendedEditText editText, int maxLength) {
      InputFilter[] filterArray = new InputFilter[1];
      filterArray[0] = new InputFilter.LengthFilter(maxLength);
      editText.setFilters(filterArray);
   }

   private class MobileNumberWatcher implements TextWatcher {
      public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      /**
       * Shows the error only while the field has focus, that is as the user types. The call also
       * updates mobiNumLength and the length cap on every change.
       */
      public void afterTextChanged(Editable editable) {
         if (edtMobileNumber.hasFocus()
               && !validateMobileNumber(editable.toString())) {
            errorHandler.setError(edtMobileNumber,
                  R.string.msg_mobile_number_rule);
         }
      }
   };

   /**
    * This method is used to set the input filter for threshold amount text box.
    * 
    * @param edtThresholdAmt
    *           Threshold amount text box
    */
   private void setThresholdInputFilter(ExtendedEditText edtThresholdAmt) {
      // Two filters run in order: the first rejects edits that would not leave a positive integer,
      // and the second caps the text at four characters.
      InputFilter[] filters = new InputFilter[2];

      // The filter for positive integer only.
      filters[0] = new InputFilter() {
         public CharSequence filter(CharSequence source, int start, int end,
               Spanned dest, int dstart, int dend) {
            CharSequence retVal = null;

            // Returning null keeps the edit and "" drops it. Deletions, where end equals start,
            // are not checked, which is how a lone 0 can remain.
            if (end > start) {
               String destTxt = dest.toString();
               String resultingTxt = destTxt.substring(0, dstart)
                     + source.subSequence(start, end)
                     + destTxt.substring(dend);

               // The pattern needs a first digit from 1 to 9. For example, typing 0 into an empty
               // field gives "0" and is dropped, while typing 5 after 12 gives "125" and is kept.
               if (!resultingTxt.matches("^(?:(?:[1-9]\\d*))$")) {
                  retVal = "";
               }
            }
            return retVal;
         }
      };
      // The filter for text length.
      filters[1] = new InputFilter.LengthFilter(4);
      edtThresholdAmt.setFilters(filters);
   }
}
