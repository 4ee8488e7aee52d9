/*
 * Stand-in for the AppNext SDK (an ad service, not rebuilt here): it never fills, and a load
 * reports its failure to the error callback the app registers, so every ad path falls through.
 */
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
