package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.Agency;
import com.zaldarix.mobile.android.nwmobile.model.Agent;
import com.zaldarix.mobile.android.nwmobile.model.Electronic;
import com.zaldarix.mobile.android.nwmobile.model.Phone;
import com.zaldarix.mobile.android.nwmobile.utils.JSONHelper;

import org.json.JSONException;

/**
 * Shows the logged-in user's agent (extra MyAgentInfoJSON, one element of the agents answer) on
 * the detail layout, with a button to find an agent on the map. It always returns an Intent, as
 * MyAgentInfoMenuActivity reads its extras: ERRORTYPE 2 when the agent could not be shown, and
 * result MY_AGENT_INFO_LOG_OUT when the user is no longer logged in.
 */
public class MyAgentInfoActivity extends MappableDetailActivity {

	@Override
	protected void showDetails() {
		// The plain OK result is set first so the menu always gets an Intent to read; the parse
		// failure below replaces it with ERRORTYPE 2.
		setResult(RESULT_OK, new Intent());
		findViewById(R.id.findButtonLayout).setVisibility(View.VISIBLE);
		try {
			Agent agent = JSONHelper.parseSingleAgentInfo(getIntent().getStringExtra("MyAgentInfoJSON"));
			Agency agency = agent.getAgency();

			// The office number is shown, not the fax
			String phone = null;
			// The first phone whose type is not "Fax" (any case) is kept, and later ones are
			// skipped. If every phone is a fax, phone stays null.
			for (Phone agencyPhone : agency.getPhones()) {
				if (phone == null && !"Fax".equalsIgnoreCase(agencyPhone.getType())) {
					phone = agencyPhone.getContactString();
				}
			}
			String email = null;
			// Only the first contact of kind "email" (any case) is used; without one, email stays
			// null.
			for (Electronic electronic : agency.getElectronics()) {
				if (email == null && "email".equalsIgnoreCase(electronic.getKind())) {
					email = electronic.getContactString();
				}
			}

			// An agency with no addresses passes null instead of letting get(0) throw.
			showDetails(R.string.my_agent_title, R.drawable.agent_placeholder, agency.getFullName(), agent.getFullName(), false,
					phone, email, agency.getAddresses().isEmpty() ? null : agency.getAddresses().get(0), "0,0");
		} catch (JSONException e) {
			showError();
			setResult(RESULT_OK, new Intent().putExtra("ERRORTYPE", 2));
		}
	}

	/**
	 * Closes this screen when the user has been logged out meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back after a log-out elsewhere closes this screen
		// with the log-out result.
		if (!((NationwideApplication) getApplication()).isLoggedIn()) {
			setResult(MyAgentInfoMenuActivity.MY_AGENT_INFO_LOG_OUT, new Intent());
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logging out from here also closes this screen and tells the agent menu.
		if (item.getItemId() == R.id.menu_login && ((NationwideApplication) getApplication()).isLoggedIn()) {
			startActivity(new Intent(this, LogOutActivity.class));
			// The result is set before finish() so that the menu receives it.
			setResult(MyAgentInfoMenuActivity.MY_AGENT_INFO_LOG_OUT, new Intent());
			finish();
			return true;
		}
		// Other items, and the log-in item while logged out, are left to the parent.
		return super.onOptionsItemSelected(item);
	}
}
