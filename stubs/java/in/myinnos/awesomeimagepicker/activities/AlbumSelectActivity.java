/*
 * Stand-in for AwesomeImagePicker's album screen (in.myinnos.awesomeimagepicker): it is served
 * only from JitPack, not from Maven Central. The app starts it for a result with a "limit" extra
 * and reads back an "images" list of Image; the stand-in shows nothing of its own, so a test
 * answers that request with the images it picks.
 */
package in.myinnos.awesomeimagepicker.activities;

import android.app.Activity;

public class AlbumSelectActivity extends Activity {
}
