/*
 * Shows the user's stored claims as a list of tappable rows and lets them open or delete a claim.
 * Each resume clears the rows and rebuilds them from a cursor over all claims. It then shows
 * either the list or the empty-history view. Tapping a row, or choosing View from its context
 * menu, reads that claim's status and opens either the submitted-claim screen or the editable
 * detail screen. The context menu stores the row's id in selectedClaimId. The delete confirmation
 * uses that id to remove the claim and its vehicles, drivers, witnesses and photos before
 * rebuilding the list.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Photos;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ClaimsHistoryActivity extends NWActivity {
	/**
	 * Id of the row whose context menu was last opened; the View menu item and the delete dialog
	 * read it, and it is set back to -1 after viewing, after either dialog button, and on the back
	 * key.
	 */
	private long selectedClaimId;

	private View claimsView;
	private View noClaimsView;
	private ViewGroup parentView;
	private LinearLayout placeholder;

	/**
	 * Values passed to toggleView to pick which of the two stacked child views is shown.
	 */
	private final int CLAIMS_VIEW = 0;
	private final int NO_CLAIMS_VIEW = 1;

	private final int CONTEXT_MENU_ITEM_DELETE_CLAIM = 1001;
	private final int CONTEXT_MENU_ITEM_VIEW_CLAIM = 1002;

	/**
	 * Dialog id handed to showDialog; onCreateDialog builds the delete confirmation whatever id it
	 * gets.
	 */
	private final int DELETE_CLAIM_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.claims_history);
		Window w = getWindow();
		w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("My Claims");

		parentView = (ViewGroup) findViewById(R.id.claims_history_root);

		claimsView = parentView.findViewById(R.id.claims_history_view);
		noClaimsView = parentView.findViewById(R.id.claims_no_history_view);

		placeholder = (LinearLayout) findViewById(R.id.claims_history_list_placeholder);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuHelper.onCreateOptionsMenu(this, menu);
		return true;
	}

	/**
	 * Hides both views first, so exactly one is visible afterwards; an id other than the two
	 * constants leaves both hidden.
	 */
	protected void toggleView(int view) {
		super.toggleView(view);

		hideAllViews();

		switch (view) {
		case CLAIMS_VIEW:
			claimsView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(claimsView);
			break;
		case NO_CLAIMS_VIEW:
			noClaimsView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(noClaimsView);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilding on every resume makes the list reflect claims added or changed in the screens
		// this activity starts.
		populateClaimHistoryRows();
	}

	private static final String DEBUG_TAG = "ClaimsHistoryActivity";

	private void hideAllViews() {
		claimsView.setVisibility(View.GONE);
		noClaimsView.setVisibility(View.GONE);
	}

	private void populateClaimHistoryRows() {
		// Old rows must be removed first, or each resume would append a second copy of every
		// claim.
		placeholder.removeAllViews();

		Claim claimHelper = new Claim(this);
		claimHelper.open();
		Cursor claims = claimHelper.fetchAllClaims();
		startManagingCursor(claims);

		Log.d(DEBUG_TAG, "Claims in DB: " + claims.getCount());

		// An empty table skips the loop entirely and switches to the no-claims view instead.
		if (claims.getCount() > 0) {
			LinearLayout row = null;

			Log.d(DEBUG_TAG, "Starting to Populate Claim History Rows");

			boolean submitted;
			String date;
			long historyIdTag;

			claims.moveToFirst();
			do {
				// The row id is read with getInt and widened to long; it becomes the tag that the
				// click and context-menu handlers parse back.
				historyIdTag = claims.getInt(claims
						.getColumnIndexOrThrow(Claim.KEY_ROWID));

				Log.d("ClaimHistoryActivity", "Claim ID: " + historyIdTag);

				// A claim counts as submitted only when its status equals CLAIM_STATUS_SUBMITTED;
				// any other status gives false.
				submitted = claims.getInt(claims
						.getColumnIndexOrThrow(Claim.KEY_STATUS)) == Claim.CLAIM_STATUS_SUBMITTED ? true
						: false;

				// Converts the stored incident date from the year-month-day pattern into the full
				// month name, day and year shown on the row.
				date = DateFormatHelper.formatDate(claims.getString(claims
						.getColumnIndexOrThrow(Claim.KEY_INCIDENTDATE)),
						"yyyy-MM-dd", "MMMMM dd, yyyy");

				row = createNewClickableRow(submitted, date, historyIdTag,
						viewClaimDetailListener);

				placeholder.addView(row);
			} while (claims.moveToNext());

			toggleView(CLAIMS_VIEW);
		} else {
			toggleView(NO_CLAIMS_VIEW);
		}

		// Management is stopped before the explicit close so the activity does not try to requery
		// or close this cursor later.
		stopManagingCursor(claims);
		claims.close();
		claimHelper.close();
	}

	/**
	 * Inflates one row without a parent and attaches viewClaimDetailListener and a context menu to
	 * its inner content view. The claim id is tagged on both the row and its content, and the
	 * handlers read it from the clicked view's parent.
	 */
	private LinearLayout createNewClickableRow(boolean submitted,
			String description, long clickableRowIdTag,
			View.OnClickListener clickableRowOnClickListener) {
		LinearLayout clickableRow = (LinearLayout) getLayoutInflater().inflate(
				R.layout.claims_history_clickable_row, null);

		LinearLayout clickableRowContent = (LinearLayout) clickableRow
				.findViewById(R.id.claims_history_row_content);

		clickableRowContent.setOnClickListener(viewClaimDetailListener);

		registerForContextMenu(clickableRowContent);

		// Only submitted claims get the submitted label; other rows keep the identifier text from
		// the layout.
		if (submitted) {
			((TextView) clickableRow
					.findViewById(R.id.claims_history_row_identifier))
					.setText(R.string.claims_history_submitted_status);
		}

		TextView descriptionTextView = ((TextView) clickableRow
				.findViewById(R.id.claims_history_row_description));

		descriptionTextView.setText(description);
		clickableRow.setTag(clickableRowIdTag);

		clickableRowContent.setTag(clickableRowIdTag);
		
		return clickableRow;
	}

	View.OnClickListener viewClaimDetailListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The tag holds a Long, so it is turned back into a number through its string form.
			long rowId = Long.parseLong(((View) v.getParent()).getTag()
					.toString());

			viewClaimById(rowId);
		}
	};

	/**
	 * Reads the claim's status and closes the cursor and database before starting the next
	 * activity. The status picks the read-only screen for submitted claims and the detail screen
	 * for all others.
	 */
	private void viewClaimById(long claimId) {
		Claim claimHelper = new Claim(this);

		claimHelper.open();

		Cursor claim = claimHelper.fetchClaim(claimId);

		startManagingCursor(claim);

		long status = claim.getLong(claim
				.getColumnIndexOrThrow(Claim.KEY_STATUS));

		Log.d("ClaimsHistoryActivity", "Closing cursor and claim");
		stopManagingCursor(claim);
		claim.close();
		claimHelper.close();

		if (status == Claim.CLAIM_STATUS_SUBMITTED) {
			startViewSubmittedClaimActivity(claimId);
		} else {
			startViewClaimActivity(claimId);
		}

		selectedClaimId = -1;
	}

	private void startViewClaimActivity(long claimId) {
		Intent intent = new Intent(this, ClaimDetailActivity.class);
		intent.putExtra(ClaimDetailActivity.CLAIM_ID, claimId);
		startActivity(intent);
	}

	private void startViewSubmittedClaimActivity(long claimId) {
		Intent intent = new Intent(this, ViewSubmittedClaimActivity.class);
		intent.putExtra(ViewSubmittedClaimActivity.CLAIM_ID, claimId);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The id is stored so the later menu choice or delete dialog knows which claim this menu
		// was opened for.
		long rowId = Long.parseLong(((View) v.getParent()).getTag().toString());

		selectedClaimId = rowId;

		menu.setHeaderTitle(R.string.claim_context_menu_header_title);
		menu.add(Menu.NONE, CONTEXT_MENU_ITEM_DELETE_CLAIM, Menu.NONE,
				R.string.claim_context_menu_item_delete_claim);
		// Delete is added with order Menu.NONE (0) and View with Menu.FIRST (1), so Delete is
		// listed above View.
		menu.add(Menu.NONE, CONTEXT_MENU_ITEM_VIEW_CLAIM, Menu.FIRST,
				R.string.claim_context_menu_item_view_claim);

		return;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case CONTEXT_MENU_ITEM_DELETE_CLAIM:
			showDialog(DELETE_CLAIM_DIALOG);
			return true;
		case CONTEXT_MENU_ITEM_VIEW_CLAIM:
			viewClaimById(selectedClaimId);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Deletes the claim, then its vehicles, drivers, witnesses and photos. Each step has its own
	 * try block, so a failure is logged and the remaining deletions still run, and each helper is
	 * closed in its finally block.
	 */
	private void deleteSelectedClaimInfoFromDB() {
		Claim claimHelper = new Claim(this);

		try {
			claimHelper.open();
			claimHelper.deleteClaim(selectedClaimId);
		} catch (Exception e) {
			Log.e("ClaimHistoryActivity", "Exception deleting Claim for claim id "
					+ selectedClaimId, e);
		} finally {
			claimHelper.close();
		}

		Vehicle vehiclesHelper = new Vehicle(this);

		try {
			vehiclesHelper.open();
			vehiclesHelper.deleteAllVehiclesForParent(selectedClaimId);
		} catch (Exception e) {
			Log.e("ClaimHistoryActivity", "Exception deleting Vehicles for claim id "
					+ selectedClaimId, e);
		} finally {
			vehiclesHelper.close();
		}

		Driver driversHelper = new Driver(this);

		try {
			driversHelper.open();
			driversHelper.deleteAllDriversForParent(selectedClaimId);
		} catch (Exception e) {
			Log.e("ClaimHistoryActivity", "Exception deleting Drivers for claim id "
					+ selectedClaimId, e);
		} finally {
			driversHelper.close();
		}

		Witness witnessHelper = new Witness(this);

		try {
			witnessHelper.open();
			witnessHelper.deleteAllWitnessesForParent(selectedClaimId);
		} catch (Exception e) {
			Log.e("ClaimHistoryActivity", "Exception deleting Witnesses for claim id "
					+ selectedClaimId, e);
		} finally {
			witnessHelper.close();
		}

		Photos photosHelper = new Photos(this);

		try {
			photosHelper.open();
			photosHelper.deleteAllPhotosForParent(selectedClaimId);
		} catch (Exception e) {
			Log.e("ClaimHistoryActivity", "Exception deleting Photos for claim id "
					+ selectedClaimId, e);
		} finally {
			photosHelper.close();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The selection is cleared before the default back handling so a stale id is not
			// reused.
			selectedClaimId = -1;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialogs shown through showDialog are created once and then reused, so every later delete
		// reads selectedClaimId when Yes is pressed rather than capturing it here.
		return new AlertDialog.Builder(this)
				.setTitle("Delete Claim?")
				.setMessage("Are you sure you want to delete this claim?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The list is rebuilt right after deleting so the removed claim's
								// row disappears without leaving the screen.
								deleteSelectedClaimInfoFromDB();
								populateClaimHistoryRows();

								selectedClaimId = -1;
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedClaimId = -1;
					}
				}).create();
	}

}
