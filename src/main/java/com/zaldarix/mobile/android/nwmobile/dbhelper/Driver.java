package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple Driver database access helper class. Defines the basic CRUD operations
 * for the drivers table, and gives the ability to list drivers as well as
 * retrieve or modify a specific driver.
 */
public class Driver extends NationwideDbHelper {
	/**
	 * Kept so open() can build the helper later. The constructor itself never touches the
	 * database.
	 */
	private final Context mCtx;

	public static final String KEY_DRIVERTYPE = "drivertype";
	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_LASTNAME = "lastname";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_LICENSENUMBER = "licensenumber";
	public static final String KEY_INSURER = "insurer";
	public static final String KEY_INSURERPHONE = "insurerphone";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MAKE = "make";
	public static final String KEY_MODEL = "model";
	public static final String KEY_VIN = "vin";
	public static final String KEY_PLATENUMBER = "platenumber";
	public static final String KEY_PARENTID = "parentid";

	public static final String KEY_ROWID = "_id";

	/**
	 * Stored in the drivertype column. The two fetch-for-parent queries filter on exactly these
	 * values, so rows with any other type are returned only by fetchAllDrivers and fetchDriver.
	 */
	public static final int DRIVER_ON_POLICY = 1;
	public static final int OTHER_DRIVER = 2;
	
	private static final String DATABASE_TABLE = "drivers";

