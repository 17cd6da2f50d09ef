package com.pellafen.mobile.android.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pellafen.mobile.android.R;

/**
 * A view representing a MapView marker information balloon.
 * <p>
 * Inflates layout/balloon_overlay.xml.
 * </p>
 *
 * @param <Item> The type of {@link CustomItem} that the {@link BalloonOverlayView}
 * will be expected to display.
 */
public class BalloonOverlayView<Item extends CustomItem> extends FrameLayout
{
	/**
	 * Container that receives the inflated balloon content. It is this frame's only child.
	 */
	private final LinearLayout layout;
	private final VagRoundedBoldTextView txtArrowRight;

	/**
	 * Create a new BalloonOverlayView.
	 *
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset)
	{
		super(context);
		// 10 px of padding on the left and right. The bottom padding lifts the balloon by
		// balloonBottomOffset pixels.
		setPadding(10, 0, 10, balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as root attaches the content to it and returns layout, so the
		// lookup searches the attached content.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		txtArrowRight = (VagRoundedBoldTextView) v.findViewById(R.id.txtArrowRight);
		
		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 * @param item - The overlay item containing the relevant view data
	 * (eg. {@link CustomItem#getCompany()}).
	 */
	public void setData(Item item)
	{
		layout.setVisibility(VISIBLE);
		
		// Without a company the label is GONE, so it takes no space.
		if(item.getCompany() == null)
		{
			txtArrowRight.setVisibility(GONE);
		}
		else
		{
			txtArrowRight.setVisibility(VISIBLE);
			txtArrowRight.setText(item.getCompany());
		}
	}
}
