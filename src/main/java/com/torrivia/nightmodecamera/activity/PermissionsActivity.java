/*
 * Lets the user into MainActivity only once the CAMERA permission is granted. Each onResume checks
 * it, and this instance asks the system for it at most once. A grant, seen either in onResume or
 * in onRequestPermissionsResult, leads to callMainActivity. A refusal shows layInfo, whose button
 * opens this app's system settings page; onResume checks again when the user comes back.
 */
package com.torrivia.nightmodecamera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.utils.FileManager_;

public class PermissionsActivity extends AppCompatActivity {
    private View layInfo;
    private boolean mainActivityStarted;
    private boolean askedForPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; devices whose isTablet resource is true can rotate.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_permissions);
        layInfo = findViewById(R.id.layInfo);
    }

    public void btnTurnOn_Click(View view) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            callMainActivity();
        }else{
            // onResume runs again after the system dialog closes, so this flag stops a refusal
            // from re-opening the dialog in a loop.
            if (!askedForPermissions) {
                askedForPermissions = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 pairs with the request code passed in onResume.
        if(requestCode == 100){
            // An empty result array means the request was cancelled, so nothing was granted.
            boolean allGranted = grantResults.length > 0;
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    allGranted = false;
                    break;
                }
            }
            if(allGranted){
                callMainActivity();
            }else{
                layInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void callMainActivity(){
        // The flag makes sure that if both onResume and the result callback see a grant, the photo
        // paths are set up and MainActivity is started only once. finish then removes this screen
        // so back does not return to it.
        if(!mainActivityStarted){
            mainActivityStarted = true;
            FileManager_.getInstance().initPhotosPaths();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
