/*
 * Exercises FolderDao on a vault mounted by VaultHost. Folders are saved and read back by type and
 * key, and PrivacyFile rows are saved into privacy_tab and read back by type and folder key. A
 * version 3 database is reopened to check the upgrade, and decoy mode (MainApp.enabled false) is
 * shown to write to false_privacy.db, apart from the real rows. The static flag is reset after
 * each test.
 */
package com.quaviro.privacy.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.VaultHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderDaoTest {

    @After
    public void realMode() {
        MainApp.enabled = true;
    }

    private static Folder folder(String key, int type) {
        Folder folder = new Folder();
        folder.key = key;
        folder.name = "f" + key;
        folder.type = type;
        return folder;
    }

    /**
     * cachePath is built from type and key so the rows stay distinct. The save result is asserted
     * here, so a failed insert stops the test at once.
     */
    private static PrivacyFile row(String root, int type, String key) {
        PrivacyFile file = new PrivacyFile();
        file.name = "a.jpg";
        file.path = root + "/DCIM/a.jpg";
        file.cachePath = "/.bingo_box/x" + type + key;
        file.type = type;
        file.folderKey = key;
        assertTrue(FolderDao.getInstance().savePrivacy(root, "privacy_tab", file));
        return file;
    }

    @Test
    public void foldersAndFilesAreKeptByTypeAndFolderKey() throws Exception {
        String root = VaultHost.mount().getPath();
        FolderDao dao = FolderDao.getInstance();
        Folder saved = folder("k", 0);
        assertTrue(dao.saveFolder(saved));
        // The same key k with another type is saved as a second folder, not treated as a
        // duplicate.
        assertTrue(dao.saveFolder(folder("k", 1)));
        PrivacyFile picture = row(root, 0, "k");
        row(root, 1, "k");
        // Rows are (type 0, key k), (type 1, key k) and (type 0, key "0"). Only the first matches
        // type 0 and key k, so the file query below returns exactly one row.
        row(root, 0, "0");

        assertTrue(new File(root, ".bingo_box/privacy.db").isFile());
        List<Folder> pictureFolders = dao.queryFoldersByType(root, 0);
        assertEquals(1, pictureFolders.size());
        assertEquals("fk", pictureFolders.get(0).name);
        // saveFolder writes the new id into the passed object, and both the type query and the key
        // query have to return it.
        assertEquals(saved.id, pictureFolders.get(0).id);
        assertEquals(saved.id, dao.queryFolderByKey(root, "k").id);
        List<PrivacyFile> files = dao.queryPrivaciesByFolder(root, 0, "k");
        assertEquals(1, files.size());
        assertEquals(picture.id, files.get(0).id);
        assertEquals(root + "/DCIM/a.jpg", files.get(0).path);

        // Renaming updates the folder of that key and type only.
        Folder renamed = folder("k", 1);
        renamed.name = "renamed";
        // Exactly one row changes: the type 1 folder of key k. The type 0 folder with the same key
        // keeps the name fk.
        assertEquals(1, dao.updateFolder(renamed));
        assertEquals("fk", dao.queryFoldersByType(root, 0).get(0).name);
        assertEquals("renamed", dao.queryFoldersByType(root, 1).get(0).name);
    }

    @Test
    public void upgradeCommitsWhenTheAddedColumnIsAlreadyThere() throws Exception {
        // Builds a version 3 database that already holds the current table from
        // PrivacyFile.createTable. An upgrade step that adds a column therefore finds it present,
        // and opening still has to finish at version 4.
        File root = Files.createTempDirectory("old").toFile();
        File file = new File(root, ".bingo_box/privacy.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        PrivacyFile.createTable(old);
        old.setVersion(3);
        old.close();
        assertEquals(4, FolderDao.getInstance().openDatabase(root.getPath()).getVersion());
    }

    @Test
    public void decoyModeUsesFalseDatabaseAndSeesNoRealRows() throws Exception {
        String root = VaultHost.mount().getPath();
        FolderDao dao = FolderDao.getInstance();
        dao.saveFolder(folder("real", 0));
        row(root, 0, "real");

        MainApp.enabled = false;
        // Neither the real folder nor the real row is visible while the flag is false.
        assertEquals(0, dao.queryFoldersByType(root, 0).size());
        assertEquals(0, dao.queryAllPrivacies(root).size());
        dao.saveFolder(folder("fake", 0));
        // The decoy folder is written to its own database file next to privacy.db.
        assertTrue(new File(root, ".bingo_box/false_privacy.db").isFile());
        assertEquals("ffake", dao.queryFoldersByType(root, 0).get(0).name);

        MainApp.enabled = true;
        List<Folder> real = dao.queryFoldersByType(root, 0);
        assertEquals(1, real.size());
        assertEquals("real", real.get(0).key);
    }
}
