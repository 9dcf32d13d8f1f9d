// Stand-in for the Calnenix analytics library: the collector singleton, with debug off and no check URL, so it sends nothing.
package com.calnenix.mobile.analytics;

public class CalnenixDataCollector {

	private static final CalnenixDataCollector INSTANCE = new CalnenixDataCollector();

	private final CalnenixLogger log = new CalnenixLogger("CalnenixDataCollector");

	public static CalnenixDataCollector getInstance() {
		return INSTANCE;
	}

	public boolean isDebugOn() {
		return false;
	}

	public CalnenixLogger getLog() {
		return log;
	}

	/**
	 * No URL is configured, so an internet check fails at once with MalformedURLException and
	 * reports false without opening a connection.
	 */
	public static String getWt_dc_internet_check_url() {
		return null;
	}
}
