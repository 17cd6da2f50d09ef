/*
 * Shows a store's name, phone, distance and address from intent extras, and offers directions in
 * the maps app or a direct call to the store. The finishTask flag decides what onStop does:
 * normally the activity finishes and lowers the view level. The two buttons clear the flag first
 * so the screen survives while maps or the dialler is in front, and onResume sets it again. For
 * calls, CallEndedListener watches the call state and brings this activity back to the front once
 * a call has gone off-hook and then ended.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.util.StringUtils;

/**
 * This class is used to show detail information of store.
 */
public class StoreDetailActivity extends AbstractActivity implements
      View.OnClickListener {

   private TextView tevCompany = null;
   private TextView tevTelephone = null;
   private TextView tevDistance = null;
   private TextView tevAddress = null;

   private Button btnShowDirection = null;
   private Button btnCallStoreNow = null;

   /**
    * Destination read from DIR_LAT and DIR_LON in millionths of a degree. onClick divides by 1e6,
    * so 51507400 becomes 51.5074.
    */
   private double lat;
   private double lng;

   /**
    * Start point in plain degrees, used as is; missing extras give 0.0.
    */
   private double currentLat;
   private double currentLng;

   private PhoneStateListener phoStaListener = null;
   private TelephonyManager telManager = null;
   /**
    * True means the next onStop finishes this activity.
    */
   private boolean finishTask = true;

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);

      switch (settings.getActiveTabId()) {
         case R.id.tab_vouchers:
            setMainContentView(R.layout.voucher_store_detail);
            break;

         default: // cards
            setMainContentView(R.layout.card_store_detail);
            break;
      }

      init();

      settings.increaseViewLevel();

      // Set here and cleared in onStop when the activity finishes.
      isStoreDetailActivity = true;
   }

   @Override
   protected void onResume() {
      super.onResume();// The finish task is always true. Because the
      // activity is created/recreated again when back button is pressed.
      finishTask = true;
   }

   @Override
   protected void onStop() {
      super.onStop();

      // Leaving for anything other than the two buttons' targets finishes the screen and undoes
      // the increaseViewLevel from onCreate.
      if (finishTask) {
         finish();

         settings.decreaseViewLevel();
         isStoreDetailActivity = false;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // A call that never went off-hook leaves the listener registered; it goes with the screen.
      telManager.listen(phoStaListener, PhoneStateListener.LISTEN_NONE);
   }

   /**
    * Order matters: widgets must be found before listeners are set and data is filled in.
    * inactiveCallFunction reads the telephone text that getDataFromIntent has just set.
    */
   private void init() {
      findWidget();
      registerEvent();
      getDataFromIntent();
      inactiveCallFunction();
      phoStaListener = new CallEndedListener();
      telManager = (TelephonyManager) this
            .getSystemService(TELEPHONY_SERVICE);
   }

   private void findWidget() {
      tevCompany = (TextView) findViewById(R.id.tevCompany);
      tevTelephone = (TextView) findViewById(R.id.tevTelephone);
      tevDistance = (TextView) findViewById(R.id.tevDistance);
      tevAddress = (TextView) findViewById(R.id.tevAddress);
      btnShowDirection = (Button) findViewById(R.id.btnShowDirection);
      btnCallStoreNow = (Button) findViewById(R.id.btnCallStoreNow);
   }

   private void registerEvent() {
      btnShowDirection.setOnClickListener(this);
      btnCallStoreNow.setOnClickListener(this);
   }

   private void inactiveCallFunction() {
      // With no extras bundle the text stays empty as well, so the call button is hidden.
      if (StringUtils.isEmpty(tevTelephone.getText())) {
         btnCallStoreNow.setVisibility(View.GONE);
      }
   }

   private void getDataFromIntent() {
      Bundle bundle = getIntent().getExtras();

      if (bundle != null) {
         // Store information.
         tevCompany.setText(bundle.getString("COMPANY"));
         tevTelephone.setText(bundle.getString("TELEPHONE"));

         // Address information.
         StringBuilder fullAddress = new StringBuilder();

         if (!StringUtils.isEmpty(bundle.getString("ADDRESS1"))) {
            fullAddress.append(bundle.getString("ADDRESS1"));
            fullAddress.append("\n");
         }

         if (!StringUtils.isEmpty(bundle.getString("ADDRESS2"))) {
            fullAddress.append(bundle.getString("ADDRESS2"));
            fullAddress.append("\n");
         }

         if (!StringUtils.isEmpty(bundle.getString("ADDRESS3"))) {
            fullAddress.append(bundle.getString("ADDRESS3"));
            fullAddress.append("\n");
         }

         if (!StringUtils.isEmpty(bundle.getString("ADDRESS4"))) {
            fullAddress.append(bundle.getString("ADDRESS4"));
            fullAddress.append("\n");
         }

         if (!StringUtils.isEmpty(bundle.getString("POSTCODE"))) {
            fullAddress.append(bundle.getString("POSTCODE"));
            fullAddress.append("\n");
         }

         tevAddress.setText(fullAddress.toString());
         tevDistance.setText(bundle.getString("DISTANCE"));

         // Direction information
         this.lat = Double.parseDouble(bundle.get("DIR_LAT").toString());
         this.lng = Double.parseDouble(bundle.get("DIR_LON").toString());
         this.currentLat = bundle.getDouble("DIR_CURR_LAT");
         this.currentLng = bundle.getDouble("DIR_CURR_LON");
      }
   }

   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btnShowDirection:
            // Keeps this activity alive while the maps app is in front.
            finishTask = false;
            Uri uri = Uri.parse("http://maps.google.com/maps?" + "&saddr="
                  + this.currentLat + "," + this.currentLng + "&daddr="
                  + (this.lat / 1e6) + "," + (this.lng / 1e6));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // Targets the maps app's activity by class name instead of letting the system choose a
            // handler.
            intent.setClassName("com.google.android.apps.maps",
                  "com.google.android.maps.MapsActivity");
            startActivity(intent);
            break;

         case R.id.btnCallStoreNow:
            finishTask = false;
            // The listener is registered before the call starts so that it sees the off-hook
            // state.
            telManager.listen(phoStaListener, PhoneStateListener.LISTEN_CALL_STATE);
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                  + this.tevTelephone.getText())));
            break;
      }
   }

   private class CallEndedListener extends PhoneStateListener {
      /**
       * Set on off-hook, so an idle report before the call starts is ignored; only idle after
       * off-hook counts as the end of a call.
       */
      private boolean called = false;

      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
         super.onCallStateChanged(state, incomingNumber);

         if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            called = true;
         }

         if (called && state == TelephonyManager.CALL_STATE_IDLE) {
            called = false;

            // Unregister call state listener once detecting call has been
            // ended.
            telManager.listen(this, PhoneStateListener.LISTEN_NONE);
            // REORDER_TO_FRONT brings the existing instance forward instead of creating a new one.
            startActivity(new Intent(getApplicationContext(),
                  StoreDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
         }
      }
   }
}
