/*
 * Checks that PasswordStore values survive a store restart. The pattern flag, both passwords, the
 * email, the question and the answer are set through the chained setters, saved, and read back
 * after LockTestHost.restartStore, with the store file under a temporary card root. The raw file
 * must not contain the real password as plain text.
 */
package com.quaviro.privacy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaviro.privacy.ui.LockTestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PasswordStoreTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    @Test
    public void savedValuesAreLoadedAfterARestartAndNotKeptInPlainText() throws Exception {
        // Mounting a fresh temporary root first means no real password exists yet.
        LockTestHost.mount(sdcard.getRoot());
        assertFalse(PasswordStore.getInstance().hasRealPassword());
        PasswordStore store = PasswordStore.getInstance();
        store.setPasswordPattern(false).setRealPassword("135790").setFakePassword("246802")
                .setEmail("me@example.org").setPasswordProblem("first pet?");
        store.setPasswordAnswer("rex");
        // The checks after restartStore prove persistence only because save() runs after every
        // setter.
        store.save();

        LockTestHost.restartStore();
        PasswordStore loaded = PasswordStore.getInstance();
        assertTrue(loaded.hasRealPassword());
        assertFalse(loaded.isPasswordPattern());
        assertEquals("135790", loaded.getRealPassword());
        assertEquals("246802", loaded.getFakePassword());
        assertEquals("me@example.org", loaded.getEmail());
        assertEquals("first pet?", loaded.getPasswordProblem());
        assertEquals("rex", loaded.getPasswordAnswer());
        String file = new String(Files.readAllBytes(new File(sdcard.getRoot(), ".bingo_box/pas.ks").toPath()));
        // Only the real password is searched for in the file's bytes.
        assertFalse(file.contains("135790"));
    }
}
