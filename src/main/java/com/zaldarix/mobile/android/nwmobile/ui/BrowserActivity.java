package com.zaldarix.mobile.android.nwmobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldarix.mobile.android.nwmobile.NationwideApplication;
import com.zaldarix.mobile.android.nwmobile.R;
import com.zaldarix.mobile.android.nwmobile.utils.CallHelper;
import com.zaldarix.mobile.android.nwmobile.utils.MenuHelper;

public class BrowserActivity extends NWActivity
{
	public static String KEY_URL = "URL";
	
	/**
	 * These are view ids for toggleView; any other value leaves all three views hidden.
	 */
	private static final int PROCESSING_VIEW = 0;
	private static final int ERROR_VIEW = 1;
	private static final int WEB_VIEW = 2;
	
	private View processingView;
	private View errorView;
	private WebView webView;
	private ViewGroup parentView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.browser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.std_title);

		parentView = (ViewGroup)findViewById(R.id.browser);
		processingView = parentView.findViewById(R.id.browser_progress);
		errorView = parentView.findViewById(R.id.browser_error);
		webView = (WebView)findViewById(R.id.browser_webview);
		
		processWebViewURL();		
	}

	private void processWebViewURL()
	{
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras with KEY_URL. The client is installed before
		// loadUrl so that the first load's callbacks reach it.
		String urlToLoad = extras.getString(KEY_URL);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new NWWebViewClient());
		webView.loadUrl(urlToLoad);
		
		((TextView)findViewById(R.id.title)).setText("Loading");
		((TextView)findViewById(R.id.progress_description)).setText(R.string.progress_loading_info_description);
		((TextView)findViewById(R.id.progress_user_action)).setText(R.string.progress_default_user_action);
		
		toggleView(PROCESSING_VIEW);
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
		return MenuHelper.onCreateOptionsMenu(this, menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void toggleView(int view)
	{
		super.toggleView(view);
		
		// Everything is hidden first so only the chosen view ends up visible; that view is then
		// raised above its siblings in the parent.
		hideAllViews();
		
		switch (view)
		{
		case PROCESSING_VIEW:
			processingView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(processingView);
			break;
		case ERROR_VIEW:
			errorView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(errorView);
			break;
		case WEB_VIEW:
			webView.setVisibility(View.VISIBLE);
			parentView.bringChildToFront(webView);
			break;
		default:
			break;
		}
	}

	private void hideAllViews()
	{
		processingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}

	/**
	 * This flag is set by onReceivedError and consumed in onPageFinished, which clears it so the
	 * next page load starts without a stale error.
	 */
	private boolean mReceivedWebViewError = false;
	private class NWWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith("nw://"))
			{			
				// map the nw:// scheme onto the content base and open it in a new browser screen
				String s = (url.replace("nw://", ((NationwideApplication)getApplication()).getNationwideProperties().getProperty("CONTENT_API_BASE")));
				Intent i = new Intent(BrowserActivity.this, BrowserActivity.class);
				i.putExtra(KEY_URL, s);
				startActivity(i);
			}
			else if (url.contains("#") && url.split("#")[0].equals(String.valueOf(view.getUrl()).split("#")[0]))
			{
				// anchor within the page on view
				view.loadUrl(url);
			}
			else if (url.startsWith("tel:"))
			{
				CallHelper.attemptCall(BrowserActivity.this, url);
			}
			else
			{
				// pass off to someone else
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			mReceivedWebViewError = true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			if (mReceivedWebViewError)
			{
				((TextView)findViewById(R.id.error_description)).setText(R.string.browser_error_description);
				((TextView)findViewById(R.id.error_user_action)).setText(R.string.browser_error_user_action);
				((TextView)findViewById(R.id.title)).setText(R.string.browser_error_title);
				mReceivedWebViewError = false;
				toggleView(ERROR_VIEW);
			}
			else
			{
				((TextView)findViewById(R.id.title)).setText(view.getTitle());
				toggleView(WEB_VIEW);
			}
		}
	}
}
