/*
 * Hides one text file in the vault, then taps the first row of the Files folder and checks the
 * intent it starts. The intent must be a VIEW with type text/plain. Its data must be the
 * FileProvider URI of a temp copy whose bytes equal the hidden content. VaultHost mounts the card
 * and ViewerHost hides the file and supplies the expected bytes.
 */
package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.ViewerHost;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.MediaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenHiddenFileTest {

    @Test
    public void openingAHiddenFileStartsAViewIntentWithItsType() throws Exception {
        File root = VaultHost.mount();
        ViewerHost.hide(root, "Documents", 2, "notes.txt");
        // Folder key "0" and filetype 2 match the type used to hide the file and the later query.
        PrivacyFileActivity folder = Robolectric.buildActivity(PrivacyFileActivity.class, new Intent()
                .putExtra("folder_name", "Files").putExtra("folder_key", "0").putExtra("filetype", 2)).setup().get();

        ViewerHost.row(folder.findViewById(R.id.file_list), 0).performClick();
        // The viewer is started for a result, so it is taken from that queue and not the plain
        // started-activity queue.
        Intent view = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // It points through the file provider at the decoded temp copy of the hidden file.
        PrivacyFile row = FolderDao.getInstance().queryPrivaciesByFolder(root.getPath(), 2, "0").get(0);
        // The temp copy is named after the row's cache file under the vault root, so its path can
        // be rebuilt here.
        File temp = new File(MediaHelper.tempFilePath(root.getPath(), new File(row.cachePath).getName()));
        assertArrayEquals(ViewerHost.content(), Files.readAllBytes(temp.toPath()));
        assertEquals(FileProvider.getUriForFile(folder, "com.quaviro.privacy.fileprovider", temp), view.getData());
    }
}
