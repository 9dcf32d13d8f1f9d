/*
 * Tests the claim flow under Robolectric with native graphics, so the stored photos are real
 * bitmaps that can be decoded. It covers adding, browsing and deleting accident photos, submitting
 * a filled claim to BackendStandIn, and the claims history with viewing and deleting claims. The
 * camera is played by writing a JPEG to the file the capture intent names. The gallery is played
 * by registering a content Uri whose stream returns given bytes. Results are checked in the app's
 * SQLite tables through its dbhelper classes and in what BackendStandIn received. Helpers such as
 * open, newClaim, claimRow, text, row, pick, press and until come from ClaimsTest.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import static com.zaldarix.mobile.android.nwmobile.ui.ClaimsTest.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import backend.BackendStandIn;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Photos;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** Accident photos, claim submission against the backend stand-in, the claims history and the submitted-claim view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClaimSubmitTest.MediaScan.class)
public class ClaimSubmitTest {
	/** The host's media scanner: it answers with the file's own Uri, which the camera then writes. */
	@Implements(MediaStore.class)
	public static class MediaScan extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returning a file Uri means the capture intent's EXTRA_OUTPUT is a plain path, which
			// camera() reads with getPath and writes to.
			return Uri.fromFile(file);
		}
	}

	/** A 160x120 JPEG; with rotate, an EXIF block saying the camera was turned a quarter. */
	static byte[] jpeg(boolean rotate) {
		// A solid 160x120 picture makes the stored size easy to check: it reads 160x120 unturned
		// and 120x160 once turned a quarter.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] plain = out.toByteArray();
		if (!rotate) {
			return plain;
		}
		// APP1 "Exif", big-endian TIFF, one IFD entry: orientation (0x112) = 6; zeros to its length of 42.
		byte[] exif = Arrays.copyOf("\u00FF\u00E1\0*Exif\0\0MM\0*\0\0\0\b\0\1\1\u0012\0\3\0\0\0\1\0\6".getBytes(ISO_8859_1), 44);
		// The EXIF segment is placed right after the first two bytes, the JPEG start-of-image
		// marker, which must come first; the rest of the encoded image follows unchanged.
		out.reset();
		out.write(plain, 0, 2);
		out.write(exif, 0, exif.length);
		out.write(plain, 2, plain.length - 2);
		return out.toByteArray();
	}

	/** Opens the view's context menu (a tap on an empty photo slot, a long press otherwise) and picks the item. */
	static void menu(View v, boolean tap, String item) {
		// Empty slots open their menu on a tap and filled views on a long press, so the caller
		// chooses which.
		if (tap) {
			v.performClick();
		} else {
			v.performLongClick();
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = d.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by their shown label; if no label matches, nothing is clicked and
			// the caller's later checks fail.
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				shadowOf(d).clickOnItem(i);
			}
		}
		idle();
	}

	/** Takes a new photo into the slot: the camera writes it to the file the intent names. */
	static void camera(Activity a, int slot, byte[] photo) throws Exception {
		menu(a.findViewById(slot), true, "Take New Photo");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// The output Uri is a file Uri (see MediaScan), so its path is the file the app reads
		// back.
		File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(photo);
		}
		// RESULT_OK with no data is what a camera that wrote to EXTRA_OUTPUT reports; the app must
		// read the file and then delete it, which the next line checks.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertFalse("the temporary file is removed", f.exists());
	}

	/** Puts a photo picked from the gallery into the slot. */
	static void gallery(Activity a, int slot, byte[] photo) {
		menu(a.findViewById(slot), true, "Use Existing Photo");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, i.getAction());
		// Any content Uri will do, because the resolver's shadow is told to serve the given bytes
		// for it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The claim's stored photos as "type:WxH" and their bytes. */
	static String photos(long claim, List<String> blobs) {
		// Photos are listed in cursor order, and each blob is decoded to report its size. In these
		// tests type 0 is the crash scene slot, 1 your car and 2 other car. For example, a turned
		// camera photo in the crash scene slot gives "0:120x160".
		Cursor c = new Photos(RuntimeEnvironment.getApplication()).open().fetchAllPhotosForParent(claim);
		String sizes = "";
		while (c.moveToNext()) {
			byte[] blob = c.getBlob(c.getColumnIndexOrThrow("photo"));
			Bitmap b = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			sizes += " " + c.getInt(c.getColumnIndexOrThrow("type")) + ":" + b.getWidth() + "x" + b.getHeight();
			// Base64 strings let callers compare stored bytes with what the backend received,
			// using plain string equality.
			blobs.add(Base64.getEncoder().encodeToString(blob));
		}
		return sizes.trim();
	}

	static String title(Activity a) {
		return text(a, R.id.takePhotoTitle);
	}

	@Test
	@Config(qualifiers = "qwerty")
	public void photosAreTakenPickedBrowsedAndDeleted() throws Exception {
		ActivityController<AccidentPhotosActivity> c = open(newClaim().get(), R.id.claim_accident_photos, AccidentPhotosActivity.class);
		AccidentPhotosActivity p = c.get();
		// Only the camera photo carries the quarter-turn EXIF, so only it changes its size when
		// stored.
		camera(p, R.id.take_photos_crashscene_glow, jpeg(true));
		gallery(p, R.id.take_photos_othercar_glow, jpeg(false));
		long claim = claimRow().getLong(0);
		// On a device with a keyboard the camera's photo is turned as its EXIF orientation says.
		assertEquals("0:120x160 2:160x120", photos(claim, new ArrayList<>()));

		c.pause().resume();
		// A tap on a filled slot opens the full-size view on that photo instead of the menu.
		p.findViewById(R.id.take_photos_othercar_glow).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.fullPhotoViewLayout).getVisibility());
		assertEquals("Other Car", title(p));
		// Crash Scene and Other Car are the only stored photos, so next from Other Car comes round
		// to Crash Scene and previous goes back.
		p.findViewById(R.id.nextButton).performClick();
		assertEquals("Crash Scene", title(p));
		p.findViewById(R.id.previousButton).performClick();
		assertEquals("Other Car", title(p));
		// In the full view a long press opens the menu; the delete needs the dialog's positive
		// button, after which the remaining photo is shown.
		menu(p.findViewById(R.id.fullPhotoView), false, "Delete Photo");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Crash Scene", title(p));
		assertEquals("0:120x160", photos(claim, new ArrayList<>()));
		// Back in the full view returns to the slot grid rather than leaving the screen.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, p.findViewById(R.id.accidentPhotoView).getVisibility());
		assertEquals("Accident Photos", title(p));
	}

	@Test
	public void aPngPickedFromTheGalleryIsKept() throws Exception {
		AccidentPhotosActivity p = open(newClaim().get(), R.id.claim_accident_photos, AccidentPhotosActivity.class).get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A PNG from the gallery is stored at its own size, here in the your car slot, type 1.
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		gallery(p, R.id.take_photos_yourcar_glow, png.toByteArray());
		assertEquals("1:160x120", photos(claimRow().getLong(0), new ArrayList<>()));
	}

	@Test
	public void aNewPhotoIsKeptWhenTheScreenIsRecreatedWhileTheCameraIsOpen() throws Exception {
		ActivityController<AccidentPhotosActivity> c = open(newClaim().get(), R.id.claim_accident_photos, AccidentPhotosActivity.class);
		menu(c.get().findViewById(R.id.take_photos_crashscene_glow), true, "Take New Photo");
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(false));
		}
		// The result goes to the recreated activity, so the photo is stored only if the pending
		// capture's slot and file survived the recreation.
		c.recreate();
		shadowOf(c.get()).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals("0:160x120", photos(claimRow().getLong(0), new ArrayList<>()));
	}

	/** A new claim whose general information holds every field Continue waits for; its car can be driven. */
	static ActivityController<ClaimDetailActivity> filledClaim() {
		ActivityController<ClaimDetailActivity> hub = newClaim();
		ActivityController<ClaimGeneralInfoActivity> info = open(hub.get(), R.id.claim_general_info_menu, ClaimGeneralInfoActivity.class);
		ClaimGeneralInfoActivity g = info.get();
		pick(g, R.id.claim_detail_state_row, "Ohio");
		fill(g, new int[] { R.id.claim_detail_policyholder_first_name, R.id.claim_detail_policyholder_last_name,
				R.id.claim_detail_policyholder_address, R.id.claim_detail_policyholder_city, R.id.claim_detail_policyholder_zip },
				"Pat", "Lee", "1 Elm St", "Columbus", "43004");
		pick(g, R.id.claim_detail_policyholder_state_row, "Ohio");
		// Marking the policyholder as the contact lets the contact name come from the policyholder
		// fields, which the history view shows as Pat Lee; only the phone and the best time to
		// call are entered.
		g.findViewById(R.id.claim_i_am_the_policyholder).performClick();
		type(g, R.id.claim_detail_contact_info_phone_number, "6145550123");
		pick(g, R.id.claim_detail_best_time_to_call_row, "Evening");
		// Can drive is what makes towingNeededBool false in the claim sent to the backend.
		g.findViewById(R.id.claim_can_drive_vehicle).performClick();
		info.pause();
		hub.pause().resume();
		return hub;
	}

	/** Continues from the hub to the submit screen, lets its state notice page finish and taps Submit. */
	static ClaimSubmitActivity submit(ActivityController<ClaimDetailActivity> hub) {
		ClaimSubmitActivity s = open(hub.get(), R.id.continue_claim_button, ClaimSubmitActivity.class).get();
		WebView page = s.findViewById(R.id.state_fraud_webview);
		// The state notice page is loaded from CONTENT_API_BASE with the picked state's
		// abbreviation, OH for Ohio.
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals(((NationwideApplication) s.getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE")
				+ "/state-fraud.jsp?state=OH", url);
		// No page really loads under Robolectric, so onPageFinished is called by hand; the notice
		// view must be shown once it has run.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertTrue(s.findViewById(R.id.state_fraud_view).isShown());
		s.findViewById(R.id.submit_claim_button).performClick();
		return s;
	}

	@Test
	public void aClaimWithTwoPhotosIsSubmittedAndThenViewedFromTheHistory() throws Exception {
		BackendStandIn.start();
		ActivityController<ClaimDetailActivity> hub = filledClaim();
		AccidentPhotosActivity p = open(hub.get(), R.id.claim_accident_photos, AccidentPhotosActivity.class).get();
		camera(p, R.id.take_photos_crashscene_glow, jpeg(false));
		gallery(p, R.id.take_photos_yourcar_glow, jpeg(false));
		ClaimSubmitActivity s = submit(hub);
		// The submit runs in the background, so this waits until the success view appears.
		until(() -> s.findViewById(R.id.claim_submit_success).isShown());

		List<BackendStandIn.Claim> received = BackendStandIn.claims();
		// The last received claim is the one just sent, because the list may also hold earlier
		// claims.
		BackendStandIn.Claim sent = received.get(received.size() - 1);
		JSONObject incident = sent.nol.getJSONObject("incident");
		assertEquals("false OH Lee", incident.getBoolean("towingNeededBool") + " " + incident.getJSONObject("location").getString("stateAbbrev")
				+ " " + sent.nol.getJSONObject("policyHolder").getString("lastName"));
		assertEquals(Set.of("photo1.jpg", "photo2.jpg"), sent.photos.keySet());
		List<String> stored = new ArrayList<>();
		photos(claimRow().getLong(0), stored);
		// Each sent photo must match one stored blob byte for byte; removing it from the list
		// stops a duplicate from matching twice.
		for (byte[] photo : sent.photos.values()) {
			assertTrue(stored.remove(Base64.getEncoder().encodeToString(photo)));
		}
		// Status 1 is what the history later shows as Submitted.
		assertEquals("1", column("status"));

		s.findViewById(R.id.claim_submit_button_success_done).performClick();
		assertTrue(s.isFinishing());
		ClaimsActivity claims = open(next(s, MainActivity.class).get(), R.id.nav_item_claims, ClaimsActivity.class).get();
		ClaimsHistoryActivity h = open(claims, R.id.nav_start_claim_history, ClaimsHistoryActivity.class).get();
		View row = row(h, R.id.claims_history_list_placeholder, 0);
		assertEquals("Submitted", text(row, R.id.claims_history_row_identifier));
		ViewSubmittedClaimActivity v = open(h, R.id.claims_history_row_content, ViewSubmittedClaimActivity.class).get();
		// The view joins the address lines with newlines and spells out the state name.
		assertEquals("Pat Lee\n1 Elm St\nColumbus, Ohio 43004", text(v, R.id.submit_claim_view_policyholder_info_text_view));
		assertEquals("Contact is the policyholder: Yes\nPat Lee\nPhone: (614) 555-0123\nBest time to call: Evening",
				text(v, R.id.submit_claim_view_contact_info_text_view));
		assertTrue(text(v, R.id.submit_claim_view_accident_time_location_text_view).endsWith("\nOhio"));
		assertEquals("No driver or vehicle reported. No other drivers reported. No witnesses reported. No description provided.",
				text(v, R.id.submit_claim_view_driver_info_text_view) + " " + text(v, R.id.submit_claim_view_other_drivers_text_view) + " "
						+ text(v, R.id.submit_claim_view_witness_info_text_view) + " "
						+ text(v, R.id.submit_claim_view_accident_description_text_view));
		// Thumbnails are labelled in slot order, Crash scene before Your car.
		ViewGroup thumbs = v.findViewById(R.id.submit_claim_image_row_one);
		assertEquals("Crash scene Your car", text(thumbs.getChildAt(0), R.id.submitted_claim_accident_photo_label_text_view) + " "
				+ text(thumbs.getChildAt(1), R.id.submitted_claim_accident_photo_label_text_view));
		// Tapping a thumbnail hides the main scroll view and shows the full-size photo.
		thumbs.getChildAt(1).findViewById(R.id.submitted_claim_accident_photo_image_glow).performClick();
		assertTrue(v.findViewById(R.id.submit_claim_accident_photo_full_size_view).isShown());
		assertFalse(v.findViewById(R.id.submitted_claim_scrollview_main).isShown());
	}

	@Test
	public void withTheBackendDownSubmitEndsOnTheErrorViewAndTheClaimIsMarkedFailed() throws Exception {
		BackendStandIn.start();
		// Stopping right after start leaves the backend down, so the submit request fails.
		BackendStandIn.stop();
		ClaimSubmitActivity s = submit(filledClaim());
		until(() -> s.findViewById(R.id.claim_submit_error_view).isShown());
		assertEquals(s.getString(R.string.error_network_connection_description), text(s, R.id.error_description));
		// A failed send leaves status 10 in the claim row, where success leaves 1.
		assertEquals("10", column("status"));
		// The network error view is used for this failure, not the separate failure view.
		assertFalse(s.findViewById(R.id.claim_submit_failure).isShown());
	}

	/** The claim's own row and those under it in the four child tables. */
	static long rows(SQLiteDatabase db, long claim) {
		// Adds the claim's own row and its child rows in one query, with ?1 bound once and reused
		// by every subquery. For example, one vehicle, driver, witness and photo give 1 + 4 = 5.
		String sql = "select (select count(*) from claims where _id = ?1)";
		for (String child : new String[] { "vehicles", "drivers", "witnesses", "photos" }) {
			sql += " + (select count(*) from " + child + " where parentid = ?1)";
		}
		return DatabaseUtils.longForQuery(db, sql, new String[] { "" + claim });
	}

	static void started(Activity a, Class<?> type, long claim) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class and CLAIM_ID are compared as one string, so a failure shows both; -1 appears when
		// the extra is missing.
		assertEquals(type.getName() + " " + claim, i.getComponent().getClassName() + " " + i.getLongExtra("CLAIM_ID", -1));
	}

	@Test
	public void theHistoryListsNewestFirstOpensEachClaimAndDeletesOneWithItsRows() throws Exception {
		Activity hub = newClaim().get();
		long older = claimRow().getLong(0);
		// The app's database file, nationwide, is opened directly to give the older claim a date
		// and status 1.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(hub.getDatabasePath("nationwide").getPath(), null, 0);
		db.execSQL("update claims set incidentdate = '2011-03-05', status = 1 where _id = ?", new Object[] { older });
		newClaim();
		long newer = claimRow().getLong(0);
		new Vehicle(hub).open().createVehicle("", "2019", "Honda", "Civic", "", "", "", newer);
		new Driver(hub).open().createDriver(2, "", "Roe", "", "", "", "", "", "", "", "", "", newer);
		new Witness(hub).open().createWitness("", "Fox", "", newer);
		new Photos(hub).open().createPhoto(0, jpeg(false), newer);
		// The newer claim's row plus one vehicle, one driver, one witness and one photo gives 5.
		assertEquals(5, rows(db, newer));

		ClaimsActivity claims = open(home(), R.id.nav_item_claims, ClaimsActivity.class).get();
		ClaimsHistoryActivity h = open(claims, R.id.nav_start_claim_history, ClaimsHistoryActivity.class).get();
		// The list is ordered newest first, so row 0 is the newer draft and row 1 the older
		// submitted claim.
		View draft = row(h, R.id.claims_history_list_placeholder, 0).findViewById(R.id.claims_history_row_content);
		View sent = row(h, R.id.claims_history_list_placeholder, 1).findViewById(R.id.claims_history_row_content);
		assertEquals("Not submitted", text(draft, R.id.claims_history_row_identifier));
		assertEquals("Submitted March 05, 2011", text(sent, R.id.claims_history_row_identifier) + " " + text(sent, R.id.claims_history_row_description));
		// A tap on a draft reopens it in ClaimDetailActivity, while a submitted claim is opened
		// through its menu's View Claim.
		draft.performClick();
		started(h, ClaimDetailActivity.class, newer);
		menu(sent, false, "View Claim");
		started(h, ViewSubmittedClaimActivity.class, older);

		// Deleting the draft removes its claim row and every child row, which leaves one row in
		// the history.
		menu(draft, false, "Delete Claim");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows(db, newer));
		assertEquals(1, ((ViewGroup) h.findViewById(R.id.claims_history_list_placeholder)).getChildCount());
	}
}
