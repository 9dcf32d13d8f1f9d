package com.calnenix.mobile.analytics;

import android.util.Log;

/**
 * Controls writes to the log based on debug state
 */
public class CalnenixLogger {

    private final String _logTag;


    /**
     * CalnenixLogger constructor with a TAG
     * @param logTag the TAG for logcat
     */
    protected CalnenixLogger(final String logTag) {
        // The tag is fixed for the life of the logger and passed to every android.util.Log call.
        _logTag = logTag;
    }

	/**
     * Write a debug log message if debug mode is on
	 *
	 * @param message
	 */
	public void d(String message) {
		// Debug output is gated on the collector's debug flag, which is read on every call; error,
		// info, verbose and warning writes are never gated.
		if (CalnenixDataCollector.getInstance().isDebugOn())
			Log.d(_logTag, message);
	}

    /**
     * Write a debug log message and exception if debug mode is on
     *
     * @param message
     * @param exception
     */
    public void d(String message, final Throwable exception) {
        // This takes the same debug gate as d(String), so the exception is dropped along with the
        // message when debug is off.
        if (CalnenixDataCollector.getInstance().isDebugOn())
            Log.d(_logTag,message,exception);
    }

    /**
     * Write an error log message
     *
     * @param message
     */
    public void e(String message) {
        // Errors are always written, whatever the debug state.
        Log.e(_logTag, message);
    }

	/**
	 * Writes an error log message and exception
	 * @param message
	 * @param exception
	 */
	public void e(String message, final Throwable exception) {
		Log.e(_logTag,message,exception);
	}


	/**
	 * Write an info log message
	 * 
	 * @param message
	 */
	public void i(String message) {
		Log.i(_logTag, message);
	}

	/**
	 * Write an info log message and exception
	 * @param message
	 * @param exception
	 */
	public void i(String message, final Throwable exception) {
		Log.i(_logTag,message,exception);
	}

	/**
	 * Write a verbose log message
	 * @param message
	 */
	public void v(String message) {
		Log.v(_logTag, message);
	}

	/**
	 * Write a verbose log message and exception
	 * @param message
	 * @param exception
	 */
	public void v(String message, final Throwable exception) {
		Log.v(_logTag,message,exception);
	}

    /**
     * Write a warning log message
     *
     * @param message
     */
    public void w(String message) {
        Log.w(_logTag, message);
    }

    /**
     * Write a warning log message and exception
     *
     * @param message
     * @param exception
     */
    public void w(String message, final Throwable exception) {
        Log.w(_logTag,message,exception);
    }

}
