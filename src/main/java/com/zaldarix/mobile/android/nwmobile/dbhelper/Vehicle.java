package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple Vehicle database access helper class. Defines the basic CRUD operations
 * for the vehicles table, and gives the ability to list vehicles as well as
 * retrieve or modify a specific vehicle.
 */
public class Vehicle extends NationwideDbHelper {
	/**
	 * Held only for open().
	 */
	private final Context mCtx;

	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MAKE = "make";
	public static final String KEY_MODEL = "model";
	public static final String KEY_POLICYNUMBER = "policynumber";
	public static final String KEY_VIN = "vin";
	public static final String KEY_PLATENUMBER = "platenumber";
	/**
	 * Id of the parent record. It is not enforced by the schema.
	 */
	public static final String KEY_PARENTID = "parentid";
	public static final String KEY_ROWID = "_id";

	private static final String DATABASE_TABLE = "vehicles";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Vehicle(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database for writing.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public Vehicle open() throws SQLException {
		// Opening here can create the whole schema on first run, and can trigger onUpgrade when
		// DATABASE_VERSION has changed.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Valid only after open().
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new vehicle using the parameters provided. If the vehicle is
	 * successfully created return the new rowId for that vehicle, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param nickname
	 *            nickname of the car
	 * @param year
	 *            year of the car
	 * @param make
	 *            make of the car
	 * @param model
	 *            model of the car
	 * @param policynumber
	 *            policy number of the car on the policy
	 * @param vin
	 *            vehicle identification number
	 * @param platenumber
	 *            license plate number of the car
	 * @param parentid
	 *            id of the parent record the vehicle belongs to
	 * @return rowId or -1 if failed
	 */
	public long createVehicle(String nickname, String year, String make, String model,
			String policynumber, String vin, String platenumber, long parentid) {
		// year is a String and is stored in a TEXT column, so sorting or comparing it is textual.
		// For example, "999" sorts after "2010".
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NICKNAME, nickname);
		initialValues.put(KEY_YEAR, year);
		initialValues.put(KEY_MAKE, make);
		initialValues.put(KEY_MODEL, model);
		initialValues.put(KEY_POLICYNUMBER, policynumber);
		initialValues.put(KEY_VIN, vin);
		initialValues.put(KEY_PLATENUMBER, platenumber);
		initialValues.put(KEY_PARENTID, parentid);

		// Returns the new _id, or -1 if the insert failed.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the vehicle with the given rowId
	 * 
	 * @param rowId
	 *            id of vehicle to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteVehicle(long rowId) {

		// Removes only the vehicles row. Nothing else in the database references a vehicle by this
		// id, so nothing else is deleted.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all vehicles
	 * 
	 * @return Cursor over all vehicles
	 */
	public Cursor fetchAllVehicles() {
		// Columns come back in this order: _id is index 0 and parentid is index 8.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_NICKNAME, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_POLICYNUMBER, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor over the vehicles for a parent record
	 * 
	 * @return Cursor over the vehicles for the parent
	 */
	public Cursor fetchAllVehiclesForParent(long parentId) {
		// DISTINCT does not merge rows, because _id is selected.
		return mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_NICKNAME, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_POLICYNUMBER, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, KEY_PARENTID
				+ "=" + parentId, null, null, null, null, null);
	}

	/**
	 * Delete all vehicles with the given parentId
	 * 
	 * @param parentId id of the parent record to delete all vehicles for
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllVehiclesForParent(long parentId) {

		// Returns false when the parent had no vehicles.
		return mDb.delete(DATABASE_TABLE, KEY_PARENTID + "=" + parentId, null) > 0;
	}

	/**
	 * Return a Cursor positioned at the vehicle that matches the given rowId
	 * 
	 * @param rowId
	 *            id of vehicle to retrieve
	 * @return Cursor positioned to matching vehicle, if found
	 * @throws SQLException
	 *             if vehicle could not be retrieved
	 */
	public Cursor fetchVehicle(long rowId) throws SQLException 
	{
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_NICKNAME, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_POLICYNUMBER, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		// If no vehicle has the id, the cursor is empty and moveToFirst returns false. Check
		// getCount() first.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Update the vehicle using the details provided. The vehicle to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            id of vehicle to update
	 * @param nickname
	 *            nickname of the car
	 * @param year
	 *            year of the car
	 * @param make
	 *            make of the car
	 * @param model
	 *            model of the car
	 * @param policynumber
	 *            policy number of the car on the policy
	 * @param vin
	 *            vehicle identification number
	 * @param platenumber
	 *            license plate number of the car
	 * @param parentid
	 *            id of the parent record the vehicle belongs to
	 * @return true if the vehicle was successfully updated, false otherwise
	 */
	public boolean updateVehicle(long rowId, String nickname, String year, String make, String model,
			String policynumber, String vin, String platenumber, long parentid) {
		// Every column is overwritten. Null strings become NULL rather than keeping the stored
		// values.
		ContentValues args = new ContentValues();
		args.put(KEY_NICKNAME, nickname);
		args.put(KEY_YEAR, year);
		args.put(KEY_MAKE, make);
		args.put(KEY_MODEL, model);
		args.put(KEY_POLICYNUMBER, policynumber);
		args.put(KEY_VIN, vin);
		args.put(KEY_PLATENUMBER, platenumber);
		args.put(KEY_PARENTID, parentid);

		// Returns false when no row has rowId. No row is created in that case.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
