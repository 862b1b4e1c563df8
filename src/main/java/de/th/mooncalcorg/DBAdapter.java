/*
 * Wraps one SQLite table of saved places in standorte.db. Each row holds a date, latitude and
 * longitude as text, a place name, an object height and a map zoom. A caller builds the adapter
 * with a Context and calls open() to get a writable database. It then uses the insert, delete,
 * query and count methods, and calls close() when finished. Every data method works on the db
 * field that open() sets, so calling one before open() fails with a NullPointerException.
 */
package de.th.mooncalcorg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATUM = "Datum";
	public static final String KEY_LAT = "Lat";
	public static final String KEY_LON = "Lon";
	public static final String KEY_STANDORT = "Standort";
	public static final String KEY_OBJEKTHOEHE = "Objekthoehe";
	public static final String KEY_MAPZOOM = "MapZoom";

	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "standorte.db";
	private static final String DATABASE_TABLE = "connections";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Runs only when the database file does not exist yet. AUTOINCREMENT keeps an _id from being
	 * reused after rows are deleted, and _id is the column name Android's CursorAdapter requires.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE connections (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"Datum TEXT, " +
			"Lat TEXT, " +
			"Lon TEXT, " +
			"Standort TEXT, " +
			"Objekthoehe INTEGER, " +
			"MapZoom INTEGER" +
			");";

	private final Context context;

	private final DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG,"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		}
	}

	//---opens the database---
	public DBAdapter open() throws SQLException
	{
		// On first use this creates the file and runs onCreate. While the database stays open,
		// later calls return the same instance.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---   
	public void close()
	{
		// After this, the data methods need a new open() before they can be used.
		DBHelper.close();
	}

	//---insert a connection into the database---
	public long insert_DS(String Datum, String Lat, String Lon, String Standort, int Objekthoehe,int MapZoom)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATUM, Datum);
		initialValues.put(KEY_LAT, Lat);
		initialValues.put(KEY_LON, Lon);
		initialValues.put(KEY_STANDORT, Standort);
		initialValues.put(KEY_OBJEKTHOEHE, Objekthoehe);
		initialValues.put(KEY_MAPZOOM, MapZoom);
		// Returns the new row's _id, or -1 if the insert failed.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean delete_DS(int rowId)
	{
		// True only if a row with this id existed and was removed. The id is an int, so
		// concatenating it into the WHERE clause always yields a plain number.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public int deleteAll_DS()
	{
		// A null WHERE clause removes every row; the result is how many rows were removed, 0 on an
		// empty table.
		return db.delete(DATABASE_TABLE, null, null);
	}

	public Cursor getAll_DS()
	{
		// Returns every column of every row, highest id first. The caller owns the returned cursor
		// and has to close it.
		return db.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_DATUM,
				KEY_LAT, 
				KEY_LON,
				KEY_STANDORT,
				KEY_OBJEKTHOEHE,
				KEY_MAPZOOM}, 
						null, 
						null, 
						null, 
						null, 
			KEY_ROWID + " DESC");
	}
	
	public long DBcount()
	{
		// Counts the rows with a COUNT query; 0 when the table is empty.
		return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);
	}
}
