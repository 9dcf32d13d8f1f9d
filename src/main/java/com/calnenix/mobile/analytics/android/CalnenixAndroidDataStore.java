package com.calnenix.mobile.analytics.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenix.mobile.analytics.CalnenixDataCollector;
import com.calnenix.mobile.analytics.CalnenixDataPacket;
import com.calnenix.mobile.analytics.db.WT_DB_Constants;

import java.util.List;
import java.util.Vector;

/**
 * SQLite backed store for Calnenix analytics event data on Android
 */
public abstract class CalnenixAndroidDataStore extends SQLiteOpenHelper implements WT_DB_Constants {

	protected static final String DATABASE_NAME = "calnenix_analytics.db";
    protected static final int DATABASE_VERSION = 1;

	/**
	 * These limits are mutable statics, not constants, and they are shared by every instance.
	 */
	protected static int MAX_EVENT_TABLE_SIZE = 10000;
	protected static int MAX_RETRY_EVENT_TABLE_SIZE = 5000;

    private SQLiteDatabase _db;


    /**
	 * Instantiates a new android data store.
	 *
	 * @param context the context
	 * @param name the name
	 * @param factory the factory
	 * @param version the version
	 */
	public CalnenixAndroidDataStore(Object context,
                                     String name,
			                         SQLiteDatabase.CursorFactory factory,
			                         int version) {
		// context is typed Object and cast here, so passing anything other than an Android Context
		// throws ClassCastException.
		super((Context)context, name, factory, version);
	}

	/**
	 * Create the DB when requested by SQLiteOpenHelper
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		CalnenixDataCollector.getInstance().getLog().d("DataStore onCreate ...");
        // _db is assigned only here; executeSQL uses it while onCreate runs, when
        // getWritableDatabase() can't be called.
        _db = db;
        createDB();
	}


	/**
	 * Noop.
	 *	
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	

	/**
	 * Returns the number of Event records in a table.
	 */
	protected int getTableCount(final String table) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.getTableCount(" +
					"table:" + table +
					")");

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query(table, 
					new String[] { "_id" }, 
					null, 
					null, 
					null, 
					null, 
					null);

			if (c != null) {
				// The count comes from selecting every _id, so the whole table is read. Any
				// failure returns 0, which looks the same as an empty table.
				return c.getCount();
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception getting table count for table " + table, ex);
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	/**
	 * Inserts a packet of event data into a table.
	 */
	protected boolean insertEventData(final String data, final String table) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.insertEventData(" +
					"data:" + data + 
					",table:" + table +
					")");

		SQLiteDatabase db = getWritableDatabase();
		
        ContentValues cv = new ContentValues();
        // Rows are stamped with insert time in milliseconds. The retrieve and trim queries order
        // on this value, not on _id.
        cv.put("event_utc", System.currentTimeMillis());
        cv.put("querystring_payload", data);

		try {
			// insertOrThrow is used so that a constraint failure reaches the catch and is reported
			// as false rather than as a -1 row id.
			db.insertOrThrow(table, null, cv);
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception inserting Event data.", ex);
			return false;
		}
		return true;
    }

	/**
	 * Inserts a packet of event data with a retry count into a table.
	 */
	protected boolean insertEventData(final String data, final int retryCount, final String table) {
		
		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.insertEventData(" +
					"data:" + data + 
					",retryCount:" + retryCount + 
					",table:" + table +
					")");

		SQLiteDatabase db = getWritableDatabase();
		
        ContentValues cv = new ContentValues();
        cv.put("event_utc", System.currentTimeMillis());
        cv.put("querystring_payload", data);
        // Only the retry table is given retry_count. This overload is for rows whose count must
        // survive a requeue.
        cv.put("retry_count", retryCount);

		try {
			db.insertOrThrow(table, null, cv);
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception inserting Retry Event data.", ex);
			return false;
		}
		return true;

    }

	/**
	 * Retrieves a Vector of Event data packets and removes them from the table.
	 * 
	 * @param next the number of packets to return
	 * 
	 * @return the vector of packets
	 */
	protected List<CalnenixDataPacket> retrieveEventData(int next) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.retrieveEventData(" +
					"next:" + next +
					")");

		List<CalnenixDataPacket> packets = new Vector<CalnenixDataPacket>();
	
