/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player): it ships only as
 * a downloaded jar, from no Maven registry. The app only declares fields of these types.
 * A plain ImageView, so layouts can inflate it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
