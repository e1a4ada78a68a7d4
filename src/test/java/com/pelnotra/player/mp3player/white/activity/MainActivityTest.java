package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.albums.ui.HomeFragment;
import app.albums.ui.LibraryFragment;
import app.subtitle.download.SleepTimerDialog;
import app.ui.actions.DeferredActionRunnable;
import app.ui.album.AlbumFragment;

/**
 * The main screen up to its package-name check, which finishes it half a second after start
 * (the check stays in force, so everything else is looked at before then).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    MainActivity start(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    Fragment page(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("frMain");
    }

    @Test
    public void withoutPermissionTheHomePageAsksAndAGrantShowsTheLibrary() {
        MainActivity a = start(false);
        assertTrue(page(a) instanceof HomeFragment);
        assertNull(a.serviceBinding);
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(123, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.serviceBinding);
        assertTrue(page(a) instanceof LibraryFragment);
    }

    @Test
    public void withPermissionTheServiceIsBoundAndTheLibraryShown() {
        MainActivity a = start(true);
        assertNotNull(a.serviceBinding);
        assertTrue(page(a) instanceof LibraryFragment);
        assertEquals(0, a.currentPage);
    }

    @Test
    public void drawerRowsOpenTheirPages() {
        MainActivity a = start(true);
        new DeferredActionRunnable(a, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a) instanceof AlbumFragment);

        new DeferredActionRunnable(a, 3).run();
        assertEquals(Activity_queue.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        new DeferredActionRunnable(a, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("") instanceof SleepTimerDialog);
    }

    @Test
    public void theMainScreenClosesItselfHalfASecondAfterStartUnderThisPackageName() {
        MainActivity a = start(true);
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());
    }
}
