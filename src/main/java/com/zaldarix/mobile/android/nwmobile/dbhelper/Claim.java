/*
 * Stores claims in the SQLite "claims" table, one row per claim keyed by "_id". A caller
 * constructs it with a context, calls open to get a writable database through the helper, uses the
 * insert, query, update and delete methods, then calls close. Every data method goes through the
 * handle open sets, so none works before open. Rows can be rewritten whole, by their primary
 * details, by description alone or by status alone. Each method selects its row by concatenating
 * the numeric id into the WHERE clause.
 */
package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database adapter to handle claims
 */
public class Claim extends NationwideDbHelper {

	/**
	 * Column names; each constant's value is the string SQL sees, so KEY_ISDRIVEABLE maps to the
	 * column "isdrivable".
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_INCIDENTDATE = "incidentdate";
	public static final String KEY_INCIDENTTIME = "incidenttime";
	public static final String KEY_INCIDENTSTREET = "incidentstreet";
	public static final String KEY_INCIDENTCITY = "incidentcity";
	public static final String KEY_INCIDENTSTATE = "incidentstate";
	public static final String KEY_INCIDENTZIP = "incidentzip";
	public static final String KEY_INCIDENTDESC = "incidentdesc";
	public static final String KEY_CONTACTFIRSTNAME = "contactfirstname";
	public static final String KEY_CONTACTLASTNAME = "contactlastname";
	public static final String KEY_CONTACTPHONE = "contactphone";
	public static final String KEY_CONTACTPHONETYPE = "contactphonetype";
	public static final String KEY_CONTACTPHONECALLTIME = "contactphonecalltime";
	public static final String KEY_CONTACTALTPHONE = "contactaltphone";
	public static final String KEY_CONTACTEMAIL = "contactemail";
	public static final String KEY_PHFIRSTNAME = "phfirstname";
	public static final String KEY_PHLASTNAME = "phlastname";
	public static final String KEY_PHSTREET = "phstreet";
	public static final String KEY_PHCITY = "phcity";
	public static final String KEY_PHSTATE = "phstate";
	public static final String KEY_PHZIP = "phzip";
	public static final String KEY_PHEMAIL = "phemail";
	public static final String KEY_ISDRIVEABLE = "isdrivable";
	public static final String KEY_ISPOLICYHOLDER = "ispolicyholder";
	public static final String KEY_MYVEHICLEID = "myvehicleid";
	public static final String KEY_STATUS = "status";

	private static final String DATABASE_TABLE = "claims";

	// 0=not submitted yet
	// 1=submitted successfully
	// 10=submit failed
	// 11=processing
	public static final int CLAIM_STATUS_NOT_SUBMITTED = 0;
	/**
	 * Codes stored in the status column; the numbers are not in lifecycle order, with failed at 10
	 * and processing at 11.
	 */
	public static final int CLAIM_STATUS_SUBMITTED = 1;
	public static final int CLAIM_STATUS_PROCESSING = 11;
	public static final int CLAIM_STATUS_FAILED = 10;

