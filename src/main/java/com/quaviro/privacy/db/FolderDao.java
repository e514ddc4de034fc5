/*
 * Reads and writes folders in folder_tab and private-file entries in privacy_tab, or in a table
 * the caller names, inside the database kept under a storage root. openDatabase picks the
 * PrivacyDbHelper for a root, choosing getInstance or getFalseInstance by MainApp.enabled, so one
 * root maps to one of two files. Queries and savePrivacy take the root from the caller,
 * updatePrivacy and deletePrivacy open the database named by privacy.extra, and folder save,
 * update, delete and cover changes use getDatabase, which tries each writable root from
 * StoragePaths in order. Every PrivacyFile read here is passed its root through setExtra. Failures
 * are printed and returned as null, false or 0.
 */
package com.quaviro.privacy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class FolderDao {

    private static FolderDao instance;

    private Context context;

    private FolderDao(Context context) {
        this.context = context;
    }


    /**
     * Returns the database of the first root that opens, or null when StoragePaths lists no
     * writable root or none opens.
     */
    private SQLiteDatabase getDatabase() {
        List<String> rootPaths = StoragePaths.getInstance().getWritablePaths();
        SQLiteDatabase database = null;
        if (rootPaths != null && !rootPaths.isEmpty()) {
            for (String path : rootPaths) {
                database = openDatabase(path);
                if (database != null) {
                    break;
                }
            }
        }
        return database;
    }

    /**
     * Creates the single instance on first call under the class lock, with the application context
     * from MainApp.
     */
    public static synchronized FolderDao getInstance() {
        if (instance == null) {
            instance = new FolderDao(MainApp.getAppContext());
        }
        return instance;
    }

    /**
     * 通过key查找文件夹
     */
    public Folder queryFolderByKey(String rootPath, String key) {

        // Returns one matching row, or null when the database can't be opened, nothing matches or
        // the query throws; only key is matched, so folders of different types sharing a key are
        // not told apart.
        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        Folder result = null;
        try {
            cursor = database.query("folder_tab", null, "key=?", new String[]{key}, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                result = new Folder();
                result.fromCursor(cursor);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The close is wrapped so that no exception from it leaves the method and replaces the
            // result.
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return result;
    }


    /**
     * Returns null when the database can't be opened, and an empty or partly filled list when the
     * query throws, since rows added before the failure are kept.
     */
    public List<Folder> queryFolders(String rootPath) {
        List<Folder> folders = new ArrayList<>();

        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;

        try {
            cursor = database.query("folder_tab", null, null, null, null, null, null);
            if (cursor == null) {
                return folders;
            }
            while (cursor.moveToNext()) {
                Folder folder = new Folder();
                folder.fromCursor(cursor);
                folders.add(folder);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return folders;
    }


    /**
     * Same as queryFolders but limited to rows whose type column equals type, which is bound as a
     * string argument.
     */
    public List<Folder> queryFoldersByType(String rootPath, int type) {
        List<Folder> folders = new ArrayList<>();

        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;

        try {
            cursor = database.query("folder_tab", null, "type=?", new String[]{String.valueOf(type)}, null, null, null);
            if (cursor == null) {
                return folders;
            }
            while (cursor.moveToNext()) {
                Folder folder = new Folder();
                folder.fromCursor(cursor);
                folders.add(folder);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return folders;
    }


    /**
     * Matches privacy_tab rows on both type and folder_key; each entry is passed rootPath through
     * setExtra before it is added.
     */
    public List<PrivacyFile> queryPrivaciesByFolder(String rootPath, int type, String key) {

        List<PrivacyFile> privacies = new ArrayList<>();

        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;

        try {
            cursor = database.query("privacy_tab", null, "type=? and folder_key =? ", new String[]{String.valueOf(type), key}, null, null, null);
            if (cursor == null) {
                return privacies;
            }
            while (cursor.moveToNext()) {
                PrivacyFile p = new PrivacyFile();
                p.readFromCursor(cursor);
                p.setExtra(rootPath);
                privacies.add(p);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return privacies;
    }

    /**
     * tableName goes into the query as a table name, not a bound argument, so it must name a table
     * in this database that has a type column; rows are filtered by type only.
     */
    public List<PrivacyFile> queryPrivaciesInTable(String rootPath, String tableName, int type) {
        List<PrivacyFile> privacies = new ArrayList<>();
        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;

        try {
            cursor = database.query(tableName, null, "type=?", new String[]{String.valueOf(type)}, null, null, null);
            if (cursor == null) {
                return privacies;
            }
            while (cursor.moveToNext()) {
                PrivacyFile p = new PrivacyFile();
                p.readFromCursor(cursor);
                p.setExtra(rootPath);
                privacies.add(p);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return privacies;
    }


    /**
     * Deletes by key and type, the same pair updateFolder matches on; returns true even when no
     * row matched, and false only when no database opens or delete throws.
     */
    public boolean deleteFolder(Folder folder) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        try {
            database.delete("folder_tab", "key=? and type =? ", new String[]{folder.key, String.valueOf(folder.type)});

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Takes no root: it opens the database named by privacy.extra and deletes by _id, so the entry
     * must carry both from an earlier read or save.
     */
    public boolean deletePrivacy(String tableName, PrivacyFile privacy) {

        SQLiteDatabase database = openDatabase(privacy.extra);
        if (database == null) {
            return false;
        }

        try {
            database.delete(tableName, "_id=?", new String[]{privacy.id + ""});
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Passes rootPath to setExtra before calling updatePrivacy, which opens its database from
     * privacy.extra. If no row with the entry's _id changes, the entry is inserted and the new row
     * id is written back to its id; a negative insert result returns false.
     */
    public boolean savePrivacy(String rootPath, String tableName, PrivacyFile fileToPrivacy) {
        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return false;
        }
        fileToPrivacy.setExtra(rootPath);
        boolean updated = updatePrivacy(tableName, fileToPrivacy) > 0;
        if (updated) {
            return true;
        }
        long id = -1;
        try {
            id = database.insert(tableName, null, fileToPrivacy.toContentValues());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (id < 0) {
            return false;
        }
        fileToPrivacy.id = (int) id;
        return true;
    }


    /**
     * Updates the row whose _id equals privacy.id in the named table and returns the changed-row
     * count, or 0 when no database opens or the update throws.
     */
    public int updatePrivacy(String tableName, PrivacyFile privacy) {

        SQLiteDatabase database = openDatabase(privacy.extra);
        if (database == null) {
            return 0;
        }
        try {
            return database.update(tableName, privacy.toContentValues(), "_id=?", new String[]{privacy.id + ""});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Tries updateFolder first, matching key and type, and inserts only when nothing changed; the
     * insert's row id is written back to folder.id, and a negative id returns false.
     */
    public boolean saveFolder(Folder folder) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        boolean updated = updateFolder(folder) > 0;
        if (updated) {
            return true;
        }
        long id = -1;
        try {
            id = database.insert("folder_tab", null, folder.toValues());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (id < 0) {
            return false;
        }
        folder.id = (int) id;
        return true;
    }

    /**
     * Reads every row of privacy_tab whatever its type or folder.
     */
    public List<PrivacyFile> queryAllPrivacies(String rootPath) {

        List<PrivacyFile> privacies = new ArrayList<>();
        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }

        Cursor cursor = null;

        try {
            cursor = database.query("privacy_tab", null, null, null, null, null, null);
            if (cursor == null) {
                return privacies;
            }
            while (cursor.moveToNext()) {
                PrivacyFile p = new PrivacyFile();
                p.readFromCursor(cursor);
                p.setExtra(rootPath);
                privacies.add(p);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return privacies;
    }

    /**
     * Returns the number of rows matching both key and type, or 0 when no database opens or the
     * update throws.
     */
    public int updateFolder(Folder folder) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return 0;
        }
        try {

            return database.update("folder_tab", folder.toValues(), "key=? and type =? ", new String[]{folder.key, String.valueOf(folder.type)});

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Looks up one entry by the c_path column; returns null when nothing matches, the database
     * can't be opened or the query throws.
     */
    public PrivacyFile queryPrivacyByPath(String rootPath, String path) {

        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        PrivacyFile result = null;
        try {

            cursor = database.query("privacy_tab", null, "c_path=?", new String[]{path}, null, null, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToNext()) {
                result = new PrivacyFile();
                result.readFromCursor(cursor);
                result.setExtra(rootPath);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return result;

    }


    /**
     * MainApp.enabled is read on every call, so once it changes, later calls for the same root
     * open the other database file; exceptions become a null return.
     */
    public SQLiteDatabase openDatabase(String rootPath) {
        SQLiteDatabase db = null;
        try {
            PrivacyDbHelper helper = null;
            if (MainApp.enabled) {
                helper = PrivacyDbHelper.getInstance(context, rootPath);
            } else {
                helper = PrivacyDbHelper.getFalseInstance(context, rootPath);
            }
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }


    /**
     * Changes only the cover column of every folder with this key, whatever its type; failures are
     * printed and nothing is returned.
     */
    public void updateFolderCover(String key, String path) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("cover", path);
            database.update("folder_tab", values, "key=?", new String[]{key});

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
