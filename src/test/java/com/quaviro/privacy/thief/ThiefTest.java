/*
 * Tests intruder capture. setUp mounts a card, stores the real PIN 123456, restarts the app lock,
 * installs a locked app labelled Mail, grants the camera permission and reports a front camera at
 * index 0. With capture on, two wrong PIN entries on AppLockPasswordActivity start SlientActivity,
 * which finishes and leaves one photo in the thief folder. ThiefActivity then lists it, and
 * ThiefPictureActivity pages through such photos.
 */
package com.quaviro.privacy.thief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.applock.AppLockTestHost;
import com.quaviro.privacy.applock.ui.AppLockPasswordActivity;
import com.quaviro.privacy.ui.LockTestHost;
import com.quaviro.privacy.ui.SlientActivity;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.PasswordStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThiefTest {
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        LockTestHost.mount(sdcard.getRoot());
        PasswordStore.getInstance().setPasswordPattern(false).setRealPassword("123456").save();
        AppLockTestHost.restart();
        AppLockTestHost.installApp("com.example.mail", "Mail");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * Six taps of 9 fill the six-digit PIN, which never matches 123456. Idling lets the delayed
     * check run.
     */
    private static void typeWrongPin(AppLockPasswordActivity screen) {
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.action_9).performClick();
        }
        LockTestHost.idle(1000);
    }

    @Test
    public void twoWrongTriesWithCaptureOnTakeAPhotoTheIntruderListShows() {
        AppConfig.getInstance().setThiefEnabled(true);
        Intent lock = new Intent(app, AppLockPasswordActivity.class).putExtra("pkg", "com.example.mail");
        AppLockPasswordActivity screen = Robolectric.buildActivity(AppLockPasswordActivity.class, lock).setup().get();
        LockTestHost.idle(1000);
        typeWrongPin(screen);
        // The first wrong entry starts nothing; the capture comes only after the second.
        assertNull(shadowOf(app).getNextStartedActivity());
        typeWrongPin(screen);

        Intent silent = shadowOf(app).getNextStartedActivity();
        assertEquals(SlientActivity.class.getName(), silent.getComponent().getClassName());
        // SlientActivity is already finishing once it has been set up.
        assertTrue(Robolectric.buildActivity(SlientActivity.class, silent).setup().get().isFinishing());
        File[] photos = app.getExternalFilesDir("thief").listFiles();
        assertEquals(1, photos.length);
        // The photo name ends with @ and the label of the locked app.
        assertTrue(photos[0].getName().endsWith("@Mail"));

        ThiefActivity list = Robolectric.buildActivity(ThiefActivity.class).setup().get();
        LockTestHost.idle(1000);
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView info = recycler.getChildAt(0).findViewById(R.id.info_textview);
        // The list row text names the app taken from the photo name.
        assertEquals("Someone tried to open Mail", info.getText().toString());
    }

    @Test
    public void theViewerPagesThroughThePhotosToTheEndPage() throws Exception {
        File dir = app.getExternalFilesDir("thief");
        // One name ends in @Mail and the other has nothing after the @.
        assertTrue(new File(dir, "2024-01-01 10-00-00@Mail").createNewFile());
        assertTrue(new File(dir, "2024-01-02 10-00-00@").createNewFile());

        ThiefActivity list = Robolectric.buildActivity(ThiefActivity.class).setup().get();
        LockTestHost.idle(1000);
        ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        // Tapping the second row opens the viewer on that photo, so the indicator reads 2/2.
        Intent open = shadowOf(app).getNextStartedActivity();
        ThiefPictureActivity viewer = Robolectric.buildActivity(ThiefPictureActivity.class, open).setup().get();
        LockTestHost.idle(1000);
        TextView indicator = viewer.findViewById(R.id.page_indicator);
        assertEquals("2/2", indicator.getText().toString());

        uk.co.senab.photoview.HackyViewPager pager = viewer.findViewById(R.id.pager);
        // Item 2 is the page past the two photos. Its view_again button returns to item 0 (1/2),
        // and exit finishes the viewer.
        pager.setCurrentItem(2);
        LockTestHost.idle(1000);
        viewer.findViewById(R.id.view_again).performClick();
        LockTestHost.idle(1000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", indicator.getText().toString());
        viewer.findViewById(R.id.exit).performClick();
        assertTrue(viewer.isFinishing());
    }
}
