package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** J8, J9, J10: hiding videos, other files and audio from their pickers; opening a hidden file. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyFileActivityTest {

    private static RecyclerView hideFrom(Activity activity, int list, Intent picker, File file) throws Exception {
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("list_result", new ArrayList<>(Collections.singletonList(file.getPath()))));
        RecyclerView items = activity.findViewById(list);
        VaultHost.await(() -> items.getAdapter().getItemCount() == 1);
        assertFalse(file.exists());
        return items;
    }

    @Test
    public void hideAndOpenOtherFile() throws Exception {
        File root = VaultHost.mount();
        File doc = new File(root, "Docs/report.pdf");
        byte[] original = VaultHost.write(doc, 2000);
        PrivacyFileActivity activity = Robolectric.buildActivity(PrivacyFileActivity.class, new Intent()
                .putExtra("folder_name", "Files").putExtra("folder_key", "0").putExtra("filetype", 2)).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileExplorActivity.class.getName(), browser.getComponent().getClassName());

        RecyclerView items = hideFrom(activity, R.id.file_list, browser, doc);
        PrivacyFile row = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 2, "0").get(0);
        assertEquals("report.pdf", row.name);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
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
        activity.findViewById(R.id.add).performClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(R.id.add_from_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, gallery.getIntExtra("key_type", 0));

        hideFrom(activity, R.id.recycler_view, gallery, video);
        assertEquals("clip.mp4", FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 1, "0").get(0).name);
    }
}
