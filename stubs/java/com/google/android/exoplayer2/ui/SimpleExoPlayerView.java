/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): Maven Central serves no ExoPlayer 2
 * build. The player loads no media and reports ready once prepared.
 * A plain FrameLayout, so layouts can inflate it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
