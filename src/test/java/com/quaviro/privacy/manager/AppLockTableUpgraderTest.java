/*
 * Drives AppLockTableUpgrader's asynchronous import, restore and delete on a mounted vault, then
 * checks the card and the rows FolderDao returns. Each operation takes an OperationCallback.
 * Recorder keeps the list each callback delivers, and VaultHost.await polls until that list is
 * set, so assertions run only after the work has finished. The tests also cover the JSON name kept
 * for audio rows, saving and reapplying a custom order, and opening a version 1 database.
 */
package com.quaviro.privacy.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockTableUpgraderTest {

    /** Records what the manager reports, as a screen does. */
    public static class Recorder implements AppLockTableUpgrader.OperationCallback {
        /**
         * A null field means that operation has not reported yet, which every await condition
         * relies on. Progress is ignored.
         */
        public List<PrivacyFile> imported, deleted, restored;

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onImported(List<PrivacyFile> results) {
            imported = results;
        }

        @Override
        public void onDeleted(List<PrivacyFile> results) {
            deleted = results;
        }

        @Override
        public void onRestored(List<PrivacyFile> results) {
            restored = results;
        }
    }

    /**
     * Hides the paths into the given type and folder key and returns the list passed to
     * onImported.
     */
    private static List<PrivacyFile> hide(List<String> paths, int type, String key) throws Exception {
        Recorder recorder = new Recorder();
        AppLockTableUpgrader.getInstance().importFiles(paths, recorder, type, key);
        VaultHost.await(() -> recorder.imported != null);
        return recorder.imported;
    }

    @Test
    public void hideRestoreAndDeletePictures() throws Exception {
        File root = VaultHost.mount();
        File a = new File(root, "DCIM/a.jpg");
        File b = new File(root, "DCIM/b.jpg");
        byte[] aBytes = VaultHost.write(a, 2048);
        VaultHost.write(b, 100);

        // The third path does not exist and is skipped, so only the two real files come back, and
        // the original of a is removed from the card.
        List<PrivacyFile> hidden = hide(Arrays.asList(a.getPath(), b.getPath(), root + "/DCIM/missing.jpg"), 0, "k");
        assertEquals(2, hidden.size());
        assertFalse(a.exists());
        List<PrivacyFile> listed = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, "k");
        assertEquals(2, listed.size());
        // The query order is not fixed, so the row for a is picked by its path.
        PrivacyFile first = listed.get(0).path.equals(a.getPath()) ? listed.get(0) : listed.get(1);
        assertEquals("a.jpg", first.name);
        File payload = new File(root + first.cachePath);
        // cachePath is relative to root, and the payload sits directly in .bingo_box.
        assertEquals(new File(root, ".bingo_box"), payload.getParentFile());
        byte[] stored = Files.readAllBytes(payload.toPath());
        // Byte 5 is stored as its bitwise complement while byte 1500 is unchanged, so the stored
        // form differs from the 2048-byte original in an early byte but not in all bytes.
        assertEquals((byte) ~aBytes[5], stored[5]);
        assertEquals(aBytes[1500], stored[1500]);

        Recorder restore = new Recorder();
        AppLockTableUpgrader.getInstance().restoreFiles(Collections.singletonList(first), restore);
        VaultHost.await(() -> restore.restored != null);
        assertEquals(1, restore.restored.size());
        // Restore writes the original bytes back to the original path and removes the payload.
        assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
        assertFalse(payload.exists());

        // Once a is restored, b is the only row left in folder k.
        PrivacyFile second = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, "k").get(0);
        Recorder delete = new Recorder();
        AppLockTableUpgrader.getInstance().deleteFiles(Collections.singletonList(second), delete);
        VaultHost.await(() -> delete.deleted != null);
        assertEquals(1, delete.deleted.size());
        assertFalse(new File(root + second.cachePath).exists());
        // Delete removes both the payload and the original on the card, and leaves no rows at all.
        assertFalse(b.exists());
        assertEquals(0, FolderDao.getInstance().queryAllPrivacies(root.getPath()).size());
    }

    @Test
    public void audioRowKeepsJsonNameAndSavedOrderIsAppliedOnReload() throws Exception {
        File root = VaultHost.mount();
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"1.mp3", "2.mp3", "3.mp3"}) {
            File file = new File(root, "Music/" + name);
            VaultHost.write(file, 10);
            paths.add(file.getPath());
        }
        List<PrivacyFile> hidden = hide(paths, 3, "0");
        // For type 3 rows the name column holds a JSON object whose d field is the file name.
        assertEquals("1.mp3", new org.json.JSONObject(hidden.get(0).name).getString("d"));

        List<PrivacyFile> items = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 3, "0");
        Collections.swap(items, 0, 2);
        // The list is saved with its first and last tracks swapped. A fresh query is then
        // reordered in place by applySavedOrder to tracks 3, 2, 1.
        AppLockTableUpgrader.getInstance().saveOrder(items);

        List<PrivacyFile> reloaded = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 3, "0");
        AppLockTableUpgrader.getInstance().applySavedOrder(reloaded);
        assertEquals(paths.get(2), reloaded.get(0).path);
        assertEquals(paths.get(1), reloaded.get(1).path);
        assertEquals(paths.get(0), reloaded.get(2).path);
    }

    @Test
    public void versionOneDatabaseGetsColumnsAndFlatPayloads() throws Exception {
        File root = VaultHost.mount();
        File old = new File(root, ".bingo_box/image/old");
        VaultHost.write(old, 10);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(root, ".bingo_box/privacy.db"), null);
        // Version 1 layout: the table has no folder key column and the payload sits under
        // .bingo_box/image.
        db.execSQL("CREATE TABLE privacy_tab(_id INTEGER PRIMARY KEY,s_name TEXT,s_path TEXT,type INTEGER,thumb_byte BLOB,c_path TEXT)");
        ContentValues values = new ContentValues();
        values.put("s_name", "a.jpg");
        values.put("s_path", root + "/DCIM/a.jpg");
        values.put("type", 0);
        values.put("c_path", "/.bingo_box/image/old");
        db.insert("privacy_tab", null, values);
        db.setVersion(1);
        db.close();

        // The old row is found under folder key "0", and opening the database has moved its
        // payload out of the image folder into .bingo_box.
        List<PrivacyFile> files = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, "0");
        assertEquals(1, files.size());
        assertFalse(old.exists());
        assertTrue(new File(root + files.get(0).cachePath).isFile());
        assertEquals(new File(root, ".bingo_box"), new File(root + files.get(0).cachePath).getParentFile());
    }
}
