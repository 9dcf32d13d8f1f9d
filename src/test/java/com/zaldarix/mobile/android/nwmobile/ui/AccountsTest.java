/*
 * Drives My Accounts and the insurance ID card screens end to end under Robolectric against
 * BackendStandIn. Each test logs in through the real LogInActivity and lets the app fetch its
 * data. The helpers await, texts, accounts and cards bring a screen to its loaded state and
 * flatten its visible views into one string, which each test compares whole. Tests that log in
 * twice create a LogOutActivity between the two runs.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import static com.zaldarix.mobile.android.nwmobile.ui.InfoScreensTest.click;
import static com.zaldarix.mobile.android.nwmobile.ui.InfoScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.model.LoggedOnUser;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My Accounts and the insurance ID cards, from the home screen through log-in, the service and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts logged out, so opening My Accounts always leads to the log-in screen
		// that accounts() expects to find.
		BackendStandIn.start();
		((NationwideApplication) RuntimeEnvironment.getApplication()).logOut(false);
	}

	/**
	 * Polls done every 20 ms and runs the main looper's pending tasks each time, so posted results
	 * are delivered. It fails with "no answer" after 10 seconds of wall-clock time. Real sleeping,
	 * not looper time, gives work outside the main looper time to finish.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The shown texts (and icon names) under a view, each followed by "|". */
	static String texts(View v) {
		// Walks depth first in child order, so the string follows layout order. A hidden view adds
		// nothing, and its children fail isShown too. For example, a shown TextView "Actions"
		// gives "Actions|".
		String s = "";
		if (v.isShown() && v instanceof TextView) {
			s = ((TextView) v).getText() + "|";
		} else if (v.isShown() && v instanceof ImageView) {
			// Image views are named by their drawable's resource entry, such as icon_auto, which
			// needs a drawable Robolectric created from a resource id.
			s = v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) + "|";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Home, My Accounts, log in there, back on My Accounts once it has loaded (with the backend down, if asked). */
	static AccountsActivity accounts(String user, String password, boolean backendDown) throws Exception {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// click returns the intent the home row started. My Accounts built from it starts
		// LogInActivity because no one is logged in, and that intent is read on the next line.
		ActivityController<AccountsActivity> accounts = Robolectric.buildActivity(AccountsActivity.class, click(home, R.id.nav_item_accounts)).setup();
		Intent intent = shadowOf(accounts.get()).getNextStartedActivity();
		// My Accounts is paused while log-in is in front, so the resume below is a real pause and
		// resume cycle.
		accounts.pause();
		LogInActivity login = open(LogInActivity.class, intent);
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		click(login, R.id.login_commit);
		// Waits for the log-in screen to finish itself, so the log-in request is answered while
		// the backend is still running.
		await(login::isFinishing);
		if (backendDown) {
			// Stopping only now makes the accounts request, not the log-in, meet a down backend.
			BackendStandIn.stop();
		}
		// The two screens are separate controllers, so the log-in result is delivered by hand, as
		// RESULT_CANCELED with no data. It comes before resume, the order Android uses for
		// onActivityResult and onResume.
		shadowOf(accounts.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
		accounts.resume();
		// Loading is over once the progress view is hidden, whether it ended in the lists or in
		// the error view.
		await(() -> !accounts.get().findViewById(R.id.accounts_progress).isShown());
		return accounts.get();
	}

	@Test
	public void accountsShowPoliciesBillingMessagesAndActions() throws Exception {
		AccountsActivity a = accounts("dwestbrook", "Maple1420", false);
		// One string covers the whole insurance tab, so any change of order, wording or icon fails
		// it; the umbrella policy's billing account shows the unavailable text in place of payment
		// figures.
		assertEquals("View My Insurance ID Cards|Billing Account 7700-123|Actions|icon_auto|Auto Policy|P-100201|icon_home|Home Policy|H-200305|"
				+ "Scheduled Automatic Payment:|$210.35|Automatic Payment Date:|06/05/2011|Call to Pay|Individually Billed|"
				+ "icon_motorcycle|Motorcycle Policy|P-100388|Actions|Last Payment Made:|$58.00|Payment Date:|05/02/2011|Payment Status:|Paid|Call to Pay|"
				+ "Individually Billed|icon_umbrella|Umbrella Policy|U-300410|Actions|Billing information is not available right now.|",
				texts(a.findViewById(R.id.accounts_insurance)));
		// Child 1 of the tab bar is the investment tab; it must be selected because texts skips
		// content that is not shown.
		assertTrue(((ViewGroup) a.findViewById(android.R.id.tabs)).getChildAt(1).performClick());
		assertEquals("Values are as of the last business day.|icon_annuity|Individual Annuity|I-400120|Account Balance:|$25,310.77|As Of:|05/31/2011|"
				+ "icon_life|Individual Life|L-400233|Specified Amount:|$250,000.00|Premium Due Date:|07/01/2011|Premium Amount Due:|$96.50|",
				texts(a.findViewById(R.id.accounts_investment)));

		// The call-to-pay dial Uri has no dashes, unlike the numbers of the billing actions below.
		assertEquals("tel:18005550199", click(a, R.id.account_messaging_call_to_pay).getDataString());
		// Item 0 of the billing actions dialog opens the ID card menu and is checked by class
		// name; items 1 to 3 dial and are checked by their tel: Uri.
		String[] actions = { InsuranceCardMenuActivity.class.getName(), "tel:1-800-555-0110", "tel:1-800-555-0111", "tel:1-800-555-0112" };
		for (int i = 0; i < actions.length; i++) {
			// Each pass opens the dialog again and picks the next item in the newest dialog.
			a.findViewById(R.id.account_button_billing_actions).performClick();
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(actions[i], i == 0 ? next.getComponent().getClassName() : next.getDataString());
		}
	}

	@Test
	public void anEmptyListAndAFailedRequestShowTheirMessages() throws Exception {
		// This user logs in but has no accounts, so the error view carries the empty-list message.
		View error = accounts("tnguyen", "Welcome99", false).findViewById(R.id.accounts_error);
		assertEquals("We could not find any accounts for you.|Please contact your agent.|", texts(error));
		// Creating LogOutActivity between the two runs lets the second accounts() call reach the
		// log-in screen again.
		Robolectric.buildActivity(LogOutActivity.class).create();
		// The true flag stops the backend after log-in, so the accounts request fails and the
		// network message is shown.
		error = accounts("mrivera", "Harbor77", true).findViewById(R.id.accounts_error);
		assertEquals("We could not connect to the network.|Please check your connection and try again.|", texts(error));
	}

	static InsuranceCardMenuActivity cards(String user, String password) throws Exception {
		InsuranceCardMenuActivity cards = open(InsuranceCardMenuActivity.class,
				click(accounts(user, password, false), R.id.accountInsuranceViewInsuranceCard));
		// With exactly one card the menu starts the card screen itself, so the wait also ends when
		// a started activity is pending and not only when processing is hidden.
		await(() -> !cards.findViewById(R.id.insurance_card_menu_processing).isShown() || shadowOf(cards).peekNextStartedActivity() != null);
		return cards;
	}

	@Test
	public void oneCardOpensAtOnceAndItsClaimsLinkCalls() throws Exception {
		InsuranceCardMenuActivity cards = cards("mrivera", "Harbor77");
		// This user has a single card, so the menu has already started InsuranceCardActivity.
		InsuranceCardActivity card = open(InsuranceCardActivity.class, shadowOf(cards).getNextStartedActivity());
		assertTrue(texts(card.findViewById(R.id.insurance_card_results)).startsWith("Insurance Info|NORTHFIELD MUTUAL INSURANCE CO|1 NORTHFIELD PLAZA|"
				+ "COLUMBUS, OH 43215-2220|Company No.|23787 |Policy Number|P-100512|Effective|02/01/2011|Expires|08/01/2011|"
				+ "Insured|MARIA RIVERA|5120 POST RD|DUBLIN, OH 43017|Vehicle|2004|TOYT COROLLA|VIN: 2T1BR32E54C123456|"));

		TextView noteView = (TextView) card.findViewById(R.id.insurance_card_note);
		Spannable note = (Spannable) noteView.getText();
		// The note's first clickable span must cover exactly the phone number; its drawn colour
		// and the tel: intent it starts are checked next.
		ClickableSpan link = note.getSpans(0, note.length(), ClickableSpan.class)[0];
		assertEquals("1-800-555-0100", note.subSequence(note.getSpanStart(link), note.getSpanEnd(link)).toString());
		TextPaint paint = new TextPaint();
		link.updateDrawState(paint);
		assertEquals(0xFF1A5FB4, paint.getColor());
		link.onClick(noteView);
		assertEquals("tel:1-800-555-0100", shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void severalCardsShowAListAndNoneShowsTheMessage() throws Exception {
		InsuranceCardMenuActivity cards = cards("dwestbrook", "Maple1420");
		assertEquals("2008 HOND ACCORD|Auto Policy P-100201|2005 FORD ESCAPE|Auto Policy P-100201|2009 HOND SHADOW|Motorcycle Policy P-100388|",
				texts(cards.findViewById(R.id.insurance_card_menu_placeholder)));
		// Child 1 of the list is the second card, the 2005 Ford Escape, whose VIN the card screen
		// must show.
		View row = ((ViewGroup) cards.findViewById(R.id.insurance_card_menu_placeholder)).getChildAt(1);
		row.performClick();
		InsuranceCardActivity card = open(InsuranceCardActivity.class, shadowOf(cards).getNextStartedActivity());
		assertTrue(texts(card.findViewById(R.id.insurance_card_results)).contains("|2005|FORD ESCAPE|VIN: 1FMYU03155KA40718|"));

		Robolectric.buildActivity(LogOutActivity.class).create();
		// This user has no auto card; the trailing "||" is the message's "|" followed by an empty
		// second text view's "|".
		cards = cards("kpatel", "Garden2011");
		assertEquals("Sorry, we could not find an auto insurance ID card for this account.||", texts(cards.findViewById(R.id.insurance_card_menu_error)));
	}

	@Test
	public void aCachedCardThatFailsToParseShowsTheErrorInsteadOfTheList() throws Exception {
		InsuranceCardMenuActivity cards = cards("dwestbrook", "Maple1420");
		LoggedOnUser lou = ((NationwideApplication) cards.getApplication()).getLou();
		// Appending an empty JSON object to the cached card list makes one entry fail to parse
		// when the menu is reopened from that cache.
		lou.setInsuranceCardJSON(new JSONArray(lou.getInsuranceCardJSON()).put(new JSONObject()).toString());
		cards = open(InsuranceCardMenuActivity.class, new Intent(cards, InsuranceCardMenuActivity.class));
		// No part of a partly parsed list is shown: the list is empty and the error view is
		// visible.
		assertEquals("", texts(cards.findViewById(R.id.insurance_card_menu_list)));
		assertTrue(cards.findViewById(R.id.insurance_card_menu_error).isShown());
	}
}
