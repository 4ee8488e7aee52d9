/*
 * Drives SplashActivity, CameraActivity and PermissionsActivity under Robolectric and answers
 * their permission requests by hand. The tests check what each screen does when it is refused: the
 * toast, whether it finishes, the intents it starts and the views it shows. For the camera they
 * also check what happens once the permission is granted. The helper refuse reads the activity's
 * last request from its shadow and answers it with a denial for every permission in it.
 */
package com.torrivia.nightmodecamera.activity;

import static com.torrivia.nightmodecamera.activity.ViewerTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.torrivia.nightmodecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The permission requests of the splash screen and of the camera's gate, PermissionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /** The user refuses what the activity asked for last; the host then lets it ask no more. */
    private static void refuse(android.app.Activity activity) {
        // A null request, when the activity has asked for nothing yet, makes the next line throw a
        // NullPointerException, so call this only after a request has been made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, in the same order, as onRequestPermissionsResult
        // expects.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void splashStopsAndOpensTheSettingsWhenCameraIsRefusedForGood() {
        // The splash must have made its request by the end of setup(), or refuse would find
        // nothing to answer.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refuse(splash);
        assertEquals("We can not work * Permission!", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Intent settings = next(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torrivia.nightmodecamera", settings.getData().toString());
    }

    @Test
    public void cameraWithoutPermissionGoesThroughTheGateToMain() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent gate = next(camera);
        assertEquals(PermissionsActivity.class.getName(), gate.getComponent().getClassName());
        // The gate is built from the very intent the camera started, so it gets whatever extras
        // the camera put in it.
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class, gate).setup();
        PermissionsActivity permissions = controller.get();
        // A cancelled request answers with no results, which grants nothing.
        permissions.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[0]);
        // An empty result array must neither finish the gate nor count as a refusal.
        assertFalse(permissions.isFinishing());
        refuse(permissions);
        // Only after a real refusal does the gate show its layInfo panel.
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.layInfo).getVisibility());

        // Granting alone changes nothing on screen; the pause and resume make the gate check again
        // and move on to MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), next(permissions).getComponent().getClassName());
    }
}
