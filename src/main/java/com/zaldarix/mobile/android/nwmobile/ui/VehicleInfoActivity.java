package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Vehicle;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

/**
 * A user activity that allows the user to edit Vehicle information
 *
 */
public class VehicleInfoActivity extends NWActivity
{
    /** Alert ID for cancelling the updating and saving of local data. */
    final static int ALERT_CANCEL = 0;

    /** Alert ID for removing the vehicle. */
    final static int ALERT_REMOVE = 1;

    /** Edit Text widget that holds the Nickname */
    private EditText mNickname = null;

    /** Edit Text widget that holds the year */
    private EditText mYear = null;

    /** Edit Text widget that holds the make */
    private EditText mMake = null;

    /** Edit Text widget that holds the model */
    private EditText mModel = null;

    /** Edit Text widget that holds the policy number */
    private EditText mPolicyNumber = null;

    /** Edit Text widget that holds the vin */
    private EditText mVin = null;

    /** Edit Text widget that holds the plate number */
    private EditText mPlateNumber = null;
    
    /**
     * The unique identifier for this vehicle that is managed by the database
     * adapter.
     */
    protected Long mRowId = Long.valueOf(0);

    /** The database adapter for vehicles. */
    protected Vehicle mVehicleDbAdapter = null;

    /** The vehicle cursor from which the data fields are populated. */
    protected Cursor mVehicle = null;

    /**
     * Flag indicating that one or more data fields contain modified data that
     * needs to saved to the local database.
     */
    protected boolean mDirty = false;

    /**
     * True when the "_id" extra is zero or absent; it decides the title, which button bar is
     * inflated, and whether populateFields and ProcessDatabaseTask create or update.
     */
    private boolean mIsNewVehicle;
    
    /** The parent id this vehicle is associated with */
    private long mParentId;
    
    /**
     * Opens the VIN help page in BrowserActivity when tapped.
     */
    private ImageView mVinInfo;
    
