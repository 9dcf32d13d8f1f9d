/*
 * Defines the SQLite schema for one database file, shared by the table helpers, and a nested open
 * helper that applies it. Each helper subclass builds a DatabaseHelper from its context, which
 * opens the file by name and version. On first open onCreate runs the five create statements, and
 * a raised version runs onUpgrade instead. Child rows point to a parent only through a plain
 * integer parentid column, and no foreign keys are declared.
 */
package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Base class for the database access helpers. Holds the table creation
 * statements and the SQLiteOpenHelper that creates and upgrades the database.
 */
public class NationwideDbHelper {

	protected static final String TAG = "NationwideDbAdapter";
	protected static final String DATABASE_NAME = "nationwide";
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the file, so raising it is the
	 * only way to make existing installs run onUpgrade.
	 */
	protected static final int DATABASE_VERSION = 1;

	/**
	 * Column names here must match the KEY_ constants of the matching subclass, since those build
	 * the queries and ContentValues by name.
	 */
	private static final String VEHICLES_CREATE = "create table vehicles (_id integer primary key autoincrement, "
			+ "nickname TEXT,"
			+ "year TEXT,"
			+ "make TEXT,"
			+ "model TEXT,"
			+ "policynumber TEXT,"
			+ "vin TEXT,"
			+ "platenumber TEXT,"
			+ "parentid integer);";
	
	private static final String CLAIMS_CREATE = "create table claims (_id integer primary key autoincrement, "
			+ "incidentdate TEXT,"
			+ "incidenttime TEXT,"
			+ "incidentstreet TEXT,"
			+ "incidentcity TEXT,"
			+ "incidentstate TEXT,"
			+ "incidentzip TEXT,"
			+ "incidentdesc TEXT,"
			+ "contactfirstname TEXT,"
			+ "contactlastname TEXT,"
			+ "contactphone TEXT,"
			+ "contactphonetype TEXT,"
			+ "contactphonecalltime TEXT,"
			+ "contactaltphone TEXT,"
			+ "contactemail TEXT,"
			+ "phfirstname TEXT,"
			+ "phlastname TEXT,"
			+ "phstreet TEXT,"
			+ "phcity TEXT,"
			+ "phstate TEXT,"
			+ "phzip TEXT,"
			+ "phemail TEXT,"
			+ "ispolicyholder TEXT,"
			+ "isdrivable TEXT,"
			+ "myvehicleid integer,"
			+ "status integer);";

	private static final String DRIVERS_CREATE = "create table drivers (_id integer primary key autoincrement, "
			+ "drivertype integer,"
			+ "firstname TEXT,"
			+ "lastname TEXT,"
			+ "phone TEXT,"
			+ "licensenumber TEXT,"
			+ "insurer TEXT,"
			+ "insurerphone TEXT,"
			+ "year TEXT,"
			+ "make TEXT,"
			+ "model TEXT,"
			+ "vin TEXT,"
			+ "platenumber TEXT,"
			+ "parentid integer);";
		
	private static final String WITNESSES_CREATE = "create table witnesses (_id integer primary key autoincrement, "
			+ "firstname TEXT,"
			+ "lastname TEXT,"
			+ "phone TEXT,"
			+ "parentid integer);";
		
	/**
	 * The photo column holds raw image bytes, and Photos finds a single image by type and parentid
	 * together.
	 */
	private static final String PHOTOS_CREATE = "create table photos (_id integer primary key autoincrement, "
			+ "type integer,"
			+ "photo BLOB,"
			+ "parentid integer);"; 

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * This runs only when the file has no stored version, so editing the create strings leaves
		 * existing installs unchanged unless DATABASE_VERSION is raised.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(VEHICLES_CREATE);
			db.execSQL(CLAIMS_CREATE);
			db.execSQL(DRIVERS_CREATE);
			db.execSQL(WITNESSES_CREATE);
			db.execSQL(PHOTOS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This upgrade path drops the listed tables and recreates the schema, so any stored
			// claims, drivers, vehicles, witnesses or photos are lost.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS vehicles");
			db.execSQL("DROP TABLE IF EXISTS claims");
			db.execSQL("DROP TABLE IF EXISTS drivers");
			db.execSQL("DROP TABLE IF EXISTS witnesses");
			db.execSQL("DROP TABLE IF EXISTS photos");
			// Recreating from the current create strings is how schema changes reach databases
			// that already exist.
			onCreate(db);
		}
	}

	/**
	 * Holds no state, and each subclass keeps its own context and database handles.
	 */
	public NationwideDbHelper() {

	}
}
