// Stand-in for the Calnenix analytics library: the column lists CalnenixAndroidDataStore queries, in the order it reads them.
package com.calnenix.mobile.analytics.db;

public interface WT_DB_Constants {

	/** 0 id, 1 utc, 2 payload. */
	String[] MAIN_QUEUE_TABLE_FROM = { "_id", "event_utc", "querystring_payload" };

	/** 0 id, 1 utc, 2 payload, 3 retry count. */
	String[] RETRY_QUEUE_TABLE_FROM = { "_id", "event_utc", "querystring_payload", "retry_count" };

	/** 0 id, 1 name, 2 value. */
	String[] STATE_VAR_TABLE_FROM = { "_id", "state_var_name", "state_var_value" };
}
