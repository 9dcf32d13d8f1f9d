/*
 * Draws map markers for a list of MappableElement items and shows a tappable callout balloon for
 * the one tapped. Items are added through addOverlayItem, which calls populate so the base overlay
 * reads them back via size and createItem. draw paints each element's icon bitmap, and a number
 * badge, for at most the first 11 items. onTap hit-tests the tap against each marker's pixel box,
 * then fills and positions a single reused balloon. Touching the balloon's inner region starts
 * MappableDetailActivity with the element's JSON and the map type.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.MappableElement;

import java.util.ArrayList;
import java.util.List;

public class MappableItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Map type values; the chosen one is kept in mapType and passed to the detail activity as an
	 * extra.
	 */
	public static final int FRAME = 0;
	public static final int FRAME_STAR = 1;

	private Resources mResources = null;
	/**
	 * Created on the first tap that finds a named element and then reused; mClickRegion is its
	 * inner layout, which receives the touch listener.
	 */
	private BalloonOverlayView mBalloonView = null;
	private View mClickRegion = null;

	private MapView mMapView;
	private Activity nwMapActivity;
	private int mapType = FRAME;

	/**
	 * Backing list for size and createItem; its order sets the drawing order and the badge
	 * numbers.
	 */
	private List<MappableItemizedOverlayItem> overlayItems = new ArrayList<MappableItemizedOverlayItem>();

	public MappableItemizedOverlay(Drawable defaultMarker,
			Activity nwMapActivity, MapView mapView, Resources resources,
			int mapType) {
		// The default marker is anchored at its bottom center, matching how the icons are placed
		// in draw.
		super(boundCenterBottom(defaultMarker));
		this.nwMapActivity = nwMapActivity;
		this.mMapView = mapView;
		this.mResources = resources;
		this.mapType = mapType;

	}

	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The base overlay draws its items with shadows off; on the non-shadow pass the loop below
		// then paints each icon bitmap itself.
		super.draw(canvas, mapView, false);

		// Badges count down from the smaller of the item count and 11. With 3 items the first gets
		// 3, then 2, then 1. With 11 or more items the first gets 11, which matches no case below,
		// so it gets no badge.
		int markerNumber = 11;

		if (overlayItems.size() < 11)
			markerNumber = overlayItems.size();

		Log.d("MappableItemizedOverlay", "Total number of items are : " + overlayItems.size());
		
		// Only the first 11 items get this custom drawing.
		int numItems = overlayItems.size() > 11 ? 11 : overlayItems.size();
		
		if (!shadow) {
			for (int i = 0; i < numItems; i++) {
				MappableItemizedOverlayItem mappableItemizedOverlayItem = overlayItems
						.get(i);

				MappableElement mappableElement = mappableItemizedOverlayItem.getMappableElement();
				GeoPoint geoPoint = new GeoPoint(mappableElement.getLatitudeInMicroDegrees(),
						mappableElement.getLongitudeInMicroDegrees());

				Bitmap marker = BitmapFactory.decodeResource(mResources,
						mappableElement.getIcon());

				// Also replaces the item's marker with the element's icon, anchored at bottom
				// center like the default marker.
				mappableItemizedOverlayItem
						.setMarker(boundCenterBottom(mResources
								.getDrawable(mappableElement.getIcon())));


				if (geoPoint != null) {
					Point point = new Point();
					mMapView.getProjection().toPixels(geoPoint, point);
					Paint pen = new Paint();
					// The offset of half the width and the full height puts the bitmap's bottom
					// center on the projected point.
					canvas.drawBitmap(marker,
							point.x - (marker.getWidth() / 2), point.y
									- marker.getHeight(), pen);

					Log.d("MappableItemizedOverlay", "Should display number for i = " + i + " is : " + mappableElement.shouldDisplayNumber());
					if (mappableElement.shouldDisplayNumber()) {
						Log.d("MappableItemizedOverlay", "Item should display a number. Marker Number at: " + markerNumber);
						Log.d("MappableItemizedOverlay", "Marker Number for i = " + i + " is : " + markerNumber);
						int numberImageNumber = 0;

						switch (markerNumber) {
						case 10:
							numberImageNumber = R.drawable.number10;
							break;
						case 9:
							numberImageNumber = R.drawable.number09;
							break;
						case 8:
							numberImageNumber = R.drawable.number08;
							break;
						case 7:
							numberImageNumber = R.drawable.number07;
							break;
						case 6:
							numberImageNumber = R.drawable.number06;
							break;
						case 5:
							numberImageNumber = R.drawable.number05;
							break;
						case 4:
							numberImageNumber = R.drawable.number04;
							break;
						case 3:
							numberImageNumber = R.drawable.number03;
							break;
						case 2:
							numberImageNumber = R.drawable.number02;
							break;
						case 1:
							numberImageNumber = R.drawable.number01;
							break;
						}
						
						Log.d("MappableItemizedOverlay", "numberImageNumber for i = " + i + " is : " + numberImageNumber);	

						// Zero means no badge image matched, so nothing is drawn and the element's
						// display number is left unchanged. The badge shares the icon's top-left
						// corner.
						if (numberImageNumber != 0) {
							mappableElement.setDisplayNumber(markerNumber);
							Bitmap numberImage = BitmapFactory
									.decodeResource(mResources,
											numberImageNumber);
							canvas.drawBitmap(numberImage,
									point.x - (marker.getWidth() / 2), point.y
											- marker.getHeight(), pen);
						}
					}
					// The count drops for every drawn item, badge or not, so the numbers follow
					// list position.
					markerNumber--;
				}
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Gives the last item in the list whose marker box contains the tap, or null.
		MappableElement mapResult = getMappableElement(p);

		if (mapResult != null) {
			Log.d("MappableItemizedOverlay", "Map Result: "
					+ mapResult.getContactName());
			String displayName;
			// The contact name is preferred. A null or blank contact falls back to the company
			// name, and if both are blank the balloon is hidden instead.
			if (mapResult.getContactName() != null
					&& mapResult.getContactName().trim().length() > 0) {
				displayName = mapResult.getContactName();
			} else {
				displayName = mapResult.getCompanyName();
			}

			if (displayName != null && displayName.trim().length() > 0) {
				Bitmap marker = BitmapFactory.decodeResource(mResources,
						mapResult.getIcon());
				boolean isRecycled;
				// The balloon is built once. isRecycled records whether it is already attached to
				// the map, so that it is moved rather than added a second time.
				if (mBalloonView == null) {
					mBalloonView = new BalloonOverlayView(mapView.getContext(),
							0, 0, 0, 0);
					mClickRegion = mBalloonView
							.findViewById(R.id.balloon_inner_layout);
					isRecycled = false;
				} else {
					isRecycled = true;
				}

				mBalloonView.setVisibility(View.GONE);
				mBalloonView.setCalloutTitle(mapResult.getCompanyName());
				mBalloonView.setCalloutContent(mapResult.getContactName());

				Point screenCoordinatesOfMarker = new Point();
				mapView.getProjection().toPixels(getGeoPoint(mapResult),
						screenCoordinatesOfMarker);

				// Raises the anchor by the marker height less 2 pixels. A 40-pixel icon at y=300
				// puts the balloon's bottom center at y=262, just above the icon.
				int heightAdjustment = marker.getHeight() - 2;
				screenCoordinatesOfMarker.y -= heightAdjustment;

				GeoPoint newPoint = mapView.getProjection().fromPixels(
						screenCoordinatesOfMarker.x,
						screenCoordinatesOfMarker.y);
				MapView.LayoutParams params = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						newPoint, MapView.LayoutParams.BOTTOM_CENTER);
				// MODE_MAP keeps the balloon tied to the geo point as the map moves.
				params.mode = MapView.LayoutParams.MODE_MAP;

				// Rebinds the click region to this element, replacing the listener from any
				// earlier tap.
				setBalloonTouchListener(mapResult);

				mBalloonView.setVisibility(View.VISIBLE);

				if (isRecycled) {
					mBalloonView.setLayoutParams(params);
				} else {
					mapView.addView(mBalloonView, params);
				}

				mapView.getController().animateTo(p);
			} else {
				hideBalloon();
			}
		} else {
			hideBalloon();
		}
		// The tap is always consumed, even when no marker was hit.
		return true;
	}

	private void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs mClickRegion, which exists only after onTap has built the balloon.
	 */
	private void setBalloonTouchListener(final MappableElement result) {

		mClickRegion.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				View l = ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
				Drawable d = l.getBackground();

				// A press shows the pressed state on the balloon background. Release clears that
				// state and opens the detail screen.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] states = { android.R.attr.state_pressed };

					if (d.setState(states)) {
						d.invalidateSelf();
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int newStates[] = {};
					if (d.setState(newStates)) {
						d.invalidateSelf();
					}

					String jsonString = result.getJsonString();

					Log.d("NWMapActivity", "MappableElement JSON String = "
							+ jsonString);

					Intent i = new Intent(mMapView.getContext(),
							MappableDetailActivity.class);
					i.putExtra("MappableResult",
							jsonString);
					// The result comes back to nwMapActivity under AGENT_DETAIL_REQUEST_CODE.
					i.putExtra(NWMapActivity.EXTRA_MAP_TYPE, mapType);
					nwMapActivity.startActivityForResult(
							i,
							NWMapActivity.AGENT_DETAIL_REQUEST_CODE);

					hideBalloon();
					return true;
				}
				// Other actions are not consumed.
				return false;
			}
		});
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	public void addOverlayItem(
			MappableItemizedOverlayItem mappableItemizedOverlayItem) {
		overlayItems.add(mappableItemizedOverlayItem);
		// populate makes the base overlay rebuild its items from size and createItem, and it runs
		// after every single addition.
		populate();
	}

	public void addOverlayItems(
			List<MappableItemizedOverlayItem> mappableItemizedOverlayItems) {
		for (MappableItemizedOverlayItem overlayItem : mappableItemizedOverlayItems) {
			addOverlayItem(overlayItem);
			populate();
		}
	}

	private static GeoPoint getGeoPoint(MappableElement mappableElement) {
		return new GeoPoint(mappableElement.getLatitudeInMicroDegrees(),
				mappableElement.getLongitudeInMicroDegrees());
	}

	private MappableElement getMappableElement(GeoPoint geoPoint) {

		Point tapPoint = new Point();
		MappableElement mapResult = null;
		mMapView.getProjection().toPixels(geoPoint, tapPoint);
		for (MappableItemizedOverlayItem overlayItem : overlayItems) {
			if (matchGeoPoint(tapPoint, overlayItem)) {
				mapResult = overlayItem.getMappableElement();

			}
		}
		return mapResult;
	}

	/**
	 * Hit-test in screen pixels. The box spans half the icon width on either side of the marker
	 * point and the full icon height above it. A 32x40 icon at (100,200) matches taps with x from
	 * 84 to 116 and y from 160 to 200, edges included.
	 */
	private boolean matchGeoPoint(Point tapPoint,
			MappableItemizedOverlayItem mappableItemizedOverlayItem) {
		GeoPoint geoPoint = mappableItemizedOverlayItem.getGeoPoint();
		Point markerPoint = new Point();
		mMapView.getProjection().toPixels(geoPoint, markerPoint);

		Bitmap marker = BitmapFactory.decodeResource(mResources,
				mappableItemizedOverlayItem.getMappableElement().getIcon());
		
		int markerWidth = marker.getWidth();
		int markerHeight = marker.getHeight();

		int markerMinLong = markerPoint.x - (markerWidth / 2);
		int markerMaxLong = markerPoint.x + (markerWidth / 2);
		int markerMinLat = markerPoint.y - markerHeight;
		int markerMaxLat = markerPoint.y;

		if (tapPoint.x >= markerMinLong && tapPoint.x <= markerMaxLong
				&& tapPoint.y >= markerMinLat && tapPoint.y <= markerMaxLat) {
			return true;
		} else {
			return false;
		}

	}
}
