/*
 * Storage-permission base activity on top of Act_Eventbus_compat. It uses the same request codes
 * as PermissionActivity: 123 for the request and 16061 for the settings dialog. Denials missing
 * either storage permission go to the onStoragePermissionMissing hook, and permanent denials open
 * the app settings dialog. Unlike PermissionActivity, any other denial leaves the activity open.
 * Returning from the settings dialog with both permissions held triggers a fresh request so the
 * grant is reported through EasyPermissions.
 */
package com.pelnotra.player.mp3player.white.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnotra.player.mp3player.white.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

public class PermissionActivityWithEventBus extends Act_Eventbus_compat implements EasyPermissions.PermissionCallbacks{

    public static final String[] storagePermissions =
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        ("onPermissionsGranted:" + requestCode + ":" + list.size() + list).toString();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

        ("onPermissionsDenied:" + requestCode + ":" + list.size() + list).toString();

        // If the denied list lacks either storage permission, only the hook runs and no dialog is
        // shown.
        if(!list.containsAll(Arrays.asList(storagePermissions))){
            onStoragePermissionMissing();
            return;
        }
        // Send the user to the app settings screen to grant the permissions there.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            String rationale = null;
            String title = null;
            String positiveButton = null;
            String negativeButton = null;

            // Each local starts null, so the resource strings are always used.
            if (TextUtils.isEmpty(rationale)) {
                rationale = getString(R.string.sd_permi);
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.prem_required);
            }
            if (TextUtils.isEmpty(positiveButton)) {
                positiveButton = getString(android.R.string.ok);
            }
            if (TextUtils.isEmpty(negativeButton)) {
                negativeButton = getString(android.R.string.cancel);
            }
            // The settings dialog result comes back to onActivityResult under code 16061.
            AppSettingsDialog dialog = new AppSettingsDialog.Builder(this)
                    .setThemeResId(-1)
                    .setRationale(rationale)
                    .setTitle(title)
                    .setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton)
                    .setRequestCode(16061)
                    .build();
            dialog.show();
        }
    }

    public void onStoragePermissionMissing(){

    }

    /**
     * True only when both read and write storage permissions are granted.
     */
    public boolean hasStoragePermissions() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Shows the sd_permi rationale when needed; the result arrives under code 123.
     */
    public void requestStoragePermissions() {
        EasyPermissions.requestPermissions(this,
                getString(R.string.sd_permi),
                123,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings dialog's code is handled; requesting again once both are held lets
        // EasyPermissions deliver the grant for code 123.
        if (requestCode == 16061) {

            if (hasStoragePermissions()) {
                requestStoragePermissions();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // Lets EasyPermissions route the result to the callbacks above and to annotated
            // methods; exceptions are printed and ignored.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        }catch (Exception e){e.printStackTrace();}

    }
}
