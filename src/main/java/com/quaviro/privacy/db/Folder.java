/*
 * Pairs a row of folder_tab with an in-memory list of PrivacyFile entries that the table does not
 * store. createTable, toValues and fromCursor map the stored columns; addPrivacy fills the list,
 * and findCoverPrivacy and getPrivacyCount read from it.
 */
package com.quaviro.privacy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Folder implements Serializable {

    public int id;


    public String name;

    public String key;

    public int type;

    public int position;

    public String cover;

    /**
     * Starts empty and is filled only through addPrivacy; neither toValues nor fromCursor touches
     * it.
     */
    public List<PrivacyFile> privacies = new ArrayList<>();


    /**
     * Not a column in folder_tab, so it stays false on folders read back by fromCursor.
     */
    public boolean hidden;


    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS folder_tab(_id INTEGER PRIMARY KEY,name TEXT,type INTEGER,position INTEGER,cover TEXT,key TEXT);";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * _id is left out, so SQLite assigns it on insert; FolderDao matches rows by key and type.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("key", key);
        values.put("type", type);
        values.put("position", position);
        values.put("cover", cover);
        return values;
    }

    public Folder fromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("name"));
        key = cursor.getString(cursor.getColumnIndex("key"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        position = cursor.getInt(cursor.getColumnIndex("position"));
        cover = cursor.getString(cursor.getColumnIndex("cover"));
        return this;
    }

    public void addPrivacy(PrivacyFile privacy) {
        privacies.add(privacy);
    }


    /**
     * Returns the entry whose path equals cover, or the first entry when cover is empty or matches
     * none; null only when the list is null or empty. With cover "b" and paths [a, b] the second
     * entry is returned; with cover "z", the first.
     */
    public PrivacyFile findCoverPrivacy() {
        if (privacies == null || privacies.isEmpty()) {
            return null;
        }
        // 找到封面
        if (!TextUtils.isEmpty(cover)) {
            for (PrivacyFile privacy : privacies) {
                if (cover.equals(privacy.path)) {
                    return privacy;
                }
            }
        }

        return privacies.get(0);
    }

    public int getPrivacyCount() {
        if (privacies == null) {
            return 0;
        }
        return privacies.size();
    }

}
