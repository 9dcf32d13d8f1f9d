package com.calnenix.mobile.analytics;

/**
 * The Enum CalnenixLocationMethod specifies the method used
 * to capture the location of the user.
 * 
 * Continuous causes the location to be captured every time the 
 * location changes.
 * 
 * OncePerSession causes the location to be captured once per
 * session.
 */
public enum CalnenixLocationMethod {

	/**
     * Causes the location to be captured every time the 
     * location changes.
	 */
	CONTINUOUS ("continuous"),

	/** 
	 * Causes the location to be captured once per
	 * session.
	 */
	ONCE_PER_SESSION ("oncepersession");

	/** The name. */
	private final String _name;
	
	/**
	 * Instantiates a new calnenix location method.
	 *
	 * @param name the name
	 */
	private CalnenixLocationMethod(String name) {
		this._name = name;
	}
	
	/**
	 * Gets the CalnenixLocationMethod enum based on the value.
	 *
	 * @param val the val
	 * @return the enum based on its value, default is Continuous
	 */
	public static CalnenixLocationMethod getEnum(String val) {
		// Matching is case-insensitive, so "OncePerSession" maps to ONCE_PER_SESSION. A null val
		// throws NullPointerException, and any unmatched string falls through to CONTINUOUS.
		if (CONTINUOUS._name.equals(val.toLowerCase()))
			return CONTINUOUS;
		else if (ONCE_PER_SESSION._name.equals(val.toLowerCase()))
			return ONCE_PER_SESSION;
		return CONTINUOUS;
	}

	/**
	 * Gets the String representation of this object.
	 *
	 * @return the String representation of this object.
	 */
	@Override
	public String toString() {
		// Returns the lowercase wire name that getEnum accepts, so toString and getEnum
		// round-trip.
		return this._name;
	}
}
