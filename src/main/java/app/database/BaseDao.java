/*
 * Shared base for the DAOs: the constructor builds a UserDataDatabase helper, open() stores its
 * writable database in db, and close() releases it, so open() must come before any query.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDao<T> {

    public SQLiteDatabase db;

    public SQLiteOpenHelper helper;

    public BaseDao(Context context) {
        helper = new UserDataDatabase(context, null);
    }

    public void close() {
        try {
            // Before any open() db is null, so the NullPointerException lands in this catch and is
            // only printed.
            db.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void open() {
        try {
            db = helper.getWritableDatabase();
            db.getPath();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
