/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview): its 2.x builds are served only from
 * JitPack, not from Maven Central. A plain ImageView without pinch zoom, so layouts can inflate
 * it and images can be loaded into it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