	/**
	 * Kept so open can build the helper later; the constructor itself touches no database.
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	/**
	 * Null until open is called; after close it must not be used again without another open.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Claim(Context ctx) {
		this.mCtx = ctx;
	}

	public Claim open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// Any failure to open the database surfaces from here as the declared SQLException.
		mDb = mDbHelper.getWritableDatabase();
		// Returns this so a caller can write new Claim(ctx).open() in one step.
		return this;
	}

	public void close() {
		// Closing the helper closes the handle from open; calling close before open fails because
		// the helper is still null.
		mDbHelper.close();
	}

	/**
	 * Create a new claim using the parameters provided. If the claim is
	 * successfully created return the new rowId for that claim, otherwise
	 * return a -1 to indicate failure.
	 */
	public long createClaim(String incidentdate, String incidenttime,
			String incidentstreet, String incidentcity, String incidentstate,
			String incidentzip, String incidentdesc, String contactfirstname,
			String contactlastname, String contactphone, String contactaltphone,
			String contactemail, String phfirstname, String phlastname,
			String phstreet, String phcity, String phstate, String phzip,
			String phemail, String isdrivable, String ispolicyholder,
			long myvehicleid, int status, int contactphonetype,
			int contactphonecalltime) {
		// Every column except _id is set, so SQLite assigns the id. Parameter order differs from
		// column order: status, phone type and call time come last in the signature, and callers
		// must pass them in that order.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INCIDENTDATE, incidentdate);
		initialValues.put(KEY_INCIDENTTIME, incidenttime);
		initialValues.put(KEY_INCIDENTSTREET, incidentstreet);
		initialValues.put(KEY_INCIDENTCITY, incidentcity);
		initialValues.put(KEY_INCIDENTSTATE, incidentstate);
		initialValues.put(KEY_INCIDENTZIP, incidentzip);
		initialValues.put(KEY_INCIDENTDESC, incidentdesc);
		initialValues.put(KEY_CONTACTFIRSTNAME, contactfirstname);
		initialValues.put(KEY_CONTACTLASTNAME, contactlastname);
		initialValues.put(KEY_CONTACTPHONE, contactphone);
		initialValues.put(KEY_CONTACTPHONETYPE, contactphonetype);
		initialValues.put(KEY_CONTACTPHONECALLTIME, contactphonecalltime);
		initialValues.put(KEY_CONTACTALTPHONE, contactaltphone);
		initialValues.put(KEY_CONTACTEMAIL, contactemail);
		initialValues.put(KEY_PHFIRSTNAME, phfirstname);
		initialValues.put(KEY_PHLASTNAME, phlastname);
		initialValues.put(KEY_PHSTREET, phstreet);
		initialValues.put(KEY_PHCITY, phcity);
		initialValues.put(KEY_PHSTATE, phstate);
		initialValues.put(KEY_PHZIP, phzip);
		initialValues.put(KEY_PHEMAIL, phemail);
		initialValues.put(KEY_ISDRIVEABLE, isdrivable);
		initialValues.put(KEY_ISPOLICYHOLDER, ispolicyholder);
		initialValues.put(KEY_MYVEHICLEID, myvehicleid);
		initialValues.put(KEY_STATUS, status);
		// insert returns the new row id, or -1 if the row could not be written.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the claim with the given rowId
	 * 
	 * @param rowId
	 *            id of claim to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteClaim(long rowId) {
		// True only when at least one row with that id was removed; a missing id gives false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all claims in the database
	 * 
	 * @return Cursor over all claims
	 */
	public Cursor fetchAllClaims() {
		// Rows come newest first by sorting incidentdate and then incidenttime descending; since
		// this sorts the stored values, the order holds only if dates and times are stored in a
		// form that sorts chronologically. The caller owns the returned cursor and must close it.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_INCIDENTDATE, KEY_INCIDENTTIME, KEY_INCIDENTSTREET,
				KEY_INCIDENTCITY, KEY_INCIDENTSTATE, KEY_INCIDENTZIP,
				KEY_INCIDENTDESC, KEY_CONTACTFIRSTNAME, KEY_CONTACTLASTNAME,
				KEY_CONTACTPHONE, KEY_CONTACTPHONETYPE,
				KEY_CONTACTPHONECALLTIME, KEY_CONTACTALTPHONE,
				KEY_CONTACTEMAIL, KEY_PHFIRSTNAME, KEY_PHLASTNAME,
				KEY_PHSTREET, KEY_PHCITY, KEY_PHSTATE, KEY_PHZIP,
				KEY_PHEMAIL, KEY_ISDRIVEABLE, KEY_ISPOLICYHOLDER,
				KEY_MYVEHICLEID, KEY_STATUS }, null, null, null, null, KEY_INCIDENTDATE + " DESC, "
				+ KEY_INCIDENTTIME + " DESC");
	}

