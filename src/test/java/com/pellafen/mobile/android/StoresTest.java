/*
 * Drives the store finder end to end. The search screen gets a place from a simulated location fix
 * or from typed text and starts the store list; the list opens a detail screen or the map; detail
 * and map start further intents, which are checked here without being run. A Geocoder shadow
 * registered through @Config returns one static address list to every Geocoder and records the
 * calling thread. Helpers seed PGSettings with the active tab and card before a search screen
 * opens, type a place and radius, read list rows past the header, and tap rows or views. Host
 * waits on the main looper for each started activity.
 */
package com.pellafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.pellafen.mobile.android.model.Card;
import com.pellafen.mobile.android.model.StoreRetailer;
import com.pellafen.mobile.android.util.PGSettings;
import com.pellafen.mobile.android.view.activity.StoreDetailActivity;
import com.pellafen.mobile.android.view.activity.StoreListActivity;
import com.pellafen.mobile.android.view.activity.StoreMapActivity;
import com.pellafen.mobile.android.view.activity.StoreSearchActivity;
import com.pellafen.mobile.android.view.widget.DoubleTapMapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Store search, store list, store detail and store map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoresTest.AddressGeocoder.class)
public class StoresTest {

    /**
     * Robolectric 4.18's geocoder shadow keeps its addresses per Geocoder, and the search makes its
     * own; this one answers every Geocoder with the same addresses.
     */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static, so every Geocoder instance sees the same list; setUp clears it so one test's
         * addresses do not leak into the next.
         */
        static final List<Address> addresses = new ArrayList<Address>();
        /**
         * Overwritten on each lookup, so it holds the thread of the most recent call.
         */
        static Thread askedOn;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Records the thread before answering, which lets a test check where the lookup ran.
            askedOn = Thread.currentThread();
            return addresses;
        }
    }

    /** Radius spinner positions ("1 mile", "5 miles", "10 miles", "25 miles", "100 miles"). */
    private static final int MILE_1 = 0, MILES_5 = 1, MILES_100 = 4;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Must follow reset; the shadow is static and is not cleared by Host.
        AddressGeocoder.addresses.clear();
    }

    // ---- store search ----

    @Test
    public void cardTabSearchesNearTheCurrentLocation() throws Exception {
        // The search screen joins address lines with ", ", so two lines become the single string
        // asserted below.
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Corporation Street");
        address.setAddressLine(1, "Birmingham B1 1AA");
        AddressGeocoder.addresses.add(address);
        // The progress bar stays up until a location fix arrives.
        final StoreSearchActivity search = Host.open(cardSearchIntent("6338450100000000012"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.store_search_progressbar).getVisibility());

        // Only after this fix do the geocoder lookup and the progress bar's hiding happen.
        fix(52.4796, -1.9026);
        // Polls because the lookup runs off the main thread and posts back to it.
        Host.idleUntil(() -> search.findViewById(R.id.store_search_progressbar).getVisibility() == View.GONE, 10000);
        assertEquals("1 Corporation Street, Birmingham B1 1AA", text(search, R.id.ssd_location));
        // the look-up goes over the network, so it is not made on the UI thread
        assertFalse(AddressGeocoder.askedOn == Looper.getMainLooper().getThread());

        // The started intent carries the fix's coordinates and the resolved address to the store
        // list.
        search.findViewById(R.id.btnSearch).performClick();
        Intent found = Host.nextStarted();
        assertEquals(52.4796, found.getDoubleExtra("LATITUDE", 0), 1e-9);
        assertEquals("1 Corporation Street, Birmingham B1 1AA", found.getStringExtra("CURRENT_ADDRESS"));
        assertEquals(Arrays.asList("Hilltop Fashion Ltd B2 4QA", "Brum Foods plc B5 4BU"), rows(Host.open(found)));
    }

    @Test
    public void withNoLocationProviderAnAlertLeadsToTheSettings() throws Exception {
        // With both providers off, the screen has no way to get a fix and raises its alert during
        // setup.
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<StoreSearchActivity> controller =
                Robolectric.buildActivity(StoreSearchActivity.class, cardSearchIntent("6338450100000000012")).setup();
        // The latest dialog is the alert shown during setup.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location services off", shadowOf(alert).getTitle().toString());

        // No: the search takes an entered place instead, and the alert stays closed.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's posted work run before the radio buttons and field are checked.
        shadowOf(Looper.getMainLooper()).idle();
        StoreSearchActivity search = controller.get();
        assertTrue(((RadioButton) search.findViewById(R.id.optEnterLocation)).isChecked());
        assertEquals(View.VISIBLE, search.findViewById(R.id.edtLocation).getVisibility());
        // Same instance as before, so No opened no second dialog.
        assertTrue(ShadowDialog.getLatestDialog() == alert);
        assertFalse(alert.isShowing());

        // Choosing the current location again asks again; Yes leads to the settings.
        ((RadioButton) search.findViewById(R.id.optUseCurrent)).setChecked(true);
        // The re-check shows the alert again.
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());

        // Back from the settings with the network provider on: the lookup starts again.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Resuming re-checks the providers; with network now on, it starts a lookup instead of
        // alerting.
        controller.pause().resume();
        final View progress = controller.get().findViewById(R.id.store_search_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.4796);
        location.setLongitude(-1.9026);
        shadowOf(lm).simulateLocation(location);
        Host.idleUntil(() -> progress.getVisibility() == View.GONE, 10000);
        // No new alert appears after the providers are back.
        assertTrue(ShadowDialog.getLatestDialog() == alert);
    }

    @Test
    public void anEnteredPlaceIsCheckedAndMatchedOnceSeveralTimesOrNotAtAll() throws Exception {
        StoreSearchActivity search = Host.open(cardSearchIntent("6338450100000000012"));
        // Tapping the location line switches the screen to typed entry and shows the field.
        search.findViewById(R.id.ssd_location).performClick();
        EditText place = (EditText) search.findViewById(R.id.edtLocation);
        assertEquals(View.VISIBLE, place.getVisibility());

        // Empty: an error on the field and no search.
        search.findViewById(R.id.btnSearch).performClick();
        // The empty field blocks the search with this message.
        assertEquals("Enter a town or postcode", place.getError().toString());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Several matches: the user chooses one in the popup.
        enter(search, "hill", MILES_5);
        // The match lookup is asynchronous; the wait ends only once the latest dialog is the
        // chooser holding spnLocation, not some earlier dialog.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spnLocation) != null, 15000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Choose your location", shadowOf(popup).getTitle().toString());
        Spinner places = (Spinner) popup.findViewById(R.id.spnLocation);
        // Three candidates come back for "hill"; index 1 is picked, and its address and latitude
        // reach the list intent.
        assertEquals(3, places.getCount());
        places.setSelection(1);
        popup.findViewById(R.id.btnOk).performClick();
        Intent found = Host.nextStarted();
        assertEquals("Sparkhill, Birmingham B11 4BA, UK", found.getStringExtra("CURRENT_ADDRESS"));
        assertEquals(52.459, found.getDoubleExtra("LATITUDE", 0), 1e-9);
        // OK closes the chooser as well as starting the search.
        assertFalse(popup.isShowing());

        // No match: the no-result list, whose "try again" goes back to the search.
        enter(search, "zzz", MILE_1);
        // A search with no match still starts the list, flagged with NO_RECORD_FLAG.
        Intent none = Host.nextStarted();
        assertTrue(none.getBooleanExtra("NO_RECORD_FLAG", false));
        Activity list = Host.open(none);
        assertTrue(Host.screen(list).contains("No stores were found."));
        // The no-result list hides both the map/list bar and the list itself.
        assertEquals(View.GONE, list.findViewById(R.id.lima_bar).getVisibility());
        assertEquals(View.GONE, list.findViewById(android.R.id.list).getVisibility());
        list.findViewById(R.id.btnTrySearch).performClick();
        // Try again finishes the list, returning to the search screen beneath it.
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSearchAsksForTheCardSchemeOrVouchersWithinTheRadiusAndListsByRank() throws Exception {
        // The server groups stores by retailer; the list is in rank (nearest first) order.
        assertEquals(Arrays.asList("Hilltop Fashion Ltd B2 4QA", "Brum Foods plc B5 4BU", "Brum Foods plc B29 6SN",
                "Hilltop Fashion Ltd OX1 3EX"),
                rows(Host.open(searchPlace(Host.open(cardSearchIntent("6338450100000000012")), MILES_100))));
        // A second card number, stored as the schema too, yields a different set of retailers, so
        // the schema reaches the server's query.
        assertEquals(Arrays.asList("Brum Foods plc B5 4BU", "Homeworks Ltd B16 8PE", "Brum Foods plc B29 6SN"),
                rows(Host.open(searchPlace(Host.open(cardSearchIntent("6338450200000000011")), MILES_100))));

        // The voucher tab's search starts from Home and asks for voucher retailers only.
        Activity home = Host.launch();
        // Selecting the voucher tab first makes the search ask for voucher retailers instead of a
        // card schema.
        home.findViewById(R.id.tab_vouchers).performClick();
        home.findViewById(R.id.vho_where_can_i_spend).performClick();
        StoreSearchActivity search = Host.open(Host.nextStarted());
        // Only a 5-mile radius, yet still nearest first, with two retailers interleaved.
        assertEquals(Arrays.asList("Brum Foods plc B5 4BU", "Canal Leisure Ltd B1 2JB", "Brum Foods plc B29 6SN"),
                rows(Host.open(searchPlace(search, MILES_5))));
    }

    // ---- store list ----

    @Test
    public void theListShowsTheStoresAndOpensADetailOrTheMap() throws Exception {
        // Within 1 mile, only two stores come back; the header row shows the searched address.
        StoreListActivity list = Host.open(searchPlace(Host.open(cardSearchIntent("6338450100000000012")), MILE_1));
        String screen = Host.screen(list);
        for (String shown : new String[] { "Birmingham B1 1AA, UK", "Hilltop Fashion Ltd", "0121 496 0101", "0.23 miles",
                "12 New Street, Birmingham B2 4QA", "Brum Foods plc", "0.4 miles" }) {
            // Matching with a trailing newline checks each value as a whole TextView, not as a
            // fragment of a longer one.
            assertTrue(shown, screen.contains(shown + "\n"));
        }

        // Position 1 is the first store, because 0 is the header.
        Intent detail = clickRow(list, 1);
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hilltop Fashion Ltd", detail.getStringExtra("COMPANY"));
        assertEquals("B2 4QA", detail.getStringExtra("POSTCODE"));

        list.findViewById(R.id.lima_bar_map).performClick();
        Intent map = Host.nextStarted();
        assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the same two stores as the list, under this extra name as spelled.
        assertEquals(2, map.getParcelableArrayListExtra("AVAIABLE_RECORD").size());
        // Longitude of the searched place, which the map uses as its centre pin.
        assertEquals(-1.9026, map.getDoubleExtra("LONGITUDE", 0), 1e-9);
    }

    // ---- store detail ----

    @Test
    public void theDetailGivesDirectionsAndCallsTheStoreThenComesBack() throws Exception {
        // A controller is kept so the detail can be paused and stopped like a screen left for a
        // call.
        StoreListActivity list = Host.open(searchPlace(Host.open(cardSearchIntent("6338450100000000012")), MILE_1));
        ActivityController<StoreDetailActivity> controller =
                Robolectric.buildActivity(StoreDetailActivity.class, clickRow(list, 1)).setup();
        StoreDetailActivity detail = controller.get();
        assertEquals("Hilltop Fashion Ltd", text(detail, R.id.tevCompany));
        assertEquals("0121 496 0101", text(detail, R.id.tevTelephone));
        assertEquals("0.23 miles", text(detail, R.id.tevDistance));
        // Street, town and postcode are each followed by a newline, including the last.
        assertEquals("12 New Street\nBirmingham\nB2 4QA\n", text(detail, R.id.tevAddress));

        detail.findViewById(R.id.btnCallStoreNow).performClick();
        Intent call = Host.nextStarted();
        // ACTION_CALL dials directly, with the number as shown.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0121 496 0101", call.getDataString());
        // The call leaves the screen alive, and its end brings the screen back.
        controller.pause().stop();
        // Stopping for the call does not finish the screen.
        assertFalse(detail.isFinishing());
        TelephonyManager phone = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off hook and then idle is the sequence the app treats as a call ending; it then
        // restarts the detail with REORDER_TO_FRONT rather than creating a new one.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent back = Host.nextStarted();
        assertEquals(StoreDetailActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        detail.findViewById(R.id.btnShowDirection).performClick();
        // The route starts from the searched place (saddr) and ends at the store's coordinates
        // (daddr), in the maps activity named here.
        Intent directions = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("com.google.android.maps.MapsActivity", directions.getComponent().getClassName());
        assertEquals("52.4796,-1.9026", directions.getData().getQueryParameter("saddr"));
        String[] to = directions.getData().getQueryParameter("daddr").split(",");
        assertEquals(52.4779, Double.parseDouble(to[0]), 1e-6);
        assertEquals(-1.898, Double.parseDouble(to[1]), 1e-6);

        // A store without a phone number offers no call.
        Activity noPhone = Host.open(clickRow(list, 2));
        // Row 2 is the second store, which has no telephone number.
        assertEquals("Brum Foods plc", text(noPhone, R.id.tevCompany));
        assertEquals(View.GONE, noPhone.findViewById(R.id.btnCallStoreNow).getVisibility());
    }

    // ---- store map ----

    @Test
    public void theMapPinsAndFitsTheStoresAndOpensATappedStore() throws Exception {
        StoreListActivity list = Host.open(searchPlace(Host.open(cardSearchIntent("6338450100000000012")), MILE_1));
        list.findViewById(R.id.lima_bar_map).performClick();
        // The map screen is opened from the list's intent so that it gets the two stores and the
        // centre.
        StoreMapActivity mapScreen = Host.open(Host.nextStarted());
        final MapView map = (MapView) mapScreen.findViewById(R.id.map);
        assertTrue(map instanceof DoubleTapMapView);
        // The map is fitted to its pins asynchronously; a zero span means it has not been fitted
        // yet.
        Host.idleUntil(() -> map.getLatitudeSpan() > 0, 10000);

        // A green pin at the current location and a pink one per store, all in view.
        ItemizedOverlay<?> here = (ItemizedOverlay<?>) map.getOverlays().get(0);
        // The overlays are in a fixed order: index 0 holds the current location, index 1 the
        // stores.
        ItemizedOverlay<?> stores = (ItemizedOverlay<?>) map.getOverlays().get(1);
        assertEquals(1, here.size());
        assertEquals(2, stores.size());
        // Current 52.4796,-1.9026; stores 52.4779,-1.8980 and 52.4774,-1.8937.
        assertEquals(2200, map.getLatitudeSpan(), 1);
        // Each span is the max minus min of the three points in microdegrees: 52.4796−52.4774
        // gives 2200 in latitude, and −1.8937−(−1.9026) gives 8900 in longitude.
        assertEquals(8900, map.getLongitudeSpan(), 1);
        // The centre is the midpoint: (52.4796+52.4774)/2 = 52.4785 gives 52478500, and
        // (−1.9026−1.8937)/2 = −1.89815 gives −1898150.
        assertEquals(52478500, map.getMapCenter().getLatitudeE6(), 1);
        assertEquals(-1898150, map.getMapCenter().getLongitudeE6(), 1);

        Button mode = (Button) mapScreen.findViewById(R.id.lima_bar_map);
        // The button names the mode it switches to, so its label flips with each click.
        assertEquals("Satellite", mode.getText().toString());
        mode.performClick();
        assertTrue(map.isSatellite());
        assertEquals("Map", mode.getText().toString());
        mode.performClick();
        assertFalse(map.isSatellite());

        // A double tap zooms in; two taps far apart do not.
        int zoom = map.getZoomLevel();
        // Two taps at once count as a double tap and raise the zoom level by one.
        touch(map);
        touch(map);
        assertEquals(zoom + 1, map.getZoomLevel());
        touch(map);
        // The sleep puts the two taps too far apart to count as a double tap, so the zoom stays
        // where it was.
        Thread.sleep(300);
        touch(map);
        assertEquals(zoom + 1, map.getZoomLevel());

        // Tapping a store shows its balloon; tapping the balloon opens the store.
        assertTrue(stores.onTap(new GeoPoint(52477400, -1893700), map));
        // The tapped store's balloon shows its company name.
        assertEquals("Brum Foods plc", text(map, R.id.txtArrowRight));
        map.findViewById(R.id.balloon_main_layout).performClick();
        Intent detail = Host.nextStarted();
        assertEquals("Brum Foods plc", detail.getStringExtra("COMPANY"));
        // Its distance matches the one in the list, so the detail intent carries the same store
        // data.
        assertEquals("0.4 miles", text(Host.open(detail), R.id.tevDistance));
        // The current location's balloon opens nothing.
        assertTrue(here.onTap(new GeoPoint(52479600, -1902600), map));
        // The newest balloon is the map's last child view.
        View balloon = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Birmingham B1 1AA, UK", text(balloon, R.id.txtArrowRight));
        balloon.findViewById(R.id.balloon_main_layout).performClick();
        // The current location's balloon is not a store, so tapping it starts nothing.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        mapScreen.findViewById(R.id.lima_bar_list).performClick();
        Intent back = Host.nextStarted();
        assertEquals(StoreListActivity.class.getName(), back.getComponent().getClassName());
        // The list is brought back to the front rather than created again, and it still gets the
        // two stores.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(2, back.getParcelableArrayListExtra("AVAIABLE_RECORD").size());
    }

    // ---- helpers ----

    /** What choosing a card leaves behind, and the card tab's search screen it leads to. */
    private static Intent cardSearchIntent(String pan) {
        // Writes to the shared settings the screen reads when it opens, so this must run before
        // Host.open.
        PGSettings settings = PGSettings.getInstance(Host.app());
        settings.setActiveTabId(R.id.tab_cards);
        Card card = new Card();
        card.setCardNumber(pan);
        card.setCsc("123");
        settings.setCardDetails(card);
        // The card number itself is stored as the schema; the search uses it to pick the retailers
        // it asks for.
        settings.setCardSchema(pan);
        return new Intent(Host.app(), StoreSearchActivity.class);
    }

    /** A GPS fix at the given point. */
    private static void fix(double lat, double lng) {
        // Reported by GPS, which the search screen listens to by default.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Switches to an entered place, types it, picks the radius and searches. */
    private static void enter(StoreSearchActivity search, String place, int radius) {
        // Switches to typed entry first, so the text field is shown and used.
        search.findViewById(R.id.ssd_location).performClick();
        ((EditText) search.findViewById(R.id.edtLocation)).setText(place);
        ((Spinner) search.findViewById(R.id.spnRadius)).setSelection(radius);
        search.findViewById(R.id.btnSearch).performClick();
    }

    /** Searches near "B1 1AA" (Birmingham City Centre) and returns the store list it starts. */
    private static Intent searchPlace(StoreSearchActivity search, int radius) throws Exception {
        // Every search in this class starts from the same typed place, so rows and distances stay
        // fixed.
        enter(search, "B1 1AA", radius);
        return Host.nextStarted();
    }

    /** Company and postcode of each row, in list order. */
    private static List<String> rows(Activity list) {
        Adapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        // Starts at 1 to skip the header item at position 0.
        for (int i = 1; i < adapter.getCount(); i++) {
            StoreRetailer store = (StoreRetailer) adapter.getItem(i);
            rows.add(store.getCompanyName() + " " + store.getPostCode());
        }
        return rows;
    }

    /** Taps the row at the position (0 is the header) and returns the intent it starts. */
    private static Intent clickRow(Activity list, int position) throws Exception {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // No view is passed; the list's item listener only uses the position and id.
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
        return Host.nextStarted();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used for the map and balloon views, which are not activities.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and spot make one tap; two calls in a row give a
        // double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
