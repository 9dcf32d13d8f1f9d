package com.zaldarix.mobile.android.nwmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.dbhelper.Witness;
import com.zaldarix.mobile.android.nwmobile.utils.CustomPhoneNumberFormattingTextWatcher;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

/**
 * An activity that allows the user to view and edit witness information. The
 * witness information is presented for editing if the witness table row ID is
 * passed as an extra. Otherwise, a new witness record is created.
 *
 */
public class WitnessInfoActivity extends NWActivity
{
    final static int ALERT_CANCEL = 0;
    final static int ALERT_REMOVE = 1;
    /**
     * Extra key for the claim whose witness list this entry belongs to; the value is stored with
     * the witness on both create and update.
     */
    public static final String KEY_CLAIM_ID = "CLAIM_ID"; 
    /**
     * Extra key for the witness row id; a value of 0 or an absent key opens the screen for a new
     * witness.
     */
    public static final String KEY_ROWID = "_id"; 
    
    /** The witness database adapter. */
    protected Witness mWitnessDbAdapter;

    /** The witness from which the fields are populated. */
    protected Cursor mWitness;

    /**
     * Flag indicating that one or more text fields have been modified and need
     * to be saved.
     */
    protected boolean mDirty = false;

    /** The witness ID */
    private long mRowId = -1;

    /** The claim id this witness is associated with */
    private long mClaimId = -1;

    /** First name edit text box */
    private EditText mFirstName;

    /** Last name edit text box */
    private EditText mLastName;

    /** Phone edit text box */
    private EditText mPhone;

    /**
     * True when the KEY_ROWID extra is zero or absent; it chooses the button bar and whether the
     * save task creates or updates.
     */
    private boolean mIsNewWitness;

    /**
     * {@inheritDoc}
     * <p>
     * This method is called when the activity is first created and does
     * necessary initialization. If there was parameter data passed in then the
     * witness is presented for review or edit. Otherwise this is assumed to be
     * a new witness and a new entry is created.
     * </p>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must precede setContentView; the title text can only be set after setFeatureInt has
        // installed std_title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.witness);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
        ((TextView)findViewById(R.id.title)).setText(R.string.witness_info);
        
        // Create a database adapter for witnesses
        mWitnessDbAdapter = new Witness(this);
        mWitnessDbAdapter.open();

        // Retrieve the application components
        mFirstName = (EditText) findViewById(R.id.witness_firstname);
        mLastName = (EditText) findViewById(R.id.witness_lastname);
        mPhone = (EditText) findViewById(R.id.witness_phone);
        
        // Add phone formatting support
        mPhone.addTextChangedListener(new CustomPhoneNumberFormattingTextWatcher());

        // Read the parameters.
        Bundle extras = getIntent().getExtras();
        // getLong returns 0 for a missing key, which is read as a new witness. This overwrites the
        // -1 set in the field's initialiser.
        mRowId = extras.getLong(KEY_ROWID);
        mClaimId = extras.getLong(KEY_CLAIM_ID);

        // Row id 0 is the marker for a new witness.
        if (mRowId != 0)
        {
            mIsNewWitness = false;
        }
        else
        {
            mIsNewWitness = true;
        }

        LinearLayout witnessButtonPlaceholder = (LinearLayout) this
                .findViewById(R.id.witness_button_placeholder);
        if (mIsNewWitness)
        {
            LinearLayout witnessButtonBar = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.buttonbar_add, witnessButtonPlaceholder);

            Button addButton = (Button) witnessButtonBar
                    .findViewById(R.id.buttonbar_button_add);
            addButton.setOnClickListener(saveWitnessListener);
        }
        else
        {
            LinearLayout witnessButtonBar = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.buttonbar_removesave,
                            witnessButtonPlaceholder);

            Button removeButton = (Button) witnessButtonBar
                    .findViewById(R.id.buttonbar_button_remove);
            removeButton.setText(R.string.witness_remove);
            Button saveButton = (Button) witnessButtonBar
                    .findViewById(R.id.buttonbar_button_save);

            removeButton.setOnClickListener(removeWitnessListener);
            saveButton.setOnClickListener(saveWitnessListener);
        }

        // Populate the widgets and set the state according to any
        // saved instance data or extras data.
        populateFields();

        // Added after populateFields so that loading stored values does not mark the data dirty.
        mFirstName.addTextChangedListener(dirtyTextWatcher);
        mLastName.addTextChangedListener(dirtyTextWatcher);
        mPhone.addTextChangedListener(dirtyTextWatcher);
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
        
        // The cursor is also handed to startManagingCursor, so it may already be closed; the
        // isClosed check prevents closing it twice.
        if (mWitness != null && !mWitness.isClosed())
        {
            mWitness.close();
        }
        
        if (mWitnessDbAdapter != null)
        {
            mWitnessDbAdapter.close();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back asks for confirmation only once a field has changed.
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuHelper.onPrepareOptionsMenu(this, menu);
    	
        return super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return MenuHelper.onCreateOptionsMenu( this, menu );
    }

    /**
     * Populate the edit text fields with the values from the witness record.
     * <p>
     * Requires that mWitnessDbAdapter and mRowId have already been set.
     * </p>
     */
    private void populateFields()
    {
        if (!mIsNewWitness)
        {

            // The fields are read without moving the cursor, so this relies on fetchWitness
            // returning a cursor already placed on its row.
            mWitness = mWitnessDbAdapter.fetchWitness(mRowId);
            startManagingCursor(mWitness);

            mFirstName.setText(mWitness.getString(mWitness
                    .getColumnIndexOrThrow(Witness.KEY_FIRSTNAME)));
            mLastName.setText(mWitness.getString(mWitness
                    .getColumnIndexOrThrow(Witness.KEY_LASTNAME)));
            mPhone.setText(mWitness.getString(mWitness
                    .getColumnIndexOrThrow(Witness.KEY_PHONE)));

        }
    }

