package com.quaviro.privacy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaviro.privacy.R;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenHiddenFileTest {

    @Test
    public void openingAHiddenFileStartsAViewIntentWithItsType() throws Exception {
        File root = VaultHost.mount();
        ViewerHost.hide(root, "Documents", 2, "notes.txt");
        PrivacyFileActivity folder = Robolectric.buildActivity(PrivacyFileActivity.class, new Intent()
                .putExtra("folder_name", "Files").putExtra("folder_key", "0").putExtra("filetype", 2)).setup().get();

        ViewerHost.row(folder.findViewById(R.id.file_list), 0).performClick();
        Intent view = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The app that opens it reads the decoded copy through the file provider.
        try (InputStream in = folder.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(ViewerHost.content(), in.readAllBytes());
        }
    }
}
