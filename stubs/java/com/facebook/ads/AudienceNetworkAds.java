/*
 * Stand-in for the Audience Network SDK (an ad service, not rebuilt here): it never fills, and a
 * load reports its failure to the listener the app registers, so every ad path falls through.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
