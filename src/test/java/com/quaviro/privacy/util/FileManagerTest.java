/*
 * Checks that FileManager.moveFile removes the source and writes a copy of the same length whose
 * first 1024 bytes are bitwise inverted and whose other bytes are unchanged, and that restoreFile
 * puts the exact original back and removes the payload.
 */
package com.quaviro.privacy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviro.privacy.VaultHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void moveScramblesFirst1024BytesAndRestoreUndoesIt() throws Exception {
        File root = VaultHost.mount();
        File source = new File(root, "DCIM/photo.jpg");
        // 3000 bytes runs past 1024, so both the inverted head and the untouched tail are checked;
        // for example, 0x0F at index 5 is stored as 0xF0, while index 2000 is copied as is.
        byte[] original = VaultHost.write(source, 3000);
        File payload = new File(root, ".bingo_box/payload");

        assertTrue(FileManager.getInstance().moveFile(source.getPath(), payload.getPath()));
        assertFalse(source.exists());
        byte[] scrambled = Files.readAllBytes(payload.toPath());
        assertEquals(3000, scrambled.length);
        for (int i = 0; i < 3000; i++) {
            assertEquals("byte " + i, i < 1024 ? (byte) ~original[i] : original[i], scrambled[i]);
        }

        assertTrue(FileManager.getInstance().restoreFile(payload.getPath(), source.getPath()));
        assertFalse(payload.exists());
        assertArrayEquals(original, Files.readAllBytes(source.toPath()));
    }
}
