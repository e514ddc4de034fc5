/*
 * Keeps one SQLiteOpenHelper per database file path, each at schema version 1, and builds the path
 * from a storage root plus a fixed subfolder. The file name depends on MainApp.enabled, so one
 * root maps to one of two files; with root /sdcard and enabled true the path is
 * /sdcard/.bingo_box/book/book.db. onCreate creates book_tab, and onUpgrade does nothing.
 */
package com.quaviro.privacy.book.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaviro.privacy.MainApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类
 */
public class BookDbHelper extends SQLiteOpenHelper {


    /**
     * Keyed by full file path, so each root and each file name gets its own helper.
     */
    private static Map<String, BookDbHelper> instances = new HashMap<>();


    public BookDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized BookDbHelper getInstance(Context context, String rootPath) {
        String path = getDbPath(rootPath);
        if (!instances.containsKey(path)) {
            BookDbHelper helper = new BookDbHelper(context, path);
            instances.put(path, helper);
        }
        return instances.get(path);
    }


    private static String getDbFileName() {
        return MainApp.enabled ? "book.db" : "false_book.db";
    }

    private static String getDbPath(String rootPath) {
        return rootPath + "/.bingo_box/book/" + getDbFileName();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Book.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
