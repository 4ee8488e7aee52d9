/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): it never fills, and a
 * load reports its failure to the listener the app registers, so every ad path falls through.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
