/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): it never fills, and each load
 * reports its failure through the callback the app registers, so every ad path falls through.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** The error code the stand-in reports for every request: no ad to fill it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    static void noFill(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    static LoadAdError noFillError() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
