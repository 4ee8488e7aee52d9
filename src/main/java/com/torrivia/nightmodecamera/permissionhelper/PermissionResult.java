/*
 * Callbacks for the three outcomes of a permission request.
 */
package com.torrivia.nightmodecamera.permissionhelper;

public interface PermissionResult {
    public void permissionForeverDenied();

    public void permissionDenied();

    public void permissionGranted();
}