		SQLiteDatabase db = getReadableDatabase();
		// Returns the oldest `next` rows first. Column order depends on MAIN_QUEUE_TABLE_FROM: 0
		// is the id, 1 is the utc and 2 is the payload.
		Cursor c = db.query(true, 
						"tbl_calnenix_events", 
						MAIN_QUEUE_TABLE_FROM,
						null,
						null,
						null,
						null,
						"event_utc ASC ",
						String.valueOf(next));
		try {
			if (c != null) {
				while (c.moveToNext()) {
					long isn = c.getLong(0);
					long utc = c.getLong(1);
					String data = c.getString(2);
					packets.add(new CalnenixDataPacket(isn, utc, data));
				}
				// Rows are deleted only after all of them are read. If a delete fails, the packet
				// is still returned, so it can be sent again later. If an exception occurs partway
				// through, the packets gathered so far are returned and may still be in the table.
				for (CalnenixDataPacket packet : packets) {
                    deleteEventData(packet.getID(), "tbl_calnenix_events");
				}
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e("Exception occurred retrieving event data.", ex);
		} finally {
	        if (c != null)
	        	c.close();
		}
        
        return packets;
    }

	/**
	 * Retrieves a Vector of Retry event data packets and removes them from the table.
	 * 
	 * @param next the number of packets to return
	 * 
	 * @return the packets
	 */
	protected List<CalnenixDataPacket> retrieveRetryEventData(int next) {
		
		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.retrieveRetryEventData (" +
					"next:" + next +
					")");

		List<CalnenixDataPacket> packets = new Vector<CalnenixDataPacket>();
	
		SQLiteDatabase db = getReadableDatabase();
		// This mirrors retrieveEventData for the retry table. Index 3 is the retry count, so
		// RETRY_QUEUE_TABLE_FROM must list it fourth.
		Cursor c = db.query(true, 
						"tbl_calnenix_retry_events", 
						RETRY_QUEUE_TABLE_FROM,
						null,
						null,
						null,
						null,
						"event_utc ASC ",
						String.valueOf(next));
		try {	
			if (c != null) {
				while (c.moveToNext()) {
					long isn = c.getLong(0);
					long utc = c.getLong(1);
					String data = c.getString(2);
					int retry = c.getInt(3);
					packets.add(new CalnenixDataPacket(isn, utc, data, retry));
				}
				for (CalnenixDataPacket packet : packets) {
					deleteEventData(packet.getID(), "tbl_calnenix_retry_events");
				}
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e("Exception occurred retrieving retry event data.", ex);
		} finally {
	        if (c != null)
	        	c.close();
		}
        
        return packets;
    }

	/**
	 * Deletes a packet of event data from a table.
	 * 
	 * @param id the record id
	 * @param table the table
	 * 
	 * @return true, if successful
	 */
	protected boolean deleteEventData(long id, final String table) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.deleteEventData(" +
					"id:" + id + 
					",table:" + table +
					")");

		SQLiteDatabase db = getWritableDatabase();
        try {
        	// The id is a long concatenated into the clause, so no quoting is needed.
        	db.delete(table, "_id=" + id, null);
        } catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception deleting Event data.", ex);
			return false;
        }
        return true;
    }

	/**
	 * Truncates a table.
	 * 
	 * @param table the table to truncate
	 */
	protected void truncateTable(final String table) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.truncateTable (" +
					"table:" + table +
					")");

        try {
        	StringBuilder sb = new StringBuilder();
    		sb.append("DELETE FROM ");
    		sb.append(table);
        	executeSQL(sb.toString());
        } catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e("Exception occurred while truncating table :" + table, ex);
        }
	}
	
	/**
	 * Trim a Table
	 * 
	 * @param table the table to trim
	 * @param max the max number of records to keep
	 */
	protected void trimEventTable(final String table, final int max) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.trimEventTable (" +
					"table:" + table + 
					",trimSize:" + max + 
					")");

		SQLiteDatabase db = getReadableDatabase();
		// Rows are ordered newest first, limited to max. The loop leaves the utc of the oldest row
		// kept, and everything older than that is deleted. For example, with max 3 and utc values
		// 50, 40, 30, 20 and 10, the loop ends at 30 and rows 20 and 10 are removed. Rows that
		// share the cutoff timestamp are all kept, so the table can end up slightly above max.
		Cursor c = db.query(true, 
				table, 
				MAIN_QUEUE_TABLE_FROM,
				null,
				null,
				null,
				null,
				"event_utc DESC ",
				String.valueOf(max));

		try {
			if (c != null) {
				long isn = 0;
				long utc = System.currentTimeMillis();
				while (c.moveToNext()) {
					isn = c.getLong(0);
					utc = c.getLong(1);
				}
				// isn stays 0 when the table is empty, so no delete runs. This relies on real ids
				// never being 0.
				if (isn != 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("DELETE FROM ");
					sb.append(table);
					sb.append(" WHERE ");
					sb.append("event_utc");
					sb.append(" < ");
					sb.append(utc);
					executeSQL(sb.toString());
				}
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e("Exception occurred trimming event table:" + table, ex);
		} finally {
	        if (c != null)
	        	c.close();
        }
	}
	
	/**
	 * Create the analytics tables
	 */
	protected abstract void createDB();

	/**
	 * Drop the analytics tables
	 */
	protected abstract void deleteDB();

	/**
	 * Inserts or updates a state variable
	 */
	protected void insertOrUpdateStateVariable(final String name, final String value) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The existence check and the write are separate statements with no transaction. Two
            // callers racing on a new name can both insert it.
            long id = getStateVariableId(name);
            ContentValues cv = new ContentValues();
            cv.put("state_var_name", name);
            cv.put("state_var_value", value);
            if (id == -1)
                 db.insert("tbl_calnenix_state_vars", null, cv);
            else
                db.update("tbl_calnenix_state_vars", cv, "state_var_name= ? ", new String[] { name });
        } catch (Exception ex) {
            CalnenixDataCollector.getInstance().getLog().e("Exception occurred while inserting/updating state variable :" + name, ex);
        }
	}

	/**
	 * Gets a state variables values
	 *
	 * @return the state variables value
	 */
	protected String getStateVariableValue(final String name) {
		String value = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query("tbl_calnenix_state_vars",
					STATE_VAR_TABLE_FROM,
					"state_var_name=? ",
					new String[] { name },
					null,
					null,
					null);
			if (c != null) {
				while (c.moveToNext()) {
					c.getLong(0);
					// Column 2 is taken as the value, per STATE_VAR_TABLE_FROM. If the name is
					// stored more than once, the last row read wins, and null means it was not
					// found.
					value = c.getString(2);
				}
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception getting value for state variable :" + name, ex);
		} finally {
			if (c != null)
				c.close();
		}
		return value;
	}

	/**
	 * Deletes a state variable
	 */
	protected void deleteStateVariable(final String name) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("tbl_calnenix_state_vars", "state_var_name = ? ", new String[] { name });
        } catch (Exception ex) {
            CalnenixDataCollector.getInstance().getLog().e("Exception occurred while deleting state variable :" + name, ex);
        }
	}

	/**
	 * Dump the Event data records
	 */
	public String dumpEventData() {
		SQLiteDatabase db = getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("EVENT DATA:\n");
		
		// This is capped at 50 of the oldest rows to keep the dump bounded. It is a read-only view
		// and removes nothing.
		Cursor c = db.query(true, 
				"tbl_calnenix_events", 
				MAIN_QUEUE_TABLE_FROM,
				null,
				null,
				null,
				null,
				"event_utc ASC ",
				"50");
		try {			
			if (c != null) {
				while (c.moveToNext()) {
					long isn = c.getLong(0);
					long utc = c.getLong(1);
					String data = c.getString(2);
					sb.append(isn);
					sb.append(":");
					sb.append(utc);
					sb.append(":");
					sb.append(data);
					sb.append("\n");
				}
			}
		} catch (Exception ex) {
			CalnenixDataCollector.getInstance().getLog().d("Exception occurred when Dumping event data", ex);
		} finally {
	        if (c != null)
	        	c.close();
        }
		
		return sb.toString();
	}
	
	/**
	 * Dump the Event and Retry table row count
	 */
	public String dumpTableSizes() {
		StringBuilder sb = new StringBuilder();
        sb.append("EVENTTABLE:");
        sb.append(getTableCount("tbl_calnenix_events"));
        sb.append("\n");
        sb.append("RETRY:");
        sb.append(getTableCount("tbl_calnenix_retry_events"));

		return sb.toString();
	}
	
	/**
	 * Execute a SQL statement.
	 * 
	 * @return true if the statement was executed
	 */
	protected boolean executeSQL(String sql) {

		if (CalnenixDataCollector.getInstance().isDebugOn())
			CalnenixDataCollector.getInstance().getLog().d("CalnenixAndroidDataStore.executeSQL(" +
					"sql:" + sql +
					")");

		try {
			// This uses the database captured in onCreate, or else getWritableDatabase().
			if (_db != null)
				_db.execSQL(sql);
			else
				getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			CalnenixDataCollector.getInstance().getLog().e("Exception throw executing some sql.",e);
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * Clone can not be called on Singletons
	 * </p>
	 *
	 * @return Cloned data store
	 * @throws CloneNotSupportedException 	Always!
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		throw new CloneNotSupportedException("Clone the AndroidDataStore, You can not, hmm");
	}

    /**
     * Get the id of a particular state variable record
     *
     * @return the record id, or -1 if not found
     */
    private long getStateVariableId(final String name) {
        long id = -1;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query("tbl_calnenix_state_vars",
                    STATE_VAR_TABLE_FROM,
                    "state_var_name=? ",
                    new String[] { name },
                    null,
                    null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    // If duplicates exist, the last matching id is kept. The value stays -1 when
                    // nothing matches or the query fails.
                    id = c.getLong(0);
                }
            }
        } catch (Exception ex) {
            CalnenixDataCollector.getInstance().getLog().d("Exception getting the id for state variable:" + name, ex);
        } finally {
            if (c != null)
                c.close();
        }
        return id;
    }

}
