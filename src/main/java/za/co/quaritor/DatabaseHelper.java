/*
 * Keeps app data in a SQLite database with two all-text tables, categories and videos, and runs
 * SQL strings supplied by callers. The constructor hands the caller's database name and version 1
 * to SQLiteOpenHelper, which calls onCreate when the file is first created and onOpen on each
 * open. Write methods get the writable database and execute the statement as given. Read methods
 * run a raw query and copy each row's columns, by position, into lists of strings. The count
 * readers and the video reader return a placeholder of empty strings when the query yields no
 * rows, so callers get at least one entry.
 */
package za.co.quaritor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helper Class for Storage Class
 *
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run the next time an existing
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "SASLStorage: ";


	public DatabaseHelper(Context context, String db_name) {
		// Nothing is opened here; the database is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, db_name, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column is text, so ids, dates, flags and durations are stored and read back as
		// strings. IF NOT EXISTS lets onUpgrade call this again without failing on tables that
		// already exist.
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sasl_categories (category_id text, category_name text, category_list_type text, category_list_sorting text)";
		db.execSQL(CREATE_TABLE);

		CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sasl_videos (video_id text, video_title text, video_description text, video_snippet_id text, video_uploaded_date text, video_embed_url text, video_duration text, video_is_premium text, category_id text, video_type text, video_keyphrases text, view_status text)";
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * turn off write ahead logging
	 * @param db the sqlite database
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Runs after super.onOpen on every open, so the connection is left out of write-ahead
		// logging mode.
		db.disableWriteAheadLogging();
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS m_imageList");
		db.execSQL("DROP TABLE IF EXISTS m_fixtures");
		db.execSQL("DROP TABLE IF EXISTS notices");
		db.execSQL("DROP TABLE IF EXISTS m_media");
		db.execSQL("DROP TABLE IF EXISTS m_productservice");
		db.execSQL("DROP TABLE IF EXISTS m_faultlogging");
		db.execSQL("DROP TABLE IF EXISTS events");
		// Because onCreate uses IF NOT EXISTS, existing sasl_categories and sasl_videos tables
		// keep their rows through this call.
		onCreate(db);
	}

	/**
	 * Row Count
	 * @param SQL sQL Query
	 * @return Row Count for SQL Statement
	 */
	
	public int getRowCountQuery(String SQL) {
		// Counts the rows returned by the caller's query, not a stored value: a query matching 40
		// rows gives 40, while SELECT COUNT(*) gives 1.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);
		int count = cursor.getCount();
		cursor.close();
		return count;

	}

	/**
	 * Insert Query
	 * @param SQL sQL Query
	 */
	public void insertQuery(String SQL) {

		SQLiteDatabase db = this.getWritableDatabase();
		// execSQL returns nothing, so the caller gets no row id or changed-row count; a failing
		// statement surfaces as an SQLException.
		db.execSQL(SQL);

	}
	/**
	 * Delete Query
	 * @param SQL sQL Query
	 */
	public void deleteQuery(String SQL) {
		Log.d(TAG,"deleteQuery");
		Log.d(TAG,SQL);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(SQL);

	}

	/**
	 * Update Query
	 * @param SQL SQL Query
	 */
	public void updateQuery(String SQL) {
		Log.d(TAG,"updateQuery");
		Log.d(TAG,SQL);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(SQL);

	}

	/**
	 * Get all categories
	 * @param SQL SQL Query
	 * @return ArrayList
	 */

	public ArrayList<ArrayList<String>> getAllCategories(String SQL) {

		Log.d(TAG, SQL);

		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		// moveToFirst is false for an empty result, so no rows give an empty outer list here,
		// unlike the video readers below. Columns are read by position, so the SELECT must list
		// id, name, list type and sorting in that order.
		if (cursor.moveToFirst()) {
			do {
				ArrayList<String> sub_list = new ArrayList<String>();

				String category_id = cursor.getString(0);
				String category_name = cursor.getString(1);
				String category_list_type = cursor.getString(2);
				String category_list_sorting = cursor.getString(3);
				sub_list.add(category_id);
				sub_list.add(category_name);
				sub_list.add(category_list_type);
				sub_list.add(category_list_sorting);
				list.add(sub_list);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	/**
	 * Get category available videos count
	 * @param SQL SQL Query
	 * @return ArrayList
	 */

	public ArrayList<String> getCategoryAvailableVideosCount(String SQL) {

		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		// With no rows the list holds one empty string rather than being empty, so index 0 can be
		// read without a size check; three rows give the three first-column values.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} else {

			list.add("");

		}
		cursor.close();
		return list;
	}

	/**
	 * Get available videos count
	 * @param SQL SQL Query
	 * @return ArrayList
	 */

	public ArrayList<String> getAvailableVideosCount(String SQL) {

		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		// Same placeholder rule as getCategoryAvailableVideosCount: no rows yield a single empty
		// string.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} else {

			list.add("");

		}
		cursor.close();
		return list;
	}

	/**
	 * Get all videos
	 * @param SQL SQL Query
	 * @return ArrayList
	 */

	public ArrayList<ArrayList<String>> getAllVideos(String SQL) {
		Log.d(TAG,SQL);

		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL, null);

		// init values
		String sql_video_id = "";
		String sql_video_title = "";
		String sql_video_description = "";
		String sql_video_snippet_id = "";
		String sql_video_uploaded_date = "";
		String sql_video_embed_url = "";
		String sql_video_duration = "";
		String sql_video_is_premium = "";
		String sql_video_category_id = "";
		String sql_video_type = "";
		String sql_video_keyphrases = "";
		String sql_view_status = "";
		String sql_video_created_date_time = "";

		// Columns 0 to 12 are read by position, so the caller's SELECT must return at least
		// thirteen columns in this order.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					ArrayList<String> sub_list = new ArrayList<String>();

					sql_video_id = cursor.getString(0);
					sql_video_title = cursor.getString(1);
					sql_video_description = cursor.getString(2);
					sql_video_snippet_id = cursor.getString(3);
					sql_video_uploaded_date = cursor.getString(4);
					sql_video_embed_url = cursor.getString(5);
					sql_video_duration = cursor.getString(6);
					sql_video_is_premium = cursor.getString(7);
					sql_video_category_id = cursor.getString(8);
					sql_video_type = cursor.getString(9);
					sql_video_keyphrases = cursor.getString(10);
					sql_view_status = cursor.getString(11);
					sql_video_created_date_time = cursor.getString(12);

					sub_list.add(sql_video_id);
					sub_list.add(sql_video_title);
					sub_list.add(sql_video_description);
					sub_list.add(sql_video_snippet_id);
					sub_list.add(sql_video_uploaded_date);
					sub_list.add(sql_video_embed_url);
					sub_list.add(sql_video_duration);
					sub_list.add(sql_video_is_premium);
					sub_list.add(sql_video_category_id);
					sub_list.add(sql_video_type);
					sub_list.add(sql_video_keyphrases);
					sub_list.add(sql_view_status);
					sub_list.add(sql_video_created_date_time);

					list.add(sub_list);
				} while (cursor.moveToNext());
			}
		}
		// If no records
		else {
			// The placeholder row has thirteen empty strings, the same width as a real row, so
			// callers indexing 0 to 12 also work on an empty result.
			ArrayList<String> sub_list = new ArrayList<String>();

			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");
			sub_list.add("");

			list.add(sub_list);

		}

		// Only the cursor is released; the database stays open in the helper for later calls.
		cursor.close();
		return list;
	}

	/**
	 * Set database name
	 * @param databaseName database name
	 */
	public void setDBName(String databaseName) {
		DATABASE_NAME =databaseName;
		Log.d(TAG,"setDBName - " + DATABASE_NAME);
	}

	
}
