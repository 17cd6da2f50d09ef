/*
 * Shows a list of store retailers passed in through the intent, or a no-result message with a
 * button back to the search when the caller sets NO_RECORD_FLAG. The list, the current coordinates
 * and the address are read once in onCreate and kept in fields. A row tap packs one store's
 * details into extras for StoreDetailActivity, and the map bar button hands the whole list and
 * position to StoreMapActivity. The screen raises the shared view level when created, and the
 * try-search button lowers it again before finishing.
 */
package com.pellafen.mobile.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.model.StoreRetailer;
import com.pellafen.mobile.android.util.NumberFormatter;
import com.pellafen.mobile.android.view.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends AbstractListActivity implements
	View.OnClickListener {

    /**
     * Null until init runs, and it stays null on the no-record path; launchDetailActivity checks
     * for that before indexing into it.
     */
    private ArrayList<StoreRetailer> listStoreRetailer = null;

    /**
     * Current position in plain degrees, as read from the LATITUDE and LONGITUDE extras; both stay
     * 0.0 when those extras are absent.
     */
    private double currentLat, currentLon;

    private String currentAddress = null;

    private boolean noRecordFlag = false;

    /**
     * Cleared after the first map launch and never set back to true.
     */
    private boolean newActivityFlag = true;

    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);

    	Bundle extras = null;

    	// The voucher tab gets its own header and every other tab gets the card header. It is
    	// added before either init path runs, so both paths show it.
    	switch (settings.getActiveTabId()) {
    	case R.id.tab_vouchers:
    	    addHeaderView(R.layout.voucher_store_list_header);
    	    break;
    	default:
    	    addHeaderView(R.layout.card_store_list_header);
    	}

    	// With no extras neither init path runs, so no list adapter is set. getBoolean returns
    	// false for a missing key, so only an explicit true flag takes the no-record path.
    	extras = getIntent().getExtras();

    	if (extras != null) {
    	    noRecordFlag = extras.getBoolean("NO_RECORD_FLAG");

    	    if (noRecordFlag) {
    		initWhenNoRecord();
    	    } else {
    		init(extras);
    	    }
    	}

    	// Paired with decreaseViewLevel in the try-search handler in onClick.
    	settings.increaseViewLevel();
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
	// The id, not the position, is used as the list index. The position counts the header row
	// added in onCreate, while the id comes from the ArrayAdapter, which returns its own index.
	// For the first store below the header, position is 1 and id is 0.
	launchDetailActivity((int) id);

    }

    private void launchDetailActivity(final int selectedItem) {
	// The intent is started even when the list is null or empty, in which case it carries no store
	// extras.
	Intent intent = new Intent(getApplicationContext(), StoreDetailActivity.class);

	if (listStoreRetailer != null && !listStoreRetailer.isEmpty()) {
	    StoreRetailer storeRetailer = listStoreRetailer.get(selectedItem);

	    intent.putExtra("COMPANY", storeRetailer.getCompanyName());
	    intent.putExtra("TELEPHONE", storeRetailer.getPhoneNumber());

	    // Address detail
	    intent.putExtra("ADDRESS1", storeRetailer.getAddressLine1());
	    intent.putExtra("ADDRESS2", storeRetailer.getAddressLine2());
	    intent.putExtra("ADDRESS3", storeRetailer.getAddressLine3());
	    intent.putExtra("ADDRESS4", storeRetailer.getAddressLine4());
	    intent.putExtra("POSTCODE", storeRetailer.getPostCode());
	    // Distance is sent as already formatted text, built the same way as in the row view.
	    intent.putExtra("DISTANCE",
		    getString(R.string.distance_miles, NumberFormatter.formatDistance((storeRetailer.getDistance()))));

	    // Construct the direction information
	    intent.putExtra("DIR_LAT", storeRetailer.getLat() * 1E6);
	    intent.putExtra("DIR_LON", storeRetailer.getLng() * 1E6);
	    intent.putExtra("DIR_CURR_LAT", currentLat);
	    intent.putExtra("DIR_CURR_LON", currentLon);
	}

	startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
	// Only two views register this listener: btnTrySearch in initWhenNoRecord and the map bar
	// button in init. The default branch therefore handles the map button.
	switch (v.getId()) {
	case R.id.btnTrySearch: {
	    // Go back to the previous screen
	    settings.decreaseViewLevel();
		finish();
		break;
	    }
	default: {
		Intent intent = new Intent(getApplicationContext(), StoreMapActivity.class);

		// Only the first launch creates a new map activity; later ones bring it to the front
		if (!newActivityFlag) {
		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		newActivityFlag = false;

		// The list and position this screen read are passed on under the same keys that
		// StoreMapActivity reads.
		intent.putParcelableArrayListExtra("AVAIABLE_RECORD", listStoreRetailer);
		intent.putExtra("LATITUDE", currentLat);
		intent.putExtra("LONGITUDE", currentLon);
		intent.putExtra("CURRENT_ADDRESS", currentAddress);

		startActivity(intent);
		break;
	    }
	}
    }

    /**
     * Binds each StoreRetailer to a store_row view, reusing recycled rows through a ViewHolder
     * stored as the view's tag.
     */
    private class StoreAdapter extends ArrayAdapter<StoreRetailer> {

	public StoreAdapter(final Context context, final int textViewResourceId, final List<StoreRetailer> objects) {
	    super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
	    View view = convertView;

	    StoreRetailer item = getItem(position);

	    if (item != null) {
		ViewHolder viewHolder = null;

		// A new row is inflated and its TextViews are looked up once. A recycled row gets them
		// back from its tag, which avoids repeating the findViewById calls.
		if (view == null) {
		    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		    view = vi.inflate(R.layout.store_row, null);

		    viewHolder = new ViewHolder();
		    viewHolder.tevCompanyName = (TextView) view.findViewById(R.id.tevCompanyName);
		    viewHolder.telephone = (TextView) view.findViewById(R.id.tevTelephoneNumber);
		    viewHolder.distance = (TextView) view.findViewById(R.id.tevDistance);
		    viewHolder.address = (TextView) view.findViewById(R.id.tevAddressDetail);

		    view.setTag(viewHolder);
		} else {
		    viewHolder = (ViewHolder) view.getTag();
		}

		// Each field is checked because findViewById returns null when the layout lacks that id.
		if (viewHolder.tevCompanyName != null) {
		    viewHolder.tevCompanyName.setText(item.getCompanyName());
		}

		if (viewHolder.telephone != null) {
		    viewHolder.telephone.setText(item.getPhoneNumber());
		}

		if (viewHolder.distance != null) {
		    viewHolder.distance.setText(getString(R.string.distance_miles,
			    NumberFormatter.formatDistance(item.getDistance())));
		}

		if (viewHolder.address != null) {
		    viewHolder.address.setText(item.getFormattedAddress());
		}
	    }

	    return view;
	}
    }

    private void initWhenNoRecord() {
	// The list is hidden and the try-search button is shown in its place, with the no-result text
	// in the empty view.
	emptyView = (TextView) findViewById(R.id.emptyView);
	emptyView.setText(getString(R.string.store_search_msg_no_result_found));

	hideLimaBar();

	getListView().setVisibility(View.GONE);

	Button btnTrySearch = (Button) findViewById(R.id.btnTrySearch);
	btnTrySearch.setOnClickListener(this);
	btnTrySearch.setVisibility(View.VISIBLE);

	if (listStoreRetailer != null) {
	    listStoreRetailer.clear();
	}
    }

    private void init(final Bundle extras) {
	// Starts as an empty list and is replaced by getDataFromIntent when the intent carries
	// AVAIABLE_RECORD. The adapter is created only after that, so it wraps the replacement list.
	listStoreRetailer = new ArrayList<StoreRetailer>();

	findViewById(R.id.lima_bar_map).setOnClickListener(this);

	getDataFromIntent(extras);

	TextView txtAddress = (TextView) findViewById(R.id.tevCurrentLocation);
	txtAddress.setText(currentAddress);

	setListAdapter(new StoreAdapter(this, R.layout.store_row, listStoreRetailer));
    }

    private void getDataFromIntent(final Bundle extras) {
	// Each value is read only when its key is present, so a missing extra leaves its field
	// unchanged.
	if (extras.containsKey("AVAIABLE_RECORD")) {
	    listStoreRetailer = extras.getParcelableArrayList("AVAIABLE_RECORD");
	}

	if (extras.containsKey("LATITUDE")) {
	    currentLat = extras.getDouble("LATITUDE");
	}

	if (extras.containsKey("LONGITUDE")) {
	    currentLon = extras.getDouble("LONGITUDE");
	}

	if (extras.containsKey("CURRENT_ADDRESS")) {
	    currentAddress = extras.getString("CURRENT_ADDRESS");
	}
    }
}
