/*
 * Checks that AppLockManager keeps its locked apps in storage. A lock added before a restart is
 * still reported after it, and a removal is also kept after the next restart, leaving the manager
 * empty.
 */
package com.quaviro.privacy.applock.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaviro.privacy.applock.AppLockTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {

    @Before
    public void setUp() {
        AppLockTestHost.restart();
    }

    @Test
    public void addedAppsStayLockedAcrossRestartsUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        AppLockInfo mail = new AppLockInfo();
        mail.pkg = "com.example.mail";
        mail.name = "Mail";
        AppLockManager.getInstance().addApp(context, mail);
        assertTrue(AppLockManager.getInstance().isLocked("com.example.mail"));
        assertFalse(AppLockManager.getInstance().isLocked("com.example.maps"));

        // Dropping the singletons discards anything held in memory, so this check passes only if
        // the lock was read back from the database.
        AppLockTestHost.restart();
        assertTrue(AppLockManager.getInstance().isLocked("com.example.mail"));
        AppLockManager.getInstance().removeApp(context, mail);
        assertFalse(AppLockManager.getInstance().isLocked("com.example.mail"));

        AppLockTestHost.restart();
        assertFalse(AppLockManager.getInstance().isLocked("com.example.mail"));
        // Once the only locked app is removed, the manager reports no locked apps at all.
        assertTrue(AppLockManager.getInstance().isEmpty());
    }
}
