/*
 * Opens the SQLite file app_lock.db at schema version 1 through a shared helper, and creates the
 * locked-app table when the file is first created.
 */
package com.quaviro.privacy.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLockDbHelper extends SQLiteOpenHelper {


    private static AppLockDbHelper instance;

    public AppLockDbHelper(Context context, String name)
    {
        super(context, name, null, 1);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized AppLockDbHelper getInstance(Context context) {
        if (instance == null){
            instance = new AppLockDbHelper(context,"app_lock.db");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLockInfo.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
