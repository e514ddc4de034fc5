/*
 * Hides files through the picker of each folder screen by handing the picker's result straight
 * back as a list_result path list. It then waits for the rows to appear and checks that the
 * originals are gone. Other tests open a hidden file and compare its bytes, and check restore with
 * a conflicting file followed by moving the last row to another folder. restoreBothThenMoveTheRest
 * serves the files and video screens alike; it takes view ids because each screen uses its own
 * controls. VaultHost supplies the mount, file writes and waiting.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Hiding videos, other files and audio from their pickers; opening, restoring and moving hidden files. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFileActivityTest {

    private static RecyclerView hideFrom(Activity activity, int list, Intent picker, File... files) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        // The result must answer the exact intent the activity started for a result, or the runner
        // cannot match it to a request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_result", paths));
        RecyclerView items = activity.findViewById(list);
        // Hiding finishes later, so await polls until the list holds one row per file, for example
        // 2 for a.pdf and b.pdf.
        VaultHost.await(() -> items.getAdapter().getItemCount() == files.length);
        for (File file : files) {
            assertFalse(file.exists());
        }
        return items;
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out; without this,
     * findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Two hidden files, a new file at the first one's place: restoring both keeps that one listed;
     * moving it to the other folder leaves the empty notice. ids: select mode, select all,
     * restore, move, empty notice.
     */
    private static void restoreBothThenMoveTheRest(Activity activity, RecyclerView items, File taken, int... ids) throws Exception {
        // A new 5-byte file takes the first file's old path, so restoring that one fails and its
        // row stays.
        VaultHost.write(taken, 5);
        // Enter select mode, select all and restore, then confirm in the dialog.
        click(activity, ids[0], ids[1], ids[2]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the list shrinks, then requires exactly one row: the file whose place was
        // taken.
        VaultHost.await(() -> items.getAdapter().getItemCount() < 2);
        assertEquals(1, items.getAdapter().getItemCount());

        // Selects the remaining row and opens the move dialog, whose folder list needs a layout
        // before its first row can be tapped.
        click(activity, ids[0], ids[1], ids[3]);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView folders = picker.findViewById(R.id.list_folders);
        layout(folders);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, items.getAdapter().getItemCount());
        // Once the list is empty the screen shows its empty notice.
        assertEquals(View.VISIBLE, activity.findViewById(ids[4]).getVisibility());
    }

    /**
     * The second folder gets the type of the screen under test, 2 for files and 1 for videos, so
     * the move dialog has a target.
     */
    private static void saveOtherFolder(int type) {
        Folder other = new Folder();
        other.key = "other";
        other.name = "Other";
        other.type = type;
        FolderDao.getInstance().saveFolder(other);
    }

    @Test
    public void hideAndOpenOtherFile() throws Exception {
        File root = VaultHost.mount();
        File doc = new File(root, "Docs/report.pdf");
        // Writes 2000 bytes and keeps them, so the opened copy can be compared byte for byte.
        byte[] original = VaultHost.write(doc, 2000);
        PrivacyFileActivity activity = Robolectric.buildActivity(PrivacyFileActivity.class, new Intent()
                .putExtra("folder_name", "Files").putExtra("folder_key", "0").putExtra("filetype", 2)).setup().get();
        // The add button opens the file browser, whose intent is then answered by hideFrom.
        activity.findViewById(R.id.btn_add).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExplorActivity.class.getName(), browser.getComponent().getClassName());

        RecyclerView items = hideFrom(activity, R.id.file_list, browser, doc);
        // The row is stored under the vault root with type 2 in folder "0" and keeps the original
        // name.
        PrivacyFile row = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 2, "0").get(0);
        assertEquals("report.pdf", row.name);
        layout(items);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The item's filePath points at the decoded copy, whose bytes must equal the original.
        PrivacyFile shown = ((com.quaviro.privacy.adapter.MediaRecyclerAdapter) items.getAdapter()).getItems().get(0);
        assertArrayEquals(original, Files.readAllBytes(new File(shown.filePath).toPath()));
    }

    @Test
    public void hideAudioFromAudioPicker() throws Exception {
        File root = VaultHost.mount();
        File song = new File(root, "Music/song.mp3");
        VaultHost.write(song, 10);
        PrivacyAudioActivity activity = Robolectric.buildActivity(PrivacyAudioActivity.class, new Intent()
                .putExtra("folder_name", "Audio").putExtra("folder_key", "0").putExtra("filetype", 3)).setup().get();
        // On the audio screen the add button opens AddAudioActivity as the picker.
        activity.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAudioActivity.class.getName(), picker.getComponent().getClassName());

        hideFrom(activity, R.id.file_list, picker, song);
        assertEquals(1, FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 3, "0").size());
    }

    @Test
    public void hideVideoFromGallery() throws Exception {
        File root = VaultHost.mount();
        File video = new File(root, "DCIM/clip.mp4");
        VaultHost.write(video, 10);
        Activity activity = Robolectric.buildActivity(PrivacyVideoActivity.class, new Intent()
                .putExtra("folder_name", "Videos").putExtra("folder_key", "0")).setup().get();
        // The video screen's add button opens a menu; the gallery entry starts a picker with
        // key_type 1.
        activity.findViewById(R.id.add).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(R.id.add_from_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, gallery.getIntExtra("key_type", 0));

        hideFrom(activity, R.id.recycler_view, gallery, video);
        assertEquals("clip.mp4", FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 1, "0").get(0).name);
    }

    @Test
    public void restoreKeepsFailedFileAndMovingAllShowsEmptyNotice() throws Exception {
        File root = VaultHost.mount();
        // A second folder of type 2, so the move has somewhere to go.
        saveOtherFolder(2);
        File a = new File(root, "Docs/a.pdf");
        File b = new File(root, "Docs/b.pdf");
        VaultHost.write(a, 10);
        VaultHost.write(b, 10);
        PrivacyFileActivity activity = Robolectric.buildActivity(PrivacyFileActivity.class, new Intent()
                .putExtra("folder_name", "Files").putExtra("folder_key", "0").putExtra("filetype", 2)).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        // Two files are hidden, so the restore step starts from two rows.
        RecyclerView items = hideFrom(activity, R.id.file_list, shadowOf(activity).getNextStartedActivity(), a, b);
        restoreBothThenMoveTheRest(activity, items, a, R.id.start_select, R.id.select_all, R.id.recover_btn,
                R.id.move_bt, R.id.empty_view);
    }

    @Test
    public void unhideKeepsFailedVideoAndMovingAllShowsEmptyNotice() throws Exception {
        File root = VaultHost.mount();
        saveOtherFolder(1);
        File a = new File(root, "DCIM/a.mp4");
        File b = new File(root, "DCIM/b.mp4");
        VaultHost.write(a, 10);
        VaultHost.write(b, 10);
        Activity activity = Robolectric.buildActivity(PrivacyVideoActivity.class, new Intent()
                .putExtra("folder_name", "Videos").putExtra("folder_key", "0")).setup().get();
        activity.findViewById(R.id.add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_from_gallery).performClick();
        RecyclerView items = hideFrom(activity, R.id.recycler_view, shadowOf(activity).getNextStartedActivity(), a, b);
        // The video screen's controls take the same roles: toolbar enters select mode, unhide
        // restores, move_to_folder moves and fingerprint_layout is the empty notice.
        restoreBothThenMoveTheRest(activity, items, a, R.id.toolbar, R.id.select_all, R.id.unhide,
                R.id.move_to_folder, R.id.fingerprint_layout);
    }
}
