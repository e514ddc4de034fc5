/*
 * Keeps an in-memory list of locked apps that mirrors app_lock_tab. The singleton loads every row
 * once, when it is created, and each add or remove writes the database first and then updates the
 * list. Lookups such as isLocked read only the list, so this instance does not see rows changed by
 * other code.
 */
package com.quaviro.privacy.applock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.privacy.MainApp;

import java.util.ArrayList;
import java.util.List;

public class AppLockManager {

    private static AppLockManager instance;

    private List<AppLockInfo> cachedApps = new ArrayList<>();

    /**
     * Reads all rows in the table's returned order, and returns null only when the query gives no
     * cursor.
     */
    private List<AppLockInfo> loadFromDatabase(Context context) {
        SQLiteDatabase db = AppLockDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("app_lock_tab", null, null, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<AppLockInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            AppLockInfo appLockInfo = new AppLockInfo();
            appLockInfo.readFromCursor(cursor);
            list.add(appLockInfo);
        }
        cursor.close();
        return list;
    }

    private AppLockManager() {
        // Uses the application context, so getInstance needs no context from its caller.
        cachedApps = loadFromDatabase(MainApp.getAppContext());
    }

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }


    /**
     * Returns a copy, so callers can change it without touching the cache.
     */
    public List<AppLockInfo> getLockedApps() {
        List<AppLockInfo> appLockInfoList = new ArrayList<>();
        appLockInfoList.addAll(cachedApps);
        return appLockInfoList;
    }


    /**
     * Deletes the rows by package, then removes the first cache entry with the same package. The
     * break stops the for-each loop right after the removal, before its iterator would step over
     * the changed list.
     */
    public void removeApp(Context context, AppLockInfo appLockInfo) {
        SQLiteDatabase db = AppLockDbHelper.getInstance(context).getWritableDatabase();
        db.delete("app_lock_tab", "pkg =? ", new String[]{appLockInfo.pkg});
        for (AppLockInfo cached : cachedApps) {
            if (cached.pkg.equals(appLockInfo.pkg)) {
                cachedApps.remove(cached);
                break;
            }
        }
    }

    public boolean isLocked(String pkg) {
        for (AppLockInfo appLockInfo : cachedApps) {
            if (appLockInfo.pkg.equals(pkg)) {
                return true;
            }
        }
        return false;
    }


    public void addApp(Context context, AppLockInfo appLockInfo) {
        // Stores the row id returned by insert on the object before caching it.
        appLockInfo.id = (int) AppLockDbHelper.getInstance(context)
                .getWritableDatabase()
                .insert("app_lock_tab", null, appLockInfo.toContentValues());
        cachedApps.add(appLockInfo);

    }

    public boolean isEmpty() {
        if (cachedApps == null) {
            return true;
        }
        return cachedApps.size() <= 0;
    }
}
