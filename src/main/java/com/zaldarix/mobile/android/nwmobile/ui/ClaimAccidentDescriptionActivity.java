/*
 * Lets the user view and edit the free-text accident description of one claim, whose id comes from
 * the launching intent. onCreate opens the Claim adapter, restores the unsaved-edit flag kept
 * across a configuration change, and fills the text area from the stored record. A text watcher,
 * attached only between onResume and onPause, marks the text dirty on any change. Pressing back
 * with unsaved edits shows a confirmation dialog instead of leaving. The save button runs a
 * background task that writes the text and then finishes the activity; the adapter opened in
 * onCreate stays open for that task and is closed only in onDestroy.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Claim;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class ClaimAccidentDescriptionActivity extends NWActivity {
	/**
	 * Dialog id passed to showDialog from onKeyDown and matched in onCreateDialog.
	 */
	private static final int ALERT_CANCEL = 0;

	private EditText accidentDescriptionEditText;
	private TextView title;
	/**
	 * Set by the text watcher and carried across a configuration change through
	 * onRetainNonConfigurationInstance, so a rotation does not lose the unsaved-changes prompt.
	 */
	private boolean isEditTextDirty = false;
	private long mClaimId;
	private Claim mClaimDbAdapter;
	private Cursor mClaim;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.claim_what_happened);

		// Inflates the std_title layout into the custom title bar, which is why the title view can
		// be looked up by id on the next line.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.claim_detail_accident_description);
		Button saveButton = (Button)findViewById(R.id.claim_detail_accident_description_save_button);
		saveButton.setOnClickListener(saveButtonClickListener);

		accidentDescriptionEditText = (EditText) findViewById(R.id.claim_detail_accident_description_text_area);

        // Requires the intent to carry extras with a long CLAIM_ID; with no extras the getLong
        // call throws, and a missing key yields 0.
        mClaimId = getIntent().getExtras().getLong(ClaimDetailActivity.CLAIM_ID);
		
		mClaimDbAdapter = new Claim(this);
		mClaimDbAdapter.open();
		
		Log.d("ClaimAccidentDescriptionActivity", "Claim id : " + mClaimId);

        // Determine if this screen has been retained in a configuration change.
        Object data = getLastNonConfigurationInstance();
        // Only a Boolean, as returned by onRetainNonConfigurationInstance, is accepted; anything
        // else leaves the flag false.
        if (data != null && (data instanceof Boolean)) {
            isEditTextDirty = (Boolean) data;
        }

		// has to be called after the rest of the layout creation
		populateFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attached here rather than in onCreate, so the setText done by populateFields while
		// loading does not mark the screen dirty; it is removed again in onPause, so a repeated
		// resume never adds it twice.
		accidentDescriptionEditText.addTextChangedListener(textWatcher);
        
        // fit the text area to the screen once the layout has been measured
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				resizeTextAreaForThisDevice();				
			}
		},10);	
	}
	
    @Override
    protected void onPause() {
        accidentDescriptionEditText.removeTextChangedListener(textWatcher);
        super.onPause();    
    }

	@Override
	protected void onDestroy() {
            // populateFields normally closes the cursor already, so the isClosed check prevents
            // closing it a second time.
            if (mClaim != null && !mClaim.isClosed()) {
                mClaim.close();
            }
            if (mClaimDbAdapter != null) {
            	mClaimDbAdapter.close();
            }

            super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key with unsaved edits is intercepted; returning true consumes the key so
		// the activity stays open behind the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isEditTextDirty) {
			// Don't finish just yet since we have unsaved changes.
			showDialog(ALERT_CANCEL);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The boxed Boolean is read back in onCreate of the recreated activity.
		return isEditTextDirty;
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
	
	private void populateFields() {	
		mClaim = mClaimDbAdapter.fetchClaim(mClaimId);
		String data = "";
		
		// With a null or empty cursor the text area keeps whatever the layout gave it.
		if ((mClaim != null) && (mClaim.getCount() > 0)) {
			startManagingCursor(mClaim);

			try {
				// Reads the current row without moving the cursor, so it relies on fetchClaim
				// returning it positioned on the claim's row; on any error data stays empty and
				// the text area is cleared.
				data = mClaim.getString(mClaim.getColumnIndexOrThrow(Claim.KEY_INCIDENTDESC));
			} catch (Exception e) {
				Log.d("ClaimAccidentDescriptionActivity", "Exception getting data : " + e.getMessage(), e);
			}

			accidentDescriptionEditText.setText(data);
		}

		try {
			// The activity stops managing the cursor before closing it, so a restart does not
			// requery a closed cursor; errors here are ignored.
			stopManagingCursor(mClaim);
			mClaim.close();
		} catch (Exception e) {
		}
	}

	private void saveState() {
        try {
            // A new task is built on each click because an AsyncTask instance can be executed only
            // once.
            ProcessDatabaseTask task = new ProcessDatabaseTask();
            task.execute();
        } catch (Exception e) {
        }
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case ALERT_CANCEL:
				// showDialog builds this once per id and the activity reuses the same dialog
				// afterwards.
				dialog = new AlertDialog.Builder(ClaimAccidentDescriptionActivity.this)
					.setTitle("Cancel")
					.setMessage("Do you want to go back without saving your changes?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Finishes without saving, discarding the edited text.
							finish();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.create();
				break;

			default:
				break;
		}
		return dialog;
	}
	private void resizeTextAreaForThisDevice() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        View buttonBar = findViewById(R.id.claim_detail_accident_description_button_bar);
        int buttonBarHeight = buttonBar.getHeight();
        View description = findViewById(R.id.claim_detail_accident_description_instruction_view);
        int descriptionHeight = description.getHeight();
        int titleHeight = title.getHeight();
        
        // Gives the text area the screen height minus the three other views; for example a 800 px
        // screen with a 60 px button bar, 100 px instructions and 40 px title allows at most 600
        // px.
        accidentDescriptionEditText.setMaxHeight(screenHeight - (buttonBarHeight + descriptionHeight + titleHeight));
	}

	class ProcessDatabaseTask extends AsyncTask<Void, Void, Void> {

		// Read from the view on the UI thread when the task is made; later typing is not saved.
		private final String accidentDescription = accidentDescriptionEditText.getText().toString();

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on a worker thread using the adapter shared with the activity, which is still
			// open because it is closed only in onDestroy.
			boolean saved = mClaimDbAdapter.updateClaimAccidentDescription(mClaimId,
					accidentDescription);
			
			if (saved) {
				Log.d("ClaimAccidentDescriptionActivity", "Claim data was saved successfully : " + accidentDescription);
			} else {
				Log.d("ClaimAccidentDescriptionActivity", "Failed to save claim desc : " + accidentDescription);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs back on the UI thread after the write, whether the save succeeded or not; a
			// failed save is only logged.
			finish();
		}
	}

	
	/*
	 * 
	 * Listeners
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit, including deletions, sets the flag; nothing in this class resets it to
			// false.
			isEditTextDirty = true;
		}
	};

	View.OnClickListener saveButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveState();
		}
	};
}
