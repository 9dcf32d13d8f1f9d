/*
 * Shows an auto insurance card built from a JSON string passed as the "InsuranceCardJSON" intent
 * extra. onCreate sets the titles and a clickable call link in the note. It then parses and
 * displays the card only if the user is logged in. Otherwise it finishes at once, and onResume and
 * the logout menu action do the same. One root layout holds a header, a processing view, the card
 * view and an error view, and toggleView switches which of them are visible. A parse failure shows
 * the error view instead of the card.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Account;
import com.zaldarix.mobile.android.nwmobile.model.Customer;
import com.zaldarix.mobile.android.nwmobile.model.InsuranceCard;
import com.zaldarix.mobile.android.nwmobile.model.IssuingCompany;
import com.zaldarix.mobile.android.nwmobile.model.NWAddress;
import com.zaldarix.mobile.android.nwmobile.model.Vehicle;
import com.zaldarix.mobile.android.nwmobile.model.VehicleType;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.DateFormatHelper;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

/**
 * Implements the auto insurance card display.
 *
 */
public class InsuranceCardActivity extends NWActivity {

	/**
	 * These three state codes drive toggleView; ERROR_VIEW (2) is also the result code returned
	 * when the screen closes because the user is logged out.
	 */
	private static final int PROCESSING_VIEW = 0;
	private static final int INSURANCE_CARD_VIEW = 1;
	private static final int ERROR_VIEW = 2;

	View mProcessingView = null;
	View mHeaderView = null;
	View mInsuranceCardView = null;
	View mErrorView = null;

	ViewGroup viewGroup = null;
	
