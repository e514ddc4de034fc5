/*
 * Models one hidden-file entry and maps it to and from the privacy_tab SQLite table. createTable
 * builds the current schema for a new database. onUpgrade brings older databases up to that schema
 * by adding the folder_key and time columns through the two ALTER helpers. toContentValues and
 * readFromCursor translate between the public fields and the table's column names, so all three
 * column lists must stay in step. Fields such as selected, extra, filePath and note live only in
 * memory and are not written by toContentValues.
 */
package com.quaviro.privacy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaviro.privacy.manager.AppLockTableUpgrader;

import java.io.File;
import java.io.Serializable;

public class PrivacyFile implements Serializable {
    public int id;
    public String name;
    public String path;
    public String cachePath;

    public int type;
    public byte[] thumbnail;

    public boolean selected = false;
    public String extra;

    public String filePath;
    public String note;
    public String folderKey;//文件夹标识

    public long time = 0;

    /**
     * Returns this so the call can be chained after construction or after readFromCursor.
     */
    public PrivacyFile setExtra(String path) {
        this.extra = path;
        return this;
    }

    /**
     * True only when filePath is non-empty and a file exists there; path and cachePath are not
     * consulted.
     */
    public boolean isFilePresent() {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);
        if (!f.exists()) {
            return false;
        }
        return true;
    }


    public static void createTable(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        //创建table
        sb.append("CREATE").append(" ").append("TABLE").append(" ");
        sb.append("privacy_tab").append("(");
        // _id is an alias of the SQLite row id, so an insert that omits it, as toContentValues
        // does, gets a fresh id.
        sb.append("_id").append(" ").append("INTEGER PRIMARY KEY").append(",");
        sb.append("s_name").append(" ").append("TEXT").append(",");
        sb.append("s_path").append(" ").append("TEXT").append(",");
        sb.append("type").append(" ").append("INTEGER").append(",");
        sb.append("thumb_byte").append(" ").append("BLOB").append(",");
        sb.append("c_path").append(" ").append("TEXT").append(",");
        sb.append("time").append(" ").append("LONG").append(",");
        sb.append("folder_key").append(" ").append("TEXT NOT NULL DEFAULT 0");
        sb.append(");");
        String sql = sb.toString();

        //执行创建
        db.execSQL(sql);
    }

    /**
     * Only oldVersion picks the steps; newVersion is ignored. Version 2 falls through into case 3,
     * so it gets folder_key and then time. Version 3 gets time only. Version 1 also runs the
     * app-lock table upgrade. Any other old version changes nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                addFolderKeyColumn(db);
                addTimeColumn(db);
                AppLockTableUpgrader.getInstance().upgrade(db);
                break;
            case 2:
                addFolderKeyColumn(db);
            case 3:
                addTimeColumn(db);
                break;
        }
    }



    /**
     * A failing ALTER, such as when the column already exists, changes nothing and is only logged;
     * the transaction still ends successful, so the enclosing upgrade commits and carries on.
     */
    public static void addFolderKeyColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE privacy_tab ADD COLUMN folder_key TEXT NOT NULL DEFAULT 0;";
        db.beginTransaction();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Adds the time column with the same swallow-and-commit handling as addFolderKeyColumn.
     */
    public static void addTimeColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE privacy_tab ADD COLUMN time LONG NOT NULL DEFAULT 0;";
        db.beginTransaction();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * _id is left out, so the database assigns it on insert.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("s_name", name);
        values.put("s_path", path);
        values.put("c_path", cachePath);
        values.put("thumb_byte", thumbnail);
        values.put("folder_key", folderKey);
        values.put("type", type);
        values.put("time", time);

        return values;
    }

    /**
     * Fills this object from the cursor's current row, so the cursor must already be positioned on
     * a row that holds all eight columns; returns this for chaining.
     */
    public PrivacyFile readFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("s_name"));
        path = cursor.getString(cursor.getColumnIndex("s_path"));
        cachePath = cursor.getString(cursor.getColumnIndex("c_path"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        thumbnail = cursor.getBlob(cursor.getColumnIndex("thumb_byte"));
        folderKey = cursor.getString(cursor.getColumnIndex("folder_key"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        return this;
    }

}