	/**
	 * Each Driver instance creates its own helper and connection in open(), separate from those of
	 * the other table classes.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Driver(Context ctx) {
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
	public Driver open() throws SQLException {
		// getWritableDatabase runs onCreate when the database file does not exist yet and
		// onUpgrade when the stored version differs from DATABASE_VERSION. The first open() can
		// therefore build every table, not just drivers.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires a prior open(). Without it mDbHelper is still null.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new driver using the parameters provided. If the driver is
	 * successfully created return the new rowId for that driver, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param drivertype
	 *            DRIVER_ON_POLICY or OTHER_DRIVER
	 * @param firstname
	 *            firstname of the driver
	 * @param lastname
	 *            lastname of the driver
	 * @param phone
	 *            phone number of the driver
	 * @param year
	 *            year of the car
	 * @param make
	 *            make of the car
	 * @param model
	 *            model of the car
	 * @param parentid
	 *            id of the parent record the driver belongs to
	 * @return rowId or -1 if failed
	 */
	public long createDriver(int drivertype, String firstname, String lastname,
			String phone, String licensenumber, String insurer, String insurerphone, 
			String year, String make, String model, String vin, String platenumber,
			long parentid) {
		// A null String argument is stored as SQL NULL. drivertype and parentid are primitives, so
		// they are always written.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DRIVERTYPE, drivertype);
		initialValues.put(KEY_FIRSTNAME, firstname);
		initialValues.put(KEY_LASTNAME, lastname);
		initialValues.put(KEY_PHONE, phone);
		initialValues.put(KEY_LICENSENUMBER, licensenumber);
		initialValues.put(KEY_INSURER, insurer);
		initialValues.put(KEY_INSURERPHONE, insurerphone);
		initialValues.put(KEY_YEAR, year);
		initialValues.put(KEY_MAKE, make);
		initialValues.put(KEY_MODEL, model);
		initialValues.put(KEY_VIN, vin);
		initialValues.put(KEY_PLATENUMBER, platenumber);
		initialValues.put(KEY_PARENTID, parentid);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the driver with the given rowId
	 * 
	 * @param rowId
	 *            id of driver to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteDriver(long rowId) {

		// The id is concatenated into the clause. The result is true when at least one row was
		// removed and false when no row had that id.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete all drivers with the given parentId
	 * 
	 * @param parentId id of the parent record to delete all drivers for
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllDriversForParent(long parentId) {

		// Removes every driver of the parent, whatever its drivertype. It returns false when the
		// parent had no drivers, which is not an error.
		return mDb.delete(DATABASE_TABLE, KEY_PARENTID + "=" + parentId, null) > 0;
	}

	/**
	 * Return a Cursor over the drivers on policy for a parent record
	 * 
	 * @return Cursor over the drivers on policy
	 */
	public Cursor fetchDriverOnPolicyForParent(long parentId) {
		// The column list here and in the other fetch methods sets the cursor column order.
		// Callers that read by index depend on it; for example, index 0 is _id and index 13 is
		// parentid.
		return mDb.query(DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_DRIVERTYPE, KEY_FIRSTNAME,
						KEY_LASTNAME, KEY_PHONE, KEY_LICENSENUMBER, KEY_INSURER, KEY_INSURERPHONE,
						KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, KEY_DRIVERTYPE
						+ " = " + DRIVER_ON_POLICY + " and " + KEY_PARENTID + " = " + parentId, null, null, null,
				null);
	}

	/**
	 * Return a Cursor over the list of all drivers
	 * 
	 * @return Cursor over all drivers
	 */
	public Cursor fetchAllDrivers() {
		return mDb.query(DATABASE_TABLE,
				new String[] { KEY_ROWID, KEY_DRIVERTYPE, KEY_FIRSTNAME,
						KEY_LASTNAME, KEY_PHONE, KEY_LICENSENUMBER, KEY_INSURER, KEY_INSURERPHONE,
						KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor over the other drivers for a parent record
	 * 
	 * @return Cursor over the other drivers
	 */
	public Cursor fetchAllOtherDriversForParent(long parentId) {
		// The first argument, true, makes this a SELECT DISTINCT. Because _id is in the column
		// list, every row is distinct anyway, so no rows are merged.
		return mDb
				.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_DRIVERTYPE,
						KEY_FIRSTNAME, KEY_LASTNAME, KEY_PHONE, KEY_LICENSENUMBER, KEY_INSURER, KEY_INSURERPHONE,
						KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, KEY_PARENTID + "="
						+ parentId + " and " + KEY_DRIVERTYPE + "=" + OTHER_DRIVER, null,
						null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the driver that matches the given rowId
	 * 
	 * @param rowId
	 *            id of driver to retrieve
	 * @return Cursor positioned to matching driver, if found
	 * @throws SQLException
	 *             if driver could not be retrieved
	 */
	public Cursor fetchDriver(long rowId) throws SQLException 
	{
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_DRIVERTYPE, KEY_FIRSTNAME, KEY_LASTNAME, KEY_PHONE, KEY_LICENSENUMBER, KEY_INSURER,
				KEY_INSURERPHONE, KEY_YEAR, KEY_MAKE, KEY_MODEL, KEY_VIN, KEY_PLATENUMBER, KEY_PARENTID }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		
		// If no row has the id, moveToFirst returns false and the cursor holds zero rows. Callers
		// must check getCount() before reading columns.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}

	/**
	 * Update the driver using the details provided. The driver to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            id of driver to update
	 * @param drivertype
	 *            DRIVER_ON_POLICY or OTHER_DRIVER
	 * @param firstname
	 *            firstname of the driver
	 * @param lastname
	 *            lastname of the driver
	 * @param phone
	 *            phone number of the driver
	 * @param year
	 *            year of the car
	 * @param make
	 *            make of the car
	 * @param model
	 *            model of the car
	 * @param parentid
	 *            id of the parent record the driver belongs to
	 * @return true if the driver was successfully updated, false otherwise
	 */
	public boolean updateDriver(long rowId, int drivertype, String firstname, String lastname,
			String phone, String licensenumber, String insurer, String insurerphone, 
			String year, String make, String model, String vin, String platenumber,
			long parentid) 
	{
		// Every column is rewritten, including parentid and drivertype. Passing null for a field
		// clears it rather than keeping the old value.
		ContentValues args = new ContentValues();
		args.put(KEY_DRIVERTYPE, drivertype);
		args.put(KEY_FIRSTNAME, firstname);
		args.put(KEY_LASTNAME, lastname);
		args.put(KEY_PHONE, phone);
		args.put(KEY_LICENSENUMBER, licensenumber);
		args.put(KEY_INSURER, insurer);
		args.put(KEY_INSURERPHONE, insurerphone);
		args.put(KEY_YEAR, year);
		args.put(KEY_MAKE, make);
		args.put(KEY_MODEL, model);
		args.put(KEY_VIN, vin);
		args.put(KEY_PLATENUMBER, platenumber);
		args.put(KEY_PARENTID, parentid);
		
		// Returns false when no row has rowId. No row is inserted in that case.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
