/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): it never fills, and each load
 * reports its failure through the callback the app registers, so every ad path falls through.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
