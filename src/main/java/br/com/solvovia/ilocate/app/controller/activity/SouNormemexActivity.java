package br.com.solvovia.ilocate.app.controller.activity;

import android.Manifest;
import android.os.Bundle;

/**
 * Base of the app's screens: each asks for the permissions the app works with.
 */
public abstract class SouNormemexActivity extends BasePermissionAwareActivity {

    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequiredPermissions(APP_PERMISSIONS);
    }
}
