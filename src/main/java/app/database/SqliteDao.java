/*
 * Base for data-access classes: a subclass sets helper, then open() fills database with a writable
 * handle and close() releases it. Any failure in either is printed, not thrown, so database may
 * stay null.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqliteDao<T> {

	public SQLiteDatabase database;

	public SQLiteOpenHelper helper;

	public SQLiteDatabase getDatabase() {
		return database;
	}


	public void close() {
		try {
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void open() {
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