	/** Used when creating the view */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.insurance_card);
		
		/* retrieves the JSON from the Extras of the intent */
		String insuranceCardJSON = getIntent().getExtras().getString("InsuranceCardJSON");

		TextView noteView = (TextView) findViewById(R.id.insurance_card_note);
		
		viewGroup = (ViewGroup) findViewById(R.id.insurance_card_root);
		mProcessingView = findViewById(R.id.insurance_card_processing);
		mHeaderView = findViewById(R.id.insurance_card_header);
		mInsuranceCardView = findViewById(R.id.insurance_card_results);
		mErrorView = findViewById(R.id.insurance_card_error);

		//TODO: Put this into the strings.xml file
		((TextView) findViewById(R.id.insurance_card_header_error_title)).setText("Insurance Info");
		//TODO: Put this into the strings.xml file
		((TextView) findViewById(R.id.insurance_card_header_title)).setText("Insurance Info");

		//TODO: Put this into the strings.xml file
		((TextView) findViewById(R.id.progress_description)).setText("Loading information.");
		//TODO: Put this into the strings.xml file
		((TextView) findViewById(R.id.progress_user_action)).setText("Please wait.");


		Log.d("InsuranceCardActivity", noteView.getText().toString());
		
		noteView.setMovementMethod(LinkMovementMethod.getInstance());
		// The SPANNABLE buffer type is what lets getText() be cast to Spannable on the next line,
		// and LinkMovementMethod is what makes the clickable span respond to taps.
		noteView.setText(R.string.insurance_card_claims_note, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) noteView.getText();
        ClickableSpan clickSpan = new ClickableSpan() {
			
			@Override
        	public void onClick(View widget) {
        		// CallHelper decides how the call is attempted; the number is fixed here, not read
        		// from the card data.
        		CallHelper.attemptCall(InsuranceCardActivity.this, "tel:1-800-555-0100");
        	}

			@Override
	        public void updateDrawState(TextPaint ds) {// override updateDrawState
	            // setColor takes a color value, so the colour held by the link_color resource is read.
	            ds.setColor(getResources().getColor(R.drawable.link_color));
	            // After the link colour is set, the text is also made bold, underlined and fully
	            // opaque (alpha 255).
	            ds.setFakeBoldText(true);
	            ds.setUnderlineText(true);
	            ds.setAlpha(255);
			}
        };
        
        // The span covers characters 68 through 81 of the note string, with 82 as the exclusive
        // end, so the string resource must be at least 82 characters long or setSpan throws.
        spans.setSpan(clickSpan, 68, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		/* This flow is only possible when the user is logged in, otherwise it will
		 * take the user back to the previous view */
		if(((NationwideApplication) getApplication()).isLoggedIn()){
			// The JSON is parsed and shown at once, with no background work.
			processResponse(insuranceCardJSON);
		} else {
			Intent resultIntent = new Intent();
			setResult(ERROR_VIEW, resultIntent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		// When logged in, this case starts the logout screen, returns ERROR_VIEW and finishes.
		// When logged out there is no break, so control falls into default and the base class
		// handles the item.
		case R.id.menu_login: 
		{
			if (((NationwideApplication) getApplication()).isLoggedIn()) {
				Intent intent = new Intent(InsuranceCardActivity.this, LogOutActivity.class);
				startActivity(intent);
				/* logging out should finish this activity */
				Intent resultIntent = new Intent();
				setResult(ERROR_VIEW, resultIntent);
				finish();
				retValue = true;
				break;
			}
		}
		default:
		{
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		}
		return retValue;
	}
	
	/**
	 * Closes this activity when the user is no longer logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This catches a logout made elsewhere while the screen was in the background and closes
		// the card.
		if (!((NationwideApplication)this.getApplication()).isLoggedIn()) {
			Intent resultIntent = new Intent();
			setResult(ERROR_VIEW, resultIntent);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("InsuranceCardActivity", "Pausing activity");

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
	 * Shows either the processing view, the insurance card view or the error view.
	 */
	@Override
	protected void toggleView(int targetState) {
		// In both the processing and error states the header stays visible and is raised to the
		// front. In the card state only the card view is shown, and it is raised instead.
		super.toggleView(targetState);
		switch (targetState) {
			case PROCESSING_VIEW: 
				mHeaderView.setVisibility(View.VISIBLE);
				mProcessingView.setVisibility(View.VISIBLE);
				mInsuranceCardView.setVisibility(View.INVISIBLE);	
				mErrorView.setVisibility(View.INVISIBLE);
				viewGroup.bringChildToFront(mHeaderView);
				Log.d("InsuranceCardActivity", "********** Showing Processing View");
				break;
			case INSURANCE_CARD_VIEW:
				mHeaderView.setVisibility(View.INVISIBLE);
				mProcessingView.setVisibility(View.INVISIBLE);
				mInsuranceCardView.setVisibility(View.VISIBLE);
				mErrorView.setVisibility(View.INVISIBLE);
				viewGroup.bringChildToFront(mInsuranceCardView);
				Log.d("InsuranceCardActivity", "********** Showing Insurance Card View");

				break;
			case ERROR_VIEW:
				mHeaderView.setVisibility(View.VISIBLE);
				mProcessingView.setVisibility(View.INVISIBLE);
				mInsuranceCardView.setVisibility(View.INVISIBLE);
				mErrorView.setVisibility(View.VISIBLE);
				viewGroup.bringChildToFront(mHeaderView);
				Log.d("InsuranceCardActivity", "********** Showing Error View");
				break;
		}
		
	}
	
	/**
	 * Parses the insurance card JSON and fills in the card view, or shows the error view.
	 * 
	 * @param insuranceCardJSON
	 */
	private void processResponse(final String insuranceCardJSON) {
		InsuranceCard rawInsuranceCard = null;
		try {
			
			// Any exception in parsing ends here with the error view, so the code below runs only
			// with a parsed card.
			rawInsuranceCard = JSONHelper.parseSingleInsuranceCardInfo(insuranceCardJSON);

		} catch (Exception e) {
			Log.d("InsuranceCardActivity", "Exception parsing insurance account JSON : " + e.getMessage());
			e.printStackTrace();
			toggleView(ERROR_VIEW);
			return;
		}
		Account customerAccount = rawInsuranceCard.getAccount();
		
		Customer customerInfo = rawInsuranceCard.getCustomer();
		//TODO:  Assuming that the first address is the insured's, change this to use location/driver appropriate address.
		NWAddress customerAddress = customerInfo.getAddresses().get(0);
		
		IssuingCompany issuingCompany = rawInsuranceCard.getIssuingCompany();
		NWAddress issuingCompanyAddress = issuingCompany.getAddress();
		
		Vehicle customerVehicle = rawInsuranceCard.getVehicle();
		VehicleType customerVehicleType = customerVehicle.getVehicleType();
		
		((TextView)findViewById(R.id.insurance_card_company_name)).setText(issuingCompany.getName());
		((TextView)findViewById(R.id.insurance_card_company_address)).setText(issuingCompanyAddress.getAddressLine1());
		StringBuilder issuingCompanyCityStateZipLine = new StringBuilder();
		issuingCompanyCityStateZipLine.append(issuingCompanyAddress.getCity()).append(", ").append(issuingCompanyAddress.getState()).append(" ").append(issuingCompanyAddress.getZipCode());
		// The "-plus4" suffix is added only when the extension is non-null, non-empty and not
		// "0000". "City, ST 12345" with "6789" becomes "City, ST 12345-6789", and with "0000" it
		// stays "City, ST 12345".
		if (!(issuingCompanyAddress.getZipCodePlus() == null || issuingCompanyAddress.getZipCodePlus().equals("") || issuingCompanyAddress.getZipCodePlus().equals("0000"))) {
			issuingCompanyCityStateZipLine.append("-").append(issuingCompanyAddress.getZipCodePlus());
		}
		((TextView)findViewById(R.id.insurance_card_company_city_state_zip)).setText(issuingCompanyCityStateZipLine);
		((TextView)findViewById(R.id.insurance_card_company_number)).setText(issuingCompany.getNumber() + " ");
		((TextView)findViewById(R.id.insurance_card_policy_number)).setText(customerAccount.getDisplayAgreementNumber());
		((TextView)findViewById(R.id.insurance_card_effective_date)).setText(DateFormatHelper.formatDate(customerAccount.getEffectiveDate(), "yyyy-MM-dd", "MM/dd/yyyy"));
		((TextView)findViewById(R.id.insurance_card_expiration_date)).setText(DateFormatHelper.formatDate(customerAccount.getExpirationDate(), "yyyy-MM-dd", "MM/dd/yyyy"));
		((TextView)findViewById(R.id.insurance_card_insured_name)).setText(customerInfo.getFullName());
		String customerAddressString = customerAddress.getAddressLine1();
		if (customerAddress.getAddressLine2() != null) {
			customerAddressString += " " + customerAddress.getAddressLine2();
		}
		if (customerAddress.getAddressLine3() != null) {
			customerAddressString += " " + customerAddress.getAddressLine3();
		}
		if (customerAddress.getAddressLine4() != null) {
			customerAddressString += " " + customerAddress.getAddressLine4();
		}
		((TextView)findViewById(R.id.insurance_card_insured_street)).setText(customerAddressString);
		StringBuilder customerCityStateZip = new StringBuilder();
		customerCityStateZip.append(customerAddress.getCity()).append(", ").append(customerAddress.getState()).append(" ").append(customerAddress.getZipCode());
		if (! (customerAddress.getZipCodePlus() == null || customerAddress.getZipCodePlus().equals("") || customerAddress.getZipCodePlus().equals("0000"))) {
			customerCityStateZip.append("-").append(customerAddress.getZipCodePlus());
		}
		((TextView)findViewById(R.id.insurance_card_insured_city_state_zip)).setText(customerCityStateZip);
		
		((TextView)findViewById(R.id.insurance_card_vehicle_year)).setText(customerVehicleType.getYear());
		((TextView)findViewById(R.id.insurance_card_vehicle_make_model)).setText(customerVehicleType.getMake() + " " + customerVehicleType.getModel());
		((TextView)findViewById(R.id.insurance_card_vehicle_vin)).setText(this.getResources().getString(R.string.insurance_card_vin_title) + " " + customerVehicle.getVin());
		
		// The card view replaces the processing or error state only after every field has been
		// filled.
		toggleView(INSURANCE_CARD_VIEW);
	}
}
