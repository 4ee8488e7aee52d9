/*
 * Stand-in for the PhotoView library, which the registries here do not serve: an ImageView that
 * shows the whole photo fitted to the page (no pinch zoom).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
