package com.zaldarix.mobile.android.nwmobile.ui;

import static com.zaldarix.mobile.android.nwmobile.ui.MyAgentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zaldarix.mobile.android.nwmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

/** Agent and repair-shop searches on the map, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NWMapActivityTest.DeviceGeocoder.class)
public class NWMapActivityTest {
	/** The device's geocoder: it knows the address of the fix set by the test, no typed address. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static final List<Address> fixAddress = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return fixAddress;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return new ArrayList<Address>();
		}
	}

	@Before
	public void startBackend() throws Exception {
		BackendStandIn.start();
		// The fix resolves to 250 E Broad St, Columbus, Ohio 43215.
		Address address = new Address(Locale.US);
		address.setFeatureName("250");
		address.setThoroughfare("E Broad St");
		address.setLocality("Columbus");
		address.setAdminArea("Ohio");
		address.setPostalCode("43215");
		DeviceGeocoder.fixAddress.clear();
		DeviceGeocoder.fixAddress.add(address);
	}

	/** Opens the map of the given type; the location manager then reports a fix downtown. */
	static NWMapActivity openMap(int mapType) throws Exception {
		// MapType 0 opens the agent map and MapType 1 the repair-shop map.
		NWMapActivity map = Robolectric.buildActivity(NWMapActivity.class, new Intent().putExtra("MapType", mapType)).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9636);
		fix.setLongitude(-82.9947);
		// The fix is reported after setup, once the activity can receive location updates.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The map view shows once the search near the fix has run.
		await(() -> map.findViewById(R.id.nwmap_view).getVisibility() == View.VISIBLE);
		return map;
	}

	static AlertDialog dialog(NWMapActivity map, int menuItem) {
		shadowOf(map).clickMenuItem(menuItem);
		// The search dialog is the latest dialog shown after the menu click.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void type(AlertDialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	static View find(AlertDialog dialog) {
		// The Find button is the dialog's positive button.
		return dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps Find; the dialog runs its listener from the main looper. */
	static void search(AlertDialog dialog) {
		find(dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switches to the list and returns its rows once the search has answered. */
	static LinearLayout list(NWMapActivity map) throws Exception {
		// The processing view hides when the search has answered, and only then is the list
		// switched in.
		await(() -> map.findViewById(R.id.nwmap_processing_view).getVisibility() != View.VISIBLE);
		shadowOf(map).clickMenuItem(R.id.menu_list);
		return (LinearLayout) map.findViewById(R.id.list_view_placeholder);
	}

	static String row(LinearLayout rows, int index, int field) {
		return ((TextView) rows.getChildAt(index).findViewById(field)).getText().toString();
	}

	static void touch(View view, int action, float x, float y) {
		// The down time and event time are the same, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void agentsNearMyLocationAreNumberedMarkersWhoseBalloonOpensTheDetail() throws Exception {
		NWMapActivity map = openMap(0);
		MapView mapView = (MapView) map.findViewById(R.id.nwmap_view);
		// The first overlay holds the results, and this search near the fix returns more than two.
		MappableItemizedOverlay overlay = (MappableItemizedOverlay) mapView.getOverlays().get(0);
		assertTrue(overlay.size() > 2);
		// The map is drawn once on a 320 by 480 bitmap before it is touched.
		mapView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));

		// GeoPoint takes microdegrees, so this is latitude 39.987 and longitude -83.0056,
		// projected to screen pixels.
		Point marker = mapView.getProjection().toPixels(new GeoPoint(39987000, -83005600), null);
		// The down and up events land 4 pixels above the projected point.
		touch(mapView, MotionEvent.ACTION_DOWN, marker.x, marker.y - 4);
		touch(mapView, MotionEvent.ACTION_UP, marker.x, marker.y - 4);
		String title = ((TextView) mapView.findViewById(R.id.balloon_item_title)).getText().toString();
		assertEquals("DELGADO FAMILY INSURANCE", title);

		View balloon = mapView.findViewById(R.id.balloon_inner_layout);
		// The touch is at (1, 1) in the balloon's own coordinates.
		touch(balloon, MotionEvent.ACTION_DOWN, 1, 1);
		touch(balloon, MotionEvent.ACTION_UP, 1, 1);
		Intent detail = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(MappableDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The MappableResult extra is the result's JSON, and its agencyName equals the balloon's
		// title.
		assertEquals(title, new JSONObject(detail.getStringExtra("MappableResult")).getString("agencyName"));
	}

	@Test
	public void agentsByAddressWithSpacesListRowsThatOpenTheDetail() throws Exception {
		NWMapActivity map = openMap(0);
		AlertDialog dialog = dialog(map, R.id.by_address);
		type(dialog, R.id.dialog_find_by_address_street, "1187 N High St");
		type(dialog, R.id.dialog_find_by_address_city, "Columbus");
		((Spinner) dialog.findViewById(R.id.dialog_find_by_address_state)).setSelection(35);
		search(dialog);
		LinearLayout rows = list(map);
		assertEquals("DELGADO FAMILY INSURANCE", row(rows, 0, R.id.list_view_row_name));
		// The result's distance from the searched address is shown as "0.0 miles".
		assertEquals("0.0 miles", row(rows, 0, R.id.list_view_row_distance));

		rows.getChildAt(0).performClick();
		Intent detail = shadowOf(map).getNextStartedActivityForResult().intent;
		// The detail keeps the map's type.
		assertEquals(0, detail.getIntExtra("MapType", -1));
		assertTrue(detail.getStringExtra("MappableResult").contains("DELGADO"));
	}

	@Test
	public void agentsByZipNeedFiveDigits() throws Exception {
		NWMapActivity map = openMap(0);
		AlertDialog dialog = dialog(map, R.id.by_zip);
		// Four digits leave Find disabled, and five digits enable it.
		type(dialog, R.id.dialog_find_by_zip_zip, "4320");
		assertFalse(find(dialog).isEnabled());
		type(dialog, R.id.dialog_find_by_zip_zip, "43201");
		search(dialog);
		assertEquals("DELGADO FAMILY INSURANCE", row(list(map), 0, R.id.list_view_row_name));
	}

	@Test
	public void agentsByNameNeedALastName() throws Exception {
		NWMapActivity map = openMap(0);
		AlertDialog dialog = dialog(map, R.id.by_name);
		type(dialog, R.id.dialog_find_by_name_firstname, "Priya");
		// A first name alone leaves Find disabled.
		assertFalse(find(dialog).isEnabled());
		// A last name with a trailing space still finds exactly one agent.
		type(dialog, R.id.dialog_find_by_name_lastname, "Raman ");
		search(dialog);
		LinearLayout rows = list(map);
		assertEquals(1, rows.getChildCount());
		assertEquals("Contact: PRIYA RAMAN", row(rows, 0, R.id.list_view_row_contact));
	}

	@Test
	public void aSearchWithoutResultsSaysSo() throws Exception {
		NWMapActivity map = openMap(0);
		AlertDialog dialog = dialog(map, R.id.by_zip);
		// No agent is found for this zip, so the error view shows instead of a list.
		type(dialog, R.id.dialog_find_by_zip_zip, "45402");
		search(dialog);
		await(() -> map.findViewById(R.id.nwmap_error_view).getVisibility() == View.VISIBLE);
		assertEquals("No results were found.", ((TextView) map.findViewById(R.id.error_description)).getText().toString());
	}

	@Test
	public void repairShopsNearMyLocationOpenAsShops() throws Exception {
		NWMapActivity map = openMap(1);
		map.openOptionsMenu();
		Menu menu = shadowOf(map).getOptionsMenu();
		assertEquals("Find a Repair Shop", menu.findItem(R.id.menu_find_a).getTitle());
		// The repair-shop map renames the search item and hides the search by name.
		assertFalse(menu.findItem(R.id.by_name).isVisible());
		LinearLayout rows = list(map);
		assertEquals("CAPITAL CITY COLLISION", row(rows, 0, R.id.list_view_row_name));
		rows.getChildAt(0).performClick();
		// The shop detail opens with MapType 1.
		assertEquals(1, shadowOf(map).getNextStartedActivityForResult().intent.getIntExtra("MapType", -1));
	}
}
