package com.zaldarix.mobile.android.nwmobile.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Simple Photos database access helper class. Defines the basic CRUD operations
 * for the photos table, and gives the ability to list photos as well as
 * retrieve or modify a specific photo.
 */
public class Photos extends NationwideDbHelper {
	/**
	 * Kept for open(). Nothing is opened in the constructor.
	 */
	private final Context mCtx;

	public static final String KEY_TYPE = "type";
	public static final String KEY_PHOTO = "photo";
	/**
	 * Links a photo to its parent record's _id. The column has no constraint, so it may point to a
	 * row that no longer exists.
	 */
	public static final String KEY_PARENTID = "parentid";

	public static final String KEY_ROWID = "_id";

	private static final String DATABASE_TABLE = "photos";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Photos(Context ctx) {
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
	public Photos open() throws SQLException {
		// The first open() on a fresh install runs onCreate and builds all tables.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * open() must have been called first, or mDbHelper is null.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new photo using the parameters provided. If the photo is
	 * successfully created return the new rowId for that photo, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param type
	 *            type of the photo
	 * @param photo
	 *            image data
	 * @param parentId
	 *            id of the parent record the photo belongs to
	 * @return rowId or -1 if failed
	 */
	public long createPhoto(int type, byte[] photo, long parentId) {
		// The image bytes go into a BLOB column as given. Large arrays are read back whole by
		// every fetch method, because the photo column is always selected.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_PHOTO, photo);
		initialValues.put(KEY_PARENTID, parentId);

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the photo with the given rowId
	 * 
	 * @param rowId
	 *            id of photo to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deletePhoto(long rowId) {

		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Delete all photos with the given parentId
	 * 
	 * @param parentId id of the parent record to delete all photos for
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllPhotosForParent(long parentId) {

		// Returns false when the parent had no photos.
		return mDb.delete(DATABASE_TABLE, KEY_PARENTID + "=" + parentId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all photos
	 * 
	 * @return Cursor over all photos
	 */
	public Cursor fetchAllPhotos() {
		// Each row carries the full photo blob, so this cursor can be large when many photos
		// exist.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TYPE, KEY_PHOTO, KEY_PARENTID }, null, null, null,
				null, null);
	}

	/**
	 * Return a Cursor over the photos for a parent record
	 * 
	 * @return Cursor over the photos for the parent
	 */
	public Cursor fetchAllPhotosForParent(long parentId) {
		// DISTINCT has no effect here because _id makes every row unique.
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_TYPE, KEY_PHOTO, KEY_PARENTID},
				KEY_PARENTID + "=" + parentId, null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the photo that matches the given rowId
	 * 
	 * @param rowId
	 *            id of photo to retrieve
	 * @return Cursor positioned to matching photo, if found
	 * @throws SQLException
	 *             if photo could not be retrieved
	 */
	public Cursor fetchPhoto(long rowId) throws SQLException {
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TYPE, KEY_PHOTO, KEY_PARENTID}, KEY_ROWID + "=" + rowId, null, null, null, null,
				null);
		// If no photo has the id, the cursor is empty and moveToFirst returns false. Check
		// getCount() before reading.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the photos of one type for a parent, positioned on the first. When several match,
	 * only the first row is current; the rest are reached with moveToNext. When none match, the
	 * cursor is empty.
	 */
	public Cursor fetchPhotoWithNameForParent(int type, long parentId) {
		Cursor cursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_TYPE, KEY_PHOTO, KEY_PARENTID}, KEY_TYPE + "=" + type + " AND " + KEY_PARENTID + "=" + parentId, null, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	
	/**
	 * Update the photo using the details provided. The photo to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId
	 *            id of photo to update
	 * @param type
	 *            type of the photo
	 * @param photo
	 *            image data
	 * @param parentId
	 *            id of the parent record the photo belongs to
	 * @return true if the photo was successfully updated, false otherwise
	 */
	public boolean updatePhoto(long rowId, int type, byte[] photo, long parentId) {
		// Replaces type, photo and parentid together. A null photo clears the stored image.
		ContentValues args = new ContentValues();
		args.put(KEY_TYPE, type);
		args.put(KEY_PHOTO, photo);
		args.put(KEY_PARENTID, parentId);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
