/*
 * Exercises the picture grid of one folder under Robolectric. hideInAlbum drives the real add
 * flow: the add dialog launches MediaActivity, and the test feeds back a result with the chosen
 * paths, after which the pictures leave their places and are stored scrambled under the vault
 * root. act then ticks one picture in selection mode and presses move, restore or delete, with
 * confirm and moveToOther answering the dialogs that follow. Checks read FolderDao rows under the
 * mounted root, the files on disk and the adapter count. The other two tests cover recreation
 * after a viewer deletion and a restore that fails for one picture.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.event.ItemRemovedEvent;
import com.quaviro.privacy.util.MediaHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hide pictures into a folder, then move, restore and delete them from the folder's grid. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPictureActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Measures and lays out at a fixed 1080x1920 so the RecyclerView binds its view holders;
     * without this, findViewHolderForAdapterPosition finds no holder in a test that never draws.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Enters selection mode, ticks the picture at position and taps the action. */
    private static void act(Activity activity, int position, int action) {
        activity.findViewById(R.id.select_all).performClick();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        layout(grid);
        // The position is an adapter position counted after earlier moves and restores have shrunk
        // the list.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.backgroundView).performClick();
        activity.findViewById(action).performClick();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Callers idle or await afterwards, because the work this button starts finishes later.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<PrivacyFile> rows(File root, String key) {
        // Rows of type 0 in the folder with this key, as stored under the mounted root.
        return FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 0, key);
    }

    /** Saves a second album, "other", then opens album "0" and hides the pictures at paths into it. */
    private static Activity hideInAlbum(ArrayList<String> paths) throws Exception {
        Folder other = new Folder();
        other.key = "other";
        other.name = "Other";
        // The second folder must exist before the picture screen opens so the move dialog has a
        // target; moveToOther relies on it being the first entry that dialog lists.
        FolderDao.getInstance().saveFolder(other);
        Activity activity = Robolectric.buildActivity(PrivacyPictureActivity.class, new Intent()
                .putExtra("folder_name", "Album").putExtra("folder_key", "0")).setup().get();
        idle();
        activity.findViewById(R.id.btn_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_album).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), gallery.getComponent().getClassName());
        // receiveResult hands the activity the picker's result as if MediaActivity had returned,
        // with the paths under list_result.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_result", paths));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Hiding finishes off the main thread, so the helper waits until the grid shows one item
        // per path.
        VaultHost.await(() -> grid.getAdapter().getItemCount() == paths.size());
        return activity;
    }

    /** Moves the ticked pictures to the first other album. */
    private static void moveToOther() {
        // The move dialog's folder list is laid out first so its first holder exists, and clicking
        // it picks the target before the confirm.
        RecyclerView folders = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_folders);
        layout(folders);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();
        idle();
    }

    @Test
    public void hideMoveRestoreAndDeletePictures() throws Exception {
        File root = VaultHost.mount();
        ArrayList<String> paths = new ArrayList<>();
        List<byte[]> originals = new ArrayList<>();
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.jpg")) {
            File file = new File(root, "DCIM/" + name);
            originals.add(VaultHost.write(file, 1500));
            paths.add(file.getPath());
        }

        Activity activity = hideInAlbum(paths);
        RecyclerView grid = activity.findViewById(R.id.recycler);

        // Shown thumbnails are decoded copies in temp; the app puts them back when the folder closes.
        MediaHelper.restoreTempFiles();
        // All three rows sit in folder "0".
        List<PrivacyFile> hidden = rows(root, "0");
        assertEquals(3, hidden.size());
        for (PrivacyFile file : hidden) {
            assertFalse(new File(file.path).exists());
            // cachePath is relative to the root, so it is appended to it to reach the stored
            // bytes.
            byte[] stored = Files.readAllBytes(new File(root + file.cachePath).toPath());
            // Rows are matched to their originals by path rather than by position, and the stored
            // first byte must be the bitwise NOT of the original's; for example, 0x0F is stored as
            // 0xF0.
            assertEquals((byte) ~originals.get(paths.indexOf(file.path))[0], stored[0]);
        }

        act(activity, 0, R.id.tv_move);
        moveToOther();
        assertEquals(2, rows(root, "0").size());
        // Moving the first picture leaves two in folder "0" and puts a.jpg, the first path, into
        // "other".
        assertEquals(paths.get(0), rows(root, "other").get(0).path);

        act(activity, 0, R.id.tv_restore);
        confirm();
        // Restoring the new first picture brings b.jpg back; the await needs both the file on disk
        // and a grid shrunk to one.
        VaultHost.await(() -> new File(paths.get(1)).exists() && grid.getAdapter().getItemCount() == 1);
        // Byte equality with the original shows the scrambling is undone on restore.
        assertArrayEquals(originals.get(1), Files.readAllBytes(new File(paths.get(1)).toPath()));

        // The last row is read before deleting, because its cachePath is needed once the row is
        // gone.
        PrivacyFile last = rows(root, "0").get(0);
        act(activity, 0, R.id.tv_delete);
        confirm();
        VaultHost.await(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(0, rows(root, "0").size());
        assertFalse(new File(root + last.cachePath).exists());
        // Delete removes the row and the stored file, and c.jpg does not reappear at its original
        // place.
        assertFalse(new File(paths.get(2)).exists());
    }

    @Test
    public void aRotatedFolderShowsOneGrid() throws Exception {
        VaultHost.mount();
        ActivityController<PrivacyPictureActivity> folder = Robolectric.buildActivity(PrivacyPictureActivity.class,
                new Intent().putExtra("folder_name", "Album").putExtra("folder_key", "0")).setup();
        EventBus.getDefault().post(new ItemRemovedEvent(1)); // the viewer deleted a picture
        // Recreating after the event must leave exactly one fragment in the manager, and leaving
        // with back still returns RESULT_OK.
        folder.recreate();
        assertEquals(1, folder.get().getSupportFragmentManager().getFragments().size());
        folder.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(folder.get()).getResultCode());
    }

    @Test
    public void restoreKeepsFailedPictureAndMovingAllShowsEmptyNotice() throws Exception {
        File root = VaultHost.mount();
        File a = new File(root, "DCIM/a.jpg");
        File b = new File(root, "DCIM/b.jpg");
        VaultHost.write(a, 100);
        VaultHost.write(b, 100);
        Activity activity = hideInAlbum(new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        VaultHost.write(a, 50); // a new picture at a's place: a cannot go back
        activity.findViewById(R.id.select_all).performClick();
        // select_all enters selection mode and tv_select_all ticks both pictures, so restore is
        // tried for a and b together.
        activity.findViewById(R.id.tv_select_all).performClick();
        activity.findViewById(R.id.tv_restore).performClick();
        confirm();
        VaultHost.await(() -> grid.getAdapter().getItemCount() < 2);
        // Waiting for the count to fall below two and then requiring exactly one shows b came back
        // while a, blocked by the new file, stays hidden.
        assertEquals(1, grid.getAdapter().getItemCount());

        act(activity, 0, R.id.tv_move);
        moveToOther();
        assertEquals(0, grid.getAdapter().getItemCount());
        // Moving the only remaining picture empties the folder, which must then show the empty
        // notice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
