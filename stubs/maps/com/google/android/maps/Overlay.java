// Stand-in for the Maps v1 add-on class Overlay; it draws no map.
package com.google.android.maps;

public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