	/**
	 * Return a Cursor positioned at the claim that matches the given rowId
	 * 
	 * @param rowId
	 *            id of claim to retrieve
	 * @return Cursor positioned to matching claim, if found
	 * @throws SQLException
	 *             if the query fails
	 */
	public Cursor fetchClaim(long rowId) throws SQLException {

		// Same columns as fetchAllClaims, filtered by _id, with duplicate rows removed.
		Cursor cursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_INCIDENTDATE, KEY_INCIDENTTIME, KEY_INCIDENTSTREET,
				KEY_INCIDENTCITY, KEY_INCIDENTSTATE, KEY_INCIDENTZIP,
				KEY_INCIDENTDESC, KEY_CONTACTFIRSTNAME, KEY_CONTACTLASTNAME,
				KEY_CONTACTPHONE, KEY_CONTACTPHONETYPE,
				KEY_CONTACTPHONECALLTIME, KEY_CONTACTALTPHONE,
				KEY_CONTACTEMAIL, KEY_PHFIRSTNAME, KEY_PHLASTNAME,
				KEY_PHSTREET, KEY_PHCITY, KEY_PHSTATE, KEY_PHZIP,
				KEY_PHEMAIL, KEY_ISDRIVEABLE, KEY_ISPOLICYHOLDER,
				KEY_MYVEHICLEID, KEY_STATUS }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		
		if (cursor != null) {
			// Positions on the match; when no row matches, moveToFirst returns false and the
			// cursor is empty, so callers should check the count before reading.
			cursor.moveToFirst();
		}
		return cursor;

	}

	/**
	 * Update the claim using the details provided. The claim to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            ID of claim to update
	 */
	public boolean updateClaim(long rowId, String incidentdate,
			String incidenttime, String incidentstreet, String incidentcity,
			String incidentstate, String incidentzip, String incidentdesc,
			String contactfirstname, String contactlastname,
			String contactphone, String contactaltphone, String contactemail,
			String phfirstname, String phlastname, String phstreet,
			String phcity, String phstate, String phzip, String phemail,
			String isdrivable, String ispolicyholder, long myvehicleid,
			long status,int contactphonetype,
			int contactphonecalltime) {
		// Overwrites every column of the row, including status, which this method takes as a long.
		ContentValues args = new ContentValues();
		args.put(KEY_INCIDENTDATE, incidentdate);
		args.put(KEY_INCIDENTTIME, incidenttime);
		args.put(KEY_INCIDENTSTREET, incidentstreet);
		args.put(KEY_INCIDENTCITY, incidentcity);
		args.put(KEY_INCIDENTSTATE, incidentstate);
		args.put(KEY_INCIDENTZIP, incidentzip);
		args.put(KEY_INCIDENTDESC, incidentdesc);
		args.put(KEY_CONTACTFIRSTNAME, contactfirstname);
		args.put(KEY_CONTACTLASTNAME, contactlastname);
		args.put(KEY_CONTACTPHONE, contactphone);
		args.put(KEY_CONTACTPHONETYPE, contactphonetype);
		args.put(KEY_CONTACTPHONECALLTIME, contactphonecalltime);
		args.put(KEY_CONTACTALTPHONE, contactaltphone);
		args.put(KEY_CONTACTEMAIL, contactemail);
		args.put(KEY_PHFIRSTNAME, phfirstname);
		args.put(KEY_PHLASTNAME, phlastname);
		args.put(KEY_PHSTREET, phstreet);
		args.put(KEY_PHCITY, phcity);
		args.put(KEY_PHSTATE, phstate);
		args.put(KEY_PHZIP, phzip);
		args.put(KEY_PHEMAIL, phemail);
		args.put(KEY_ISDRIVEABLE, isdrivable);
		args.put(KEY_ISPOLICYHOLDER, ispolicyholder);
		args.put(KEY_MYVEHICLEID, myvehicleid);
		args.put(KEY_STATUS, status);

		// Example: rowId 42 gives the clause "_id=42"; true means at least one row changed.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean updateClaimPrimaryInformation(long rowId,
			String accidentDate, String accidentTime, String streetAddress,
			String city, String state, String zipCode,
			String policyholderFirstName, String policyholderLastName,
			String policyholderStreetAddress, String policyholderCity,
			String policyholderState, String policyholderZipCode,
			String policyholderEmail, String isDrivable, long myVehicleId,
			String contactFirstName, String contactLastName,
			String contactPhoneNumber, int contactBestTimeToCall,
			int contactPhoneToCall, String contactAltPhoneNumber,
			String contactEmail, int isPolicyholder) {
		// Writes the identification and contact columns but leaves incidentdesc and status as they
		// were.
		ContentValues args = new ContentValues();
		args.put(KEY_INCIDENTDATE, accidentDate);
		args.put(KEY_INCIDENTTIME, accidentTime);
		args.put(KEY_INCIDENTSTREET, streetAddress);
		args.put(KEY_INCIDENTCITY, city);
		args.put(KEY_INCIDENTSTATE, state);
		args.put(KEY_INCIDENTZIP, zipCode);
		args.put(KEY_PHFIRSTNAME, policyholderFirstName);
		args.put(KEY_PHLASTNAME, policyholderLastName);
		args.put(KEY_PHSTREET, policyholderStreetAddress);
		args.put(KEY_PHCITY, policyholderCity);
		args.put(KEY_PHSTATE, policyholderState);
		args.put(KEY_PHZIP, policyholderZipCode);
		args.put(KEY_PHEMAIL, policyholderEmail);
		args.put(KEY_ISDRIVEABLE, isDrivable);
		args.put(KEY_MYVEHICLEID, myVehicleId);

		args.put(KEY_CONTACTFIRSTNAME, contactFirstName);
		args.put(KEY_CONTACTLASTNAME, contactLastName);
		// The parameter names differ from the columns: contactBestTimeToCall goes to the call-time
		// column and contactPhoneToCall to the phone-type column.
		args.put(KEY_CONTACTPHONECALLTIME, contactBestTimeToCall);
		args.put(KEY_CONTACTPHONETYPE, contactPhoneToCall);
		args.put(KEY_CONTACTPHONE, contactPhoneNumber);
		args.put(KEY_CONTACTALTPHONE, contactAltPhoneNumber);
		args.put(KEY_CONTACTEMAIL, contactEmail);

		// Here the policyholder flag is written as an int, while createClaim and updateClaim pass
		// a String for the same column.
		args.put(KEY_ISPOLICYHOLDER, isPolicyholder);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the claims accident description field.
	 */
	public boolean updateClaimAccidentDescription(long rowId,
			String incidentdesc) {
		ContentValues args = new ContentValues();
		// Only the description column changes; the rest of the row stays as it is.
		args.put(KEY_INCIDENTDESC, incidentdesc);
	
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the claimStatus field for the given claim.
	 */
	public boolean updateClaimStatus(long rowId, int claimStatus) {
		// Pass one of the CLAIM_STATUS constants; for example updateClaimStatus(7,
		// CLAIM_STATUS_FAILED) sets status to 10 on row 7 and returns true if that row exists.
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, claimStatus);
		
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}	
}
