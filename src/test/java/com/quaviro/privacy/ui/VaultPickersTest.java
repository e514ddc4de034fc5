/*
 * Drives the two pickers that return chosen paths under list_result. MediaActivity reads the media
 * index served by the MediaIndex provider, and FileExplorActivity lists the files under the
 * mounted root. Each picker test mounts the root, fills the source, opens the picker, ticks rows
 * through click and presses bt_select_finish, then reads the result code and intent from the
 * shadow. A third test calls MediaHelper directly to show that an index row without a path is
 * skipped.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.util.MediaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The gallery picker and the file browser hand back the paths the user ticks. */
@RunWith(RobolectricTestRunner.class)
public class VaultPickersTest {

    /** The phone's media index, as the device's media provider serves it: the images on the card. */
    public static class MediaIndex extends VaultHost.MediaProvider {
        /**
         * Paths the provider serves, set by each test before the provider is registered; a null
         * entry yields a row with a null name and a null path.
         */
        static String[] images = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Image and video URIs get the same rows, so listImageFolders and listVideoFolders see
            // identical data; any other URI gets an empty cursor.
            if (uri.getPath().contains("images") || uri.getPath().contains("video")) {
                for (int i = 0; i < images.length; i++) {
                    // addRow requires the projection to have exactly three columns, filled as
                    // index, file name and path.
                    cursor.addRow(new Object[]{i, images[i] == null ? null : new File(images[i]).getName(), images[i]});
                }
            }
            return cursor;
        }
    }

    private static void click(android.widget.AdapterView<?> list, int position, int id) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // getView builds a fresh row for the position, so the list need not be laid out; an id of
        // 0 clicks the whole row, and any other id clicks that child.
        android.view.View row = adapter.getView(position, null, list);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void galleryReturnsTickedPictures() throws Exception {
        File root = VaultHost.mount();
        String a = root + "/DCIM/a.jpg", b = root + "/DCIM/b.jpg", c = root + "/Pictures/c.jpg";
        MediaIndex.images = new String[]{a, b, c};
        // Registering under MediaStore.AUTHORITY makes the picker's media queries reach
        // MediaIndex.
        Robolectric.buildContentProvider(MediaIndex.class).create(MediaStore.AUTHORITY);

        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("key_type", 0)).setup().get();
        GridView albums = activity.findViewById(R.id.lv_family_files);
        // a and b share DCIM while c is in Pictures, so the picker shows two albums.
        assertEquals(2, albums.getAdapter().getCount());
        click(albums, 0, 0);
        GridView pictures = activity.findViewById(R.id.gv_select_album);
        click(pictures, 0, R.id.backgroundView);
        click(pictures, 1, R.id.backgroundView);
        activity.findViewById(R.id.bt_select_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected result shows album 0 opens DCIM, whose first two pictures are a then b,
        // returned in tick order.
        assertEquals(Arrays.asList(a, b), shadowOf(activity).getResultIntent().getStringArrayListExtra("list_result"));
    }

    @Test
    public void aMediaRowWithoutPathIsSkipped() throws Exception {
        File root = VaultHost.mount();
        MediaIndex.images = new String[]{null, root + "/DCIM/a.jpg"};
        Robolectric.buildContentProvider(MediaIndex.class).create(MediaStore.AUTHORITY);
        // The null row is dropped, so only DCIM is counted, once for images and once for videos.
        assertEquals(1, MediaHelper.listImageFolders(RuntimeEnvironment.getApplication()).size());
        assertEquals(1, MediaHelper.listVideoFolders(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void fileBrowserReturnsTickedFiles() throws Exception {
        File root = VaultHost.mount();
        VaultHost.write(new File(root, "Docs/x.pdf"), 5);
        VaultHost.write(new File(root, "Docs/y.txt"), 5);

        FileExplorActivity activity = Robolectric.buildActivity(FileExplorActivity.class,
                new Intent().putExtra("type_key", 2)).setup().get();
        ListView list = activity.findViewById(R.id.lv_family_files);
        // Row 0 is the header; folders come first.
        int docs = 1;
        // The scan starts after the header and stops one short of the last row; docs stays 1 if no
        // name matches.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            if ("Docs".equals(((com.quaviro.privacy.model.TipText) list.getAdapter().getItem(i)).name)) {
                docs = i;
            }
        }
        click(list, docs, 0);
        // Inside Docs, row 2 is expected to be y.txt, and clicking a file row ticks it.
        click(list, 2, 0);
        activity.findViewById(R.id.bt_select_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(root + "/Docs/y.txt"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("list_result"));
    }
}
