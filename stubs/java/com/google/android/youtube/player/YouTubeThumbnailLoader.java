/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): it ships only as
 * a downloaded jar, from no Maven registry. The app only declares fields of these types.
 */
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
}
