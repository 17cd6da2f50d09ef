// Stand-in for the Maps v1 add-on class MapView; it draws no map.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	// Thread-safe because the app adds overlays from an AsyncTask's background thread.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	public int getLatitudeSpan() {
		return controller.latSpanE6;
	}

	public int getLongitudeSpan() {
		return controller.lngSpanE6;
	}
}
