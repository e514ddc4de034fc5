/*
 * Drives the folder screen end to end under Robolectric. It first hides one picture through
 * AppLockTableUpgrader so the vault already holds one folder. It then opens PrivacyFolderActivity,
 * adds a folder through the add dialog, renames and deletes it through the long-press menu, and
 * picks the first folder's cover in CoverActivity. Each step is checked on the grid and in
 * FolderDao, queried under the mounted root. Every confirmation made with a dialog's positive
 * button is followed by idle(), so the work it posts lands before the asserts read the database or
 * the grid.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.manager.AppLockTableUpgraderTest;
import com.quaviro.privacy.manager.AppLockTableUpgrader;
import com.quaviro.privacy.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The folders of one type: create, rename, set cover, delete. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFolderActivityTest {

    /**
     * Advances the shadow main looper by 500 ms and runs every task due in that span, so work
     * posted with a delay after a dialog closes also executes before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Long-presses the folder at position and taps an entry of its menu. */
    private static void menu(GridView grid, int position, int entry) {
        // The position is a child index of the grid, so the grid must already have built that row;
        // the popup is a PopupWindow, so it is fetched as the latest one shown by the application
        // rather than found inside the grid.
        grid.getChildAt(position).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    private static void enterName(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.addAlbumName)).setText(name);
        // Pressing OK and then idling lets the rename reach the database before the caller queries
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createRenameCoverAndDeleteFolders() throws Exception {
        // Hiding one picture and waiting for the recorder's imported field makes sure one folder
        // exists before the screen opens, which the later count of one depends on.
        File root = VaultHost.mount();
        File picture = new File(root, "DCIM/a.jpg");
        VaultHost.write(picture, 50);
        AppLockTableUpgraderTest.Recorder hidden = new AppLockTableUpgraderTest.Recorder();
        AppLockTableUpgrader.getInstance().importFiles(Collections.singletonList(picture.getPath()), hidden, 0, "0");
        VaultHost.await(() -> hidden.imported != null);

        PrivacyFolderActivity activity;
        // The folders load on their own thread: the screen opens while the storage list is busy.
        synchronized (StoragePaths.getInstance()) {
            activity = Robolectric.buildActivity(PrivacyFolderActivity.class,
                    new Intent().putExtra("type_key", 0)).setup().get();
            // Inside the block the adapter must still be null, which shows the list is filled
            // after setup returns rather than during it.
            assertNull(((GridView) activity.findViewById(R.id.photoList)).getAdapter());
        }
        GridView grid = activity.findViewById(R.id.photoList);
        // await polls until the loader sets the adapter, and idle then runs the pending
        // main-thread work so the grid's rows exist before they are counted and clicked.
        VaultHost.await(() -> grid.getAdapter() != null);
        idle();
        assertEquals(1, grid.getAdapter().getCount());

        activity.findViewById(R.id.addBtn).performClick();
        // The create dialog is the AndroidX AlertDialog and so is read through ShadowDialog; the
        // rename and delete dialogs are framework AlertDialogs taken from ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog create = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.addAlbumName)).setText("Trips");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Folder> folders = FolderDao.getInstance().queryFoldersByType(root.getPath(), 0);
        // Two folders of type 0 now exist, the imported one plus Trips; none of type 1 shows the
        // new folder took the screen's type_key of 0, and the grid shows both rows.
        assertEquals(2, folders.size());
        assertEquals(0, FolderDao.getInstance().queryFoldersByType(root.getPath(), 1).size());
        assertEquals(2, grid.getChildCount());

        menu(grid, 1, R.id.itemRename);
        enterName(ShadowAlertDialog.getLatestAlertDialog(), "Holidays");
        // Grid position 1 and index 1 of the query both name the new folder, so the test relies on
        // grid order and query order agreeing.
        assertEquals("Holidays", FolderDao.getInstance().queryFoldersByType(root.getPath(), 0).get(1).name);

        // Position 0 is folder "0", the one holding the hidden picture, so its cover picker shows
        // that picture first.
        menu(grid, 0, R.id.itemCover);
        Intent coverIntent = shadowOf(activity).getNextStartedActivity();
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, coverIntent).setup().get();
        GridView files = cover.findViewById(R.id.cover_grid);
        // getView builds a standalone row for position 0 and clicks its click_view directly, so
        // the cover grid never has to be laid out.
        files.getAdapter().getView(0, null, files).findViewById(R.id.click_view).performClick();
        cover.findViewById(R.id.cover_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        // The chosen cover is stored as the picture's original path, not its place inside the
        // vault.
        assertEquals(picture.getPath(), FolderDao.getInstance().queryFolderByKey(root.getPath(), "0").cover);

        menu(grid, 1, R.id.itemDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting position 1 leaves only folder "0", both in the database and in the adapter.
        assertEquals(1, FolderDao.getInstance().queryFoldersByType(root.getPath(), 0).size());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
