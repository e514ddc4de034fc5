/*
 * Checks that a file path is matched to its own storage root even when another root's path is a
 * string prefix of it, both when looking up the writable root and when stripping that root from
 * the path. The two volumes are registered on Robolectric's shadow StorageManager.
 */
package com.quaviro.privacy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aPathBelongsToItsOwnVolumeWhenAnotherRootIsItsPrefix() throws Exception {
        // the host's part: two cards, "sd1" and "sd10"
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Both names are needed: "sd1" is a string prefix of "sd10", so a path under sd10 also
        // starts with the sd1 root's text.
        for (String name : new String[]{"sd1", "sd10"}) {
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, dir.newFolder(name), name,
                    UserHandle.getUserHandleForUid(0), "mounted").build());
        }
        // Index 1 expects the volumes in the order they were added, making it the sd10 root.
        String sd10 = StoragePaths.getInstance().getWritablePathsForced().get(1);
        assertEquals(sd10, StoragePaths.getInstance().getWritableRoot(sd10 + "/a.jpg"));
        // Only the sd10 root is removed, leaving "/a.jpg"; taking off the sd1 root instead would
        // leave "0/a.jpg".
        assertEquals("/a.jpg", MediaHelper.removeRootPrefix(sd10 + "/a.jpg"));
    }
}
