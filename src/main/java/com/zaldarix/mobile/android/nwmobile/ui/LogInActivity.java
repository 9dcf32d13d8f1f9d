/*
 * Shows a login form, sends the entered credentials to the background service and waits for a
 * broadcast carrying the JSON result. A click on the login button calls performLogin, which tags
 * the request with a fresh UUID and switches to the processing view. The receiver is registered
 * only between onResume and onPause, and it accepts only the broadcast whose tag and UUID match.
 * Status "0000" stores the parsed user on the application and closes the screen. Any other code
 * goes through unsuccessfulLogon, which picks a message and an error type that displayErrorMessage
 * turns into a row; both survive recreation through the saved instance state.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;
import com.zaldarix.mobile.android.nwmobile.service.LoginServiceRequest;
import com.zaldarix.mobile.android.nwmobile.service.NationwideService;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends NWActivity {
    /**
     * Error types decide how the error row behaves: ERROR_NO_ACTION gives a plain row, while the
     * other three give a clickable row whose tap clickErrorRowListener handles by dialing or
     * opening a page.
     */
    static final int ERROR_NO_ACTION                  = 0;
    static final int ERROR_CALL_ON_YOUR_SIDE          = 1;
    static final int ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM = 2;
    static final int ERROR_CALL_DISABLED_ACCESS       = 3;

    /**
     * Arguments for toggleView; any other value changes neither view's visibility but still hides
     * the keyboard.
     */
    private static final int LOGIN_VIEW = 0;
    private static final int PROCESSING_VIEW = 1;

    private View mLoginView;
    private View mProcessingView;

    private EditText mUsername;
    private EditText mPassword;
    private Button mLoginButton;
    private LinearLayout mLoginErrorPlaceholder;

    /**
     * Current error to show; null means no row is drawn. mErrorType starts at -1, which is not an
     * ERROR_* value, and is read only when mErrorMessage is non-null.
     */
    private String mErrorMessage                = null;
    private int mErrorType                      = -1;

    /**
     * UUID of the latest login request; the receiver ignores any broadcast carrying a different
     * one, so a reply to an earlier attempt is dropped.
     */
    private String mRequestUUID;

    /**
     * Extras of the starting intent, checked in onResume for a SessionTimeout flag.
     */
    private Bundle mLoginExtras;

    /**
     * Re-evaluates the login button on every change in either field.
     */
    TextWatcher textLengthWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) { }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) { }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            checkFieldLengths();
        }
    };

    //Listens for cancel button, if user clicks we close this screen.
      View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    //If user clicks the login button loginClickListener is called
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Do the actual login
            performLogin();
        }
    };

    /**
     * The tag set in displayErrorMessage carries the error type; ERROR_NO_ACTION never reaches
     * here because that row gets no listener.
     */
    View.OnClickListener clickErrorRowListener = new View.OnClickListener() {
        public void onClick(View v) {
            int actionType = (Integer)v.getTag();
            switch (actionType) {
                case ERROR_CALL_DISABLED_ACCESS:
                    CallHelper.attemptCall(v.getContext(), "tel:18005550101");
                    break;
                case ERROR_CALL_ON_YOUR_SIDE:
                    CallHelper.attemptCall(v.getContext(), "tel:18005550100");
                    break;
                case ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM:
                    attemptUrl("https://www.insurer.example/access/web/login.htm");
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

        Log.d("LoginActivity","Starting Broadcast Receiver onReceive Event");
        Log.d("LoginActivity","Request Tag returned: " + intent.getExtras().getInt("RequestTag"));

            // Both checks must pass: the tag must be the login task and the UUID must equal
            // mRequestUUID. Before the first login mRequestUUID is null, so every broadcast is
            // ignored.
            if ((intent.getExtras().getInt("RequestTag")==NationwideService.REQUEST_LOGIN_TASK)
                && (mRequestUUID != null)
                && (mRequestUUID.equals(intent.getExtras().getString("RequestUUID")))) {
                Log.d("LoginActivity","Right Request Tag... Right UUID");
                    // statusCode stays "-1" if the JSON lacks internetprofile or fails to parse;
                    // unsuccessfulLogon then parses it to -1, falls to the final else and shows
                    // the generic error with the call action.
                    String statusCode = "-1";
                    LoggedOnUser lou = null;
                    String resultString = intent.getExtras().getString("JSONResult");
                    try {
                             JSONObject jResponse = new JSONObject(resultString);
                             JSONObject jProfileObj = jResponse.getJSONObject("internetprofile");
                             lou = new LoggedOnUser(jProfileObj);
                             if (lou!=null) {
                                 statusCode = lou.getStatusCode();
                             }
                        }
                        catch (JSONException e) {
                         Log.e("LoginActivity","processLoginResponse - JSON Exception: " + e.getMessage()); 
                     }
                        // On success the user is stored on the application before finish, so other
                        // screens can read it. On failure the application is logged out with
                        // false, whereas the session-timeout path in onResume passes true.
                        if (statusCode.equals("0000")) { // Successful
                         ((NationwideApplication)getApplication()).setLou(lou);
                            finish();
                        }
                        else {
                         ((NationwideApplication)getApplication()).logOut(false);
                         unsuccessfulLogon(statusCode);
                        }
                }
        }
    };

    // NWActivity overrides
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    /**
     * Disables the login menu item on this screen after MenuHelper has prepared the menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuHelper.onPrepareOptionsMenu(this, menu);

        MenuItem loginMenuItem = menu.findItem(R.id.menu_login);
        loginMenuItem.setEnabled(false);

        return true;
    }

    // Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // is set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);
        ((TextView)findViewById(R.id.title)).setText("Secure Login");

        mLoginExtras = this.getIntent().getExtras();
        
        mLoginView = findViewById(R.id.login);
        mProcessingView = findViewById(R.id.login_processing);

        mUsername = (EditText)findViewById(R.id.login_username);
        mPassword = (EditText)findViewById(R.id.login_password);
        mLoginErrorPlaceholder = (LinearLayout)findViewById(R.id.login_error_placeholder);

        // Both fields share one watcher, so editing either one re-checks the pair.
        mUsername.addTextChangedListener(textLengthWatcher);
        mPassword.addTextChangedListener(textLengthWatcher);


        Button cancel = (Button)findViewById(R.id.login_cancel);
        cancel.setOnClickListener(cancelClickListener);

        mLoginButton = (Button)findViewById(R.id.login_commit);
        mLoginButton.setOnClickListener(loginClickListener);

         // A timed-out session only sets the message here; displayErrorMessage draws it later,
         // from onResume.
         boolean sessionTimedOut = ((NationwideApplication)getApplication()).isSessionTimedOut();
            Log.d("LoginActivity","Is Session Timed Out = " + sessionTimedOut);
            if (sessionTimedOut) {
                mErrorMessage = getString(R.string.login_error_session_timeout);
                mErrorType = ERROR_NO_ACTION;     
            }
        
        toggleView(LOGIN_VIEW);
    }
    
    
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("errorMessage", mErrorMessage);
            outState.putInt("enableErrorMessageClick", mErrorType);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            mErrorMessage = savedInstanceState.getString("errorMessage");
            // getInt returns 0 when the key is missing, and 0 equals ERROR_NO_ACTION.
            mErrorType = savedInstanceState.getInt("enableErrorMessageClick");
        }
    

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so a result broadcast while the screen is
        // paused does not reach this activity. onResume always ends on the login view through
        // displayErrorMessage.
        registerReceiver(receiver, new IntentFilter(NationwideService.LOGIN_COMPLETE_EVENT));

        // When started with SessionTimeout, the user is logged out and the 9000 branch sets the
        // timeout message. That call already draws the row, and the displayErrorMessage call below
        // draws it again; removeAllViews keeps the row from being duplicated.
        if ((mLoginExtras != null)&&(mLoginExtras.getBoolean("SessionTimeout"))) { // Handle session timeouts
            ((NationwideApplication)getApplication()).logOut(true);
            unsuccessfulLogon("9000");
        }
        displayErrorMessage();
        // Sets the button state for whatever the fields hold on resume.
        checkFieldLengths();

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(receiver);
    }

    private void checkFieldLengths()
    {
        // Each field needs at least 6 characters. A 5-character username with an 8-character
        // password keeps the button disabled, while 6 and 6 enable it.
        if (mUsername.getText().length() <= 5 || mPassword.getText().length() <= 5) {
            mLoginButton.setEnabled(false);
            mLoginButton.setClickable(false);
        }
        else {
            mLoginButton.setEnabled(true);
            mLoginButton.setClickable(true);
        }
    }

    protected void toggleView(int viewIdentifier) {
        // Calls the base toggleView first, then shows exactly one of the two views.
        super.toggleView(viewIdentifier);
        switch (viewIdentifier) {
            case LOGIN_VIEW:
                mProcessingView.setVisibility(View.GONE);
                mLoginView.setVisibility(View.VISIBLE);
                break;

            case PROCESSING_VIEW:
                mProcessingView.setVisibility(View.VISIBLE);
                mLoginView.setVisibility(View.GONE);
                break;
        }

        //Hide the Keyboard
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        // Hides the soft keyboard on every switch, using the window token of the login layout.
        inputManager.hideSoftInputFromWindow(((ViewGroup)findViewById(R.id.login)).getWindowToken(),  
                                             0);
    }

    //Actual login happens below
    protected void performLogin() {
        // "Clear" the error
        mErrorMessage = null;
        ((TextView)findViewById(R.id.progress_description)).setText("Logging in...");
        ((TextView)findViewById(R.id.progress_user_action)).setText("Please wait.");

        // Switch to the processing view
        toggleView(PROCESSING_VIEW);

        // A fresh UUID for each attempt lets the receiver tell this reply from any earlier one.
        mRequestUUID = UUID.randomUUID().toString();

        LoginServiceRequest request = new LoginServiceRequest();
        request.setRequestTag(NationwideService.REQUEST_LOGIN_TASK);
        request.setRequestUUID(mRequestUUID);
        request.setUserName(mUsername.getText().toString());
        request.setPassword(mPassword.getText().toString());
        // The application's properties travel with the request; the reply is expected as a
        // broadcast that the receiver matches by tag and UUID.
        request.setNationwideProperties(((NationwideApplication)getApplication()).getNationwideProperties());
        ((NationwideApplication)getApplication()).getNationwideService().performLoginServiceRequest(request);
    }

    /**
     * Maps a numeric status code to a string resource and an error type, then draws the row. The
     * string must parse as an int, or parseInt throws NumberFormatException. Codes 2000 and 3000
     * to 3006 link to the web login page. Codes 4000, 5000, 5001 and any unknown code offer a
     * phone call. Codes 1000, 6000 and 9000 show a plain row.
     */
    protected void unsuccessfulLogon(String statusCodeString)
    {
        int statusCode = Integer.parseInt(statusCodeString);
        Resources res = getResources();
        if(statusCode == 1000){
            Log.d("unsucessfulLogon", "In Error 1000");
            mErrorMessage = res.getString(R.string.login_error_invalid_username_password);
            mErrorType = ERROR_NO_ACTION;
        }
        else if (statusCode == 2000){
            Log.d("unsucessfulLogon", "In Error 2000");
            mErrorMessage = res.getString(R.string.login_error_password_reset);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3000){
            Log.d("unsucessfulLogon", "In Error 3000");
            mErrorMessage = res.getString(R.string.login_error_proxy_user);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3001){
            Log.d("unsucessfulLogon", "In Error 3001");
            mErrorMessage = res.getString(R.string.login_error_esa_agreement);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3002){
            Log.d("unsucessfulLogon", "In Error 3002");
            mErrorMessage = res.getString(R.string.login_error_collision_user);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3003){
            Log.d("unsucessfulLogon", "In Error 3003");
            mErrorMessage = res.getString(R.string.login_error_limited_access);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3004){
            Log.d("unsucessfulLogon", "In Error 3004");
            mErrorMessage = res.getString(R.string.login_error_not_allowed);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3005){
            Log.d("unsucessfulLogon", "In Error 3005");
            mErrorMessage = res.getString(R.string.login_error_update_username);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 3006){
            Log.d("unsucessfulLogon", "In Error 3006");
            mErrorMessage = res.getString(R.string.login_error_update_password);
            mErrorType = ERROR_LOG_ON_TO_NATIONWIDE_DOT_COM;
        }
        else if (statusCode == 4000){
            Log.d("unsucessfulLogon", "In Error 4000");
            mErrorMessage = res.getString(R.string.login_error_disabled_access);
            mErrorType = ERROR_CALL_DISABLED_ACCESS;
        }
        else if ((statusCode == 5000)||(statusCode == 5001)){
            Log.d("unsucessfulLogon", "In Error 5000 block");
            mErrorMessage = res.getString(R.string.login_error_locked_user);
            mErrorType = ERROR_CALL_ON_YOUR_SIDE;
        }
        else if (statusCode == 6000){
            Log.d("unsucessfulLogon", "In Error 6000");
            mErrorMessage = res.getString(R.string.login_error_non_instant_registration);
            mErrorType = ERROR_NO_ACTION;
        }
        else if (statusCode == 9000){
            mErrorMessage = res.getString(R.string.login_error_session_timeout);
            mErrorType = ERROR_NO_ACTION;     
        }
        else{
            Log.d("unsucessfulLogon", "In Error Else block, received error code of " + statusCodeString);
            mErrorMessage = res.getString(R.string.login_error_generic);
            mErrorType = ERROR_CALL_ON_YOUR_SIDE;
        }
        Log.d("unsucessfulLogon", mErrorMessage);
        displayErrorMessage();
    }

    /**
     * Rebuilds the error row from mErrorMessage and mErrorType, then always switches back to the
     * login view, even when there is no message.
     */
    protected void displayErrorMessage()
    {
        if (mErrorMessage != null)
        {
            // Clearing first keeps repeated calls from stacking rows.
            mLoginErrorPlaceholder.removeAllViews();
            
            LinearLayout loginErrorRow;
            
            if(mErrorType == ERROR_NO_ACTION){
                loginErrorRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_error_row, null);
            }
            else {
                // Clickable rows store the error type as the tag on the content view, and
                // clickErrorRowListener reads it back.
                loginErrorRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_error_clickable_row, null);
                LinearLayout loginErrorContent = (LinearLayout) loginErrorRow.findViewById(R.id.login_error_content);
                loginErrorContent.setTag(Integer.valueOf(mErrorType));
                loginErrorContent.setOnClickListener(clickErrorRowListener);
            }
            TextView errorTextView = (TextView)loginErrorRow.findViewById(R.id.login_error_message_text);
            errorTextView.setText(mErrorMessage);
            mLoginErrorPlaceholder.addView(loginErrorRow);
        }

        toggleView(LOGIN_VIEW);
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW; any failure, such as no matching handler,
     * is only logged.
     */
    private void attemptUrl(String url) {
        try{  
            Intent intent = new Intent(Intent.ACTION_VIEW);  
            intent.setData(Uri.parse(url));  
            startActivity(intent);  
        }  
        catch(Exception e){  
            Log.e("NWMobile", "Failed to invoke browser for site: " + url, e);  
        }  
    
    }
  
}
