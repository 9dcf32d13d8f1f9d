/*
 * Walks the help, about and contact screens and the in-app browser by taking each intent a click
 * starts and building the target activity from it, so every step matches what a user would reach.
 * open checks that the intent names the expected class before building it. click asserts that the
 * view handled the click and returns the next started intent. content builds expected URLs from
 * the CONTENT_API_BASE property plus a path string resource, and assertCall checks a direct dial.
 * The browser test calls the WebViewClient by hand to check page, link and error handling.
 */
package com.zaldarix.mobile.android.nwmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help, About, Contact Us and the in-app browser, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * Checking the component first makes a click that starts the wrong screen fail here, instead
	 * of later in the built activity.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a row with no handler fails
		// at this line.
		assertTrue(a.findViewById(id).performClick());
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next one started.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * For example, the sign-up row is expected at the base URL followed by the text of
	 * url_sign_up.
	 */
	static String content(Activity a, int path) {
		return ((NationwideApplication) a.getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE") + a.getString(path);
	}

	/**
	 * ACTION_CALL with a tel: URI dials at once, as opposed to opening the dialer.
	 */
	static void assertCall(String number, Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(number, call.getDataString());
	}

	@Test
	public void helpRowsOpenTheirPagesInTheBrowser() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// Help is reached from the options menu; the call returns true only when the item was
		// handled.
		assertTrue(home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_help, 0));
		HelpActivity help = open(HelpActivity.class, shadowOf(home).getNextStartedActivity());
		// Each row pairs a help view with the string resource of the page path it must open.
		int[][] rows = { { R.id.help_forgot, R.string.url_forgot_username_password }, { R.id.help_signup, R.string.url_sign_up },
				{ R.id.help_general, R.string.url_general_help } };
		for (int[] row : rows) {
			Intent page = click(help, row[0]);
			assertEquals(content(help, row[1]), page.getStringExtra(BrowserActivity.KEY_URL));
			BrowserActivity browser = open(BrowserActivity.class, page);
			// The browser loads its KEY_URL extra during setup, so the web view's last loaded URL
			// must match.
			assertEquals(content(help, row[1]), shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsRows() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		// About is reached from the home screen's navigation row.
		AboutActivity about = open(AboutActivity.class, click(home, R.id.nav_item_about));
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		open(HelpActivity.class, click(about, R.id.about_help));
		assertEquals(content(about, R.string.url_terms_and_conditions), click(about, R.id.about_terms).getStringExtra(BrowserActivity.KEY_URL));
		assertEquals(content(about, R.string.url_privacy), click(about, R.id.about_privacy).getStringExtra(BrowserActivity.KEY_URL));

		// Contact Us is opened from About, and each of its call rows dials its own number.
		ContactUsActivity contact = open(ContactUsActivity.class, click(about, R.id.about_contact));
		assertCall("tel:1-800-555-0113", click(contact, R.id.contact_us_call_to_find_agent));
		assertCall("tel:1-800-555-0114", click(contact, R.id.contact_us_quote));
		assertCall("tel:1-800-555-0115", click(contact, R.id.contact_us_car_loan));
		assertCall("tel:1-800-555-0116", click(contact, R.id.contact_us_general_questions));
		// Find an agent opens the map with MapType 0.
		Intent map = click(contact, R.id.contact_us_find_agent);
		assertEquals(NWMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(0, map.getIntExtra("MapType", -1));
	}

	@Test
	public void browserHandsLinksOnAndShowsThePageOrItsError() {
		// Home serves only as the context for an explicit intent to the browser.
		Intent start = new Intent(Robolectric.setupActivity(MainActivity.class), BrowserActivity.class);
		BrowserActivity browser = open(BrowserActivity.class, start.putExtra(BrowserActivity.KEY_URL, "http://www.example.com/a.html"));
		WebView web = (WebView) browser.findViewById(R.id.browser_webview);
		// The progress view shows until the page finishes.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_progress).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The test drives the client directly, so it decides when the page finishes.
		client.onPageFinished(web, "http://www.example.com/a.html");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.browser_progress).getVisibility());

		assertTrue(client.shouldOverrideUrlLoading(web, "nw:///legal/terms.html"));
		assertEquals(content(browser, R.string.url_terms_and_conditions),
				open(BrowserActivity.class, shadowOf(browser).getNextStartedActivity()).getIntent().getStringExtra(BrowserActivity.KEY_URL));
		// tel: links start a direct call, which leaves the web view as it was.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:1-800-555-0120"));
		assertCall("tel:1-800-555-0120", shadowOf(browser).getNextStartedActivity());
		// A page other than the loaded one, even on the same host, is handed out as ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/b.html"));
		Intent outside = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example.com/b.html", outside.getDataString());
		// The loaded page with a fragment also returns true, but the web view loads that URL
		// itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/a.html#top"));
		assertEquals("http://www.example.com/a.html#top", shadowOf(web).getLastLoadedUrl());

		// An error reported before onPageFinished makes the finish show the error view with the
		// browser's error text, and not the page.
		client.onReceivedError(web, -2, "unreachable", "http://www.example.com/a.html#top");
		client.onPageFinished(web, "http://www.example.com/a.html#top");
		assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_error).getVisibility());
		assertEquals(browser.getString(R.string.browser_error_description), ((TextView) browser.findViewById(R.id.error_description)).getText().toString());
	}
}
