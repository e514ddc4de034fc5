/*
 * Keeps one SQLiteOpenHelper per database file, at schema version 4, in a map shared by two
 * factories: getInstance maps a root to privacy.db and getFalseInstance maps it to
 * false_privacy.db in the same .bingo_box folder. onCreate creates the privacy and folder tables
 * in a new file, and onUpgrade brings files from older versions forward.
 */
package com.quaviro.privacy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类
 */
public class PrivacyDbHelper extends SQLiteOpenHelper {

    /**
     * Shared by both factories; their keys differ by file name, so a root asked for through one
     * factory never gets the other's helper.
     */
    private static Map<String, PrivacyDbHelper> instances = new HashMap<>();

    public PrivacyDbHelper(Context context, String name) {
        super(context, name, null, 4);
    }

    public static synchronized PrivacyDbHelper getFalseInstance(Context context, String path) {
        String dbPath = getFalseDbPath(path);
        if (!instances.containsKey(dbPath)) {
            PrivacyDbHelper helper = new PrivacyDbHelper(context.getApplicationContext(), dbPath);
            instances.put(dbPath, helper);
        }
        return instances.get(dbPath);
    }

    public static synchronized PrivacyDbHelper getInstance(Context context, String path) {
        String dbPath = getDbPath(path);
        if (!instances.containsKey(dbPath)) {
            PrivacyDbHelper helper = new PrivacyDbHelper(context.getApplicationContext(), dbPath);
            instances.put(dbPath, helper);
        }
        return instances.get(dbPath);
    }


    private static String getDbPath(String rootPath) {
        return rootPath + "/.bingo_box/privacy.db";
    }


    private static String getFalseDbPath(String rootPath) {
        return rootPath + "/.bingo_box/false_privacy.db";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        PrivacyFile.createTable(db);
        Folder.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Files at version 1 or 2 get folder_tab created here; createTable uses IF NOT EXISTS, so
        // running it where the table already exists changes nothing.
        if (oldVersion == 1 || oldVersion == 2) {
            Folder.createTable(db);
        }

        PrivacyFile.onUpgrade(db, oldVersion, newVersion);
        Folder.upgradeTable(db, oldVersion, newVersion);
    }
}
