/*
 * Shows the current position and a list of store retailers as pins on a map, with a button that
 * toggles satellite view and one that returns to the list. onCreate reads the intent extras into
 * fields, wires the buttons and starts LoadOverlayItemTask. The task shows a progress dialog and
 * builds a green-pin overlay for the current location and a pink-pin overlay for the stores off
 * the UI thread. It then adds both overlays to the map, fits zoom and centre to all the points,
 * and dismisses the dialog through the handler. Tapping a store's balloon opens
 * StoreDetailActivity with that store's details.
 */
package com.pellafen.mobile.android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.model.StoreRetailer;
import com.pellafen.mobile.android.util.NumberFormatter;
import com.pellafen.mobile.android.view.widget.BalloonItemizedOverlay;
import com.pellafen.mobile.android.view.widget.CustomItem;

import java.util.ArrayList;
import java.util.List;

public class StoreMapActivity extends AbstractMapActivity implements
	View.OnClickListener {

    private Button btnMap = null;

    private MapView map = null;

    private MapController mapController = null;

    private List<Overlay> mapOverlays = null;

    private ProgressDialog dialog = null;

    private String currentAddress = null;

    /**
     * Current position in plain degrees; it is converted to microdegrees for GeoPoints and for the
     * bounding box.
     */
    private double currentLatitude, currentLongtitude;

    private ArrayList<StoreRetailer> listStoreRetailer = null;

    /**
     * Created on the UI thread with the activity, so the dismissal runs there once the message
     * sent at the end of onPostExecute is handled.
     */
    private final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(final Message msg) {
		dialog.dismiss();
	    }
	};

    @Override
    public void onCreate(final Bundle icicle) {
    	super.onCreate(icicle);

    	// init must run before changeTitle, which reads btnMap and map as assigned there.
    	init();

    	changeTitle();

    	settings.increaseViewLevel();
    }

    @Override
    protected boolean isRouteDisplayed() {
    	// MapActivity requires this method; no route is drawn on this map.
    	return false;
    }

    private void init() {
    	Bundle bundle = getIntent().getExtras();

    	// Extras are read before the task starts, because doInBackground iterates the store list
    	// and reads the position fields.
    	if (bundle != null) {
    	    getDataFromIntent(bundle);
    	}

    	btnMap = (Button) findViewById(R.id.lima_bar_map);
    	map = (MapView) findViewById(R.id.map);

    	findViewById(R.id.lima_bar_list).setOnClickListener(this);

    	btnMap.setOnClickListener(this);

    	// mapController and mapOverlays must be set before the task is executed, since
    	// onPostExecute uses both and onPreExecute uses map.
    	mapController = map.getController();

    	mapOverlays = map.getOverlays();

    	new LoadOverlayItemTask().execute();
    }

    private void changeTitle() {
	// The button names the mode a tap will switch to: while satellite view is on it reads map,
	// otherwise it reads satellite.
	btnMap.setText((map.isSatellite()) ? R.string.lima_bar_map : R.string.lima_bar_satellite);
    }

    private void getDataFromIntent(final Bundle extras) {
	if (extras.containsKey("AVAIABLE_RECORD")) {
	    listStoreRetailer = extras.getParcelableArrayList("AVAIABLE_RECORD");
	}

	if (extras.containsKey("LATITUDE")) {
	    currentLatitude = extras.getDouble("LATITUDE");
	}

	if (extras.containsKey("LONGITUDE")) {
	    currentLongtitude = extras.getDouble("LONGITUDE");
	}

	if (extras.containsKey("CURRENT_ADDRESS")) {
	    currentAddress = extras.getString("CURRENT_ADDRESS");
	}
    }

    private GeoPoint getCurrentLocation() {
    	return getPoint(currentLatitude, currentLongtitude);
    }

    private void createDialog() {
    	dialog = new ProgressDialog(this);
    	dialog.setMessage(getString(R.string.store_map_dialog_title));
    	dialog.setCancelable(true);
    	dialog.show();
    }

    private GeoPoint getPoint(final double lattitude, final double longtitude) {
    	// Degrees become integer microdegrees, truncated toward zero: 1.5 gives 1500000, and
    	// -0.0000015 gives -1.
    	return new GeoPoint((int) (lattitude * 1E6), (int) (longtitude * 1E6));
    }

    @Override
    public void onClick(final View v) {
    	int viewId = v.getId();
    	// The list screen is brought to the front rather than recreated, and it gets the same list
    	// and position under the keys it reads.
    	if (viewId == R.id.lima_bar_list) {
    	    Intent intent = new Intent(getApplicationContext(), StoreListActivity.class);
    	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	    intent.putParcelableArrayListExtra("AVAIABLE_RECORD", listStoreRetailer);
    	    intent.putExtra("LATITUDE", currentLatitude);
    	    intent.putExtra("LONGITUDE", currentLongtitude);
    	    intent.putExtra("CURRENT_ADDRESS", currentAddress);

    	    startActivity(intent);
    	} else if (viewId == R.id.lima_bar_map) {
    	    // Toggles the imagery first and then relabels the button to match the new state.
    	    map.setSatellite(!map.isSatellite());
    	    changeTitle();
    	}
    }
    
    /**
     * Holds its items in its own list. addOverlay only stores an item, and nothing is shown until
     * populateNow is called.
     */
    private class StoreItemizedOverlay extends BalloonItemizedOverlay<CustomItem> {

	private final ArrayList<CustomItem> overlays = new ArrayList<CustomItem>();

	public StoreItemizedOverlay(final Drawable defaultMarker, final MapView mapView) {
	    // boundCenter sets the marker's bounds so the image is centred on its point.
	    super(boundCenter(defaultMarker), mapView);
	}

	public void addOverlay(final CustomItem overlay) {
	    overlays.add(overlay);
	}

	public void populateNow() {
	    // The focused index is cleared first. populate() then reads size() and createItem for
	    // every stored item, so it must follow the last addOverlay.
	    setLastFocusedIndex(-1);
	    populate();
	}

	@Override
	protected CustomItem createItem(final int i) {
	    // Returns the stored item itself, so repeated calls for the same index give the same
	    // object.
	    return overlays.get(i);
	}

	@Override
	public int size() {
	    return overlays.size();
	}

	@Override
	protected boolean onBalloonTap(final int index) {
	    CustomItem item = createItem(index);
	    
	    // Check if the current item is heart image or not.
	    if(!item.isHeart()) {
		Intent intent = new Intent(getApplicationContext(), StoreDetailActivity.class);
		
		intent.putExtra("COMPANY", item.getCompany());
		intent.putExtra("TELEPHONE", item.getTelephone());
		
		// Address detail
		intent.putExtra("ADDRESS1", item.getAddress1());
		intent.putExtra("ADDRESS2", item.getAddress2());
		intent.putExtra("ADDRESS3", item.getAddress3());
		intent.putExtra("ADDRESS4", item.getAddress4());
		intent.putExtra("POSTCODE", item.getPostCode());
		intent.putExtra("DISTANCE", item.getDistance());
		
		// Construct the direction information
		intent.putExtra("DIR_LAT", item.getPoint().getLatitudeE6());
		intent.putExtra("DIR_LON", item.getPoint().getLongitudeE6());
		intent.putExtra("DIR_CURR_LAT", currentLatitude);
		intent.putExtra("DIR_CURR_LON", currentLongtitude);
		
		startActivity(intent);
	    }
	    return true;
	}
    }

    private class LoadOverlayItemTask extends AsyncTask<Void, Void, Boolean> {
	private StoreItemizedOverlay currentOverlay = null;

	private StoreItemizedOverlay otherOverlay = null;

	private CustomItem customItem = null;

	/**
	 * The bounding box starts at inverted extremes, so the first point's coordinates replace all
	 * four values.
	 */
	private int minLat = Integer.MAX_VALUE, minLong = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE,
	maxLong = Integer.MIN_VALUE;

	private int getCoordinateE6(final double coordinate) {
	    return (int) (coordinate * 1E6);
	}

	@Override
	protected void onPreExecute() {
	    // Runs on the UI thread before doInBackground, so the dialog and both overlays exist
	    // before any items are added.
	    createDialog();

	    currentOverlay = new StoreItemizedOverlay(getResources().getDrawable(R.drawable.pin_green), map);
	    otherOverlay = new StoreItemizedOverlay(getResources().getDrawable(R.drawable.pin_pink), map);

	}

	@Override
	protected void onPostExecute(final Boolean result) {
	    super.onPostExecute(result);

	    // The map's overlays change only on the UI thread, which draws them.
	    currentOverlay.populateNow();
	    mapOverlays.add(currentOverlay);
	    otherOverlay.populateNow();
	    mapOverlays.add(otherOverlay);
	    
	    // Set the zoom level
	    mapController.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));

	    // Set the center of the map point
	    mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLong + minLong) / 2));

	    map.displayZoomControls(true);
	    map.setBuiltInZoomControls(true);

	    // Hide the progress dialog
	    handler.sendEmptyMessage(0);
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
	    // adding the Current Location marker
	    GeoPoint geo = getCurrentLocation();

	    // The current-location item carries only the address and is built with true as its last
	    // argument; the store items below pass false.
	    customItem = new CustomItem(geo, null, null, currentAddress, null, null, true);
	    currentOverlay.addOverlay(customItem);

	    // The current location seeds the box, so the box is never empty even with no stores.
	    // Example: a current point at (1.0, 2.0) and one store at (1.5, 1.0) give latitudes
	    // 1000000 to 1500000 and longitudes 1000000 to 2000000. onPostExecute then zooms to a span
	    // of 500000 by 1000000 and centres on (1250000, 1500000).
	    minLat = Math.min(getCoordinateE6(currentLatitude), minLat);
	    minLong = Math.min(getCoordinateE6(currentLongtitude), minLong);
	    maxLat = Math.max(getCoordinateE6(currentLatitude), maxLat);
	    maxLong = Math.max(getCoordinateE6(currentLongtitude), maxLong);

	    // Load the other StoreRetailer's pushpins
	    for (StoreRetailer storeRetailer : listStoreRetailer) {
		minLat = Math.min(getCoordinateE6(storeRetailer.getLat()), minLat);
		minLong = Math.min(getCoordinateE6(storeRetailer.getLng()), minLong);
		maxLat = Math.max(getCoordinateE6(storeRetailer.getLat()), maxLat);
		maxLong = Math.max(getCoordinateE6(storeRetailer.getLng()), maxLong);

		customItem = new CustomItem(getPoint(storeRetailer.getLat(), storeRetailer.getLng()), null, null,
			storeRetailer.getCompanyName(), storeRetailer.getPhoneNumber(), getString(
				R.string.distance_miles, NumberFormatter.formatDistance(storeRetailer.getDistance())), false);

		customItem.addItemAddresses(storeRetailer.getAddressLine1(), storeRetailer.getAddressLine2(),
			storeRetailer.getAddressLine3(), storeRetailer.getAddressLine4(), storeRetailer
			.getPostCode());
		otherOverlay.addOverlay(customItem);
	    }

	    // Populated in onPostExecute, after the loop, so size() covers every store.
	    return true;
	}
    }
}
