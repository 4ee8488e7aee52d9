/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): it never fills, and each load
 * reports its failure through the callback the app registers, so every ad path falls through.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId = "";
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.noFillError());
            }
        });
    }
}
