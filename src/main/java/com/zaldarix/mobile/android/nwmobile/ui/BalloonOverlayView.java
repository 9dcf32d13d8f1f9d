package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;

/**
 * A view representing a MapView marker information balloon.
 * <p>
 * This class inflates layout/balloon_map_overlay.xml.
 * </p>
 * 
 */
public class BalloonOverlayView extends FrameLayout {

	private LinearLayout layout;
	private TextView title;
	private TextView content;
	
	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied 
	 * when rendering this view.
	 */
	public BalloonOverlayView(Context context, int balloonLeftOffset, int balloonTopOffset, int balloonRightOffset, int balloonBottomOffset) {
		super(context);		
		// The offsets become this frame's padding, keeping the balloon clear of the marker it
		// points at.
		setPadding(balloonLeftOffset, balloonTopOffset, balloonRightOffset, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as the root attaches the balloon content to layout and returns
		// layout, so the lookups search inside it.
		View v = inflater.inflate(R.layout.balloon_map_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		content = (TextView) v.findViewById(R.id.balloon_item_content);
		
		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		
		addView(layout, params);
	}

	
	/**
	 * Sets the view's title.
	 * 
	 * @param calloutTitle - The view's title.
	 */
	public void setCalloutTitle(String calloutTitle) {
		// A null title leaves the previous text and visibility as they were.
		if (calloutTitle != null)
		{
			layout.setVisibility(VISIBLE);
	
			title.setVisibility(VISIBLE);
			title.setText(calloutTitle);
		}
	}

	
	/**
	 * Sets the view's content, shown as a contact line.
	 * 
	 * @param calloutContent - The view's content.
	 */
	public void setCalloutContent(String calloutContent) {
		if (calloutContent != null)
		{
			layout.setVisibility(VISIBLE);
	
			content.setVisibility(VISIBLE);
			// The content is always prefixed with "Contact: ".
			content.setText(("Contact: " + calloutContent));
		}
	}
}
