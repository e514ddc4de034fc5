/*
 * Checks BookDao against a Robolectric storage volume backed by a temporary folder. setUp mounts
 * that folder as the primary card and takes the first forced writable path as root, which queries
 * and the database location are resolved against. MainApp.enabled is static and picks the real or
 * the decoy book set, so tearDown puts it back to true for the tests that follow.
 */
package com.quaviro.privacy.book.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    private String root;

    @Before
    public void setUp() {
        // the host's part: the device's SD card
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", sdcard.getRoot(), "sdcard", UserHandle.getUserHandleForUid(0), "mounted").build());
        // The volume has to be added before this call so that the forced list holds the temporary
        // folder at index 0.
        root = StoragePaths.getInstance().getWritablePathsForced().get(0);
    }

    @After
    public void tearDown() {
        MainApp.enabled = true;
    }

    /**
     * Fills every field the first test reads back, so a field dropped on save shows up as a
     * mismatch.
     */
    private static Book book(String key, String title) {
        Book book = new Book();
        book.bookKey = key;
        book.title = title;
        book.account = "me";
        book.pin = "1234";
        book.remark = "note";
        return book;
    }

    @Test
    public void aBookIsKeptOncePerKeyUpdatedAndDeleted() {
        BookDao dao = BookDao.getInstance();
        Book book = book("k1", "Bank");
        assertTrue(dao.saveBook(book));
        book.title = "Bank card";
        book.position = 3;
        // This second save of the same object under key k1 has to update the row rather than
        // insert one, which the count of one below checks.
        assertTrue(dao.saveBook(book));

        List<Book> books = dao.queryBooks(root);
        assertEquals(1, books.size());
        assertEquals("Bank card", books.get(0).title);
        // The id set by the first save stays on the object and has to survive the update.
        assertEquals(book.id, books.get(0).id);
        assertEquals(3, books.get(0).position);
        assertEquals("1234", books.get(0).pin);
        assertTrue(new File(root, ".bingo_box/book/book.db").isFile());

        assertTrue(dao.deleteBook(book));
        assertTrue(dao.queryBooks(root).isEmpty());
    }

    @Test
    public void theDecoySpaceKeepsItsOwnBooks() {
        BookDao.getInstance().saveBook(book("real", "Real"));
        // With the flag false, the book saved as real is hidden and a new save goes to a separate
        // set.
        MainApp.enabled = false;
        assertTrue(BookDao.getInstance().queryBooks(root).isEmpty());
        BookDao.getInstance().saveBook(book("fake", "Fake"));
        assertEquals("fake", BookDao.getInstance().queryBooks(root).get(0).bookKey);

        // Back in real mode only "real" is listed, so the decoy save did not reach the real set.
        MainApp.enabled = true;
        List<Book> books = BookDao.getInstance().queryBooks(root);
        assertEquals(1, books.size());
        assertEquals("real", books.get(0).bookKey);
    }
}
