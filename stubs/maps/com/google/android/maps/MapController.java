// Stand-in for the Maps v1 add-on class MapController; it draws no map.
package com.google.android.maps;

public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	int latSpanE6;
	int lngSpanE6;

	MapController() {
	}

	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lngSpanE6 = lngSpanE6;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public boolean zoomInFixing(int x, int y) {
		zoom++;
		return true;
	}
}
