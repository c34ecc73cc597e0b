/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): Maven Central serves no ExoPlayer 2
 * build. The player loads no media and reports ready once prepared.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
