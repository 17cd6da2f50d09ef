/*
 * Lets the user search for stores near either the device's location or a place they type, then
 * opens StoreListActivity with the results. For the device location, GPS and network listeners
 * race to store the first fix in currentLat and currentLon and then set locationFound.
 * SearchCurrentLocationTask polls that flag to show a street address, and SearchStoresTask polls
 * it before sending the store request. A typed place goes through SearchStoresByYourLocationTask,
 * which geocodes it and either searches at once on a single match or shows a popup whose OK button
 * starts SearchStoresTask. Both paths fill the shared storeRetailers list and noRecordFlag through
 * processStoresResponse before showStoreList reads them, and onResume resets that state.
 */
package com.pellafen.mobile.android.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellafen.mobile.android.PGApplication;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.enums.BusinessType;
import com.pellafen.mobile.android.enums.CardVoucherType;
import com.pellafen.mobile.android.enums.DistanceType;
import com.pellafen.mobile.android.enums.ErrorType;
import com.pellafen.mobile.android.enums.FormatType;
import com.pellafen.mobile.android.enums.ServiceResultType;
import com.pellafen.mobile.android.model.GeoGetStoresByDistanceResponse;
import com.pellafen.mobile.android.model.GeocodeRequest;
import com.pellafen.mobile.android.model.GeocodeResponse;
import com.pellafen.mobile.android.model.GetStoresByDistanceRequest;
import com.pellafen.mobile.android.model.MatchedLocation;
import com.pellafen.mobile.android.model.Retailer;
import com.pellafen.mobile.android.model.Store;
import com.pellafen.mobile.android.model.StoreRetailer;
import com.pellafen.mobile.android.util.StringUtils;
import com.pellafen.mobile.android.view.widget.ExtendedEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.springframework.web.client.ResourceAccessException;

