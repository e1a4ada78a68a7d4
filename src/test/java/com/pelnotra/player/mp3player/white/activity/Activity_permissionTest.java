package com.pelnotra.player.mp3player.white.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.pelnotra.player.mp3player.white.start.MediaPlaybackService;

/**
 * Opens Activity_permission with a what_permission extra and checks the permission request it
 * makes under that code. Code 2424 requests exactly storagePermissions. Code 2425 also requests
 * under its own code, and a granted RECORD_AUDIO result starts MainActivity and finishes the
 * screen. open marks the playback service as running before building the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_permissionTest {

    Activity_permission open(int what) {
        // Set before setup, so the activity's start-up reads the service as running.
        MediaPlaybackService.serviceRunning = true;
        Intent i = new Intent().putExtra("what_permission", what);
        return Robolectric.buildActivity(Activity_permission.class, i).setup().get();
    }

    @Test
    public void storageAsksReadAndWriteUnderCode2424() {
        // The shadow keeps the most recent requestPermissions call with its code and permission
        // array.
        ShadowActivity.PermissionsRequest r = shadowOf(open(2424)).getLastRequestedPermission();
        assertEquals(2424, r.requestCode);
        assertArrayEquals(Activity_permission.storagePermissions, r.requestedPermissions);
    }

    @Test
    public void grantedRecordPermissionOpensTheMainScreen() {
        Activity_permission a = open(2425);
        assertEquals(2425, shadowOf(a).getLastRequestedPermission().requestCode);
        // Delivers a grant for code 2425 directly, as the system would after the dialog.
        a.onRequestPermissionsResult(2425, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Having launched the main screen, the permission screen closes itself.
        assertTrue(a.isFinishing());
    }
}
