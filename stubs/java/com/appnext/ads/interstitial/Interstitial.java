/*
 * Stand-in for the AppNext SDK (an ad service, not rebuilt here): it never fills, and a load
 * reports its failure to the error callback the app registers, so every ad path falls through.
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    private final String placementID;
    private OnAdError onAdError;

    public Interstitial(Context context, String placementID) {
        this.placementID = placementID;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onAdError != null) {
                onAdError.adError("No Ads");
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }
}