    /**
     * Gather the data from the user interface fields and save it to persistent
     * storage. If the witness ID is zero then a new witness record is created,
     * otherwise the existing witness record is updated.
     */
    private void saveState()
    {
        try
        {
            // Unlike the vehicle screen, saving needs no filled-in field; an all-empty witness can
            // be saved.
            new ProcessDatabaseTask().execute();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Exit this activity.
     */
    private void exitWitnessInfoActvity()
    {
        finish();
    }

    /**
     * Event listener for the save button
     */
    View.OnClickListener saveWitnessListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            saveState();
        }
    };

    /**
     * Listener for the remove button.
     */
    View.OnClickListener removeWitnessListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Present a dialog asking if the user wants to
            // remove the witness from the database.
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

            String firstName = mFirstName.getText().toString();
            String lastName = mLastName.getText().toString();
            String phone = mPhone.getText().toString();

            if (mIsNewWitness)
            {
                long id = mWitnessDbAdapter.createWitness(firstName, lastName,
                        phone, mClaimId);
                // A returned id of 0 or less leaves mRowId unchanged, and the activity still exits
                // afterwards.
                if (id > 0)
                {
                    mRowId = id;
                }
            }
            else
            {
                mWitnessDbAdapter.updateWitness(mRowId, firstName, lastName,
                        phone, mClaimId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            // The activity finishes only after the write has returned.
            exitWitnessInfoActvity();
            super.onPostExecute(unused);
        }
    }

    /**
     * Text watcher to determine if the witness data has been modified.
     */
    TextWatcher dirtyTextWatcher = new TextWatcher()
    {

        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Phone reformatting also fires this callback, so a formatting change alone marks the
            // data dirty.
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
                                        WitnessInfoActivity.this.finish();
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
                        "Remove Witness").setMessage(
                        "Are you sure you want to remove this witness?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener()
                                {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void onClick(DialogInterface di,
                                            int whichButton)
                                    {
                                        // The delete runs on the UI thread with the id that was
                                        // passed in when the screen opened.
                                        mWitnessDbAdapter.deleteWitness(mRowId);
                                        WitnessInfoActivity.this.finish();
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
