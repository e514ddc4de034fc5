/*
 * UI tests for PictureViewActivity. Tapping a picture in the PrivacyPictureActivity grid starts
 * the viewer for a result, and the test replays that intent to build it. The viewer pages with a
 * ViewPager whose indicator reads position/count. Its option menu restores (menu_export) or
 * deletes the shown picture after a confirm dialog. The tests also check that the page past the
 * last picture offers nothing to act on, and that a picture whose restore fails stays in the
 * viewer.
 */
package com.quaviro.privacy.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.ViewerHost;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.ui.PrivacyPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureViewActivityTest {

    /**
     * Counts the paths whose file exists and holds exactly ViewerHost.content(), which is how the
     * tests count pictures put back by a restore.
     */
    private static int restoredCount(List<String> paths) throws Exception {
        int n = 0;
        for (String path : paths) {
            if (new File(path).exists() && Arrays.equals(ViewerHost.content(), Files.readAllBytes(new File(path).toPath()))) {
                n++;
            }
        }
        return n;
    }

    /** Opens the viewer's menu and confirms the given entry. */
    private static void confirm(PictureViewActivity viewer, int entry) {
        // Clicks the option button, picks the entry from the viewer's menuPopup, and presses the
        // positive button of the latest dialog.
        viewer.findViewById(R.id.iv_option).performClick();
        viewer.menuPopup.getContentView().findViewById(entry).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pagesThroughTheFolderThenRestoresAndDeletesTheShownPicture() throws Exception {
        File root = VaultHost.mount();
        List<String> paths = ViewerHost.hide(root, "DCIM", 0, "a.jpg", "b.jpg", "c.jpg");
        PrivacyPictureActivity folder = Robolectric.buildActivity(PrivacyPictureActivity.class,
                new Intent().putExtra("folder_name", "Pictures").putExtra("folder_key", "0")).setup().get();
        RecyclerView grid = folder.findViewById(R.id.recycler);
        ViewerHost.row(grid, 0).findViewById(R.id.backgroundView).performClick();
        Intent started = shadowOf(folder).getNextStartedActivityForResult().intent;
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, started).setup().get();
        TextView indicator = viewer.findViewById(R.id.txtPhotoIndicator);
        assertEquals("1/3", indicator.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.vp_whole_image)).setCurrentItem(1);
        // Page 1 is the second of three pictures, so the indicator reads 2/3.
        assertEquals("2/3", indicator.getText().toString());

        // Restoring the shown picture writes one file back and removes it from the grid (3 to 2).
        // The viewer stays on the next picture, now counted 2/2.
        confirm(viewer, R.id.menu_export);
        VaultHost.await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(1, restoredCount(paths));
        assertEquals("2/2", indicator.getText().toString());

        // Delete drops the grid to one row without writing any file back, so restoredCount stays
        // at 1.
        confirm(viewer, R.id.menu_delete);
        VaultHost.await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, "0").size());
        assertEquals(1, restoredCount(paths));
    }

    @Test
    public void theEndPageHasNoPictureToShareRestoreOrDelete() throws Exception {
        File root = VaultHost.mount();
        ViewerHost.hide(root, "DCIM", 0, "a.jpg");
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("folderkey", "0")).setup().get();
        ((ViewPager) viewer.findViewById(R.id.vp_whole_image)).setCurrentItem(1);
        // With one picture, item 1 is the end page past it. Share, restore and delete are each
        // tried there.
        for (int entry : new int[]{R.id.menu_share, R.id.menu_export, R.id.menu_delete}) {
            viewer.findViewById(R.id.iv_option).performClick();
            viewer.menuPopup.getContentView().findViewById(entry).performClick();
        }
        // No dialog and no started activity, and the single hidden row is still present.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals(1, FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, "0").size());
    }

    @Test
    public void aPictureThatIsNotRestoredStaysInTheViewer() throws Exception {
        File root = VaultHost.mount();
        // new files now hold both pictures' old places
        for (String path : ViewerHost.hide(root, "DCIM", 0, "a.jpg", "b.jpg")) {
            // A one-byte file now sits at each original path, so a restore finds that place taken.
            Files.write(new File(path).toPath(), new byte[]{1});
        }
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class,
                new Intent().putExtra("folderkey", "0")).setup().get();
        confirm(viewer, R.id.menu_export);
        // Waits until the progress dialog has been created and then dismissed. The indicator still
        // reading 1/2 shows the picture was not removed.
        VaultHost.await(() -> viewer.progressDialog != null && !viewer.progressDialog.isShowing());
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.txtPhotoIndicator)).getText().toString());
    }
}
