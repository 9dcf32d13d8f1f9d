/*
 * Edits one other-driver-and-vehicle record that belongs to a claim: it creates a new record, or
 * updates or deletes an existing row. onCreate reads the row id and claim id from the launching
 * intent and opens the Driver table adapter. It then wires the eleven text fields and inflates
 * either an Add bar or a Remove/Save bar, depending on whether the row id is zero. Saving runs
 * ProcessDatabaseTask, whose background step writes every field value through createDriver or
 * updateDriver, and whose completion finishes the screen. A shared mDirty flag, set by a watcher
 * attached only after the fields are loaded, makes Back ask before discarding edits. The adapter
 * and cursor opened here are closed in onDestroy.
 */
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.utils.CustomPhoneNumberFormattingTextWatcher;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class DriverInfoActivity extends NWActivity
{
    /**
     * Extra keys read from the launching intent: KEY_ROWID carries the driver row id, where zero
     * means a new driver, and KEY_CLAIM_ID carries the claim that the driver is saved under.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CLAIM_ID = "CLAIM_ID";

    /**
     * Dialog ids that are passed to showDialog and matched in onCreateDialog.
     */
    static final int ALERT_CANCEL = 0, ALERT_REMOVE = 1;

    protected Driver mDriverDbAdapter;
    /**
     * Cursor for an existing driver, set only by populateFields; it stays null for a new driver,
     * which is why onDestroy checks it before closing.
     */
    protected Cursor mDriver;
    
    /**
     * Both ids are overwritten in onCreate from the extras, and Bundle.getLong yields 0 for an
     * absent key, so a missing row id reads as a new driver rather than as -1.
     */
    private long mClaimId = -1;
    private long mRowId = -1;

    /**
     * Decided once in onCreate from mRowId; it selects the button bar, whether populateFields
     * loads a row, and whether the save task creates or updates.
     */
    private boolean mIsNewDriver;
    
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPhone;
    private EditText mLicenseNo;
    private EditText mInsurer;
    private EditText mInsurerPhone;
    private EditText mYear;
    private EditText mMake;
    private EditText mModel;
    private EditText mVin;
    private EditText mPlatenumber;
    private ImageView mVinInfo;
    private ImageView mLicenseNoInfo;
    
    /**
     * Set by dirtyTextWatcher on any edit made after loading, and read by onKeyDown to decide
     * whether Back needs the cancel dialog; nothing resets it, and each save ends the screen.
     */
    protected boolean mDirty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be attached after the content view is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.driver);
        
        // Attach the title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
        
        // Set the title name
        TextView titleName = (TextView)findViewById(R.id.title);
        titleName.setText("Driver and Vehicle Info");
        
        // Get the selected driver ID
        Bundle extrasBundle = getIntent().getExtras();
        // Example: an id of 12 gives mRowId 12, so the screen loads row 12 and shows Remove and
        // Save; an id of 0 or no key gives 0, so it shows Add and later creates a row.
        mRowId = extrasBundle.getLong(KEY_ROWID);
        mClaimId = extrasBundle.getLong(KEY_CLAIM_ID);

        // Instantiate the driver database table
        mDriverDbAdapter = new Driver(this);
        // The adapter must be open before populateFields queries it, and it stays open until
        // onDestroy closes it.
        mDriverDbAdapter.open();
        
        mFirstName = (EditText)findViewById(R.id.driver_firstname);
        mLastName = (EditText)findViewById(R.id.driver_lastname);
        mPhone = (EditText)findViewById(R.id.driver_phone);
        // The formatting watchers are attached before populateFields, so phone numbers loaded from
        // the database pass through them as well as typed ones.
        mPhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
        mLicenseNo = (EditText)findViewById(R.id.driver_licensenumber);
        mInsurer = (EditText)findViewById(R.id.driver_insurer);
        mInsurerPhone = (EditText)findViewById(R.id.driver_insurerphone);
        mInsurerPhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
        mYear = (EditText)findViewById(R.id.driver_year);
        mMake = (EditText)findViewById(R.id.driver_make);
        mModel = (EditText)findViewById(R.id.driver_model);
        mVin = (EditText)findViewById(R.id.driver_vin);
        mPlatenumber = (EditText)findViewById(R.id.driver_platenumber);
        
        mVinInfo = (ImageView)findViewById(R.id.driver_vin_info);
        // Each info icon opens a help page in BrowserActivity; see the two listeners below.
        mVinInfo.setOnClickListener(vinInfoListener);
        mLicenseNoInfo = (ImageView)findViewById(R.id.driver_license_no_info);
        mLicenseNoInfo.setOnClickListener(licenseNoInfoListener);

        // Determine if this is a new driver or updating an existing driver
        if (mRowId != 0) mIsNewDriver = false;
        else mIsNewDriver = true;
        
        // Container that receives one of the two button bars; inflate with a root attaches the bar
        // and returns that root, so the buttons are looked up through the returned layout.
        LinearLayout parentPlaceholder = (LinearLayout)findViewById(R.id.driver_button_placeholder);
        
        // If this is a new driver, then add the ADD button
        if (mIsNewDriver) 
        {
            // Inflate and display the buttonbar
            LinearLayout buttonBarAdd = (LinearLayout)getLayoutInflater().inflate(R.layout.buttonbar_add, parentPlaceholder);
            
            // Register Click Listeners
            Button addButton = (Button)buttonBarAdd.findViewById(R.id.buttonbar_button_add);
            // A new driver gets no Remove button, because there is no row to delete yet.
            addButton.setOnClickListener(saveDriverListener);
        }
        // Add the REMOVE and SAVE buttons
        else 
        {
            // Inflate and display the buttonbar
            LinearLayout buttonBarRemoveSave = (LinearLayout)getLayoutInflater().inflate(R.layout.buttonbar_removesave, parentPlaceholder);
            
            // Register Click Listeners
            Button removeButton = (Button)buttonBarRemoveSave.findViewById(R.id.buttonbar_button_remove);
            Button saveButton = (Button)buttonBarRemoveSave.findViewById(R.id.buttonbar_button_save);
            // The shared removesave layout's Remove label is replaced with the driver-specific
            // string.
            removeButton.setText(R.string.edi_remove_driver);
            removeButton.setOnClickListener(removeDriverListener);
            saveButton.setOnClickListener(saveDriverListener);
        }
        
        // Fields are filled before dirtyTextWatcher is attached, so loading an existing record
        // does not count as an edit and Back leaves without asking.
        populateFields();
        
        mFirstName.addTextChangedListener(dirtyTextWatcher);
        mLastName.addTextChangedListener(dirtyTextWatcher);
        mPhone.addTextChangedListener(dirtyTextWatcher);
        mLicenseNo.addTextChangedListener(dirtyTextWatcher);
        mInsurer.addTextChangedListener(dirtyTextWatcher);
        mInsurerPhone.addTextChangedListener(dirtyTextWatcher);
        mYear.addTextChangedListener(dirtyTextWatcher);
        mMake.addTextChangedListener(dirtyTextWatcher);
        mModel.addTextChangedListener(dirtyTextWatcher);
        mVin.addTextChangedListener(dirtyTextWatcher);
        mPlatenumber.addTextChangedListener(dirtyTextWatcher);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Closes the cursor before the adapter; the null checks cover a new driver, for which no
        // cursor was ever fetched.
        if (mDriver != null && !mDriver.isClosed()) mDriver.close();
        if (mDriverDbAdapter != null) mDriverDbAdapter.close();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        
        // Back with unsaved edits is consumed and opens the cancel dialog. Any other key, or Back
        // with no edits, goes to the default handling, which for Back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDirty)
        {
            showDialog(ALERT_CANCEL);
            consumed =  true;
        }
        else consumed = super.onKeyDown(keyCode, event);
        
        return consumed;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // MenuHelper supplies the shared menu items for both creating and preparing the menu.
        MenuHelper.onPrepareOptionsMenu(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    /**
     * Copies the eleven columns of the fetched row into the matching fields, for an existing
     * driver only; a new driver keeps the layout's empty fields. The cursor is handed to
     * startManagingCursor, so the activity deactivates it on stop and requeries it on restart.
     * getColumnIndexOrThrow raises IllegalArgumentException for a missing column.
     */
    private void populateFields()
    {
        // Only populate the fields if existing driver information
        if (!mIsNewDriver)
        {
            // Retrieve the driver details, but return within a cursor
            mDriver = mDriverDbAdapter.fetchDriver(mRowId);
            // Start managing the cursor
            startManagingCursor(mDriver);
            
            // Set the fields
            mFirstName.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME)));
            mLastName.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_LASTNAME)));
            mPhone.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_PHONE)));
            mLicenseNo.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_LICENSENUMBER)));
            mInsurer.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_INSURER)));
            mInsurerPhone.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_INSURERPHONE)));
            mYear.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_YEAR)));
            mMake.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_MAKE)));
            mModel.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_MODEL)));
            mVin.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_VIN)));
            mPlatenumber.setText(mDriver.getString(mDriver.getColumnIndexOrThrow(Driver.KEY_PLATENUMBER)));
        }
        
    }
    
    /**
     * Shared by the Add and Save buttons; the task it starts chooses between create and update
     * using mIsNewDriver.
     */
    View.OnClickListener saveDriverListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // One tap saves once: the button stays off until the screen closes.
            v.setEnabled(false);
            saveState();
        }
    };
    
    /**
     * Removal asks first: only Yes deletes row mRowId and closes the screen, while No just
     * dismisses the dialog and keeps the edits.
     */
    View.OnClickListener removeDriverListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            new AlertDialog.Builder(DriverInfoActivity.this)
            .setTitle("Remove Driver")
            .setMessage("Are you sure you want to remove this driver?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Delete the driver from the database
                    mDriverDbAdapter.deleteDriver(mRowId);
                    
                    // Exit the screen
                    finish();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .show();
        }
    };
    
    /**
     * Builds the page address by appending the VIN help path resource to the CONTENT_API_BASE
     * property held by the application object, then opens it in BrowserActivity.
     * Properties.getProperty returns null for an absent key, and string concatenation then puts
     * the text "null" in front of the path.
     */
    View.OnClickListener vinInfoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Resources res = getResources();
            Intent browserIntent = new Intent(DriverInfoActivity.this, BrowserActivity.class);
            browserIntent.putExtra(BrowserActivity.KEY_URL, 
                    ((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + res.getString(R.string.url_vin_info));
            startActivity(browserIntent);
        }
    };
    
    /**
     * Works the same way as the VIN help listener, but appends the licence-number help path.
     */
    View.OnClickListener licenseNoInfoListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Resources res = getResources();
            Intent browserIntent = new Intent(DriverInfoActivity.this, BrowserActivity.class);
            browserIntent.putExtra(BrowserActivity.KEY_URL, 
                    ((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + res.getString(R.string.url_license_no_info));
            startActivity(browserIntent);
        }
    };
    
    /**
     * Any change in any of the eleven fields sets mDirty, including a change made by a phone
     * formatter; the before and after callbacks are left empty.
     */
    TextWatcher dirtyTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            mDirty = true;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    /**
     * Writes the form to the Driver table away from the UI thread and then closes the screen. It
     * first collects every field as a string, then calls createDriver for a new driver or
     * updateDriver for row mRowId, both under mClaimId.
     */
    class ProcessDatabaseTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Get all the field values
            String firstname = mFirstName.getText().toString();
            String lastname = mLastName.getText().toString();
            String phone = mPhone.getText().toString();
            String licensenumber = mLicenseNo.getText().toString();
            String insurer = mInsurer.getText().toString();
            String insurerphone = mInsurerPhone.getText().toString();
            String year = mYear.getText().toString();
            String make = mMake.getText().toString();
            String model = mModel.getText().toString();
            String vin = mVin.getText().toString();
            String platenumber = mPlatenumber.getText().toString();
            
            // Determine if this a new or existing driver
            if (mIsNewDriver)
            {
                // Create the driver record in the database
                Log.d("DriverInfoActivity", "Creating new driver...");
                // This screen passes OTHER_DRIVER as the type. DriverOnPolicyActivity passes
                // DRIVER_ON_POLICY.
                long driverId = mDriverDbAdapter.createDriver(
                        Driver.OTHER_DRIVER, 
                        firstname,
                        lastname,
                        phone,
                        licensenumber,
                        insurer,
                        insurerphone,
                        year,
                        make,
                        model,
                        vin,
                        platenumber,
                        mClaimId);
                
                // createDriver's result is used only when it is positive; otherwise mRowId keeps
                // its earlier value, 0 for a new driver. Example: a returned 17 makes mRowId 17,
                // and the log reads ID 17.
                if (driverId > 0) mRowId = driverId;
                Log.d("DriverInfoActivity", "Record created with ID: " + mRowId + " on Claim ID: " + mClaimId);
            }
            else
            {
                // Update the driver
                Log.d("DriverInfoActivity", "Updating driver...");
                // An update overwrites all eleven values with the current field text and keeps the
                // OTHER_DRIVER type.
                mDriverDbAdapter.updateDriver(
                        mRowId,
                        Driver.OTHER_DRIVER, 
                        firstname, 
                        lastname, 
                        phone, 
                        licensenumber, 
                        insurer, 
                        insurerphone, 
                        year, 
                        make, 
                        model, 
                        vin, 
                        platenumber, 
                        mClaimId);                
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Exit the Driver Info activity
            Log.d("DriverInfoActivity", "Exiting screen now...");
            // onPostExecute runs on the UI thread after doInBackground returns, so the screen
            // closes only once the write has finished.
            exitDriverInfoActvity();
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * Starts one ProcessDatabaseTask. An exception from execute is caught and ignored, and the
     * screen then stays open with the tapped button disabled.
     */
    private void saveState()
    {
        try
        {
            new ProcessDatabaseTask().execute();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Single exit point, used by the save task once the write is done.
     */
    private void exitDriverInfoActvity()
    {
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Managed dialogs are built here once per id and reused by later showDialog calls; an id
        // outside the switch yields null.
        Dialog dlg = null;
        AlertDialog.Builder dialogBuilder = null;
        switch(id) 
        {
        case ALERT_CANCEL :
            dialogBuilder = new AlertDialog.Builder(this)
            .setTitle("Cancel")
            .setMessage("Do you want to go back without saving your changes?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Yes finishes without saving; No dismisses the dialog and leaves the edits in
                    // place.
                    finish();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dlg = dialogBuilder.create();
            break;          

        // Builds the same confirmation as removeDriverListener: Yes deletes row mRowId and
        // finishes the screen.
        case ALERT_REMOVE :
            dialogBuilder = new AlertDialog.Builder(this)
            .setTitle("Remove Driver")
            .setMessage("Are you sure you want to remove this driver?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Delete the driver from the database
                    mDriverDbAdapter.deleteDriver(mRowId);
                    
                    // Exit the screen
                    finish();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            dlg = dialogBuilder.create();
            break;
        }
        return dlg;
    }
}
