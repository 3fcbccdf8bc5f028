package br.com.solvovia.ilocate.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.solvovia.ilocate.app.controller.activity.BasePermissionAwareActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /**
     * True when every permission is granted. Otherwise the missing ones are requested (when
     * requestIfMissing) with REQUEST_CODE_PERMISSIONS, and the answer arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean checkForPermissions(Activity activity, boolean requestIfMissing, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (requestIfMissing) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                    BasePermissionAwareActivity.REQUEST_CODE_PERMISSIONS);
        }
        return false;
    }
}
