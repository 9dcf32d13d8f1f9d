/*
 * Edits the name and phone of the policy's own driver for a claim, stored as a DRIVER_ON_POLICY
 * row in the Driver table. onCreate reads the claim and driver ids and opens the table. Each
 * onResume fetches the row, creating an empty one first when no id was passed. It then loads the
 * row into the three fields unless edits are pending, and reattaches the change watcher and save
 * listener. The save listener gathers the three values for ProcessDatabaseTask, which updates the
 * row in the background and then finishes the screen. pendingChanges makes Back ask before
 * discarding edits.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Driver;
import com.zaldarix.mobile.android.nwmobile.utils.CustomPhoneNumberFormattingTextWatcher;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class DriverOnPolicyActivity extends NWActivity 
{
    /**
     * Id of the discard-changes dialog, passed to showDialog and matched in onCreateDialog.
     */
    static final int ALERT_CANCEL = 0;
    
    /**
     * Opened in onCreate, used by onResume and the save task, and closed and set to null in
     * onDestroy.
     */
    private Driver driverTable = null;
    
    /**
     * -1 means no row exists yet; onResume replaces it with the created or fetched row id before
     * the save button is registered.
     */
    private long driverId = -1;
    private long claimId = -1;
    
    /**
     * Set by dirtyTextWatcher and never cleared; it stops onResume from overwriting typed text,
     * and it makes Back show the cancel dialog.
     */
    private boolean pendingChanges = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The custom title feature must be requested before setContentView, and its layout is
        // attached after the content view is set.
        super.onCreate(savedInstanceState);

        // Attach the title
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        // Attach the content view
        setContentView(R.layout.driver_on_policy);
        
        // Attach the standard title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
        
        // Set the title name
        TextView titleName = (TextView)findViewById(R.id.title);
        titleName.setText(R.string.edi_driver_of_my_car);
        
        // Get the id for the claim and driver
        claimId = getIntent().getExtras().getLong(ExchangeDriverInfoActivity.CLAIM_ID);
        // Bundle.getLong returns 0 for a missing key, and 0 is mapped to -1. Example: an id of 0,
        // or no id, gives -1 and onResume creates a record; an id of 8 stays 8 and onResume loads
        // that row.
        driverId = getIntent().getExtras().getLong(ExchangeDriverInfoActivity.KEY_ROWID) != 0 ? getIntent().getExtras().getLong(ExchangeDriverInfoActivity.KEY_ROWID) : -1;
        
        // Add a Custom Phone Number text watcher
        ((EditText)findViewById(R.id.driver_on_policy_phone)).addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());
        
        // Opened once here rather than in onResume, so a single adapter serves every resume.
        driverTable = new Driver(this);
        driverTable.open();
    }
    
    @Override
    protected void onResume()
    {
        // The row is fetched before the -1 check, so for a new driver a cursor is still obtained;
        // in that case it is only closed, never read.
        super.onResume();
        
        // Get the driver on the policy
        Cursor driver = driverTable.fetchDriver(driverId);
        
        // The activity manages the cursor while it is read; it is released at the end of onResume,
        // which fetches afresh each time.
        startManagingCursor(driver);
        
        if (driverId == -1)
        {
            // If no driver was passed in, then add a new driver
            Log.d("DriverOnPolicyActivity", "No drivers returned... Adding driver now.");
            // Creates an empty DRIVER_ON_POLICY record for this claim. driverId
            // becomes the new row id, so a later onResume takes the else branch and loads that
            // row.
            driverId = driverTable.createDriver(Driver.DRIVER_ON_POLICY, "", "", "", "", "", "", "", "", "", "", "", claimId);
            
            // Re-query the database for the new driver; nothing reads the cursor, so it is closed
            driverTable.fetchDriver(driverId).close();
        }
        else 
        {
            // The last resume's watchers come off first, so reloading the fields marks nothing as changed
            ((EditText)findViewById(R.id.driver_on_policy_firstname)).removeTextChangedListener(dirtyTextWatcher);
            ((EditText)findViewById(R.id.driver_on_policy_lastname)).removeTextChangedListener(dirtyTextWatcher);
            ((EditText)findViewById(R.id.driver_on_policy_phone)).removeTextChangedListener(dirtyTextWatcher);
            
            // Set the widgets, unless they hold unsaved edits
            if (!pendingChanges)
            {
                ((EditText)findViewById(R.id.driver_on_policy_firstname)).setText(driver.getString(driver.getColumnIndexOrThrow(Driver.KEY_FIRSTNAME)));
                ((EditText)findViewById(R.id.driver_on_policy_lastname)).setText(driver.getString(driver.getColumnIndexOrThrow(Driver.KEY_LASTNAME)));
                ((EditText)findViewById(R.id.driver_on_policy_phone)).setText(driver.getString(driver.getColumnIndexOrThrow(Driver.KEY_PHONE)));
            }
            
            // Takes the id from the fetched row's KEY_ROWID column, so driverId matches the row
            // the cursor returned.
            driverId = driver.getLong(driver.getColumnIndexOrThrow(Driver.KEY_ROWID));
        }
        // Management stops before the close, so the activity does not later requery or deactivate
        // a cursor that is already closed.
        stopManagingCursor(driver);
        driver.close();
        
        ((EditText)findViewById(R.id.driver_on_policy_firstname)).addTextChangedListener(dirtyTextWatcher);
        ((EditText)findViewById(R.id.driver_on_policy_lastname)).addTextChangedListener(dirtyTextWatcher);
        ((EditText)findViewById(R.id.driver_on_policy_phone)).addTextChangedListener(dirtyTextWatcher);
        
        // Register the save button
        ((Button)findViewById(R.id.driver_on_policy_save_button)).setOnClickListener(saveDriverListener);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // If close throws, the catch returns, but finally still runs, so driverTable ends up null
        // either way.
        try
        {
            driverTable.close();
        }
        catch (Exception e)
        {
            return;
        }
        finally 
        { 
            driverTable = null;
        }
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        
        // Back with unsaved edits is consumed and opens the cancel dialog; otherwise the default
        // handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && pendingChanges)
        {
            showDialog(ALERT_CANCEL);
            consumed =  true;
        }
        else consumed = super.onKeyDown(keyCode, event);
        
        return consumed;
    }
    
    // Set of standardized menu options
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // MenuHelper provides the same shared menu as the other screens.
        MenuHelper.onPrepareOptionsMenu(this , menu);
        return super.onPrepareOptionsMenu(menu);
    }

    // Creates the standard options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
    
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Built once per id by the managed-dialog mechanism and reused afterwards; any other id
        // yields null.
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
                    // Yes leaves without saving; No dismisses the dialog and keeps the screen and
                    // its edits.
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
    
    /**
     * Attached only to the three fields; any change to them, including one made by the phone
     * formatter, sets pendingChanges.
     */
    TextWatcher dirtyTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            pendingChanges = true;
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
     * Each tap reads the three fields and starts its own save task.
     */
    View.OnClickListener saveDriverListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {            
            Log.d("DriverOnPolicyActivity", "You clicked submit!");
            
            String firstName = "";
            String lastName = "";
            String phone = "";
            
            // Each getText result is checked for null, and a field whose result is null is saved
            // as an empty string.
            if (((EditText)findViewById(R.id.driver_on_policy_firstname)).getText() != null) firstName = ((EditText)findViewById(R.id.driver_on_policy_firstname)).getText().toString();
            if (((EditText)findViewById(R.id.driver_on_policy_lastname)).getText() != null) lastName = ((EditText)findViewById(R.id.driver_on_policy_lastname)).getText().toString();
            if (((EditText)findViewById(R.id.driver_on_policy_phone)).getText() != null) phone = ((EditText)findViewById(R.id.driver_on_policy_phone)).getText().toString();
            
            // The order matters: doInBackground reads index 0 as first name, 1 as last name and 2
            // as phone.
            String[] driver =  {firstName, lastName, phone};
            
            saveState(driver);
        }
    };
    
    /**
     * Updates row driverId away from the UI thread, keeping the DRIVER_ON_POLICY type and claimId,
     * then finishes the screen once the write returns.
     */
    class ProcessDatabaseTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... driver)
        {        
            // Only name and phone are written. The other eight driver fields are passed as null.
            driverTable.updateDriver(
                    driverId, 
                    Driver.DRIVER_ON_POLICY, 
                    driver[0].toString(), 
                    driver[1].toString(), 
                    driver[2].toString(), 
                    null, 
                    null, 
                    null, 
                    null, 
                    null, 
                    null, 
                    null, 
                    null, 
                    claimId);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // Exit the screen
            Log.d("DriverOnPolicyActivity", "Exiting screen now...");
            // onPostExecute runs on the UI thread after doInBackground, so the screen closes only
            // after the update has completed.
            exitDriverInfoActvity();
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * Starts the task with the three values as its varargs. An exception from execute is caught
     * and ignored, and the screen then stays open.
     */
    private void saveState(String[] driver)
    {
        try
        {
            new ProcessDatabaseTask().execute(driver);
        }
        catch (Exception e)
        {
        }
    }
    
    private void exitDriverInfoActvity()
    {
        finish();
    }    
}
