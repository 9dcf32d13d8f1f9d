// Stand-in for the Calnenix analytics library: a condition the collector checks before sending.
package com.calnenix.mobile.analytics;

public interface ICalnenixMonitorChecker {

	boolean isOk();
}
