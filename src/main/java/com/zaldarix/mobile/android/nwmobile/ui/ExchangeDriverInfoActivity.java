/*
 * Shows a claim's drivers and witnesses as tappable rows, each opening an edit screen. The claim
 * id arrives as an intent extra in onCreate, which also opens the two database adapters that
 * onDestroy closes. Each onResume runs populateData, which rebuilds every row from fresh cursors,
 * so edits made in a child screen show up on return. Add rows start the detail screens with only
 * the claim id. Select rows also pass the row id held in a view tag, so the detail screen can load
 * the existing record.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ExchangeDriverInfoActivity extends NWActivity {
	/**
	 * Request code used when a selected row's detail screen is started; the list is rebuilt in
	 * onResume whatever the result is.
	 */
	private static final int ACTIVITY_EDIT = 1;

	private Driver mDriverDbAdapter;
	private Witness mWitnessDbAdapter;

	private LinearLayout mDriverPlaceholder;
	private LinearLayout mWitnessPlaceholder;

	private Cursor mDrivers;
	private Cursor mWitnesses;
	/**
	 * Stays -1 until onCreate reads the extra; Bundle.getLong yields 0 if the extra is absent.
	 */
	private long mClaimId = -1;

	/**
	 * Serves as both the cursor column read for row ids and the extra key that passes a selected
	 * row id to the detail screens.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String CLAIM_ID = "CLAIM_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.exchange_driver_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.claim_detail_drivers_witnesses);

		/* Retrieve the claim id that is being used */
		Bundle extras = getIntent().getExtras();
		// Every fetch in populateData and every launched screen is scoped to this id.
		mClaimId = extras.getLong(CLAIM_ID);

		/* Open database adapter for witnesses and drivers tables */
		mWitnessDbAdapter = new Witness(this);
		// Both adapters must be open before onResume, because populateData queries them; onCreate
		// always runs first.
		mWitnessDbAdapter.open();
		mWitnessPlaceholder = (LinearLayout) findViewById(R.id.edi_witness_placeholder);

		mDriverDbAdapter = new Driver(this);
		mDriverDbAdapter.open();
		mDriverPlaceholder = (LinearLayout) findViewById(R.id.edi_driver_placeholder);

		/* Set the "Driver On Policy" row click listener */
		LinearLayout driverOnPolicyRow = (LinearLayout) findViewById(R.id.edi_driver_on_policy_row);
		driverOnPolicyRow.setOnClickListener(driverOnPolicyClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null checks let onDestroy run safely even if onCreate stopped before the adapters were
		// created.
		if (mDriverDbAdapter != null) {
			mDriverDbAdapter.close();
		}
		if (mWitnessDbAdapter != null) {
			mWitnessDbAdapter.close();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate picks up records that were added or edited in a
		// screen just closed.
		populateData();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuHelper.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}
	
	/**
	 * Fetches all the drivers and populates the list
	 */
	private void populateData() {

		// Populate Driver on Policy row
		Cursor driverOnPolicy = mDriverDbAdapter.fetchDriverOnPolicyForParent(mClaimId);
		// The cursors are managed while the rows are built and released at the end, since every
		// onResume fetches them afresh.
		startManagingCursor(driverOnPolicy);

		// If the cursor holds several rows, each pass overwrites the same tag and text, so the
		// last row's values remain.
		if (driverOnPolicy.getCount() > 0) {
			driverOnPolicy.moveToFirst();

			do {
				String firstName = driverOnPolicy.getString(driverOnPolicy.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME));
				String lastName = driverOnPolicy.getString(driverOnPolicy.getColumnIndexOrThrow(Driver.KEY_LASTNAME));
				// An empty first name shows only the last name: "" and "Lee" give "Lee", while
				// "Ann" and "Lee" give "Ann Lee".
				String fullName = (firstName.equals("")) ? lastName : firstName + " " + lastName;
				long rowId = driverOnPolicy.getLong(driverOnPolicy.getColumnIndexOrThrow(KEY_ROWID));

				((LinearLayout) findViewById(R.id.edi_driver_on_policy)).setTag(Long.valueOf(rowId));
				((TextView) findViewById(R.id.edi_driver_on_policy_description)).setText(fullName);

			} while (driverOnPolicy.moveToNext());
		}

		// Populate all the other drivers
		mDriverPlaceholder.removeAllViews();
		// The placeholder was emptied just above, so rows from the previous resume are not
		// duplicated.
		mDrivers = mDriverDbAdapter.fetchAllOtherDriversForParent(mClaimId);
		startManagingCursor(mDrivers);
		Log.d("ExchangeDriverInfoActivity", "Fetched drivers for Claim ID: " + mClaimId);

		if (mDrivers.getCount() > 0) {
			addDriverRows(mDrivers);
		}
		else {
			Log.d("ExchangeDriverInfoActivity", "No Drivers found for claim ID: " + mClaimId);
		}

		// The add row appears only below five records: with 4 drivers it is shown, and with 5 it
		// is hidden, so this screen cannot add a sixth.
		if (mDrivers.getCount() < 5) {
			mDriverPlaceholder.addView(createNewAddRow("Add Driver", addDriverListener));
		}

		// Populate all the other witnesses
		mWitnessPlaceholder.removeAllViews();
		mWitnesses = mWitnessDbAdapter.fetchAllWitnessForParent(mClaimId);
		startManagingCursor(mWitnesses);

		if (mWitnesses.getCount() > 0) {
			addWitnessRows(mWitnesses);
		}
		else {
			Log.d("ExchangeDriverInfoActivity", "No Witnesses found for claim ID: " + mClaimId);
		}

		if (mWitnesses.getCount() < 5) {
			mWitnessPlaceholder.addView(createNewAddRow("Add Witness", addWitnessListener));
		}

		// The rows already hold copies of the names and ids, so all three cursors can be closed
		// once the views are built.
		stopManagingCursor(driverOnPolicy);
		driverOnPolicy.close();
		stopManagingCursor(mDrivers);
		mDrivers.close();
		stopManagingCursor(mWitnesses);
		mWitnesses.close();
	}

	/**
	 * Creates the driver rows and adds them to the view.
	 * 
	 * @param listCursor
	 */
	private void addDriverRows(final Cursor listCursor) {

		// Add all the entries
		listCursor.moveToFirst();

		// Labels are numbered by cursor order, so the first record is "Driver 1", and they are
		// rebuilt on each resume.
		Integer currentDriver = 1;
		do {
			String description = "Driver " + currentDriver.toString();
			currentDriver++;

			String firstName = listCursor.getString(listCursor.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME));
			String lastName = listCursor.getString(listCursor.getColumnIndexOrThrow(Driver.KEY_LASTNAME));
			String fullName = (firstName.equals("")) ? lastName : firstName + " " + lastName;

			long rowId = listCursor.getLong(listCursor.getColumnIndexOrThrow(KEY_ROWID));

			// The row id becomes the row's tag, which the select listener later reads back through
			// the clicked view's parent.
			LinearLayout row = createNewClickableRow(description, fullName, rowId, selectDriverListener);
			mDriverPlaceholder.addView(row);
		} while (listCursor.moveToNext());
	}

	/**
	 * Creates the witness rows and adds them to the view.
	 * 
	 * @param listCursor
	 */
	private void addWitnessRows(final Cursor listCursor) {
		// Add all the entries
		listCursor.moveToFirst();

		// Numbering works as for drivers, so the first witness is "Witness 1".
		Integer currentWitness = 1;
		do {
			String description = "Witness " + currentWitness.toString();
			currentWitness++;

			String firstName = listCursor.getString(listCursor.getColumnIndexOrThrow(Witness.KEY_FIRSTNAME));
			String lastName = listCursor.getString(listCursor.getColumnIndexOrThrow(Witness.KEY_LASTNAME));
			String fullName = (firstName.equals("")) ? lastName : firstName + " " + lastName;

			long rowId = listCursor.getLong(listCursor.getColumnIndexOrThrow(KEY_ROWID));

			LinearLayout row = createNewClickableRow(description, fullName, rowId, selectWitnessListener);
			mWitnessPlaceholder.addView(row);
		} while (listCursor.moveToNext());
	}

	/**
	 * Builds the "Add ..." row with a plus icon; the listener is attached to the inner
	 * add_item_row, not the inflated root.
	 */
	private LinearLayout createNewAddRow(String text, View.OnClickListener listener) {
		LinearLayout newRow = (LinearLayout) getLayoutInflater().inflate(R.layout.add_clickable_row, null);

		LinearLayout addLayout = (LinearLayout) newRow.findViewById(R.id.add_item_row);
		addLayout.setOnClickListener(listener);

		TextView entry = (TextView) newRow.findViewById(R.id.add_item_text);
		entry.setText(text);

		// Set the image if necessary
		ImageView image = (ImageView) newRow.findViewById(R.id.add_item_image);
		Drawable d = getResources().getDrawable(R.drawable.icon_plus);
		image.setImageDrawable(d);

		return newRow;
	}

	/** Creates the rows for each of the clickable rows */
	private LinearLayout createNewClickableRow(final String description, final String entryText, final long id,
			View.OnClickListener listener) {

		// The listener goes on the inner content view while the id tag goes on the root, so a
		// click reaches the id through getParent().
		LinearLayout newRow = (LinearLayout) getLayoutInflater().inflate(R.layout.model_clickable_row, null);

		LinearLayout content = (LinearLayout) newRow.findViewById(R.id.model_row_content);
		content.setOnClickListener(listener);

		TextView mark = (TextView) newRow.findViewById(R.id.model_row_identifier);
		mark.setText(description);
		TextView entry = (TextView) newRow.findViewById(R.id.model_row_description);
		entry.setText(entryText);
		newRow.setTag(Long.valueOf(id));

		return newRow;
	}

	/**
	 * Creates to listener for adding a new row
	 * 
	 * @param activity
	 *            Activity to initiate
	 * @return OnClickListener
	 */
	private View.OnClickListener createOnClickListenerForAddRow(final Class<? extends Activity> activity) {
		// Add rows pass no row id, so the target screen gets only the claim id.
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ExchangeDriverInfoActivity.this, activity);
				// mClaimId is read at click time, so the value set in onCreate is used even though
				// the listener was made earlier.
				i.putExtra(CLAIM_ID, mClaimId);
				startActivity(i);
			}
		};
	}

	/**
	 * Creates to listener for invoking a selected row
	 * 
	 * @param activity
	 *            Activity to initiate
	 * @return OnClickListener
	 */
	private View.OnClickListener createOnClickListenerForSelectRow(final Class<? extends Activity> activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ExchangeDriverInfoActivity.this, activity);

				// A parent without a tag starts the screen without KEY_ROWID, so it has no
				// existing record to load.
				if (((View) v.getParent()).getTag() != null) {
					// The tag is a Long, so toString then parseLong gives back the same id.
					long rowId = Long
							.parseLong(((View) v.getParent()).getTag().toString());
					Log.d("ExchangeDriverInfoActivity", "Selected Row: " + rowId);
					i.putExtra(KEY_ROWID, rowId);
				}
				else {
					Log.d("ExchangeDriverInfoActivity", "No previous record exists!");
				}

				i.putExtra(CLAIM_ID, mClaimId);
				startActivityForResult(i, ACTIVITY_EDIT);
			}
		};
	}

	/**
	 * These field initializers run when the activity object is built, before onCreate, which is
	 * why the claim id is read inside onClick.
	 */
	View.OnClickListener addDriverListener = createOnClickListenerForAddRow(DriverInfoActivity.class);
	View.OnClickListener addWitnessListener = createOnClickListenerForAddRow(WitnessInfoActivity.class);

	/**
	 * The driver-on-policy listener below uses the same select logic, reading the id that
	 * populateData set as a tag.
	 */
	View.OnClickListener selectDriverListener = createOnClickListenerForSelectRow(DriverInfoActivity.class);
	View.OnClickListener selectWitnessListener = createOnClickListenerForSelectRow(WitnessInfoActivity.class);

	// Specific click listeners
	View.OnClickListener driverOnPolicyClickListener = createOnClickListenerForSelectRow(DriverOnPolicyActivity.class);
}