    /**
     * {@inheritDoc}
     * <p>
     * This method is called when the activity is first created and does
     * necessary initialization. If there was parameter data passed in then the
     * vehicle is presented for review or edit. Otherwise this is assumed to be a
     * new vehicle and a new entry is created.
     * </p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework throws;
        // setFeatureInt must come after it so the custom title layout can be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.edit_vehicle);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
          R.layout.std_title);
        
        // Create a database adapter for vehicles
        mVehicleDbAdapter = new Vehicle(this);
        // The adapter stays open for the activity's whole life, since the save task and the remove
        // dialog both use it later; onDestroy closes it.
        mVehicleDbAdapter.open();

        // Retrieve the application components
        mNickname = (EditText) findViewById(R.id.nickname);
        mYear = (EditText) findViewById(R.id.year);
        mMake = (EditText) findViewById(R.id.make);
        mModel = (EditText) findViewById(R.id.model);
        mPolicyNumber = (EditText) findViewById(R.id.policynumber);
        mVin = (EditText) findViewById(R.id.vin);
        mPlateNumber = (EditText) findViewById(R.id.platenumber);
        
        mVinInfo = (ImageView) findViewById(R.id.vehicle_vin_info);
        mVinInfo.setOnClickListener(vinInfoListener);

        // Read the parameters.
        Bundle extras = getIntent().getExtras();
        // getLong returns 0 for a missing key, so an intent without "_id" is treated as a new
        // vehicle. getExtras returns null when the intent carries no extras at all, and the next
        // call would then throw.
        mRowId = extras.getLong("_id");
        mParentId = extras.getLong("parentid");

        // Row id 0 is the marker for a new vehicle, so no stored row can be edited under id 0.
        if (mRowId != 0)
        {
            mIsNewVehicle = false;
        }
        else
        {
            mIsNewVehicle = true;
        }
        TextView title = (TextView) findViewById(R.id.title);
        if (mIsNewVehicle)
        {
            title.setText(R.string.my_info_add_vehicle_title);
        }
        else
        {
            title.setText(R.string.my_info_edit_vehicle_title);
        }

        LinearLayout vehicleButtonPlaceholder = (LinearLayout) this
                .findViewById(R.id.vehicle_button_placeholder);
        if (mIsNewVehicle)
        {
            // Inflating into the placeholder attaches the bar and returns the placeholder itself,
            // which is why the buttons are looked up from it.
            LinearLayout vehicleButtonBar = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.buttonbar_add, vehicleButtonPlaceholder);

            Button addButton = (Button) vehicleButtonBar
                    .findViewById(R.id.buttonbar_button_add);
            addButton.setOnClickListener(saveVehicleListener);
        }
        else
        {
            LinearLayout vehicleButtonBar = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.buttonbar_removesave,
                            vehicleButtonPlaceholder);

            Button removeButton = (Button) vehicleButtonBar
                    .findViewById(R.id.buttonbar_button_remove);
            Button saveButton = (Button) vehicleButtonBar
                    .findViewById(R.id.buttonbar_button_save);

            removeButton.setText(R.string.my_info_remove_vehicle);
            removeButton.setOnClickListener(removeVehicleListener);
            saveButton.setOnClickListener(saveVehicleListener);
        }

        // Populate the widgets and set the state according to any
        // saved instance data or extras data.
        populateFields();

        // The watchers are added after populateFields so that loading stored values does not set
        // mDirty or prompt on back before the user has typed anything.
        mNickname.addTextChangedListener(dirtyTextWatcher);
        mYear.addTextChangedListener(dirtyTextWatcher);
        mMake.addTextChangedListener(dirtyTextWatcher);
        mModel.addTextChangedListener(dirtyTextWatcher);
        mPolicyNumber.addTextChangedListener(dirtyTextWatcher);
        mVin.addTextChangedListener(dirtyTextWatcher);
        mPlateNumber.addTextChangedListener(dirtyTextWatcher);
        
        // Sets the initial button state: for a new vehicle the Add button starts disabled, because
        // year, make and model are empty.
        enableOrDisableAddButton();
        Log.d("VehicleInfoActivity", "Completed with onCreate");
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method is called when the activity will start interacting with the
     * user.
     * </p>
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // The cursor is also handed to startManagingCursor, so it may already be closed here; the
        // isClosed check prevents closing it twice.
        if (mVehicle != null && !mVehicle.isClosed())
        {
            mVehicle.close();
        }
        
        if (mVehicleDbAdapter != null)
        {
            mVehicleDbAdapter.close();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuHelper.onPrepareOptionsMenu(this, menu);
    	
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return MenuHelper.onCreateOptionsMenu( this, menu );
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This method is called as part of the activity lifecycle when an activity
     * is about to go into the background as the result of user choice. The
     * corresponding onResume() method is called when the activity is resumed.
     * </p>
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is intercepted only after some field has changed; otherwise the default handling
        // finishes the activity without a prompt.
        if(keyCode == KeyEvent.KEYCODE_BACK && mDirty)
        {
            showDialog( ALERT_CANCEL );
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Populate the edit text fields with the values from the vehicle record.
     * <p>
     * Requires that mVehicleDbAdapter and mRowId have already been set.
     * </p>
     */
    private void populateFields()
    {
        if (!mIsNewVehicle)
        {

            // The getString calls below read the cursor without moving it, so this relies on
            // fetchVehicle returning a cursor already placed on its row.
            mVehicle = mVehicleDbAdapter.fetchVehicle(mRowId);
            startManagingCursor(mVehicle);

            mNickname.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_NICKNAME)));
            mYear.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_YEAR)));
            mMake.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_MAKE)));
            mModel.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_MODEL)));
            mPolicyNumber.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_POLICYNUMBER)));
            mVin.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_VIN)));
            mPlateNumber.setText(mVehicle.getString(mVehicle
                    .getColumnIndexOrThrow(Vehicle.KEY_PLATENUMBER)));

        }

    }

    /**
     * Gather the data from the user interface fields and save it to persistent
     * storage. If the vehicle ID is zero then a new vehicle record is created,
     * otherwise the existing vehicle record is updated.
     */
    private void saveState()
    {
        try
        {
            // The write runs off the UI thread. Only the call to execute is inside the try, so a
            // failure inside the task itself is not caught here.
            new ProcessDatabaseTask().execute();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Exit this activity.
     */
    private void exitVehicleInfoActvity()
    {
        finish();
    }
    
    /**
     * The add or save button is enabled only if the year, make and model are
     * not empty.
     */
    private void enableOrDisableAddButton() {
        // Year, make and model are each trimmed, so a field of only spaces counts as empty. For
        // example, "  " with make "Ford" and model "F150" keeps the button disabled.
        String vehicleYear = "";
        
        if( mYear != null )
        {
            vehicleYear = mYear.getEditableText().toString();
        }
        vehicleYear = vehicleYear.trim();

        String vehicleMake = "";
        
        if( mMake != null )
        {
            vehicleMake = mMake.getEditableText().toString();
        }
        vehicleMake = vehicleMake.trim();
        
        String vehicleModel = "";
        
        if( mModel != null )
        {
            vehicleModel = mModel.getEditableText().toString();
        }
        vehicleModel = vehicleModel.trim();
        
        if (vehicleYear.length() != 0 && vehicleMake.length() != 0
                && vehicleModel.length() != 0) {
            // Only one of the two button bars was inflated, so only that bar's button id exists in
            // the layout.
            if (mIsNewVehicle) {
                Button addButton = (Button) findViewById(R.id.buttonbar_button_add);
                addButton.setEnabled(true);
            } else {
                Button saveButton = (Button) findViewById(R.id.buttonbar_button_save);
                saveButton.setEnabled(true);
            }
        } else {
            if (mIsNewVehicle) {
                Log.d("VehicleInfoActivity", "Setting Add button to disabled");
                Button addButton = (Button) findViewById(R.id.buttonbar_button_add);
                addButton.setEnabled(false);
            } else {
                Log.d("VehicleInfoActivity", "Setting Add button to enabled");
                Button saveButton = (Button) findViewById(R.id.buttonbar_button_save);
                saveButton.setEnabled(false);
            }
        }

    }

    /**
     * Listener for the Vin Info button below the Vin text box
     */
    View.OnClickListener vinInfoListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Resources appResources = getResources();
            Intent intent = new Intent(VehicleInfoActivity.this, BrowserActivity.class);
            // The full URL is the CONTENT_API_BASE property followed by the url_vin_info string
            // resource, joined with no separator added.
            intent.putExtra(BrowserActivity.KEY_URL, ((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE")
                    + appResources.getString(R.string.url_vin_info));
            startActivity(intent);
        }
    };
    
    /**
     * Event listener for the save button
     */
    View.OnClickListener saveVehicleListener = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d("VehicleInfoActivity", "In Save Vehicle OnClick Listener");
            // The soft keyboard is hidden before saving, because the activity finishes as soon as
            // the save task completes.
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // One tap saves once: the button stays off until the screen closes.
            v.setEnabled(false);
            saveState();
        }
    };

    /**
     * Listener for the remove button.
     */
    View.OnClickListener removeVehicleListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Present a dialog asking if the user wants to
            // remove the vehicle from the database.
            showDialog(ALERT_REMOVE);
        }
    };

    /**
     * Class that handles all database processing in background to prevent ANR
     */
    class ProcessDatabaseTask extends AsyncTask<Void, Void, Void>
    {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params)
        {

            String nickname = mNickname.getText().toString();
            String year = mYear.getText().toString();
            String make = mMake.getText().toString();
            String model = mModel.getText().toString();
            String policyNumber = mPolicyNumber.getText().toString();
            String vin = mVin.getText().toString();
            String plateNumber = mPlateNumber.getText().toString();

            if (mIsNewVehicle)
            {

                // A returned id of 0 or less leaves mRowId unchanged. The activity still exits
                // afterwards, whether or not the insert succeeded.
                long id = mVehicleDbAdapter.createVehicle(nickname, year, make, model, policyNumber,
                		vin, plateNumber, mParentId);
                // Any negative or zero id is ignored here, so mRowId keeps its previous value.
                if (id > 0)
                {
                    mRowId = id;
                }
            }
            else
            {
                mVehicleDbAdapter.updateVehicle(mRowId, nickname, year, make, model, policyNumber,
                		vin, plateNumber, mParentId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            // The activity finishes only after the background write has returned, so a screen
            // opened next sees the saved row.
            exitVehicleInfoActvity();
            super.onPostExecute(unused);
        }
    }

    /**
     * Text watcher to determine if the vehicle data has been modified.
     */
    TextWatcher dirtyTextWatcher = new TextWatcher()
    {

        public void afterTextChanged(Editable s)
        {
            // The button state is re-checked on every edit, so clearing year, make or model
            // disables saving straight away.
            enableOrDisableAddButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Any change at all marks the data dirty, even if the text is then typed back to its
            // stored value.
            mDirty = true;
        }

    };

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
	protected Dialog onCreateDialog( int id )
    {
        Dialog dialog = null;

        switch (id)
        {
            case ALERT_CANCEL:
                // showDialog caches the dialog per id, so this builder runs once per id for the
                // activity instance.
                dialog = new AlertDialog.Builder(this).setTitle("Cancel")
                        .setMessage(
                                "Do you want to go back without saving your changes?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener()
                                {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void onClick(DialogInterface di,
                                            int whichButton)
                                    {
                                        // Need to finish() here in order to
                                        // prevent
                                        // this activity from being reinstated.
                                        VehicleInfoActivity.this.finish();
                                    }
                                }).setNegativeButton("No",
                                new DialogInterface.OnClickListener()
                                {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void onClick(DialogInterface di,
                                            int whichButton)
                                    {
                                        // Do nothing.
                                    }
                                }).create();
                break;

            case ALERT_REMOVE:
                dialog = new AlertDialog.Builder(this).setTitle(
                        "Remove Vehicle").setMessage(
                        "Are you sure you want to remove this vehicle?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener()
                                {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void onClick(DialogInterface di,
                                            int whichButton)
                                    {
                                        // The delete runs on the UI thread, unlike create and
                                        // update, which run in ProcessDatabaseTask.
                                        mVehicleDbAdapter.deleteVehicle(mRowId);
                                        VehicleInfoActivity.this.finish();
                                    }
                                }).setNegativeButton("No",
                                new DialogInterface.OnClickListener()
                                {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void onClick(DialogInterface di,
                                            int whichButton)
                                    {
                                        // Do nothing.
                                    }
                                }).create();
                break;
        }
        return dialog;
    }
}