public class StoreSearchActivity extends AbstractActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = StoreSearchActivity.class.getSimpleName();
	private RadioButton rabUseCurrent = null;
	private RadioButton rabEnterLocation = null;
	private ExtendedEditText edtLocation = null;
	private Spinner spiRadius = null;
	private Spinner spiCategory = null;
	private TextView tevLocation;

	private LocationManager locationManager = null;

	/**
	 * Flattened results of the latest search, one entry per store. It is recreated in onResume and
	 * appended to by createListStoreRetailer.
	 */
	private ArrayList<StoreRetailer> storeRetailers = null;
	/**
	 * True when a search succeeded but found nothing, or geocoding matched no place. showStoreList
	 * then sends only this flag. Only onResume clears it.
	 */
	private boolean noRecordFlag = false;
	
	/**
	 * The running address lookup, kept so cancelRetrievingCurrentLocation can stop it. It is null
	 * after a cancel.
	 */
	private SearchCurrentLocationTask sclTask;
	
	/**
	 * Written by whichever location listener fires first, and read by the background tasks once
	 * locationFound is true.
	 */
	private double currentLat;
	private double currentLon;
	/** Set after the coordinates, so a background task that sees it also sees them. */
	private volatile boolean locationFound = false;
	/**
	 * True while the "no location provider" alert is open, so onResume does not start a lookup
	 * that would only time out. Either alert button clears it.
	 */
	private boolean showingNoGpsAlert = false;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Choose the layout for the active tab
		switch (settings.getActiveTabId()) {
		case R.id.tab_vouchers:
			setMainContentView(R.layout.voucher_store_search);
			break;

		default:
			setMainContentView(R.layout.card_store_search);
			break;
		}

		initializeData();

		// Paired with decreaseViewLevel when the cancel button finishes this screen.
		settings.increaseViewLevel();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onResume() {	
		super.onResume();
		// Search state is reset on every resume, so results from an earlier search never leak into
		// the next list.
		noRecordFlag = false;
		storeRetailers = new ArrayList<StoreRetailer>();
		// Re-registers the listeners that onStop removed and resets locationFound. A new lookup
		// only starts if no provider alert is showing.
		startLocationService();
		if(rabUseCurrent.isChecked() && !showingNoGpsAlert )
		{
			sclTask = new SearchCurrentLocationTask();
			sclTask.execute();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates while the screen is not visible. Any unfinished address lookup is
		// cancelled too, and onResume starts both again.
		if (locationManager != null) {
			if (locListenerGps != null)
				locationManager.removeUpdates(locListenerGps);
			if (locListenerNet != null)
				locationManager.removeUpdates(locListenerNet);
		}
		
		cancelRetrievingCurrentLocation();
	}

	/**
	 * Initialize UI components
	 */
	private void initializeData() {
		

		rabUseCurrent = (RadioButton) findViewById(R.id.optUseCurrent);
		rabEnterLocation = (RadioButton) findViewById(R.id.optEnterLocation);
		edtLocation = (ExtendedEditText) findViewById(R.id.edtLocation);
		edtLocation.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// if enter key is pressing
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Hide soft keyboard
					hideSoftKeyboard(edtLocation);
					// Consuming Enter only hides the keyboard, so the key neither adds a line nor
					// triggers a search.
					return true;
				}
				return false;
			}
		});
		
		tevLocation = (TextView) findViewById(R.id.ssd_location);
		// Focus goes to the address label rather than the edit field, so the keyboard does not pop
		// up when the screen opens.
		tevLocation.requestFocus();
		tevLocation.setOnClickListener(this);
		
		spiRadius = (Spinner) findViewById(R.id.spnRadius);
		spiCategory = (Spinner) findViewById(R.id.ssd_category);
		
		// The category spinner lists every BusinessType value. The selected one becomes the only
		// business type sent in the store request.
		ArrayAdapter<BusinessType> catAdapter = new ArrayAdapter<BusinessType>(
				getApplicationContext(), android.R.layout.simple_spinner_item,
				BusinessType.values());

		catAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiCategory.setAdapter(catAdapter);

		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		RadioGroup group = (RadioGroup) findViewById(R.id.grpLocationType);
		group.setOnCheckedChangeListener(this);

		// Initialize Radius spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.radiuses, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiRadius.setAdapter(adapter);
	}

	private void startLocationService() {
		boolean isGpsEnabled = false;
		boolean isNetworkEnabled = false;
		// Cleared before listeners are registered, so only a fix that arrives after this call can
		// satisfy a waiting task.
		locationFound = false;

		// Start retrieving current geo location
		if (locationManager == null)
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Get whether gps is enable or not
		try {
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		// Get whether network provider is enabled or not
		try {
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		
		// The alert only matters in current-location mode. With no provider enabled, no fix can
		// ever arrive.
		if(rabUseCurrent.isChecked() && !isGpsEnabled && !isNetworkEnabled )
		{
			showNoGpsAlert();
			showingNoGpsAlert=true;
			
		}

		// if gps provider is enabled, then get current geo location by gps
		if (isGpsEnabled) {
			// A minimum time and distance of 0 asks for every update. The listeners unregister
			// themselves after the first one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locListenerGps);
		}
		
		if (isNetworkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locListenerNet);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.ssd_location:
			
			// Tapping the address label switches to typed-entry mode. Checking the radio button
			// fires onCheckedChanged, which clears the field and cancels the lookup before the
			// keyboard is shown.
			rabEnterLocation.setChecked(true);
			tevLocation.setVisibility(View.GONE);
			
			edtLocation.setVisibility(View.VISIBLE);
			edtLocation.requestFocus();
			
			showSoftKeyboard(edtLocation);
			
			break;
		case R.id.btnSearch:
			if (isValid()) {
				if (rabUseCurrent.isChecked()) {
					
					// The address lookup is stopped, but the fix listeners stay registered.
					// SearchStoresTask waits on locationFound itself.
					cancelRetrievingCurrentLocation();
						
					GetStoresByDistanceRequest getStoresByDistanceRequest = new GetStoresByDistanceRequest();
					// Coordinates 0, 0 are placeholders. SearchStoresTask overwrites them with the
					// current fix before the request is sent.
					setSearchStoreRequestParam(getStoresByDistanceRequest, 0, 0);
					new SearchStoresTask().execute(getStoresByDistanceRequest);

				} else {
					// Geocode your location entered by user
					GeocodeRequest xmlGeocodeRequest = new GeocodeRequest(edtLocation.getText().toString(), FormatType.XML, Boolean.FALSE);
					new SearchStoresByYourLocationTask().execute(xmlGeocodeRequest);
				}	
			}
			
			break;
		case R.id.btnCancel:
			// Undoes the increaseViewLevel from onCreate.
			settings.decreaseViewLevel();
			finish();

			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCheckedChanged(RadioGroup parent, int rabId) {
		if (rabId == R.id.optUseCurrent) {
			
			edtLocation.setVisibility(View.GONE);
			tevLocation.setVisibility(View.VISIBLE);
			
			hideSoftKeyboard(edtLocation);
			
			// Resets locationFound and re-registers the listeners, which may show the provider
			// alert. A fresh lookup then waits for a new fix.
			startLocationService();
			
			sclTask = new SearchCurrentLocationTask();
			sclTask.execute();
		
		} else if (rabId == R.id.optEnterLocation) {
			
			tevLocation.setVisibility(View.GONE);
			edtLocation.setVisibility(View.VISIBLE);
			// Switching modes always starts with an empty field, so a previously shown current
			// address is not searched as typed text.
			edtLocation.setText("");
			
			cancelRetrievingCurrentLocation();
			
		}
	}

	private boolean isValid() {
		boolean status = false;

		// An empty typed location is reported on the field first. The network check only runs once
		// the input is acceptable.
		if (rabEnterLocation.isChecked() && StringUtils.isEmpty(edtLocation.getText())) {
			errorHandler.setError(edtLocation, R.string.store_search_opt_enter_your_location_error_msg);
		} else if (!((PGApplication) getApplication()).isInternetConnectionAvailable()) {
			errorHandler.showNoNetworkMessage(this);
		} else {
			status = true;
		}

		return status;
	}

	/**
	 * @param getStoresByDistanceRequest
	 * @param lat
	 * @param lon
	 */
	private void setSearchStoreRequestParam(GetStoresByDistanceRequest getStoresByDistanceRequest,
			double lat, double lon) {

		// Shared by all three search paths, so a request's category, card or voucher filter,
		// radius and 50-store limit always match the current screen.
		int activeTabId = settings.getActiveTabId();
		List<BusinessType> businessTypes = new ArrayList<BusinessType>();
		businessTypes.add((BusinessType) spiCategory.getSelectedItem());
		getStoresByDistanceRequest.setBusinessTypes(businessTypes);

		if (activeTabId == R.id.tab_vouchers) {
			getStoresByDistanceRequest.setCardVoucherType(CardVoucherType.VOUCHER_ONLY);
		} else {
			getStoresByDistanceRequest.setCardVoucherType(CardVoucherType.CARD_ONLY);
			// Card searches also carry the card scheme from settings, parsed as a long. Voucher
			// searches set no scheme.
			getStoresByDistanceRequest.setCardScheme(Long.parseLong(settings.getCardSchema()));
		}

		// Distance is always given in miles
		getStoresByDistanceRequest.setDistanceType(DistanceType.MILES);
		getStoresByDistanceRequest.setFormatType(FormatType.XML);

		getStoresByDistanceRequest.setLat(lat);
		getStoresByDistanceRequest.setLng(lon);
		getStoresByDistanceRequest.setMaxStores(50);
		getStoresByDistanceRequest.setRadius(getRadius());
	}

	/**
	 * Get the selected radius
	 * 
	 * @return radius, or 0 if it cannot be parsed
	 */
	private int getRadius() {
		int radius = 0;
		try {
			// Takes the text before the first space of the selected item, so an item reading "10
			// miles" gives 10. Any parse failure is logged and leaves the radius at 0.
			radius = Integer.parseInt((spiRadius.getSelectedItem().toString()).split(" ")[0]);
		} catch (Exception ex) {
			Log.e(TAG, "Message=" + ex.getMessage());
		}

		return radius;
	}

	/**
	 * @param retailers
	 */
	private void createListStoreRetailer(List<Retailer> retailers) {
		// Each store becomes its own entry carrying its retailer's company name. Two retailers
		// with 3 and 1 stores add 4 entries. The list is appended to, not cleared.
		for (Retailer retailer : retailers) {
			for (Store store : retailer.getStores()) {
				StoreRetailer storeRetailer = new StoreRetailer();
				storeRetailer.setAddressLine1(store.getAddressLine1());
				storeRetailer.setAddressLine2(store.getAddressLine2());
				storeRetailer.setAddressLine3(store.getAddressLine3());
				storeRetailer.setAddressLine4(store.getAddressLine4());
				storeRetailer.setCompanyName(retailer.getCompanyName());
				storeRetailer.setDistance(store.getDistance());
				storeRetailer.setFormattedAddress(store.getFormattedAddress());
				storeRetailer.setLat(store.getLat());
				storeRetailer.setLng(store.getLng());
				storeRetailer.setPhoneNumber(store.getPhoneNumber());
				storeRetailer.setPostCode(store.getPostCode());
				storeRetailer.setRank(store.getRank());
				storeRetailers.add(storeRetailer);
			}
		}
	}

	/**
	 * Convert to simple structure
	 * 
	 * @param response
	 *            stores
	 */
	private void convertToSimpleStructure(GeoGetStoresByDistanceResponse response) {
		// A null response or null retailer list adds nothing.
		if (response != null) {
			List<Retailer> retailers = response.getRetailers();
			if (retailers != null) {
				createListStoreRetailer(retailers);
			}
		}
	}

	// listener for the OK and close buttons of the location popup
	private final View.OnClickListener dialogListener = new View.OnClickListener() {
		public void onClick(View view) {
			final int id = view.getId();

			// The OK button's tag holds the location spinner, set in showLocationPopup. The chosen
			// match's coordinates and formatted address go to SearchStoresTask as its two
			// parameters.
			if (id == R.id.btnOk) {
				Spinner spnLocation = (Spinner) view.getTag();
				MatchedLocation ml = (MatchedLocation) spnLocation.getSelectedItem();
				GetStoresByDistanceRequest getStoresByDistanceRequest = new GetStoresByDistanceRequest();
				setSearchStoreRequestParam(getStoresByDistanceRequest, ml.getLat(), ml.getLng());

				new SearchStoresTask().execute(getStoresByDistanceRequest, ml.getFormattedAddress());

				dialog.dismiss();
			}

			if (id == R.id.btnClose) {
				dialog.dismiss();
			}
		}
	};
	/**
	 * Replaced on each popup. dialogListener always dismisses the latest one.
	 */
	private Dialog dialog;

	private void showLocationPopup(List<MatchedLocation> matchedLocations) {
		dialog = new Dialog(this);
		dialog.setTitle(R.string.store_search_popup);
		dialog.setContentView(R.layout.location_popup);

		Spinner spnLocation = (Spinner) dialog.findViewById(R.id.spnLocation);

		// Create the adapter to display the list of matched locations
		ArrayAdapter<MatchedLocation> adapterLocations = new ArrayAdapter<MatchedLocation>(this,
				android.R.layout.simple_spinner_item, matchedLocations);
		adapterLocations
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLocation.setAdapter(adapterLocations);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		// Stored as a tag so the shared dialogListener can find this popup's spinner without a
		// field.
		btnOk.setTag(spnLocation);
		btnOk.setOnClickListener(dialogListener);
		dialog.findViewById(R.id.btnClose).setOnClickListener(dialogListener);

		dialog.show();
	}

	/**
	 * @param getStoresByDistanceRequest
	 */
	private GeoGetStoresByDistanceResponse processSearchStores(
			GetStoresByDistanceRequest getStoresByDistanceRequest) {
		// Failures never escape. A network failure and any other exception each come back as a
		// fresh response passed to errorHandler, with network failures handled separately.
		try {
			return httpsHelper.retrieveStores(getStoresByDistanceRequest);
		} catch (ResourceAccessException e) {
			GeoGetStoresByDistanceResponse result = new GeoGetStoresByDistanceResponse();
			errorHandler.networkErrorHandle(TAG, result, e);
			return result;
		} catch (Exception e) {
			GeoGetStoresByDistanceResponse result = new GeoGetStoresByDistanceResponse();
			errorHandler.commonErrorHandle(TAG, result, e);
			return result;
		}
	}

	/**
	 * @param storesResponse
	 * @return true if the response can be shown as a store list
	 */
	private boolean processStoresResponse(GeoGetStoresByDistanceResponse storesResponse) {
		boolean result = false;
		// A null response returns false without a message.
		if (storesResponse != null) {
			if (storesResponse.getErrorCode() == null) {
				// Any result code other than SUCCESSFUL is shown as a toast, and no list is
				// opened.
				if (storesResponse != null && !ServiceResultType.SUCCESSFUL.name().equals(storesResponse.getResultCode())) {
					errorHandler.showErrorToast(storesResponse.getResultCode());
				} else {
					// A successful response with no retailers is still a result. It sets
					// noRecordFlag so the list screen can show its empty state.
					if (storesResponse != null && storesResponse.getRetailers() != null && storesResponse.getRetailers().size() > 0) {
						convertToSimpleStructure(storesResponse);
					} else {
						noRecordFlag = true;
					}
					result = true;
				}
			} else {
				errorHandler.showErrorToast(storesResponse.getErrorMessage());
			}
		}
		return result;
	}

	private void showStoreList(GeoGetStoresByDistanceResponse storesResponse, String currentAddress) {

		final Intent intent = new Intent(getApplicationContext(), StoreListActivity.class);
		if (!noRecordFlag) {
			// Entries are ordered by ascending rank, with null entries first. When noRecordFlag is
			// set, storesResponse may be null and is not read.
			Collections.sort(storeRetailers, new Comparator<StoreRetailer>() {
				int rVal = 0;

				@Override
				public int compare(StoreRetailer sr1, StoreRetailer sr2) {
					if ((sr1 == null) && (sr2 == null)) {
						rVal = 0;
					} else if ((sr1 != null) && (sr2 == null)) {
						rVal = 1;
					} else if ((sr1 == null) && (sr2 != null)) {
						rVal = -1;
					} else {
						Long rank1 = Long.valueOf(sr1.getRank());
						Long rank2 = Long.valueOf(sr2.getRank());
						rVal = rank1.compareTo(rank2);
					}
					return rVal;
				}
			});
			intent.putParcelableArrayListExtra("AVAIABLE_RECORD", storeRetailers);
			intent.putExtra("LATITUDE", storesResponse.getLat());
			intent.putExtra("LONGITUDE", storesResponse.getLng());
			intent.putExtra("CURRENT_ADDRESS", currentAddress);
		}
		// Always sent, so the list screen can tell an empty search from a filled one.
		intent.putExtra("NO_RECORD_FLAG", noRecordFlag);

		startActivity(intent);
	}

	class SearchStoresByYourLocationTask extends
			AsyncTask<GeocodeRequest, Void, GeoGetStoresByDistanceResponse> {

		private List<MatchedLocation> matchedLocations = null;
		/**
		 * Formatted address of the single geocode match. It is passed on to the list screen as the
		 * current address.
		 */
		public String matchedAddress = "";

		private GeoGetStoresByDistanceResponse retrieveStoresResponse(
				GeocodeRequest... geocodeRequests) {
			GeocodeResponse geocodeResponse;
			try {
				// The geocode and, on one match, the store search both run in this background
				// call.
				geocodeResponse = httpsHelper.retrieveGeocode(geocodeRequests[0]);
			} catch (ResourceAccessException e) {
				geocodeResponse = new GeocodeResponse();
				errorHandler.networkErrorHandle(TAG, geocodeResponse, e);
			} catch (Exception e) {
				geocodeResponse = new GeocodeResponse();
				errorHandler.commonErrorHandle(TAG, geocodeResponse, e);
			}

			return processGeocodeResponse(geocodeResponse);
		}

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected GeoGetStoresByDistanceResponse doInBackground(GeocodeRequest... geocodeRequests) {
			return retrieveStoresResponse(geocodeRequests);
		}

		@Override
		protected void onPostExecute(GeoGetStoresByDistanceResponse result) {
			// A null result means the geocode produced no store search. No match shows the empty
			// list, and several matches open the chooser popup.
			if (result == null) {
				if (noRecordFlag) {
					showStoreList(null, null);
				} else if (matchedLocations != null && matchedLocations.size() > 1) {
					// Let the user choose one of the matched locations
					showLocationPopup(matchedLocations);
				}
			} else {
				// Covers a geocode error wrapped by processGeocodeResponse, as well as a finished
				// store search.
				if (processStoresResponse(result)) {
					showStoreList(result, matchedAddress);
				}
			}
			dismissProgressDialog();
		}

		/**
		 * Process geocode response
		 * 
		 * @param response
		 * @return stores near the single matched location, an error response,
		 *         or null when there is not exactly one match
		 */
		private GeoGetStoresByDistanceResponse processGeocodeResponse(final GeocodeResponse response) {
			GeoGetStoresByDistanceResponse result = null;
			if (response != null) {
				// A geocode error is repackaged as a store response with EXCEPTION and the
				// original message, so processStoresResponse shows it the same way.
				if (response.getErrorCode() != null) {
					result = new GeoGetStoresByDistanceResponse();
					result.setErrorCode(ErrorType.EXCEPTION);
					result.setErrorMessage(response.getErrorMessage());
				} else {
					matchedLocations = response.getMatchedLocations();
					if (matchedLocations == null || matchedLocations.isEmpty()) {
						noRecordFlag = true;
					} else if (matchedLocations.size() == 1) {
						MatchedLocation matchedLocation = response.getMatchedLocations().get(0);
						
						matchedAddress = matchedLocation.getFormattedAddress();

						GetStoresByDistanceRequest getStoresByDistanceRequest = new GetStoresByDistanceRequest();
						setSearchStoreRequestParam(getStoresByDistanceRequest,
								matchedLocation.getLat(), matchedLocation.getLng());
						result = processSearchStores(getStoresByDistanceRequest);
					}
				}
			}

			return result;
		}
	}

	class SearchStoresTask extends
			AsyncTask<Object, Void, GeoGetStoresByDistanceResponse> {
		
		private boolean useCurLocChecked = false;
		private String matchedAddress = "";

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			// The mode is read here on the UI thread, because doInBackground must not touch views.
			// In current-location mode the address shown in the field becomes the one passed to
			// the list.
			if (rabUseCurrent.isChecked())
			{
				useCurLocChecked = true;
				matchedAddress = edtLocation.getText().toString();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected GeoGetStoresByDistanceResponse doInBackground(Object... params) {
			
			GeoGetStoresByDistanceResponse result = null;
			
			if (useCurLocChecked) {
				try {
					// Polls every 100 ms and counts only the waits without a fix, so the request
					// gives up after about 300 polls, close to 30 seconds.
					int maxTimeoutCounter = 0;
					
					// Wait up to 30 seconds for a location fix
					while(!locationFound && maxTimeoutCounter < 30000)
					{
						Thread.sleep(100);
						if (!locationFound)
						{
							maxTimeoutCounter += 100;
						}
					}
					
					if (locationFound)
					{					

						GetStoresByDistanceRequest getStoresByDistanceRequest = (GetStoresByDistanceRequest) params[0];
						getStoresByDistanceRequest.setLat(currentLat);
						getStoresByDistanceRequest.setLng(currentLon);
						result = processSearchStores(getStoresByDistanceRequest);
					}
				} catch (InterruptedException ie) {}
			}
			else
			{
				// Here the caller is the popup's OK button, which passes the request and the
				// chosen address as two parameters.
				result = processSearchStores((GetStoresByDistanceRequest) params[0]);
				matchedAddress = (String) params[1];
			}

			return result;
		}

		@Override
		protected void onPostExecute(GeoGetStoresByDistanceResponse result) {
			// A timed-out wait sends nothing. The user gets the location report dialog instead of
			// a list.
			if (useCurLocChecked && !locationFound) {
				showLocationReport();
			} else {
				if (processStoresResponse(result)) {
					showStoreList(result, matchedAddress);
				}
			}
			dismissProgressDialog();
		}
	}
	
	class SearchCurrentLocationTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Set only by onPostExecute, so cancelRetrievingCurrentLocation skips tasks that have
		 * already finished.
		 */
		public boolean finishedStatus = false;

		/** The address of the fix, set in doInBackground and shown by onPostExecute. */
		private String retrievedAddr = null;
		
		@Override
		protected void onPreExecute() {
			setProgressBarVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			setProgressBarVisibility(View.GONE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				int maxTimeoutCounter = 0;
												
				// Wait up to 30 seconds for a location fix
				while(!locationFound && maxTimeoutCounter < 30000)
				{
					Thread.sleep(100);
					if (!locationFound)
					{
						maxTimeoutCounter += 100;
					}
					// Checking isCancelled lets a cancel end the wait early even if the sleep was
					// not interrupted.
					if (isCancelled()) break;
				}
				
			} catch (InterruptedException ie) {
			}

			// The address is looked up here, off the UI thread, as the geocoder may go over the
			// network.
			if (locationFound)
			{
				Geocoder geocoder = new Geocoder(StoreSearchActivity.this, Locale.getDefault());
				try {
					List<Address> addrLst = geocoder.getFromLocation(currentLat, currentLon, 1);
					if (addrLst != null && !addrLst.isEmpty())
					{
						Address address = addrLst.get(0);
						int maxLines = address.getMaxAddressLineIndex();
						StringBuilder strAddr = new StringBuilder();
						for (int i=0; i<=maxLines; i++)
						{
							strAddr.append(address.getAddressLine(i));
							if (i<maxLines)
							{
								strAddr.append(", ");
							}
						}
						retrievedAddr = strAddr.toString();
					}
				} catch (IOException e) {}
			}
				
			return locationFound;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
			{
				if (retrievedAddr != null)
				{
					// The address fills both the label and the hidden edit field. SearchStoresTask
					// later reads it from the field as the current address.
					tevLocation.setText(retrievedAddr);
					edtLocation.setText(retrievedAddr);
				}
			}
			else
			{
				showLocationReport();
			}
			
			setProgressBarVisibility(View.GONE);
			finishedStatus = true;
		}

	}
	
    private void setProgressBarVisibility(int visible) {
	    findViewById(R.id.store_search_progressbar).setVisibility(visible);
    }
    
    private void cancelRetrievingCurrentLocation() {
    	// A finished task is left alone, so the field keeps pointing at it.
    	if (sclTask != null && !sclTask.finishedStatus){
			sclTask.cancel(true);
			sclTask = null;
		}
    }
	
	/**
	 * Location event listener
	 */
	private final LocationListener locListenerGps = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// The coordinates are written before the volatile flag, so a task that reads
			// locationFound as true also sees them.
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();

			locationFound = true;

			// The first fix from either provider ends both subscriptions, so later fixes cannot
			// change the coordinates mid-search.
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locListenerNet);
		}
	};
	
	/**
	 * Location event listener
	 */
	private final LocationListener locListenerNet = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();

			locationFound = true;

			// Mirrors the GPS listener: whichever provider answers first wins and unregisters the
			// other.
			locationManager.removeUpdates(this);
			locationManager.removeUpdates(locListenerGps);
		}
	};
	
	private void showNoGpsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.gps_title));
		builder.setMessage(getString(R.string.gps_message));
		// Not cancelable, so showingNoGpsAlert can only be cleared through one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.btn_pos_title),
				new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int id) {
						dialog.dismiss();
						showingNoGpsAlert = false;
						// After the user returns from location settings, onResume runs
						// startLocationService again and picks up any provider they enabled.
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				});
		builder.setNegativeButton(getString(R.string.btn_neg_title),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						showingNoGpsAlert = false;			
						if (rabUseCurrent.isChecked()) {
							// Switches to an entered place: onCheckedChanged shows the empty
							// address field and cancels any lookup.
							rabEnterLocation.setChecked(true);
						}
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private void showLocationReport() {
		// Shown when no fix arrived within the wait, whether from the address lookup or the store
		// search.
		errorHandler.showAlertDialog(this,
				getString(R.string.store_search_msg_gps_title),
				getString(R.string.store_search_msg_gps_content));
	}

}
