package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple witness database access helper class. Defines the basic CRUD operations
 * for the witnesses table, and gives the ability to list witnesses as well as
 * retrieve or modify a specific witness.
 */
public class Witness extends NationwideDbHelper {
	/**
	 * Needed only when open() builds the helper.
	 */
	private final Context mCtx;

	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_LASTNAME = "lastname";
	public static final String KEY_PHONE = "phone";
	/**
	 * Id of the parent record. The schema does not check that it exists.
	 */
	public static final String KEY_PARENTID = "parentid";

	public static final String KEY_ROWID = "_id";

	private static final String DATABASE_TABLE = "witnesses";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Witness(Context ctx) {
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
	public Witness open() throws SQLException {
		// The first open() on a new install creates all five tables, not only witnesses.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Call only after open(), since mDbHelper is set there.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new witness using the parameters provided. If the witness is
	 * successfully created return the new rowId for that witness, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param firstname
	 *            firstname of witness
	 * @param lastname
	 *            lastname of witness
	 * @param phone
	 *            phone number of witness
	 * @param parentid
	 *            id of the parent record the witness belongs to
	 * @return rowId or -1 if failed
	 */
	public long createWitness(String firstname, String lastname, String phone,
			long parentid) {
		// A null name or phone is stored as NULL. parentid is always written.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FIRSTNAME, firstname);
		initialValues.put(KEY_LASTNAME, lastname);
		initialValues.put(KEY_PHONE, phone);
		initialValues.put(KEY_PARENTID, parentid);

		// Returns the new _id, or -1 if the insert failed.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the witness with the given rowId
	 * 
	 * @param rowId
	 *            id of witness to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteWitness(long rowId) {

		// Returns true only when a row with rowId existed and was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete all witness with the given parentId
	 * 
	 * @param parentId id of the parent record to delete all witnesses for
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllWitnessesForParent(long parentId) {

		// Returns false when the parent had no witnesses, which is not a failure.
		return mDb.delete(DATABASE_TABLE, KEY_PARENTID + "=" + parentId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all witnesses
	 * 
	 * @return Cursor over all witnesses
	 */
	public Cursor fetchAllWitness() {
		// Column order is _id, firstname, lastname, phone, parentid, matching indexes 0 to 4.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_FIRSTNAME, KEY_LASTNAME, KEY_PHONE, KEY_PARENTID }, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor over the witnesses for a parent record
	 * 
	 * @return Cursor over the witnesses for the parent
	 */
	public Cursor fetchAllWitnessForParent(long parentId) {
		// DISTINCT has no effect, because every row has its own _id.
		return mDb
				.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FIRSTNAME,
						KEY_LASTNAME, KEY_PHONE, KEY_PARENTID}, KEY_PARENTID + "=" + parentId, null,
						null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the witness that matches the given rowId
	 * 
	 * @param rowId
	 *            id of witness to retrieve
	 * @return Cursor positioned to matching witness, if found
	 * @throws SQLException
	 *             if witness could not be retrieved
	 */
	public Cursor fetchWitness(long rowId) throws SQLException {
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_FIRSTNAME, KEY_LASTNAME, KEY_PHONE, KEY_PARENTID}, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		// If no witness has the id, the cursor is empty and moveToFirst returns false. Check
		// getCount() before reading columns.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	
	/**
	 * Update the witness using the details provided. The witness to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            id of witness to update
	 * @param firstname
	 *            firstname of witness
	 * @param lastname
	 *            lastname of witness
	 * @param phone
	 *            phone number of witness
	 * @param parentid
	 *            id of the parent record the witness belongs to
	 * @return true if the witness was successfully updated, false otherwise
	 */
	public boolean updateWitness(long rowId, String firstname, String lastname, String phone, long parentid) {
		// All four columns are replaced. Passing null clears a field instead of leaving it
		// unchanged.
		ContentValues args = new ContentValues();
		args.put(KEY_FIRSTNAME, firstname);
		args.put(KEY_LASTNAME, lastname);
		args.put(KEY_PHONE, phone);
		args.put(KEY_PARENTID, parentid);

		// Returns false when no row matches rowId. No row is inserted in that case.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
