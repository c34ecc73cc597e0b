/*
 * Stand-in for the Pix image picker (com.fxn.pix): Maven Central serves no build of it.
 * start() opens no camera or gallery of its own. It asks for a pick with ACTION_PICK, and
 * whoever answers (a test, through the activity's result) hands back the chosen paths under
 * IMAGE_RESULTS, the extra that onActivityResult reads.
 */
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;

public class Pix {

    public static final String ACTION_PICK = "com.fxn.pix.PICK";
    public static final String EXTRA_LIMIT = "limit";
    /** String list of the picked images' paths in the result intent. */
    public static final String IMAGE_RESULTS = "image_results";

    public static void start(Activity activity, int requestCode, int limit) {
        Intent intent = new Intent(ACTION_PICK);
        intent.putExtra(EXTRA_LIMIT, limit);
        activity.startActivityForResult(intent, requestCode);
    }
}
