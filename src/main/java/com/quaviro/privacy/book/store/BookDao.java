/*
 * Reads and writes Book rows in the book database kept under a storage root. Each operation gets a
 * writable SQLiteDatabase through openDatabase, which asks BookDbHelper for the helper cached for
 * that root. queryBooks takes the root from the caller, while save, update and delete use
 * getDatabase, which tries each writable root from StoragePaths in order and keeps the first that
 * opens. Failures are printed and reported as false, 0 or null rather than thrown.
 */
package com.quaviro.privacy.book.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.util.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class BookDao {

    private static BookDao instance;

    private Context context;

    private BookDao() {
        context = MainApp.getAppContext();
    }

    /**
     * Creates the single instance on first call under the class lock; the constructor takes the
     * application context from MainApp.
     */
    public static synchronized BookDao getInstance() {
        if (instance == null) {
            instance = new BookDao();
        }
        return instance;
    }

    /**
     * Returns the first root whose database opens, or null when there are no writable roots or
     * none opens; for roots [A, B] where A fails, B's database is returned.
     */
    public SQLiteDatabase getDatabase() {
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
     * Returns null when the database can't be opened, but an empty or partly filled list when the
     * query throws, because rows added before the failure are kept.
     */
    public List<Book> queryBooks(String rootPath) {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase database = openDatabase(rootPath);
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("book_tab", null, null, null, null, null, null);
            if (cursor == null) {
                return books;
            }
            while (cursor.moveToNext()) {
                Book book = new Book();
                book.fromCursor(cursor);
                books.add(book);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
        return books;
    }

    public boolean deleteBook(Book book) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        try {
            database.delete("book_tab", "book_key =? ", new String[]{book.bookKey});
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Exceptions from BookDbHelper or from opening the file are printed and turned into a null
     * return.
     */
    public SQLiteDatabase openDatabase(String rootPath) {
        SQLiteDatabase db = null;
        try {
            BookDbHelper helper = BookDbHelper.getInstance(context, rootPath);
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }


    /**
     * Tries an update by book_key first and inserts only when no row matched; insert returns a
     * negative id on failure, otherwise the new row id is written back to book.id.
     */
    public boolean saveBook(Book book) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        boolean updated = updateBook(book) > 0;
        if (updated) {
            return true;
        }
        long id = -1;
        try {
            id = database.insert("book_tab", null, book.toValues());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (id < 0) {
            return false;
        }
        book.id = (int) id;
        return true;
    }

    /**
     * Returns the number of rows whose book_key equals book.bookKey, or 0 when no database opens
     * or the update throws.
     */
    public int updateBook(Book book) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return 0;
        }
        try {
            return database.update("book_tab", book.toValues(), "book_key=?", new String[]{book.bookKey});

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }


}
