/*
 * Tests DataBackUpActivity's backup, restore and delete-backup buttons, each confirmed in an
 * AlertDialog. The backup is a zip at bingo_backup/bp_backup.dat under the first writable path,
 * with a bingo_privacy_folder entry that holds folder records as JSON. A restore brings back
 * folder and file rows, and AppLockTableUpgrader then restores the files themselves. Outcomes are
 * read from the visibility of backup_info_view and from toast text.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.util.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DataBackUpActivityTest {
    private File card;
    private String root;
    private final List<PrivacyFile> done = new ArrayList<>();

    /**
     * All three callbacks add to the same list. Tests clear it before each operation and wait on
     * its size.
     */
    private final AppLockTableUpgrader.OperationCallback callback = new AppLockTableUpgrader.OperationCallback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onImported(List<PrivacyFile> results) {
            done.addAll(results);
        }

        @Override
        public void onDeleted(List<PrivacyFile> results) {
            done.addAll(results);
        }

        @Override
        public void onRestored(List<PrivacyFile> results) {
            done.addAll(results);
        }
    };

    @Before
    public void setUp() throws Exception {
        card = VaultHost.mount();
        root = StoragePaths.getInstance().getWritablePaths().get(0);
    }

    /**
     * Clicks the button, accepts the dialog and idles the main looper, so the work started from
     * the dialog gets posted.
     */
    private static void confirm(DataBackUpActivity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRestoreBringsBackDeletedFilesFromTheBackup() throws Exception {
        Folder folder = new Folder();
        folder.name = "Trip";
        folder.key = "trip";
        FolderDao.getInstance().saveFolder(folder);
        List<String> paths = new ArrayList<>();
        byte[] data = null;
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File picture = new File(card, "DCIM/" + name);
            data = VaultHost.write(picture, 2000);
            paths.add(picture.getPath());
        }
        AppLockTableUpgrader.getInstance().importFiles(paths, callback, 0, "trip");
        VaultHost.await(() -> done.size() == 2);

        DataBackUpActivity screen = Robolectric.buildActivity(DataBackUpActivity.class).setup().get();
        // The info view stays hidden while no backup exists.
        assertEquals(View.GONE, screen.findViewById(R.id.backup_info_view).getVisibility());
        confirm(screen, R.id.backup_btn);
        VaultHost.await(() -> screen.findViewById(R.id.backup_info_view).getVisibility() == View.VISIBLE);
        assertTrue(new File(root, "bingo_backup/bp_backup.dat").isFile());

        done.clear();
        // Deleting every row and then the folder empties the vault, so anything found afterwards
        // came from the backup.
        AppLockTableUpgrader.getInstance().deleteFiles(FolderDao.getInstance().queryAllPrivacies(root), callback);
        VaultHost.await(() -> done.size() == 2);
        FolderDao.getInstance().deleteFolder(folder);
        assertTrue(FolderDao.getInstance().queryAllPrivacies(root).isEmpty());

        confirm(screen, R.id.recovery_btn);
        VaultHost.await(() -> screen.getString(R.string.recovery_success_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(FolderDao.getInstance().queryFolderByKey(root, "trip"));
        // Both rows come back under folder trip. Restoring them has to rewrite each path with the
        // bytes of the last write, which both checks compare against.
        List<PrivacyFile> restored = FolderDao.getInstance().queryPrivaciesByFolder(root, 0, "trip");
        assertEquals(2, restored.size());
        done.clear();
        AppLockTableUpgrader.getInstance().restoreFiles(restored, callback);
        VaultHost.await(() -> done.size() == 2);
        for (String path : paths) {
            assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        }

        confirm(screen, R.id.recovery_del_btn);
        // Delete removes the backup file and hides the info view again.
        assertFalse(new File(root, "bingo_backup/bp_backup.dat").exists());
        assertEquals(View.GONE, screen.findViewById(R.id.backup_info_view).getVisibility());
    }

    @Test
    public void aRestoreWithoutABackupSaysSo() throws Exception {
        DataBackUpActivity screen = Robolectric.buildActivity(DataBackUpActivity.class).setup().get();
        confirm(screen, R.id.recovery_btn);
        VaultHost.await(() -> screen.getString(R.string.recovery_no_file).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBackupHoldsNoRecordsFromAnEarlierOne() throws Exception {
        Folder folder = new Folder();
        folder.name = "Trip";
        folder.key = "trip";
        FolderDao.getInstance().saveFolder(folder);
        DataBackUpActivity screen = Robolectric.buildActivity(DataBackUpActivity.class).setup().get();
        confirm(screen, R.id.backup_btn);
        VaultHost.await(() -> screen.findViewById(R.id.backup_info_view).getVisibility() == View.VISIBLE);
        confirm(screen, R.id.recovery_del_btn);
        // The first backup is deleted before the folder goes, so the second backup's record entry
        // has to be "[]" with nothing carried over.
        FolderDao.getInstance().deleteFolder(folder);
        confirm(screen, R.id.backup_btn);
        VaultHost.await(() -> screen.findViewById(R.id.backup_info_view).getVisibility() == View.VISIBLE);
        try (ZipFile zip = new ZipFile(new File(root, "bingo_backup/bp_backup.dat"))) {
            assertEquals("[]", new String(zip.getInputStream(zip.getEntry("bingo_privacy_folder")).readAllBytes()));
        }
    }

    @Test
    public void aRestoreFromTheOneCardWithABackupFinishes() throws Exception {
        VaultHost.mount();
        // Mounting a second time gives two writable paths. With the backup on the first path
        // deleted, restore is still expected to succeed.
        List<String> paths = StoragePaths.getInstance().getWritablePathsForced();
        assertEquals(2, paths.size());
        DataBackUpActivity screen = Robolectric.buildActivity(DataBackUpActivity.class).setup().get();
        confirm(screen, R.id.backup_btn);
        VaultHost.await(() -> screen.findViewById(R.id.backup_info_view).getVisibility() == View.VISIBLE);
        assertTrue(new File(paths.get(0), "bingo_backup/bp_backup.dat").delete());
        confirm(screen, R.id.recovery_btn);
        VaultHost.await(() -> screen.getString(R.string.recovery_success_hint).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDamagedRecordFileInTheBackupFailsTheRestore() throws Exception {
        File records = new File(card, "bingo_privacy_folder");
        // A truncated JSON array is zipped as the only entry, so restore has to fail with a toast
        // that starts with recovery_fail_info.
        Files.write(records.toPath(), "[{\"name\":".getBytes());
        new File(root, "bingo_backup").mkdirs();
        ZipUtils.zipFiles(new File[]{records}, new File(root, "bingo_backup/bp_backup.dat"));
        DataBackUpActivity screen = Robolectric.buildActivity(DataBackUpActivity.class).setup().get();
        confirm(screen, R.id.recovery_btn);
        VaultHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(screen.getString(R.string.recovery_fail_info)));
    }
}
