package com.pellafen.mobile.android.view.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.pellafen.mobile.android.R;

/**
 * An overlay whose tapped item shows a balloon on the map; a tap on the balloon calls
 * onBalloonTap.
 *
 * @param <Item> the items the overlay shows
 */
public abstract class BalloonItemizedOverlay<Item extends CustomItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;

	private final int balloonBottomOffset;

	private BalloonOverlayView<Item> balloonView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		this.balloonBottomOffset = defaultMarker.getIntrinsicHeight();
	}

	/**
	 * Called when the balloon of the item at index is tapped.
	 */
	protected abstract boolean onBalloonTap(int index);

	@Override
	protected boolean onTap(final int index) {
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), balloonBottomOffset);
		} else {
			mapView.removeView(balloonView);
		}
		balloonView.setData(getItem(index));
		balloonView.findViewById(R.id.balloon_main_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index);
			}
		});
		mapView.addView(balloonView);
		return true;
	}
}
