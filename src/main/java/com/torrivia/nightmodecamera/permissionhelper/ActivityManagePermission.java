/*
 * Base activity that asks for runtime permissions and reports the outcome to a PermissionResult:
 * granted when all are granted, forever denied when a refused one may no longer be asked for,
 * denied otherwise.
 */
package com.torrivia.nightmodecamera.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * permissionResult holds the callback of the pending request. A new askCompactPermissions call
 * made before the answer arrives replaces it, so only the latest caller is told.
 */
public class ActivityManagePermission extends AppCompatActivity {
    private static final int REQUEST_CODE = 7;
    private PermissionResult permissionResult;

    /**
     * Only permissions not yet granted are requested. When every one is already granted,
     * permissionGranted is called at once and no dialog appears.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            result.permissionGranted();
            return;
        }
        permissionResult = result;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers with another request code, and answers that arrive with no pending callback, are
        // ignored.
        if (requestCode != REQUEST_CODE || permissionResult == null) {
            return;
        }
        PermissionResult result = permissionResult;
        // The field is cleared before any callback runs, so each request reports at most once.
        permissionResult = null;
        boolean denied = false;
        // The first refused permission whose rationale may not be shown ends the loop with
        // permissionForeverDenied, whatever the later entries say. Otherwise any refusal leads to
        // permissionDenied.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    result.permissionForeverDenied();
                    return;
                }
                denied = true;
            }
        }
        if (denied) {
            result.permissionDenied();
        } else {
            result.permissionGranted();
        }
    }

    public void openSettingsApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
