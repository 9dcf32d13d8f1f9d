package com.calnenix.mobile.analytics.android;

import com.calnenix.mobile.analytics.ICalnenixMonitorChecker;
import com.calnenix.mobile.analytics.CalnenixDataCollector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Implementation of ICalnenixMonitorChecker for Android
 * internet availability
 */
public class CalnenixAndroidInternetCheck implements ICalnenixMonitorChecker {

	/**
	 * Instantiates a new internet check.
	 */
	public CalnenixAndroidInternetCheck() {
		super();
	}

	/**
	 * <p>
	 * Clone can not be called on Singletons
	 * </p>
	 *
	 * @return Cloned internet check
	 * @throws CloneNotSupportedException 	Always!
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{		
		throw new CloneNotSupportedException("Clone the InternetCheck, You can not, hmm");
	}


	/**
	 * Check if the internet is available.
	 * 
	 * @return true, if available
	 */
	@Override
	public boolean isOk() {
		HttpURLConnection connection = null;
		try {
			// The URL is read on every check, so changes to the collector setting take effect on
			// the next call.
			URL url = new URL(CalnenixDataCollector.getWt_dc_internet_check_url());
			connection =  (HttpURLConnection) url.openConnection();
			// This limits only the connect phase. No read timeout is set, so a server that accepts
			// the connection but never responds can block this call.
			connection.setConnectTimeout(5000); //Timeout in 5 seconds
			// Redirects are not followed, so a 3xx response is returned as-is and counts as not
			// reachable.
			connection.setInstanceFollowRedirects(false); //Do not follow redirects
			final int iResponseCode = connection.getResponseCode();
			// Any 2xx or 4xx response means the server was reached
			return (iResponseCode >= 200 && iResponseCode <= 299) || (iResponseCode >= 400 && iResponseCode <= 499);
		} catch(SocketTimeoutException ex) {
			// A timeout is treated as plain unavailability and is not logged, unlike the other
			// failures.
			return false;
		} catch(UnknownHostException ex) {
			CalnenixDataCollector.getInstance().getLog().e("Error checking internet connection.", ex);
			return false;
		} catch(IOException ex) {
			CalnenixDataCollector.getInstance().getLog().e("Error checking internet connection.", ex);
			return false;
		} catch(SecurityException ex) {
			CalnenixDataCollector.getInstance().getLog().e("Error checking internet connection.", ex);
			return false;
		}
		finally{
			// Disconnect runs on every path, including the early returns from the catch blocks.
			if(connection != null)
				connection.disconnect();
		}
	}
	
}
