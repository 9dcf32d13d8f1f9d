// Stand-in for the Calnenix analytics library: one queued event row; only its id is read back by this app.
package com.calnenix.mobile.analytics;

public class CalnenixDataPacket {

	private final long id;

	public CalnenixDataPacket(long id, long utc, String data) {
		this.id = id;
	}

	public CalnenixDataPacket(long id, long utc, String data, int retryCount) {
		this.id = id;
	}

	public long getID() {
		return id;
	}
}
