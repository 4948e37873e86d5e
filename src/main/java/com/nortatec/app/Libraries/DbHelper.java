/*
 * Owns the app's SQLite database, which has a notification table and two tables of coordinates and
 * mosque ids for nearby and favourite mosques. It offers clear-all, insert and row-count helpers
 * that work on any named table.
 */
package com.nortatec.app.Libraries;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Table names come from app code only, never from user input.
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nortatec.db";
    /**
     * onCreate runs only when the database file does not exist yet. With the version fixed at 1,
     * editing the schema there does not change an already installed database.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, notice_id INTEGER, notice_title TEXT, "
                + "notice_desc TEXT, notice_type TEXT, notice_isRead INTEGER, google_mosque_id TEXT, lat REAL, lng REAL, "
                + "notice TEXT, first_name TEXT, last_name TEXT)");
        db.execSQL("CREATE TABLE nearby_mosques (lat REAL, lng REAL, google_mosque_id TEXT)");
        db.execSQL("CREATE TABLE favorite_mosques (lat REAL, lng REAL, google_mosque_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteMosques(String table) {
        // A null where clause deletes every row in the table.
        getWritableDatabase().delete(table, null, null);
    }

    public long insertMosques(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public long getCount(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }
}
