// Stand-in for the Maps v1 add-on class ItemizedOverlay; it draws no map.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Largest distance, in micro-degrees on each axis, at which a tap still hits an item. */
	private static final long TAP_TOLERANCE_E6 = 1000;

	// Replaced whole by populate(), which the app calls from a background thread.
	private volatile List<Item> items = Collections.emptyList();

	/** The marker is not kept: nothing is drawn. */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	/** No-op: there is no focus to keep without drawing. */
	protected void setLastFocusedIndex(int i) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		List<Item> list = items;
		int best = -1;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			GeoPoint q = list.get(i).getPoint();
			if (q.equals(p)) {
				return onTap(i);
			}
			long dLat = Math.abs((long) q.getLatitudeE6() - p.getLatitudeE6());
			long dLng = Math.abs((long) q.getLongitudeE6() - p.getLongitudeE6());
			if (dLat <= TAP_TOLERANCE_E6 && dLng <= TAP_TOLERANCE_E6 && dLat * dLat + dLng * dLng < bestDist) {
				best = i;
				bestDist = dLat * dLat + dLng * dLng;
			}
		}
		return best >= 0 && onTap(best);
	}
}
