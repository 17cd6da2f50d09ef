/*
 * A map view that zooms in when a second touch-down comes within 250 ms of the previous one.
 * zoomInFixing keeps the tapped point in place. Every event is still passed to the MapView
 * handling.
 */
package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

public class DoubleTapMapView extends MapView
{	 
	private long lastTouchTime = -1;

	public DoubleTapMapView(Context context, AttributeSet attrs)
	{ 
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			long thisTime = System.currentTimeMillis();
			if(thisTime - lastTouchTime < 250)
			{
				// Double tap
				this.getController().zoomInFixing((int) event.getX(), (int) event.getY());
				// Resetting the time means a third quick tap starts a new pair instead of zooming
				// again.
				lastTouchTime = -1;
			}
			else
			{
				// Too slow
				lastTouchTime = thisTime;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
