/*
 * Holds one locked app and maps it to and from a row of app_lock_tab, whose columns are an integer
 * key, pkg and name.
 */
package com.quaviro.privacy.applock.db;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class AppLockInfo implements Serializable {

    public int id;
    public String name;
    public String pkg;
    /**
     * Not part of the table, so it stays null for entries read back from the database.
     */
    public PackageInfo packageInfo;

    public AppLockInfo() {
    }

    public AppLockInfo(String pkg, PackageInfo packageInfo) {
        this.pkg = pkg;
        this.packageInfo = packageInfo;
    }


    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_lock_tab(_id INTEGER PRIMARY KEY,pkg TEXT,name TEXT);");
    }


    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg", pkg);
        contentValues.put("name", name);
        return contentValues;
    }

    /**
     * Fills this object from the cursor's current row and returns it; the caller must already have
     * moved the cursor onto a row.
     */
    public AppLockInfo readFromCursor(Cursor cursor) {
        pkg = cursor.getString(cursor.getColumnIndex("pkg"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        // The row id is read but not stored
        cursor.getInt(cursor.getColumnIndex("_id"));
        return this;
    }
}
