/*
 * Fixed buffering thresholds and a default video source for the player, given as plain ints with
 * no unit stated in this code.
 */
package com.albeto.user.travelapp;

public class VideoPlayerConfig {
    public static final int MIN_BUFFER_DURATION = 3000;

    public static final int MAX_BUFFER_DURATION = 5000;

    public static final int MIN_PLAYBACK_START_BUFFER = 1500;

    public static final int MIN_PLAYBACK_RESUME_BUFFER = 5000;

    public static final String DEFAULT_VIDEO_URL = "https://androidwave.com/media/androidwave-video-3.mp4";
}
