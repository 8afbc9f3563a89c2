/*
 * Checks and requests the single storage permission that this API level uses for photos. A false
 * result means a request has been started. The caller gets the answer in
 * onRequestPermissionsResult with REQUEST_STORAGE.
 */
package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static final int REQUEST_STORAGE = 10;

    /**
     * True when the photos on storage may be used; otherwise asks for that with request code 10
     * and returns false. From Android 13 on, storage access to photos is READ_MEDIA_IMAGES.
     */
    public static boolean checkStoragePermission(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Shows the system dialog asynchronously, so this returns before the user answers.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_STORAGE);
        return false;
    }
}
