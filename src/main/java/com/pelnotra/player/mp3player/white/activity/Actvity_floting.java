/*
 * Entry activity that receives a media URI and prepares it for floating playback. It first secures
 * the overlay permission, through the system settings screen with request code 2084, then storage
 * permissions through EasyPermissions with code 123. It then starts an AlbumIdQueryHandler query
 * that depends on the URI scheme. A URI whose scheme is empty skips the query and starts the
 * fltser service directly. The activity closes when no intent or data is present or the overlay
 * permission is refused.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.Nullable;

import app.mediautil.MediaUtils;
import app.ui.actions.AlbumIdQueryHandler;
import com.pelnotra.player.mp3player.white.servce.fltser;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class Actvity_floting extends  PermissionActivity {
    public Uri dataUri;
    /**
     * -1 means no media id is known; it is sent to the service as a decimal string, for example
     * "-1".
     */
    public long mediaId = -1;

    /**
     * EasyPermissions calls this again once request 123 is granted, so it must work both before
     * and after the grant.
     */
    @AfterPermissionGranted(123)
    public void SDpermissionReq() {
        if (hasStoragePermissions()) {
            if (dataUri != null) {

                String scheme = dataUri.getScheme();
                if (!scheme.isEmpty()) {

                    AsyncQueryHandler handler = new AlbumIdQueryHandler(this, getContentResolver());

                    // MediaStore content URIs are queried for title and artist only; other
                    // providers are queried with a null projection, meaning all columns.
                    if (scheme.equals("content")) {

                        if (dataUri.getAuthority().equals(MediaStore.AUTHORITY)) {

                            String[] columns = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST};

                            handler.startQuery(0, null, dataUri, columns,
                                    null, null, null);
                        } else {
                            handler.startQuery(0, null, dataUri, null, null, null, null);
                        }
                    } else if (scheme.equals("file")) {
                        // A file URI is matched against the external audio table by its exact path
                        // in the DATA column. Any other non-empty scheme starts no query.
                        String path = dataUri.getPath();
                        handler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{BaseColumns._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
                    }


                } else {
                    startPlaybackService();
                }

            }
        } else {
            // Do not have permissions, request them now
            requestStoragePermissions();
        }
    }

    public static final int NONE = 0;

    /**
     * Sends the URI and id to fltser with ACTION_START, then always finishes, even when starting
     * the service throws.
     */
    public final void startPlaybackService() {


        try {
            Intent intent = new Intent(this, fltser.class);
            intent.setAction("com.pelnotra.player.mp3player.white.ACTION_START");
            intent.putExtra("uri", dataUri.toString());
            intent.putExtra("id", mediaId + "");
            startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2084 is the code used for the overlay settings screen in onCreate; with the permission
        // now held the flow continues, otherwise the activity closes.
        if (requestCode == 2084) {
            if (MediaUtils.hasOverlayPermission(this)) {
                SDpermissionReq();
            } else {
                finish();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        dataUri = intent.getData();
        if (dataUri == null) {

            finish();
            return;
        }

        // The overlay permission is checked before storage, so storage is requested only after
        // overlay is held.
        if (!MediaUtils.hasOverlayPermission(this)) {
            final Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent2, 2084);
        } else {
            SDpermissionReq();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
