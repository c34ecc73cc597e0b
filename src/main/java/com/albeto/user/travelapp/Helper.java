/*
 * Static helpers for the READ_EXTERNAL_STORAGE runtime permission: one reports whether it is
 * granted, the other asks the system for it.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class Helper {
    public static boolean checkPermissionForExternalStorage(Activity activity){
        int result= ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns false on both paths. When the permission is missing on Android M or later, it starts
     * the system request with RequestCode; below M it makes no request.
     */
    public static boolean requestStoragePermission(Activity activity, int RequestCode){

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                      RequestCode);
            }

        } else {
            return false;
        }
        return false;
    }
}
