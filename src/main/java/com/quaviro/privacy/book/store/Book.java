/*
 * Maps one row of the book_tab SQLite table to and from Java fields. createTable defines the
 * columns, toValues turns the fields into column values for insert or update, and fromCursor fills
 * the fields from the current row of a query. BookDao uses toValues when saving and fromCursor
 * when reading, and BookDbHelper calls createTable when it creates a new database file.
 */
package com.quaviro.privacy.book.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class Book implements Serializable {

    public int id;


    public String title;

    public String bookKey;


    /**
     * Starts at 1 and is neither written by toValues nor read by fromCursor, so books loaded from
     * the table keep this default.
     */
    public int status = 1;

    public int position;

    public long time;

    public String account;

    public String pin;


    public String remark;

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS book_tab(_id INTEGER PRIMARY KEY,title TEXT,book_key TEXT,position INTEGER,time LONG,pin TEXT,remark TEXT,account TEXT);";
        db.execSQL(sql);
    }


    /**
     * _id is left out, so SQLite assigns the key on insert and an update never changes it; BookDao
     * matches rows by book_key instead.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("book_key", bookKey);

        values.put("position", position);
        values.put("time", time);
        values.put("account", account);
        values.put("pin", pin);
        values.put("remark", remark);
        return values;
    }

    /**
     * Fills this instance in place and returns it, so it can follow new Book() directly; the
     * cursor must already be positioned on a row.
     */
    public Book fromCursor(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndex("title"));
        bookKey = cursor.getString(cursor.getColumnIndex("book_key"));
        position = cursor.getInt(cursor.getColumnIndex("position"));
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        time = cursor.getLong(cursor.getColumnIndex("time"));
        account = cursor.getString(cursor.getColumnIndex("account"));
        pin = cursor.getString(cursor.getColumnIndex("pin"));
        remark = cursor.getString(cursor.getColumnIndex("remark"));
        return this;
    }
}
